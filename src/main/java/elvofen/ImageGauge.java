package elvofen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

/**
 * The following class implements a circular gauge.
 * The class allows multiple text labels around the image and a pivoted needle.
 **/
public class ImageGauge extends JComponent implements MouseListener, MouseMotionListener 
{
    static final long serialVersionUID = 1;

    private int m_NeedleBaseX  =   0;    /* pivot point for the needle  */
    private int m_NeedleBaseY  =   0;    /* pivot point for the needle  */
    private int m_NeedleLength =  50;    /* Needle length               */
    private int m_NeedleWidth  =   1;    /* Needle width                */
    private int m_NeedleBallRadius = 5;  /* Radius of "pin"*/
    private Color m_NeedleColor = Color.red;  /* The needle color       */
    private Color m_PinColor    = Color.red;  /* The Pin color         */
    private double m_NeedleStartDegrees = 0.0;   /* The start angle of the needle */    
    private double m_NeedleRangeDegrees = 180.0; /* The angle range of the needle */
    private String[] m_LabelText; /* array of text labels           */
    private int[] m_LabelX;       /* array of label X positions   */
    private int[] m_LabelY;       /* array of label Y positions   */
    private int[] m_LabelFlags;   /* array of text label flags  */
    private Font[] m_LabelFont;      /* array of label fonts       */
    private Color[] m_LabelColor;           /* array of label colors      */
    private int m_NLabels = 0;         /* number of text labels      */
    
    private double m_MinValue = 0.0;           /* The minimum value of the gauge */
    private double m_MaxValue = 100.0;         /* The maximum value of the gauge */
    private double m_CurrValue = 0.0;          /* The current value of the gauge */
    private double m_ValueStep = 0.0;          /* The value increment            */
    private boolean m_IsEditable = false;      /* true if handling mouse events  */
    private ImageIcon m_Image;                 /* The background image           */
    private BasicStroke stroke = new BasicStroke((float)3.0,
                                                 BasicStroke.CAP_ROUND,
                                                 BasicStroke.JOIN_ROUND);
    private DoubleBuffer m_Dubuf = new DoubleBuffer();
    
    private boolean m_ShowValue = false;   /* If true, display the value     */
    private int m_ValueX = 0;              /* The gauge value pos            */
    private int m_ValueY = 0;              /* The gauge value pos            */
    private Font m_ValueFont;              /* The gauge value font           */
    private int m_ValueFlags = 0;          /* The value text flags           */
    private String m_ValueFormat=null;     /* Format for displaying value    */
    private Color m_ValueColor = Color.red; /* The color for the gauge value  */
    
    public static final int HCENTER  =  0x01;    /* Center text horizontally */
    public static final int VCENTER  =  0x02;    /* Center text vertically   */
    public static final int LEFT     =  0x04;
    public static final int RIGHT    =  0x08;
    public static final int BOTTOM   =  0x10;
    public static final int TOP      =  0x20;

    /**
     * Create the gauge.
     * @param min - the mininum allowed gauge value.
     * @param max - the maximum allowed gauge value.
     **/
    public ImageGauge(double min, double max)
    {
        m_MinValue = min;   
        m_MaxValue = max;
    }
    

    /**
     * Empty initialisation hook.
     */
    public void init()
    {
    }


    /** 
     * Specifies whether the gauge can be edited by the mouse. If 
     * <code>enable</code> is <code>false</code>, get rid of the mouse
     * listeners.
     **/
    public void setEditable(boolean enable)
    {
        if (enable) {
            addMouseListener(this);
            addMouseMotionListener(this);
        } else {
            removeMouseListener(this);
            removeMouseMotionListener(this);
        }
        // Only mouseEntered reads this flag. Whether events arrive depends on the listener
        // registration above.
        m_IsEditable = enable;
    }
 

