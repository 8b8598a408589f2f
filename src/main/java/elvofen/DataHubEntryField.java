/*
 * A text field that shows a point's formatted value. When editable, pressing Enter writes the
 * entry to the first point. Numeric fields clamp entries into min to max, 0 to 100 by default, and
 * write a double; other fields write the raw text.
 */
package elvofen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

public class DataHubEntryField extends DataHubListener
{
    JTextField m_field;
    boolean m_editable = false;
    double m_minimum = 0;
    double m_maximum = 100;
    boolean m_is_numeric = false;

    @Override
    public	void
    init()
    {
    	// The field is built here but configured only after super.init, which fills the colour
    	// parameters used by setComponentParameters.
    	m_editable = getBooleanParam("editable", m_editable);
    	m_is_numeric = getBooleanParam("numeric", m_is_numeric);
    	m_minimum = getDoubleParam("min", m_minimum);
    	m_maximum = getDoubleParam("max", m_maximum);
    	m_field = new JTextField("");
    	m_field.setEditable(m_editable);
    	m_field.addActionListener(new MyActionListener());
    	super.init();
    	setComponentParameters(m_field);
    	add(m_field);
    }

    @Override
    public void setValue(DataHubPoint point, boolean is_echo)
    {
    	setValue(formatPoint(point), is_echo);
    }

    public void setValue(Object value, boolean is_echo)
    {
    	m_field.setText(value.toString());
    }

 private class MyActionListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
	{
	    JTextField textfield = (JTextField)evt.getSource();
	    String textvalue = textfield.getText();
	    if (m_is_numeric) {
	    	double dval = 0;
	    	try {
	    		dval = Double.parseDouble(textvalue);
	    		// E.g. with max 100, typing 250 writes 100.0, and typing -5 writes 0.0.
	    		if (dval < m_minimum) dval = m_minimum;
	    		if (dval > m_maximum) dval = m_maximum;
	    	} catch (Exception e) { return; }	// unparsable entries are not written
	    	// Written as a real, since "42.0" is no value for an integer point.
	    	writeValue(getFirstPoint(), dval);
	    	return;
	    }
	    // Non-numeric fields pass the typed text through unchanged.
	    writeValue(getFirstPoint(), textvalue);
	}
    }

}
