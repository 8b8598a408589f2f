/*
 * Plots live values of named data points as time traces on a scrolling graph. Samples arrive
 * through setValue, are turned into seconds since the first sample, and are appended to the
 * matching trace. A repeating timer calls Refresh, which trims each trace by count and by age,
 * pulls "extend" traces forward to the newest time, and redraws. The trace array, its count and
 * each trace's data are shared between the timer thread and the callers of setValue and addPoint,
 * so all three take the graph's lock before touching them.
 */
package elvofen;

import elvofen.plot.Axis;
import elvofen.plot.AxisDateFormat;
import elvofen.plot.ChartStyle;
import elvofen.plot.ExactIndexScheme;
import elvofen.plot.Function;
import elvofen.plot.Graph;
import elvofen.plot.LinearDecimalIndexScheme;
import elvofen.plot.XAxis;
import elvofen.plot.YAxis;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;

public class DataHubTrend extends DataHubListener
{

    static final long serialVersionUID = 1L;

    JLabel   m_Title;
    JLabel   m_BottomLabel;
    Graph    m_Graph;
    /**
     * Number of traces in use; m_Points may be longer only while it is being grown, and every loop
     * except setValue's runs up to this count.
     */
    int      m_NPoints = 0;
    Point[]  m_Points;
    DataHubConnector m_Conn;

    /**
     * Absolute time in seconds of the first sample. Zero means no sample has been seen yet, and
     * every later x is an offset from it.
     */
    double   m_Basetime = 0;
    AxisDateFormat m_AxisDateFormat;

    Timer m_RepaintTimer;
    int   m_RefreshMsec = 100;

    /**
     * Largest number of samples kept per trace; zero turns the count limit off.
     */
    int    m_MaxPoints = 0;
    /**
     * Age window in seconds; samples whose x is more than this before the newest x are dropped on
     * refresh, and zero turns the age limit off.
     */
    double m_MaxTime = 20.0;

    double m_MinValue = 0.0;
    double m_MaxValue = 100.0;

    // Inner class to store point functions
    class Point
    {
        public Function m_Function;
        public String   m_Name;
        public int      m_Flags;

        public final static int POINT_EXTEND=1;
        public final static int POINT_SQUARE=2;

        public Point(String pointname, int flags)
        {
            this.m_Name = pointname;
            this.m_Flags = flags;
            this.m_Function = new Function(pointname);
        }

        /**
         * True only when a positive limit is set and the trace holds more samples than it allows,
         * so n of zero or less never trims.
         */
        private boolean ExceedsLength(int n)
        {
            if(n <= 0) return false;
            if(m_Function.length() > n)
                return true;
            return false;
        }

        /**
         * True when the trace's first x lies before the cutoff; an empty trace has no first x and
         * is never trimmed by age.
         */
        private boolean ExceedsTime(double earliest)
        {
            BigDecimal first = m_Function.getFirstX();
            if(first == null) return false;
            if(first.doubleValue() < earliest) return true;
            return false;
        }

        /**
         * Removes samples one call at a time until neither limit is exceeded. With n=0, diff=20
         * and currtime=95.0 the cutoff is 75.0, and samples are removed while the first x is below
         * 75. When currtime is null the trace's own last x is used instead. A ct of 0.0 turns the
         * age test off.
         */
        public void TrimTail(int n, double diff, BigDecimal currtime)
        {
            double ct = 0.0;
            if(diff == 0.0 && n == 0) return;
            if(currtime == null)
                currtime = m_Function.getLastX();
            if(currtime != null)
                ct = currtime.doubleValue();

            while(ExceedsLength(n) ||
                    (ct!=0.0 && diff!=0.0 && ExceedsTime(ct-diff)))
            {
                m_Function.removeOne();
            }
        }
    };