    /**
    * Sets various properties of a label. 
    * @param indx - label index.
    * @param text - string of the label.
    * @param x    - x position of the label. 
    * @param y    - y position of the label. 
    * @param flags - label alignment flags.
    * @param color - label color, or null to use the current color.
    * @param font - the font for the label, or null to use the current font. 
    **/
    public void setLabel(int indx, String text, int x, int y, int flags, 
                         Color color, Font font)
    {
        if (m_LabelText == null) {
            m_LabelText = new String[10];
            m_LabelX = new int[10];
            m_LabelY = new int[10];
            m_LabelFont = new Font[10];
            m_LabelColor = new Color[10];
            m_LabelFlags = new int[10];
        }
        
        // A label can only replace an existing index or be appended at the next free one, and
        // there are at most 10 labels, or fewer when setLabels gave shorter arrays. Any other
        // index is silently ignored.
        if (indx <= m_NLabels && indx < 10 && indx < m_LabelText.length) {
            m_LabelText[indx] = text;
            m_LabelX[indx] = x;
            m_LabelY[indx] = y;
            m_LabelFlags[indx] =  flags;
            // A null color keeps whatever color that slot already held.
            if (color != null)
                m_LabelColor[indx] = color;
            m_LabelFont[indx]=  font;

            if (indx == m_NLabels) 
                m_NLabels++;
        }
    }

    /**
     * Sets the labels of the image gauge.
     **/
    public void setLabels(String[] text, int [] x, int[] y, int[] flags,
                          Color[] color, Font[] font)
    {
        // The arrays are stored as given, not copied, so later changes by the caller show on the
        // next paint.
        m_LabelText = text;
        m_LabelX = x;
        m_LabelY = y;
        m_LabelFlags = flags;
        if (color != null)
            m_LabelColor = color;
        else if (m_LabelColor == null)
            m_LabelColor = new Color[text.length];
        m_LabelFont = font;
        // The count becomes one past the last non-null text within the first 10 entries. Null
        // entries before it remain, and paintText skips them.
        m_NLabels = 0;
        for (int i=0; i<10 && i<m_LabelText.length; i++) {
            if (m_LabelText[i] != null)
                m_NLabels = i+1;
        }
    }

    /**
     * Sets the needle step value.
     **/
    public void setStep(double step)
    {
        m_ValueStep = step;
    }
    
    /**
     * Enables or disables the display of the gauge value
     **/
    public void showValue(boolean enable)
    {
        m_ShowValue = enable;
    }

    /**
     * Sets the properties of the value display
     * @param format - the format string in java.text.DecimalFormat format 
     * @param ( x , y ) the position of the text label.
     * @param flags - the text flags
     * @param color - the label color
     * @param font - the label font
     **/
    public void setValueProperties(String format, int x, int y, int flags,
                                   Color color, Font font)
    {
        m_ValueFormat = format;
        m_ValueX = x;
        m_ValueY = y;
        m_ValueFlags = flags;
        if (color != null) 
            m_ValueColor = color;
        m_ValueFont = font;
    }

    /**
     * Sets the needle length
     * @param NeedleLength - the new needle length
     **/
    public void setNeedleLength(int NeedleLength)
    {
        m_NeedleLength = NeedleLength;
    }

    /**
     * Sets the needle and Pin colors
     * @param NeedleColor - the needle color
     * @param PinColor - the pin color
     **/
    public void setNeedleColor(Color NeedleColor, Color PinColor)
    {
        m_NeedleColor = NeedleColor;
        m_PinColor = PinColor;
    }

    /**
     * Sets the needle angles.
     * @param NeedleStartDegrees - starting needle angle.
     * @param NeedleRangeDegrees - range of needle angles.
     **/
    public void setNeedleRange(double NeedleStartDegrees, 
                               double NeedleRangeDegrees)
    {
        // Only one turn is added, so a start of -90 becomes 270. Values below -360 stay negative.
        if (NeedleStartDegrees < 0.0)
            NeedleStartDegrees += 360.0;
        
        m_NeedleStartDegrees = NeedleStartDegrees;
        m_NeedleRangeDegrees = NeedleRangeDegrees;
    }

    
    /**
     * Sets the needle base.
     * @param x = X pos of the base.
     * @param y = Y pos of the base.
     * @param radius = radius of the pin.
     **/
    public void setNeedleBase(int x, int y, int radius)
    {
        m_NeedleBaseX = x;
        m_NeedleBaseY = y;
        m_NeedleBallRadius = radius;
    }

    /**
     * Sets the image used as the background.
     ***/
    public void setImageIcon(ImageIcon imicon)
    {
        m_Image = imicon;
    }

    /**
     * Sets the current value.
     **/
    public void setCurrent(double value)
    {
        // The value is stored unclamped. Only the needle is clamped when drawn; the value text
        // shows exactly what was set.
        m_CurrValue = value;
        repaint();
    }


    /* update()                                                          */
    /*-------------------------------------------------------------------*/
    /**
     * The update() method just calls the paint() method.
     */
    public void update(Graphics g)
    {
        // The background is not cleared first, so paint has to cover the area itself.
        paint(g);
    }

