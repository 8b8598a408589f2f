package elvofen;

import java.awt.Color;

import javax.swing.ButtonGroup;

/**
 *
 * implements a DataHubRadioGroup. Radio groups manage a set of 
 * buttons for single selection from a set of values for single point or
 * a single value from each of a set of points.
 * 
 * 
 */
public class DataHubRadioGroup extends DataHubListener {

    /*
     * initialize the radio group buttons and parameters
     * 
     */
    @Override
    public void init() {

        m_group = new ButtonGroup();

        // Defaults to 0, so without a buttoncount parameter no buttons are created.
        m_nbuttons = getIntParam("buttoncount", m_nbuttons);

        super.init();

        // create all the group buttons
        for (int i = 1; i <= m_nbuttons; i++) {

            // initial default values
            Color fgcolor = Color.BLACK;
            Color bgcolor = Color.WHITE;
            String text = "Press";
            String value1 = "0";
            boolean is_numeric = false;
            String pointnames;


            // get colors and button text values
            fgcolor = getColorParam("fgcolor_" + i, fgcolor);
            bgcolor = getColorParam("bgcolor_" + i, bgcolor);
            text = getStringParam("text_" + i, text);
            value1 = getStringParam("value1_" + i, value1);
            is_numeric = getBooleanParam("numeric_" + i, false);

            // get button point target info
            if ((pointnames = getStringParam("points", null)) == null) {
                // "points" takes precedence over "point". Neither name is numbered, so every
                // button targets the same points.
                pointnames = getStringParam("point", null);
            }

            // create a new radio button
            m_button = new DataHubRadioButton();

            // set the parameters required by the radio button
            m_button.m_pointparam = pointnames;
            // Must be set before init(), which reads it to choose the select-only listener.
            m_button.m_is_single_value = true;
            m_button.m_parentname = m_parentname;
            m_button.init();

            m_button.m_bgcolor1 = bgcolor;
            m_button.m_fgcolor1 = fgcolor;

            // Both colour states get the same values, so a button looks the same whether selected
            // or not.
            m_button.m_bgcolor2 = bgcolor;
            m_button.m_fgcolor2 = fgcolor;

            m_button.m_text1 = text;
            m_button.m_value1 = value1;
            m_button.m_is_numeric = is_numeric;

            // apply the parameters to the new button
            m_button.applyParameters();

            // add the button to both the panel and the group
            add(m_button.m_button);
            // Adding to the ButtonGroup makes selection exclusive across the buttons. m_button
            // keeps only the last button created.
            m_group.add(m_button.m_button);
        }
    }
    int m_nbuttons = 0;
    DataHubRadioButton m_button;
    ButtonGroup m_group;
}