    public void init()
    {
        String[] tokens;

        // Starts as an empty array, because m_NPoints is zero here; addPoint grows it by one slot
        // per trace.
        m_Points = new Point[m_NPoints];

        m_AxisDateFormat = new AxisDateFormat();
        m_AxisDateFormat.applyPattern("HH:mm:ss");

        XAxis xaxis = new XAxis("Time", new ExactIndexScheme(), m_AxisDateFormat);
        YAxis yaxis = new YAxis("Value", new LinearDecimalIndexScheme(), YAxis.getDefaultFormat());

        // The parameters are read before the graph and the timer are built, so the y range and the
        // refresh period come from them.
        m_MaxPoints = getIntParam("maxpoints", m_MaxPoints);
        m_MaxTime   = getDoubleParam("maxtime", m_MaxTime);
        m_RefreshMsec = getIntParam("refreshrate", m_RefreshMsec);
        m_MinValue = getDoubleParam("min", m_MinValue);
        m_MaxValue = getDoubleParam("max", m_MaxValue);

        xaxis.setLabelOffsetX(-0.5);
        m_Graph = new Graph(xaxis, yaxis);
        m_Graph.setLocation(10,30);
        m_Graph.setSize(getSize().width, getSize().height);
   
        m_Graph.getXAxis().setZigZaginess(BigDecimal.valueOf(0.2));
        m_Graph.getXAxis().setPreferredSteps(4);
        m_Graph.getYAxis().setZigZaginess(BigDecimal.valueOf(0.2));
        m_Graph.getYAxis().setMinMax(BigDecimal.valueOf(m_MinValue),
                                     BigDecimal.valueOf(m_MaxValue));
        m_Graph.setBackground(Color.CYAN);
        m_Graph.setVisible(true);
        m_Graph.getXAxis().setLabelType(Axis.LABEL_TYPE.LABEL_CLOCK);

        setDoubleBuffered(true);

        resetSize();
        m_Graph.render();
        m_Graph.repaint();

        // The timer starts before any trace exists. Refresh then loops over zero traces until
        // addPoint registers them under the same lock.
        m_RepaintTimer = new Timer();
        m_RepaintTimer.schedule(new TimerTask(){
            public void run()
            {
                Refresh();
            }
        },
        m_RefreshMsec,
        m_RefreshMsec);

        addComponentListener(new ComponentAdapter(){
            public void componentResized(ComponentEvent e)
            {
                resetSize();
            }
        });

        super.init();     // register domains and points *after* proper initialization

        // Parameters point1 to point50 are scanned, and gaps are allowed. Each takes the form
        // name, colour, and optional flags separated by '|'. For example, a third token of
        // "square|extend" sets both bits, giving flags 3.
        for(int i=1; i<=50; i++)
        {
            int flags=0;
            tokens = tokenizeParam("point"+i, null);
            if(tokens != null)
            {
                // This one-argument addPoint is the inherited registration of the name. The
                // three-argument call below creates the plotted trace.
                addPoint(tokens[0]);
                if(tokens.length > 2)
                {
                    /// Check the flags
                    String[] flagtokens = tokenizeString(tokens[2], "\\|", false);
                    if(flagtokens != null)
                    {
                        for(int j=0; j<flagtokens.length; j++)
                        {
                            if(flagtokens[j].compareToIgnoreCase("square") == 0)
                                flags |= Point.POINT_SQUARE;
                            if(flagtokens[j].compareToIgnoreCase("extend") == 0)
                                flags |= Point.POINT_EXTEND;
                        }
                    }
                }

                addPoint(tokens[0], decodeColor(tokens[1]), flags);
            }
        }

        // Each name in m_pointnames also gets a black trace with no flags.
        for (Iterator<String> it = m_pointnames.values().iterator(); it.hasNext();)
        {
            String name = it.next();
            addPoint(name, Color.BLACK,0);
        }

        add(m_Graph);
    }

    private void Refresh()
    {
        // The latest x over all traces is the common "now". It is used for trimming and as the end
        // point for extend traces. With no data anywhere it stays null, and each trace trims
        // against its own last x.
        // The traces and the trace array are changed under the graph's lock, so the samples and
        // the traces that init adds never meet a refresh half done.
        synchronized (m_Graph)
        {
            BigDecimal last = null;

            // Finds the largest last x over all traces; with traces ending at 12.3 and 14.0, last
            // becomes 14.0.
            for(int i=0; i<m_NPoints; i++)
            {
                BigDecimal curr = m_Points[i].m_Function.getLastX();
                if(curr != null)
                    if(last==null || (last.compareTo(curr) < 0))
                        last = curr;
            }

            for(int i=0; i<m_NPoints; i++)
            {
                m_Points[i].TrimTail(m_MaxPoints, m_MaxTime, last);
            }

            // The extend step runs after trimming, so the extended sample is judged against the
            // age window on the next refresh rather than this one.
            if(last != null)
            {
                for(int i=0; i<m_NPoints; i++)
                {
                    if((m_Points[i].m_Flags & Point.POINT_EXTEND) != 0)
                    {
                        Function f = m_Points[i].m_Function;
                        f.extendLast(last);   // Extend to this time
                    }
                }
            }
        }

        // Rendering happens outside the lock, so incoming samples are not held back while the
        // graph draws.
        m_Graph.render();
        m_Graph.repaint();
    }