    /**
     * Paint the text.
     */

    public void paintText(Graphics2D g2, String text, Font font, int x, int y,
                          int flags, Color color)
    {
        if (text != null) {
            Dimension dim = getSize();  
            g2.setColor(color);
            // With a null font, the font last set on g2 stays in use, which can be the previous
            // label's font.
            if (font != null)
                g2.setFont(font);
            FontMetrics fm = g2.getFontMetrics();
            /*
             * Note: the new drawString does not handle newlines!
             **/
            Rectangle2D rect = fm.getStringBounds(text, g2);
            int width = (int)rect.getWidth(); 
            int height = fm.getAscent() + fm.getDescent();
            
            // drawString takes the baseline, so adding the ascent makes the given y the top of the
            // text. HCENTER/VCENTER then centre the text on the point, and RIGHT/BOTTOM put its
            // right or bottom edge there.
            y += fm.getAscent();
            
            // Label positions are relative to the image's top-left corner. The image is centred,
            // so a 300-wide component with a 200-wide image shifts x by 50.
            if (m_Image != null) {
                Image im = m_Image.getImage();
                x += (dim.width - im.getWidth(null))/2;
                y += (dim.height - im.getHeight(null))/2;
            }
            
            /* The x/y point is the lower-left corner of the label string. */
            if ((flags & HCENTER) != 0) 
                x -= (width/2);
            else if ((flags & RIGHT) != 0)
                x -= (width);
            
            if ((flags & VCENTER) != 0) 
                y -= (height/2);
            else if ((flags & BOTTOM) != 0)
                y -= (height);
            
            g2.drawString(text, x, y);
        }
    }


    /**
     * Paints the gauge, including the background image and the needle.
     */
    public void paint(Graphics g)
    {

        // While m_IsDoubleBuffered is false, start returns g itself and stop only clears the saved
        // references.
        g = m_Dubuf.start(this, g); /* Double buffering */
        Graphics2D g2 = (Graphics2D)g;

        Dimension dim = getSize();
        
        /*------------------*/
        /* Needle base      */
        int basex = m_NeedleBaseX;
        int basey = m_NeedleBaseY;
        
        // The needle pivot gets the same centring offset as the image and the labels, so all of
        // them stay aligned when the component is larger than the image.
        if (m_Image != null) {
            Image im = m_Image.getImage();
            basex += (dim.width - im.getWidth(null))/2;
            basey += (dim.height - im.getHeight(null))/2;
            
            g.drawImage(im, (dim.width - im.getWidth(null))/2,
                        (dim.height - im.getHeight(null))/2,
                        null, null);
        }

        /**
         ** The coordinate origin is set at the upper-left corner.
         **/
        for (int i=0; i<m_NLabels; i++) {
            paintText(g2, m_LabelText[i], m_LabelFont[i], m_LabelX[i], m_LabelY[i],
                      m_LabelFlags[i], m_LabelColor[i]);
        }

        if (m_ShowValue) {
            String text;

            if (m_ValueFormat != null) {
                DecimalFormat df = new DecimalFormat(m_ValueFormat);
                text = df.format(m_CurrValue);
            } else
                text = String.valueOf(m_CurrValue);

            paintText(g2, text, m_ValueFont, m_ValueX, m_ValueY, m_ValueFlags,
                      m_ValueColor);
        }
        
        g2.setColor(m_NeedleColor);
        
        // A zero length or width skips the needle, but the pin is still drawn. The stroke width is
        // always the fixed 3.0.
        if (m_NeedleLength != 0 && m_NeedleWidth != 0) {

            double currval = m_CurrValue;
            
            // Clamping uses the smaller and larger bound, so a gauge built with min above max
            // still clamps, and its needle then runs the other way.
            if (currval < Math.min(m_MinValue,m_MaxValue)) 
                currval = Math.min(m_MinValue, m_MaxValue);
            if (currval > Math.max(m_MinValue, m_MaxValue))
                currval = Math.max(m_MinValue, m_MaxValue);
            
            // The value maps linearly onto the sweep, then converts to radians. With min 0, max
            // 100, start 0 and range 180, a value of 25 gives 0.25 * 180 = 45 degrees, and 100
            // gives 180, so the needle points left.
            double angle = ((currval-m_MinValue)/(m_MaxValue-m_MinValue) *
                            m_NeedleRangeDegrees + m_NeedleStartDegrees) *
                            Math.PI/180.0;
            
            /* The angle of the needle is calculated assuming the coordinate origin
               is in the lower-left corner, while the image/screen coordinates
               origin is in the upper-left corner. The Y coordinate of the needle
               has to be subtracted from the Y coordination of the origin. */
            
            int endx = basex + (int)(Math.cos(angle) * m_NeedleLength);
            int endy = basey - (int)(Math.sin(angle) * m_NeedleLength);
            
            g2.setStroke(stroke);
            g2.drawLine(basex, basey, endx, endy);   
        }

        g2.setColor(m_PinColor);
        // The size is 2r+1 so the disc is centred on the pivot pixel. With r 5, it covers base-5
        // through base+5, which is 11 pixels.
        if (m_NeedleBallRadius != 0)
            g2.fillOval(basex - m_NeedleBallRadius, basey - m_NeedleBallRadius,
                        m_NeedleBallRadius*2+1, m_NeedleBallRadius*2+1);
        // This must pair with start so that a buffered frame is copied onto the real graphics.
        m_Dubuf.stop(); /* Double buffering */
    }

