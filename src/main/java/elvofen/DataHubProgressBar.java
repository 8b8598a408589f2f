package elvofen;

import java.awt.Dimension;

import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 *
 * implements a DataHubProgressBar. A progress bar may be
 * orientated either horizontally or vertically. The point value is
 * scaled from the min/max range to 0..100.
 * 
 * 
 */
public class DataHubProgressBar extends DataHubListener {

    /**
     * initialize the component
     */
    @Override
    public void init() {
        m_bar = new JProgressBar();

        m_text = getStringParam("text", null);
        m_min = getDoubleParam("min", 0);
        m_max = getDoubleParam("max", 100.0);
        m_orientation = getStringParam("orientation", "horizontal");

        m_bar.setPreferredSize(new Dimension(1, 1));
        m_bar.setMaximum(100);
        m_bar.setMinimum(0);
        m_bar.setBorderPainted(true);

        m_bar.setIndeterminate(false);

        // set the bar direction first;
        if (m_orientation.compareToIgnoreCase("vertical") == 0) {
            m_bar.setOrientation(SwingConstants.VERTICAL);
        } else {
            m_bar.setOrientation(SwingConstants.HORIZONTAL);
        }

        m_bar.setSize(100, 100);
        super.init();


        // force the border to be either on or off, and not a fixed value
        m_bar.setBorderPainted(m_haveborder);
        setComponentParameters(m_bar);

        add(m_bar);

        // if text is specified, put it on the progress bar
        if (m_text != null) {
            m_bar.setString(m_text);
            m_bar.setStringPainted(true);
        } else {
            m_bar.setStringPainted(false);
        }

    }

    /**
     * set the value of the progress bar's associated datahub point
     * 
     * 
     * @param point the DataHubPoint containing the value to set as the
     *              progress bar's value.
     * @param is_echo not used by the progress bar
     */
    @Override
    public void setValue(DataHubPoint point, boolean is_echo) {
        double val;

        val = point.getDoubleValue();
        // normalize the value to be between 0 and 100
        val = (val - m_min) / (m_max - m_min) * 100.0;

        // The cast truncates, so 99.9 shows as 99.
        m_bar.setValue((int) val);

    }
    String m_value;
    String m_text;
    String m_orientation;
    double m_min;
    double m_max;
    JProgressBar m_bar;
}
