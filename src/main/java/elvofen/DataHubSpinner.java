package elvofen;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * implements a DataHubSpinner. Spinners may be limited to a numerical
 * range and value, a selection of String values, or a date format.
 * If the value is outside of the specified numerical range, then the 
 * min or max will be used.
 * 
 * 
 */
public class DataHubSpinner extends DataHubAdjustable {

    /* (non-Javadoc)
     * @see elvofen.DataHubAdjustable#init()
     */
    @Override
    public void init() {
        m_min = getDoubleParam("min", 0);
        m_max = getDoubleParam("max", 100.0);
        m_step = getDoubleParam("step", 1.0);
        m_type = getStringParam("type", "number");

        // create the appropriate class of spinner model
        if (m_type.compareToIgnoreCase("list") == 0) {
            m_spinner = new JSpinner(new SpinnerListModel());
        } else if (m_type.compareToIgnoreCase("date") == 0) {
            m_spinner = new JSpinner(new SpinnerDateModel());
        } else {
            // The number spinner starts at m_min and steps by m_step. Any type other than list or
            // date is treated as number.
            SpinnerNumberModel model = new SpinnerNumberModel(m_min, m_min, m_max, m_step);
            m_type = "number";
            m_spinner = new JSpinner(model);
        }

        super.init();

        m_spinner.setSize(100, 100);

        // List and date spinners have their own editors; all three are default editors.
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) m_spinner.getEditor();

        // make the values visible with the current theme.
        editor.setForeground(m_fgcolor);
        editor.setBackground(m_bgcolor);
        editor.getTextField().setForeground(m_fgcolor);
        editor.getTextField().setBackground(m_bgcolor);

        // apply component parameters before adding to the panel
        setComponentParameters(m_spinner);
        setComponentParameters(editor.getTextField());

        add(m_spinner);

        // add the change listener to respond to changes from the panel
        m_spinner.addChangeListener(new spinnerChangeListener());

    }

    /**
     * set a valid value for the spinner
     * 
     * 
     * @param value the value to try to set
     * @return the spinner's value after the attempt
     */
    private Object setValidValue(Double value) {

        // make sure the value is in the range;
        if (value < m_min) {
            // Clamps before setting: with min 0 and max 100, 150 is set as 100.0 and -5 as 0.0.
            // NaN fails both comparisons and is passed on unchanged.
            value = new Double(m_min);
        }
        if (value > m_max) {
            value = new Double(m_max);
        }

        // If setValue or commitEdit throws, the catch resets the text field to the model's current
        // value so the display and the model agree.
        try {
            // try to set the value
            m_spinner.setValue(value);

            // force the text field to have the same value
            m_spinner.commitEdit();

            ((JSpinner.DefaultEditor) m_spinner.getEditor()).getTextField().setValue(value);
        } catch (Exception pe) {
            // Edited value is invalid, so revert the text field to the
            // spinner's current value.
            JComponent editor = m_spinner.getEditor();
            if (editor instanceof JSpinner.DefaultEditor) {

                ((JSpinner.DefaultEditor) editor).getTextField().setValue(m_spinner.getValue());
            }

        }

        // return the final value in case needed, accounting for all of the changes
        return m_spinner.getValue();
    }

    /**
     * set the spinner value in response to a change from the datahub point.
     * 
     * 
     * @param point the datahub point associated with the change.
     * @param is_echo not used by the spinner
     */
    @Override
    public void setValue(DataHubPoint point, boolean is_echo) {
        double val;

        // get the associated value and convert to double for min and max range
        val = point.getDoubleValue();

        // if the spinner is not being adjusted by the user, then update it
        if (isAdjusting() == false) {

            // Incoming values are dropped while the user is adjusting. A string point that does
            // not parse arrives here as NaN from getDoubleValue.
            Double dval = new Double(val);

            // prevent this from happening again before it is complete
            setAdjusting(true);
            // setAdjusting(false) runs after the catch, so the flag is reset even if the update
            // throws.
            try {

                // don't handle changes as we apply this rather than the user directly
                ChangeListener[] listeners = m_spinner.getChangeListeners();

                // remove all listeners;
                for (int i = 0; i < listeners.length; ++i) {
                    // Detaching the listeners keeps setValidValue from firing
                    // spinnerChangeListener and writing the value back to the point.
                    m_spinner.removeChangeListener(listeners[i]);
                }

                // try to set the value and return the value set, or the current value
                dval = (Double) setValidValue(dval);

                // restore the listeners
                for (int i = 0; i < listeners.length; ++i) {
                    m_spinner.addChangeListener(listeners[i]);
                }
            } catch (Exception e) {
            }

            // reset the flag as we are complete changing the spinner value

            setAdjusting(false);
        }
    }

    /**
     * spinner change listener that updates the spinner's 
     * associated datahub point to match the change
     * 
     * 
     */
    private class spinnerChangeListener implements ChangeListener {

        /**
         * update the spinner datahub point when the spinner value is changed
         * to match the spinner value.
         * 
         * @param evt the event that triggered this callback
         */
        @Override
        public synchronized void stateChanged(ChangeEvent evt) {
            // stateChanged will be called recursively, so need to prevent this
            if (isAdjusting() == false) {

                // prevent this from happening again before it is complete
                setAdjusting(true);
                try {
                    double value;

                    // Only the first point receives the value; with no point the change is
                    // ignored.
                    DataHubPoint point = getFirstPoint();
                    if (point != null) {
                        JSpinner spinner = (JSpinner) evt.getSource();
                        // The cast expects the Double values held by the number model built in
                        // init. Any other value type throws, and the catch drops the change.
                        value = (Double) spinner.getValue();
                        writeValue(point, value);
                    }
                } catch (Exception e) {
                }

                // reset the flag as we have completed changing the spinner value
                setAdjusting(false);
            }
        }
    }
    String m_value;
    double m_min;
    double m_max;
    double m_step;
    JSpinner m_spinner;
    String m_type; // might be {"number", "date", "list"}
}