    private void addPoint(String pointname, Color pencolor, int flags)
    {
        ChartStyle s = new ChartStyle();
        Point p = new Point(pointname, flags);

        synchronized (m_Graph)
        {
            // The array is copied into one a slot longer whenever it is full, so its length never
            // falls behind m_NPoints.
            if (m_Points.length <= m_NPoints)
            {
                Point[] pts = new Point[m_NPoints+1];
                for (int i = 0; i < m_Points.length; i++)
                    pts[i] = m_Points[i];
                m_Points = pts;
            }
            m_Points[m_NPoints++] = p;
        }
        s.setPaint(pencolor);

        // Both limit lines are turned off, so the trace draws only its data.
        s.setLowerLimitEnabled(false);
        s.setUpperLimitEnabled(false);
        m_Graph.addFunction(p.m_Function, s);
    }

    /**
     * The refresh timer runs from init on, so it is released when the applet is destroyed.
     */
    @Override
    public void destroy()
    {
        m_RepaintTimer.cancel();
        super.destroy();
    }

    @Override
    public void resetSize()
    {
       super.resetSize();
       // m_Dim is read after super.resetSize, which is what sets it here.
       m_Graph.setSize(m_Dim.width, m_Dim.height);
    }

    @Override
    public void setValue(DataHubPoint point, boolean is_echo)
    {
        try
        {
            // The timestamp is joined into fractional seconds. For example, 1000 s with 500000000
            // ns gives 1000.5, and if that is the first sample it becomes the base, so its x is
            // 0.0.
            double ts = point.getSeconds();
            ts += point.getNanoseconds()/1e9;

            if(m_Basetime == 0.0)
            {
                m_Basetime = ts;
                m_AxisDateFormat.setOffset(m_Basetime);
            }

            ts -= m_Basetime;

            BigDecimal y = BigDecimal.valueOf(point.getDoubleValue());
            BigDecimal x = BigDecimal.valueOf(ts);

            synchronized (m_Graph)
            {
                for (int i = 0; i < m_Points.length; i++)
                {
                    // The sample's name is matched against each trace's Function string form. Only
                    // the first match gets the sample, because of the return.
                    if (point.getName().compareTo(m_Points[i].m_Function.toString()) == 0)
                    {
                        /// The POINT_SQUARE flag causes new values to jump straight upwards,
                        //  which is done by adding an earlier point at the new y value.

                        if((m_Points[i].m_Flags & Point.POINT_SQUARE) != 0)
                        {
                            BigDecimal old = m_Points[i].m_Function.getLastX();
                            if(old != null)
                            {
                                // The extra sample sits 0.000001 s after the previous last x but
                                // already carries the new y, so the line rises almost vertically
                                // before running on to the real sample.
                                BigDecimal tinychange = new BigDecimal(old.doubleValue()+0.000001);
                                m_Points[i].m_Function.addPoint(tinychange, y);
                            }
                        }

                        // if old time is >= current time, then just add a tiny bit.

                        BigDecimal old = m_Points[i].m_Function.getLastX();
                        if(old != null)
                        {
                            if(x.compareTo(old) <= 0)
                                x = new BigDecimal(old.doubleValue() + 0.000001);
                        }

                        m_Points[i].m_Function.addPoint(x, y);
                        return;
                    }
                }
            }
        }
        catch(Exception e)
        {
            // A failing sample is printed and dropped; the graph keeps its earlier data.
            System.out.println(e.toString());
        }
       return;
    }

}
