package elvofen;

import java.awt.Color;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * implements a DataHubSlider. Sliders may be orientated either 
 * horizontally or vertically. The point value is scaled from the
 * min/max range to 0..100.
 * 
 * 
 */
public class DataHubSlider extends DataHubAdjustable {

    /**
     * initialize the DataHubSlider parameters and add the change listener that
     * sets the datahub value associated with the slider.
     */
    @Override
    public void init() {
        m_slider = new JSlider();

        m_min = getDoubleParam("min", 0);
        m_max = getDoubleParam("max", 100.0);
        m_orientation = getStringParam("orientation", "horizontal");

        m_showticks = getBooleanParam("showticks", m_showticks);
        m_showtrack = getBooleanParam("showtrack", m_showtrack);
        m_inverted = getBooleanParam("inverted", m_inverted);
        m_snaptoticks = getBooleanParam("snaptoticks", m_snaptoticks);
        m_majortick = getDoubleParam("majortick", m_majortick);
        m_minortick = getDoubleParam("minortick", m_minortick);

        super.init();

        // The slider always works in 0..100. min and max are mapped onto it by sliderValue and
        // back again in SliderChangeListener.
        m_slider.setMinimum(0);
        m_slider.setMaximum(100);

        // set the slider direction first;
        if (m_orientation.compareToIgnoreCase("vertical") == 0) {
            m_slider.setOrientation(JSlider.VERTICAL);
        } else {
            m_slider.setOrientation(JSlider.HORIZONTAL);
        }
        setComponentParameters(m_slider);
        // Zero alpha lets the panel background show through.
        m_slider.setBackground(new Color(0, 0, 0, 0));  // make it transparent
        m_slider.setPaintLabels(m_showlabels);
        m_slider.setPaintTicks(m_showticks);
        m_slider.setPaintTrack(m_showtrack);
        m_slider.setInverted(m_inverted);
        m_slider.setSnapToTicks(m_snaptoticks);
        // Tick spacings are distances, so they are scaled as values that far above m_min. With
        // min 0 and max 200, majortick 50 gives 25; with min 10 and max 110 it gives 50.
        m_slider.setMajorTickSpacing(sliderValue(m_min + m_majortick));
        m_slider.setMinorTickSpacing(sliderValue(m_min + m_minortick));

        // add the change listener
        m_slider.addChangeListener(new SliderChangeListener());
        add(m_slider);

    }

    /**
     * get the internal slider value based on the datahub point value and its max and min.
     * 
     * @param realvalue the actual value measured.
     * @return the value scaled to the slider's 0..100 range
     */
    private int sliderValue(double realvalue) {
        // With min 0, max 200 and value 150 this gives 75. The cast truncates, and values outside
        // min..max land outside 0..100.
        double approx = (realvalue - m_min) / (m_max - m_min) * 100.0;
        return (int) approx;
    }

    /**
     * set the slider value
     * 
     * 
     * @param point the datapoint with the value and information to set the slider to.
     * @param is_echo not used by the slider
     */
    @Override
    public void setValue(DataHubPoint point, boolean is_echo) {
        // if the slider is not being adjusted by the user, then update it
        if (isAdjusting() == false) {

            // prevent this from happening again before it is complete
            setAdjusting(true);
            // While the user is adjusting, incoming point values are dropped, not queued.
            // setAdjusting(false) runs after the catch, so the flag is reset even when the update
            // throws.
            try {
                // convert the value to a scale to match the slider
                int val = sliderValue(point.getDoubleValue());

                // don't handle changes as we apply this rather than the user directly
                ChangeListener[] listeners = m_slider.getChangeListeners();
                // remove all listeners;
                for (int i=0; i < listeners.length; ++i) {
                    // Detaching the listeners keeps setValue from firing SliderChangeListener and
                    // writing the value back to the point.
                    m_slider.removeChangeListener(listeners[i]);
                }

                // change the slider to the new value
                m_slider.setValue(val);

                // restore the listeners
                for (int i=0; i < listeners.length; ++i) {
                    m_slider.addChangeListener(listeners[i]);
                }
            } catch (Exception e) {
            }

            // reset the flag as we are complete changing the slider value
            setAdjusting(false);
        }
    }
    String m_value;
    String m_orientation;
    double m_min;
    double m_max;
    JSlider m_slider;
    boolean m_showticks = false;
    boolean m_showlabels = false;
    boolean m_showtrack = true;
    boolean m_inverted = false;
    boolean m_snaptoticks = false;
    double m_majortick = 50;
    double m_minortick = 10;

    /**
     * slider change state listener that writes the slider's value to its
     * datahub point.
     * 
     * 
     */
    private class SliderChangeListener implements ChangeListener {

        /**
         * When the slider changes state, set the slider's associated datahub
         * point to indicate the new value.
         * 
         * 
         * @param evt the slider event that records the new value.
         */
        @Override
        public synchronized void stateChanged(ChangeEvent evt) {
            // stateChanged will be called recursively, so need to prevent this
            if (isAdjusting() == false) {

                // prevent this from happening again before it is complete
                setAdjusting(true);
                // Only the first point receives the value; with no point the change is ignored.
                try {
                    DataHubPoint point = getFirstPoint();
                    if (point != null) {
                        JSlider slider = (JSlider) evt.getSource();
                        // Inverse of sliderValue: with min 0 and max 200, slider 75 gives 150.0.
                        // m_max - m_min is a double, so dividing by 100 is not integer division. A
                        // round trip loses the truncated part: 150.7 shows as 75 and is written
                        // back as 150.0.
                        int value = slider.getValue();
                        // update the value to match the specified slider range
                        double outval = ((m_max - m_min) * value / 100) + m_min;
                        writeValue(point, outval);
                    }
                } catch (Exception e) {
                }

                // reset the flag as we have completed changing the slider value
                setAdjusting(false);
            }
        }
    }
}
