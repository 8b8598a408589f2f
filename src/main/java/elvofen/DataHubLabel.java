/*
 * Shows a point's formatted value in a JLabel, or in a JTextField when editable is set. Pressing
 * Enter in the field writes its text to the first point, then replaces the text with yes or no for
 * the write's result.
 */
package elvofen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DataHubLabel extends DataHubListener
{
    JTextField m_field;
    JLabel m_label;
    JComponent m_text;
    String m_format;
    boolean m_editable = false;

    @Override
    public	void
    init()
    {
	m_format = getStringParam("format", "");
	m_editable = getBooleanParam("editable", m_editable);
	if (m_editable) {
	    // m_text holds whichever component was built, so setup after super.init treats both kinds
	    // alike.
	    m_text = m_field = new JTextField("");
	    m_field.setEditable(true);
	    m_field.addActionListener(new MyActionListener());
	} else {
	    m_text = m_label = new JLabel("");
	}
    	super.init();
	setComponentParameters(m_text);
    	add(m_text);
    }

    @Override
    public void setValue(DataHubPoint point, boolean is_echo)
    {
	setValue(formatPoint(point), is_echo);
    }

    public void setValue(Object value, boolean is_echo)
    {
    	String sval = value.toString();
    	// Only the component chosen in init exists, so the same flag picks which one to update.
    	if (m_editable) {
	    m_field.setText(sval);
    	} else {
	    m_label.setText(sval);
	}
    }

 private class MyActionListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
	{
	    JTextField textfield = (JTextField)evt.getSource();
	    boolean result = writeValue(getFirstPoint(), textfield.getText());
	    setValue(result ? "yes" : "no", false);
	}
    }

}