    /**
     * A press moves the needle straight to the pointer, without waiting for a drag.
     */
    public void mousePressed(MouseEvent e) 
    {
        mouseDragged(e);
    }       
    public void mouseReleased(MouseEvent e) 
    { 
    }
    public void mouseEntered(MouseEvent e)
    {
        if (m_IsEditable)
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    /**
     * The cursor is reset even when the gauge is not editable.
     */
    public void mouseExited(MouseEvent e)
    {
        setCursor(Cursor.getDefaultCursor());
    }

    public void mouseClicked(MouseEvent e)
    {
    }
    public void mouseMoved(MouseEvent e)
    {
    }
    public void mouseDragged(MouseEvent e) 
    {
        Image im;
        int x = e.getX();
        int y = e.getY();
        
        if ( (m_Image != null) && ((im = m_Image.getImage()) != null)) {
            Dimension dim = getSize();  
            x -= (dim.width - im.getWidth(null))/2;
            y -= (dim.height - im.getHeight(null))/2;
        }

        /* The angle is measured relative to the origin/ */
        x -= m_NeedleBaseX;            /* convert to relative coordinates */
        // Y is flipped here so that atan2 measures counter-clockwise from the positive X axis, the
        // same convention paint() uses when it draws the needle.
        y = m_NeedleBaseY - y;            /* convert to relative coordinates */
        // atan2 returns -180 to 180 degrees, so the value can be negative before the start angle
        // is subtracted.
        double angle = Math.atan2(y,x)*180.0/Math.PI;
        
        /** The angle cannot be past the extreme needle positions    */
        angle -= m_NeedleStartDegrees;
        // A single wrap brings the offset into 0 to 360. With a start of 350 and a pointer at 10
        // degrees, 10 - 350 = -340, which becomes 20.
        if (angle < 0)
            angle += 360;
        // A negative range sweeps clockwise, so its offsets run from 0 down to -360.
        if (m_NeedleRangeDegrees < 0 && angle > 0)
            angle -= 360;
        
        // Pointer positions outside the sweep are ignored, so neither the value nor any listener
        // changes.
        if (Math.abs(angle) <= Math.abs(m_NeedleRangeDegrees)) {
            double newval = (m_MaxValue-m_MinValue) * 
                            (angle/m_NeedleRangeDegrees) + m_MinValue;
            double closest;
            // Snapping is anchored at the lower of min and max. With min 0, step 5 and a raw value
            // of 12.6, 12.6 / 5 = 2.52 rounds to 3, which gives 15.
            if ( m_ValueStep != 0.0)  
                closest = m_ValueStep * Math.round((newval - Math.min(m_MinValue,m_MaxValue))/ m_ValueStep) + Math.min(m_MinValue,m_MaxValue);
            else 
                closest = newval;
            
            setCurrent(closest);
            
            // The event fires after setCurrent, so listeners already see the new value in the
            // gauge.
            fireGaugeMouseEvent(new GaugeMouseEvent(this, closest));
        }
    }
    /************************************************************************/
    /* class GaugeMouseEvent - represents an event                          */
    /************************************************************************/

    public class GaugeMouseEvent extends java.util.EventObject
    {
        static final long serialVersionUID = 1; /* To avoid a warning */

        /**
         * This holds the value after snapping, the same value passed to setCurrent.
         */
        double newvalue;

        public GaugeMouseEvent(Object source, double value)
        {
            super(source);
            newvalue = value;
        }
    }
    
    /** 
     ** Interface to the gauge value change event.
     **/
    public interface GaugeMouseListener extends java.util.EventListener
    {
        public void gaugeMouseEventOccurred(GaugeMouseEvent e);
    }
    
    /**
     ** Implementation for the registration of GaugeMouseListeners 
     ** and the event firing to the listeners.
     **/
    protected EventListenerList listenerList = new EventListenerList();
    
    
    /**
     * Adds a gauge mouse listener.
     */
    public void addGaugeMouseListener(GaugeMouseListener listener) 
    {
        listenerList.add(GaugeMouseListener.class, listener);
    }
    
    /**
     * Removes listener.
     */
    public void removeGaugeMouseListener(GaugeMouseListener listener) 
    {
        listenerList.remove(GaugeMouseListener.class, listener);
    }
    
    
    /**
     * Passes the event to the listeners.
     */
    void fireGaugeMouseEvent(GaugeMouseEvent evt) 
    {
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i+=2) {
            
            /* 
               Each listener occupies two elements - Class object and the listener.
               The last GaugeMouseListener is at the end of the list 
            */
            
            if (listeners[i] == GaugeMouseListener.class) {
                ((GaugeMouseListener)listeners[i+1]).
                    gaugeMouseEventOccurred(evt);
            }
        }
    }
    
    
    /** 
     * Class DoubleBuffer - utility class for double buffering.
     * <blockquote><pre>
     * Usage: Graphics g = m_Dubuf.start(this, g);
     *        ....
     *        m_Dubuf.stop();
     * </pre></blockquote>  
     *  
     */
    class DoubleBuffer
    {
        boolean m_IsDoubleBuffered = false;   
        
