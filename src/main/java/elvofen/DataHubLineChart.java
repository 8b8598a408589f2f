package elvofen;

import java.awt.Color;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.SeriesChangeEvent;
import org.jfree.data.time.DynamicTimeSeriesCollection;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Second;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleInsets;

public class DataHubLineChart extends DataHubListener {
    
    private MyDynamicTimeSeriesCollection m_dataset;
    private JFreeChart m_chart;
    private ChartPanel m_panel;
    String m_title = "Data Points";
    String m_xaxislabel = "Time";
    String m_yaxislabel = "Value";
    String m_trigger;
    String[] m_pointnamearray;
    int m_refreshrate = 0; // redraw chart every X milliseconds - zero means redraw whenever new data is available i.e. get triggers on connected points
    int m_timespan = 30000; // show data from the last X milliseconds
    int m_accuracy = 200; // time between samples
    int m_npoints; // number of data points connected
    double m_min = 0.0;
    double m_max = 100.0;
    Timer m_refreshtimer;
    Timer m_datatimer;
    boolean m_noupdate = true; 
    
    public DataHubLineChart() {
        super();
    }

    public void init() {

        super.init();
        // Get the configured parameters

        m_trigger = getStringParam ("trigger",null);
        m_refreshrate = getIntParam ("refresh", m_refreshrate);
        m_timespan = getIntParam ("timespan", m_timespan);
        m_accuracy = getIntParam ("accuracy", m_accuracy);
        m_min = getDoubleParam ("min", m_min);
        m_max = getDoubleParam ("max", m_max);
        
        m_npoints = m_pointnames.size();
        
        // Series index i reads point m_pointnamearray[i], in the iteration order of
        // m_pointnames.values().
        m_pointnamearray = m_pointnames.values().toArray(new String[1]);
        // Number of samples kept in the window. The defaults give 30000/200 = 150. An accuracy of
        // 0 throws ArithmeticException here.
        m_dataset = createDataset(m_pointnamearray,m_timespan/m_accuracy);
        m_chart = createChart(m_title, m_xaxislabel, m_yaxislabel, m_dataset);
        m_panel = new ChartPanel(m_chart);
        // With a refresh rate, sampling (every m_accuracy ms) and redrawing (every m_refreshrate
        // ms) run on their own timers. With 0, setValue does both.
        if (m_refreshrate != 0) {
            // activate a timer to redraw the chart at a regular interval
            m_datatimer = new Timer();
            m_datatimer.schedule(new DataAdder(), m_accuracy, m_accuracy);                    
            m_refreshtimer = new Timer();
            m_refreshtimer.schedule(new Updater(), m_refreshrate, m_refreshrate);
        }
        
        add(m_panel);

    }
    
    /**
     * The timers run from init on, so they are released when the applet is destroyed.
     */
    public void destroy() {
        if (m_refreshrate != 0) {
            m_datatimer.cancel();
            m_refreshtimer.cancel();
        }
        super.destroy();
    }

    private MyDynamicTimeSeriesCollection createDataset(String[] pointnames, int nvalues) {
  
        int npoints = pointnames.length;
        // Each series starts out holding the single value 0.
        float[] initialvalues = new float[1];
        initialvalues[0] = 0;
        MyDynamicTimeSeriesCollection dataset = 
            new MyDynamicTimeSeriesCollection(npoints, nvalues, new NMilliseconds());
        for (int i = 0; i < npoints; i++) {
            dataset.addSeries(initialvalues, i, pointnames[i]);
        }
        // Places the window's moments on sample-interval periods starting from now.
        dataset.setTimeBase(new NMilliseconds());
        
        return dataset;
  
    }
     
