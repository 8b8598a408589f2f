/*
 * Binds a Swing button to the applet's first point. The button is selected when the point equals
 * value1 and then shows text1 with the first colour pair; otherwise it shows text2, if given, with
 * the second pair. init reads the parameters and calls super.init, then takes colours that default
 * to fgcolor and bgcolor, syncs the state and adds the button. Three inner listeners write back:
 * toggle flips between value1 and value2, select writes by check state, and select-only writes
 * value1 when selected.
 */
package elvofen;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

public class DataHubBaseButton extends DataHubListener
{

    Color m_fgcolor1;
    Color m_fgcolor2;
    Color m_bgcolor1;
    Color m_bgcolor2;
    String m_value1;
    String m_value2;
    String m_text1;
    String m_text2;
    boolean m_is_numeric=false;
    AbstractButton m_button;
    boolean m_is_single_value=false;

    public void
    init(AbstractButton button)
    {
	m_button = button;
	m_text1 = getStringParam("text", "Press");
	// text1 overrides text, which in turn defaults to Press.
	m_text1 = getStringParam("text1", m_text1);
	m_text2 = getStringParam("text2", null);
	m_value1 = getStringParam("value1", "0");
	m_value2 = getStringParam("value2", "1");
	m_is_numeric = getBooleanParam("numeric", false);
	m_button.setFocusPainted(false);
	m_button.setBorderPainted(true);
	super.init();
	// After super.init, so that the colours default to the fgcolor and bgcolor parameters.
	m_fgcolor1 = getColorParam("fgcolor1", m_fgcolor);
	m_bgcolor1 = getColorParam("bgcolor1", m_bgcolor);
	m_fgcolor2 = getColorParam("fgcolor2", m_fgcolor);
	m_bgcolor2 = getColorParam("bgcolor2", m_bgcolor);
	applyParameters();
	// applyParameters leaves the text and colours of state 1, so show the state of the point.
	setValue(getFirstPoint(), false);
	add(m_button);
    }

    public void
    applyParameters()
    {
	// Do the defined label first, then attempt to update state based
	// on existing values if there are points
	if ((m_text1 != null) && (m_text1.compareTo("Press") != 0)) {
	    // Only a text other than the default Press replaces the label the button was built with.
	    m_button.setText(m_text1);
	}
	setComponentParameters(m_button);
	DataHubPoint point;
	if (((point = getFirstPoint()) != null) && (m_value1 != null)) {
	    // Numeric mode compares as doubles, so a point value of 1.0 matches a value1 of 1; text
	    // mode needs an exact string match.
	    if ((m_is_numeric && (point.getDoubleValue() == Double.parseDouble(m_value1)))
	    || (!m_is_numeric && m_value1.equals(point.getStringValue())))
		m_button.setSelected(true);
	    else
		m_button.setSelected(false);
	}
    }

    public void
    setValue(DataHubPoint point, boolean is_echo)
    {
	// Nothing changes until a first point exists; after that the point passed in is compared, not
	// the first point.
	if (getFirstPoint() != null) {
	    // see if the new value matches our primary value; INT32 and REAL points
	    // are compared numerically when this is a numeric button
	    if (((point.getType() == DataHubPoint.PT_TYPE_INT32)
	    ||   (point.getType() == DataHubPoint.PT_TYPE_REAL)) && m_is_numeric) {
		if (point.getDoubleValue() == Double.parseDouble(m_value1))
		    m_button.setSelected(true);
		else
		    m_button.setSelected(false);
	    } else {
		if (! m_is_numeric) {
		    // If either string is null the selection is left as it was.
		    if ((point.getStringValue() != null) && (m_value1 != null)) {
			if (point.getStringValue().compareTo(m_value1) == 0)
			    m_button.setSelected(true);
			else
			    m_button.setSelected(false);
		    }
		} else {
		    // A numeric button whose point is neither INT32 nor REAL is always shown unselected.
		    m_button.setSelected(false);
		}
	    }

	    // now see if we need to set the alternate text
	    if (m_button.isSelected()) {
		m_button.setText(m_text1);
		m_button.setBackground(m_bgcolor1);
		m_button.setForeground(m_fgcolor1);
	    } else {
		// Without text2 the label keeps its last text, but the colours still switch.
		if (m_text2 != null)
		    m_button.setText(m_text2);
		m_button.setBackground(m_bgcolor2);
		m_button.setForeground(m_fgcolor2);
	    }
	}
    }


    public class BaseButtonToggleActionListener implements ActionListener
    {
	public synchronized
	void actionPerformed(ActionEvent evt)
	{
	    DataHubPoint point;
	    if ((point=getFirstPoint()) != null) {
		if (m_is_numeric) {
		    // Writes value2 when the point equals value1 and value1 otherwise. With value1 0 and
		    // value2 1, a point at 0 gets 1 and the next press gets 0.
		    writeValue(getFirstPoint(),
		    point.getDoubleValue() == Double.parseDouble(m_value1) ?
		    m_value2 : m_value1);
		} else {
		    writeValue(getFirstPoint(),
		    m_value1.equals(point.getStringValue()) ?
		    m_value2 : m_value1);
		}
	    }
	}
    }

    public class BaseButtonSelectActionListener implements ActionListener
    {
	public synchronized
	void actionPerformed(ActionEvent evt)
	{
	    AbstractButton button;
	    button = (AbstractButton)evt.getSource();
	    DataHubPoint point;
	    if ((point=getFirstPoint()) != null) {
		if (m_is_numeric) {
		    // The check state after the click picks the value, value1 if checked and value2 if
		    // not; numeric and text modes write the same string.
		    writeValue(getFirstPoint(), (button.isSelected() ?
		    m_value1 : m_value2));
		} else {
		    writeValue(getFirstPoint(), (button.isSelected() ?
		    m_value1 : m_value2));
		}
	    }
	}
    }

    public class BaseButtonSelectOnlyActionListener implements ActionListener
    {
	public synchronized
	void actionPerformed(ActionEvent evt)
	{
	    AbstractButton button;
	    button = (AbstractButton)evt.getSource();
	    DataHubPoint point;
	    // Only a click that leaves the button selected writes, and it always writes value1.
	    if (((point=getFirstPoint()) != null) && button.isSelected()) {
		if (m_is_numeric) {
		    writeValue(getFirstPoint(), m_value1);
		} else {
		    writeValue(getFirstPoint(), m_value1);
		}
	    }
	}
    }

}