        Graphics m_BufferGraphics;          /* Offscreen graphics         */
        Image m_OffscreenImage;             /* Offscreen image .          */
        Dimension m_Dim;                    /* Current offscreen image size */
        Graphics m_Graphics;                /* Actual graphics            */
        JComponent m_Component;             /* Actual component           */
        /** 
         * Image modes     
         **/
        public static final int IMAGE_TILE = 1;   /* Image is tiled over the window */
        public static final int IMAGE_CENTER = 2; /* Image is placed in the center */
        public static final int IMAGE_SCALE = 3;  /* Image is stretched to the size of the window */

        ImageIcon m_Image; /* Image used as the background       */
        Image m_ScaledImage;            /* Scaled image for the draw area */
        float m_ImageAlpha = 1.0f;      /* Transparency for the image     */
        int m_ImageMode = IMAGE_SCALE;  /* The bg image display mode      */

        Graphics start(JComponent c, Graphics g)
        {
            if (m_IsDoubleBuffered) {
                Dimension size = c.getSize();
                // The offscreen image is rebuilt only when the component size changes. A first
                // call always builds it.
                if (m_Dim == null || m_Dim.width != size.width || 
                    m_Dim.height != size.height) {  //changed size
                    m_Dim = size;
                    // This is the enclosing gauge's createImage. It may return null, for example
                    // before the component is displayable.
                    m_OffscreenImage = createImage(m_Dim.width, m_Dim.height);
                    if (m_OffscreenImage != null) {
                        m_BufferGraphics = m_OffscreenImage.getGraphics();
                        
                        if (m_Image != null && m_ImageMode == IMAGE_SCALE) 
                            m_ScaledImage = m_Image.getImage().
                                getScaledInstance(m_Dim.width, m_Dim.height,
                                                  Image.SCALE_FAST);
                        
                    } else {
                        m_BufferGraphics = null;
                        m_ScaledImage = null;
                    }
                }
                // Without buffer graphics, drawing goes straight to the caller's graphics.
                if (m_BufferGraphics != null) { //Can't double buffer without an image.
                    m_Component = c;
                    m_Graphics = g;
                    return m_BufferGraphics;
                }
            }
            return g;
        }

        void stop()
        {
            // A null m_Graphics means start returned the original graphics, so there is nothing to
            // copy.
            if (m_IsDoubleBuffered && m_Graphics != null) 
                m_Graphics.drawImage(m_OffscreenImage, 0, 0, m_Component);
            
            m_Graphics = null;
            m_Component = null;
        }
    }
}