    private JFreeChart createChart(String title, String xaxislabel, String yaxislabel, XYDataset dataset) {        
 
        JFreeChart result = ChartFactory.createTimeSeriesChart(
            title, xaxislabel, yaxislabel, 
            dataset, true, true, false
        );
        result.setBackgroundPaint(Color.white);
        XYPlot plot = (XYPlot) result.getPlot();
        plot.setBackgroundPaint(Color.lightGray);
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);
        // The value axis is fixed from min to max.
        plot.getRangeAxis().setLowerBound(m_min);
        plot.getRangeAxis().setUpperBound(m_max);
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);
        DateAxis axis = (DateAxis) plot.getDomainAxis();
        axis.setTickLabelsVisible(true);
        
        return result; 
    }
     
    public void setValue(DataHubPoint point, boolean is_echo) {
        
        // if there is a trigger, then only respond if this is a trigger point event
        // if there is no trigger then add the data on every point change
        if (m_refreshrate == 0 && (m_trigger == null || point.getName().compareTo(m_trigger) == 0) && m_dataset != null) {
            AddNewData();
            // Opens the gate just long enough for one change event, so that event redraws the
            // chart.
            m_noupdate = false;
            m_dataset.fireSeriesChanged();
            m_noupdate = true;
        }
                
    }
    
    private void AddNewData() {
        
        // Does nothing until init has built the panel.
        if (m_panel != null) {
            // Holding the dataset lock keeps the sampling timer and setValue from interleaving
            // advance and append.
            synchronized (m_dataset) {
                float[] points = new float[m_npoints];
                // All points are read before time advances, so a failed lookup leaves the window
                // unchanged. The exception is only printed.
                try {
                
                    for (int i = 0; i < m_npoints; i++) {
                        points[i] = (float) (m_parent.getPoint(m_pointnamearray[i]).getDoubleValue());
                    }
                    // Shifts the window one moment, then fills the newest moment with this sample.
                    m_dataset.advanceTime();
                    m_dataset.appendData(points);
                
                }
                catch (Exception e){
                    System.out.println(e.toString());
                }
            }
        }
    }
    
    private class DataAdder extends TimerTask {
        public void run() {
            
            AddNewData();
        }
    }    

    public class Updater extends TimerTask {
        public void run() {
            // The same one-event gate as in setValue, opened on the refresh timer.
            m_noupdate = false;
            m_dataset.fireSeriesChanged();
            m_noupdate = true;
        }
    }
    
    /**
     * Time period one sample interval long rather than one millisecond: previous, next and
     * getSerialIndex step by the enclosing chart's m_accuracy, read at each call.
     */
    public class NMilliseconds extends RegularTimePeriod implements Serializable {
        
        static final long serialVersionUID = -5316836467277638666L;
        
        /** The millisecond (0 - 999). */
        private int millisecond;
        
        /** The second in which the millisecond falls. */
        private Second second;
            
        public NMilliseconds() {
            this(new Date());
        }
        
        /**
         * Creates a new millisecond instance.
         *
         * @param millisecond  the millisecond (0-999).
         * @param second  the second.
         */
        public NMilliseconds(int millisecond, Second second) {
            this.millisecond = millisecond;
            this.second = second;  
        }
        
        /**
         * Constructs a millisecond.
         *
         * @param millisecond  the millisecond (0-999).
         * @param second  the second.
         * @param minute  the minute.
         * @param hour  the hour.
         * @param day  the day.
         * @param month  the month.
         * @param year  the year.
         */
        public NMilliseconds(int millisecond, int second, int minute, int hour, 
                        int day, int month, int year) {
            this(millisecond, new Second(second, minute, hour, day, month, year));
        }
        
        /**
         * Creates a new millisecond based on the specified date/time in the
         * default time zone.
         *
         * @param time  the time.
         */
        public NMilliseconds(Date time) {
            this(time, RegularTimePeriod.DEFAULT_TIME_ZONE);
        }
        
        /**
         * Creates a new millisecond based on the specified date/time in the
         * specified time zone.
         *
         * @param time  the time.
         * @param zone  the time zone.
         */
        public NMilliseconds(Date time, TimeZone zone) {
            this.second = new Second(time, zone);
            Calendar calendar = Calendar.getInstance(zone);
            calendar.setTime(time);
            this.millisecond = calendar.get(Calendar.MILLISECOND);
        }
        
        /**
         * Returns the second in which the millisecond falls.
         *
         * @return The second.
         */
        public Second getSecond() {
            return this.second;
        }
        
        /**
         * Returns the millisecond within the second - this is a value in the range
         * 0 to 999 inclusive.
         *
         * @return the millisecond (0-999).
         */
        public long getMillisecond() {
            return this.millisecond;
        }
        
        /**
         * Returns the previous period, one sample interval earlier.
         *
         * @return The previous period (possibly <code>null</code>).
         */
        public RegularTimePeriod previous() {
            
            RegularTimePeriod result = null;
            // Borrow from the previous second. With accuracy 200, 100 becomes 900 in the previous
            // second. Null when the second has no predecessor.
            if (this.millisecond >= m_accuracy) {
                result = new NMilliseconds(
                    this.millisecond - m_accuracy, this.second
                );
            }    
            
            else {
                Second previous = (Second) this.second.previous();
                if (previous != null) {
                    result = new NMilliseconds(1000 + this.millisecond - m_accuracy, previous);
                }   
            }
            
            return result;
        }
        
        /**
         * Returns the next period, one sample interval later.
         *
         * @return The next period (possibly <code>null</code>).
         */
        public RegularTimePeriod next() {
            
            RegularTimePeriod result = null;
            // Carry into the next second. With accuracy 300, 900 becomes 200 in the next second.
            // Millisecond stays within 0-999 only while m_accuracy is at most 1000.
            if (this.millisecond < (1000 - m_accuracy)) {
                result = new NMilliseconds(
                    this.millisecond + m_accuracy, this.second
                );
            }
            else {
                Second next = (Second) this.second.next();
                if (next != null) {
                    result = new NMilliseconds(this.millisecond + m_accuracy - 1000, next);
                }
            }
    
            return result;
    
        }
        
        /**
         * Returns the serial index of the sample period.
         *
         * @return The serial index.
         */
        public long getSerialIndex() {
            // Sample number since the epoch. With accuracy 200 and millisecond 600 in second S,
            // this is (1000*S + 600)/200 = 5*S + 3.
            return (this.second.getSerialIndex() * 1000L + this.millisecond)/m_accuracy;
        }
        
         
        /**
         * Tests the equality of this millisecond with an arbitrary object.  This
         * method will return true ONLY if the object is an instance of the
         * {@link NMilliseconds} class, and it represents the same millisecond as this
         * instance.
         *
         * @param object  the object to compare (<code>null</code> permitted).
         *
         * @return A boolean.
         */
        public boolean equals(Object object) {
            // Compares only millisecond and second, not the sample interval.
            if (object instanceof NMilliseconds) {
                
                NMilliseconds m = (NMilliseconds) object;
                return ((this.millisecond == m.getMillisecond()) 
                    && (this.second.equals(m.getSecond())));
            }
            else {
                return false;
            }
    
        }
        
        /**
         * Returns a hash code for this object instance.
         *
         * @return A hash code.
         */
        public int hashCode() {
            int result = 17;
            result = 37 * result + this.millisecond;
            result = 37 * result + this.second.hashCode();
            return result;    
        }
    
        /**
         * Returns an integer indicating the order of this
         * {@link RegularTimePeriod} object relative to the specified
         * object:
         * <P>
         *   negative == before, zero == same, positive == after
         * @param o1  the object to compare.
         * @return An integer indicating the order of the TimePeriod object
         *         relative to the specified object.
         */
        public int compareTo(Object o1) {
            int result;
            if (o1 instanceof NMilliseconds) {
                NMilliseconds m = (NMilliseconds) o1;
                long difference = getFirstMillisecond() - m.getFirstMillisecond();
                if (difference > 0) {
                    result = 1;
                }
                else {
                    if (difference < 0) {
                        result = -1;
                    }
                    else {
                        result = 0;
                    }
                }
            }
    
            else {
                // Any other period type compares as equal, and anything that is not a period
                // compares as earlier than this one.
                if (o1 instanceof RegularTimePeriod) {
                    // consider other kinds of time periods to be equal
                    result = 0;     
                }
                else {
                    // the time period is later in the sequence because it knows how
                    // to compare times
                    result = 1;
                }
    
            }
    
            return result;
    
        }
    
        /**
         * Returns the first millisecond of the time period as a date.
         *
         * @return The start date/time.
         */
        public long getFirstMillisecond() {
            return this.second.getFirstMillisecond() + this.millisecond;
        }
    
        /**
         * Returns the first millisecond of the time period, evaluated using the
         * supplied calendar (which incorporates a time zone).
         *
         * @param calendar  the calendar (<code>null</code> not permitted).
         *
         * @return The first millisecond.
         */
        public long getFirstMillisecond(Calendar calendar) {
            return (this.second.getFirstMillisecond(calendar) + this.millisecond);
        }
    
        /**
         * Returns the last millisecond of the time period.
         *
         * @return The end date/time.
         */
        public long getLastMillisecond() {
            // Same as getFirstMillisecond, so each period is a single instant.
            return this.second.getFirstMillisecond() + this.millisecond;
        }
    
        /**
         * Returns the last millisecond of the time period, evaluated using the
         * supplied calendar (which incorporates a time zone).
         *
         * @param calendar  the calendar (<code>null</code> not permitted).
         *
         * @return The first millisecond.
         */
        public long getLastMillisecond(Calendar calendar) {
            return (this.second.getFirstMillisecond(calendar) + this.millisecond);
        }
    
    }
    
    /**
     * Collection whose change events are gated by m_noupdate, so the chart repaints only when
     * setValue or Updater opens the gate.
     */
    private class MyDynamicTimeSeriesCollection extends DynamicTimeSeriesCollection {

        public MyDynamicTimeSeriesCollection(int nSeries, int nMoments) {
            this(nSeries, nMoments, new NMilliseconds());
        }

        public MyDynamicTimeSeriesCollection(int nSeries, int nMoments, RegularTimePeriod timeSample) {
            super(nSeries,nMoments,timeSample);
            // Replaces the base class's moment slots with an array typed for NMilliseconds, one
            // slot per moment; setTimeBase fills it, so it must exist before that call.
            this.pointsInTime = new NMilliseconds[nMoments];
        }

        public void fireSeriesChanged() {
            if (!m_noupdate) {
                seriesChanged(new SeriesChangeEvent(this));
            }
        }

    }

}
