/*
 * Builds an applet widget from its HTML parameters and ties it to named data points. init reads
 * the parameters for border, margins, alignment, font, colours, point names and background image,
 * then adds the widget to a new DataHubRendezvous. Point names are kept in m_pointnames, and they
 * only turn into live listeners once setParent supplies a DataHubBaseApplet; at that point each
 * point gets this widget as a listener, and setValue receives the point's current value. Child
 * components take the parsed look from setComponentParameters. Painting goes through an offscreen
 * buffer that resetSize rebuilds on each resize, and the background image is drawn before the
 * children.
 */
package elvofen;

import java.applet.Applet;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.BorderUIResource;

import net.miginfocom.swing.MigLayout;

/**
 * Base widget bound to data points; setValue does nothing in this class and is the hook that
 * addPoint and setParent call with each point's value.
 */
@SuppressWarnings("serial")
public class DataHubListener extends Applet 
	implements ImageObserver
	{
	static final long serialVersionUID = 1L;
	
    /**
     * init calls createLayout only while this is still null.
     */
    MigLayout			m_Layout;		// Default layout manager

	String 				m_name;
	/**
	 * Used as a set: each key and its value are the same point name; also the lock for addPoint,
	 * removePoint and setParent.
	 */
	Hashtable<String,String>	m_pointnames;
	String 				m_parentname;
	/**
	 * Null until setParent supplies one; while it is null, addPoint only records names.
	 */
	DataHubBaseApplet	m_parent;
	boolean				m_connected;
	DataHubRendezvous 	m_rendezvous;
	String				m_pointparam;
	String				m_format;
	
	Color				m_fgcolor = Color.BLACK;
	Color				m_bgcolor = Color.WHITE;
	Border				m_border;
	boolean				m_haveborder = false;

	boolean				m_enabled;
	boolean				m_opaque = false;
	String 				m_margins;
	Font				m_font;
	/**
	 * After init, -1 here or in m_valign means the child's own alignment is left untouched.
	 */
	int					m_halign = SwingConstants.CENTER;
	int					m_valign = SwingConstants.CENTER;
	
	// bitmap properties
	String				m_bgimage;
	ImageIcon			m_Image;
	Image				m_ScaledImage;
	float				m_ImageAlpha = 1.0f;
	int					m_ImageMode = IMAGE_SCALE;
	boolean				m_IsDoubleBuffered = true;

	/**
	 * Set by resetSize, which init calls before any paint, so paint can read it without a null
	 * check.
	 */
	Dimension			m_Dim;							// dimensions when last resized
	Graphics			m_BufferGraphics;				// double buffering support
    Image				m_OffscreenImage;				// double buffering support
        
    
	// Image fill modes.
	//  These can be used with setImageMode().
    public static final int IMAGE_TILE       =  1;
    public static final int IMAGE_CENTER     =  2;
    public static final int IMAGE_SCALE 	 =  3;
    
    // Margin indices.
    public static final int MARGIN_LEFT = 0;
    public static final int MARGIN_TOP = 1;
    public static final int MARGIN_RIGHT = 2;
    public static final int MARGIN_BOTTOM = 3;
    
    
    public void createLayout()
    {
		// Create the internal layout
        m_Layout = new MigLayout();
		
		//  Set the initial layout
		setLayout(m_Layout);
    }
        
	@Override
	public void init()
	{
		// In case the user hasn't provided a layout, we'll provide one for them.
		if (m_Layout == null)
			createLayout();
		
		// border=bevel|etch[;lowered|raised;color_hi;color_low]
		// border=line[;color;width]
		// A leading non-alphanumeric character replaces ';' as the separator.
		String border = getStringParam("border", null);
		// With no border parameter, children still get a non-null border that has zero insets.
		if (border == null)
		{
			m_border = new BorderUIResource.EmptyBorderUIResource(0,0,0,0);
		}	
		else
		{
			// For example, "bevel;lowered;#FFFFFF;#404040" gives args of bevel, lowered and two
			// colours; ",line,#FF0000,2" splits on ','.
			String[] args = tokenizeString(border, ";", true);
			
			Color c1 = Color.LIGHT_GRAY;
			Color c2 = Color.DARK_GRAY;
			m_haveborder = true;
			if (args[0].compareToIgnoreCase("bevel") == 0)
			{
				int type = BevelBorder.RAISED;
				// Missing fields throw ArrayIndexOutOfBounds, and the catch keeps whatever was set
				// before the throw, so "bevel;lowered" gives a lowered bevel in light and dark
				// gray.
				try
				{
					if (args[1].compareToIgnoreCase("lowered") == 0) 
						type = BevelBorder.LOWERED;
					c1 = decodeColor(args[2]);
					c2 = decodeColor(args[3]);
				}
				catch (Exception e)
				{
				}
				m_border = new BorderUIResource.BevelBorderUIResource(type, c1, c2);
			}
			else if (args[0].compareToIgnoreCase("etch") == 0)
			{
				int type = EtchedBorder.RAISED;
				try
				{
					if (args[1].compareToIgnoreCase("lowered") == 0) 
						type = EtchedBorder.LOWERED;
					c1 = decodeColor(args[2]);
					c2 = decodeColor(args[3]);
				}
				catch (Exception e)
				{
				}
				m_border = new BorderUIResource.EtchedBorderUIResource(type, c1, c2);
			}
			else if (args[0].compareToIgnoreCase("line") == 0)
			{
				// "line;#FF0000" leaves width at 1 because args[2] throws after the colour has
				// been set.
				int width = 1;
				try
				{
					c1 = decodeColor(args[1]);
					width = Integer.parseInt(args[2]);
				}
				catch (Exception e)
				{
				}
				m_border = new BorderUIResource.LineBorderUIResource(c1, width);
			}
			else
			{
				m_haveborder = false;
			}
		}
		
		// Set the margins
		m_margins = getStringParam("margins", "0;0;0;0");
		// For example, "2;4;2;4" becomes "2 4 2 4", which gives "fill, insets 2 4 2 4".
		m_margins = m_margins.replace(";", " ");
		try
		{
			// If MigLayout rejects the margin text, the exception is ignored and the layout
			// constraints stay as they were.
			m_Layout.setLayoutConstraints("fill, insets " + m_margins);
		}
		catch (Exception e)
		{
		}
		
		m_Layout.setColumnConstraints("fill");
		m_Layout.setRowConstraints("fill");

		// Keys are lowercase, and the lookups below lowercase the parameter, so "Left" and "LEFT"
		// both match.
		Hashtable<String,Integer>alignmap = new Hashtable<String,Integer>(); 	
		alignmap.put("center", SwingConstants.CENTER);
		alignmap.put("left", SwingConstants.LEFT);
		alignmap.put("right", SwingConstants.RIGHT);
		alignmap.put("top", SwingConstants.TOP);
		alignmap.put("bottom", SwingConstants.BOTTOM);
		alignmap.put("leading", SwingConstants.LEADING);
		alignmap.put("trailing", SwingConstants.TRAILING);
		
		// Parse the text alignment specs
		m_font = getFontParam("font", null);
		Integer ivalue;
		String align = getStringParam("valign", null);
		// An absent or unknown valign sets -1 and so replaces the CENTER default, not keeping it.
		if ((align != null && (ivalue = alignmap.get(align.toLowerCase())) != null))
			m_valign = ivalue;
		else
			m_valign = -1;
		align = getStringParam("halign", null);
		if ((align != null && (ivalue = alignmap.get(align.toLowerCase())) != null))
			m_halign = ivalue;
		else
			m_halign = -1;
		
		m_enabled = getBooleanParam("enabled", true);
		
		try
		{
			// Get our parent element and connect it
			m_parentname = getStringParam("parent", m_parentname == null ? "DataHubViewer" : m_parentname);
			// "points" takes precedence over "point"; "a  b c" splits on runs of spaces into a, b
			// and c.
			if (((m_pointparam = getStringParam("points", m_pointparam)) != null))
			{
				String names[] = m_pointparam.split(" +");
				for (int i = 0; i < names.length;i++)
				{
					addPoint(names[i]);
				}
			}
			else if ((m_pointparam = getStringParam("point", m_pointparam)) != null)
			{
				addPoint(m_pointparam);
			}
		}
		catch (Exception ex)
		{
			// A failure is only printed, and init goes on with the remaining parameters.
			System.out.println(ex.toString());
		}

		m_fgcolor = getColorParam("fgcolor", m_fgcolor);
		m_bgcolor = getColorParam("bgcolor", m_bgcolor);
		m_opaque = getBooleanParam("opaque", m_opaque);
		String mode = getStringParam("bgmode", null);
		m_format = getStringParam("format", null);
		m_bgimage = getStringParam("bgimage", null);
		// At 1.0, paintImage leaves the composite unchanged.
		m_ImageAlpha = (float)getDoubleParam("bgalpha", 1.0);

		// An unrecognised bgmode keeps the IMAGE_SCALE default.
		if (mode != null)
		{
			if (mode.compareToIgnoreCase("scale") == 0)
				m_ImageMode = IMAGE_SCALE;
			else if (mode.compareToIgnoreCase("center") == 0)
				m_ImageMode = IMAGE_CENTER;
			else if (mode.compareToIgnoreCase("tile") == 0)
				m_ImageMode = IMAGE_TILE;
		}

		// Create the background image if one was specified
		if (m_bgimage != null)
			m_Image = loadImage(m_bgimage);
		
		// Each resize rebuilds the offscreen buffer and the scaled image to the new size.
		addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentResized(ComponentEvent e)
				{
					resetSize();
				}
			});
        
		setBackground(m_bgcolor);
		setForeground(m_fgcolor);
		resetSize();

		// A fresh rendezvous is made on each init; stop removes this widget from it again.
		m_rendezvous = new DataHubRendezvous();
		m_rendezvous.AddChild(this);
	}

	/**
	 * Image loads started with this as observer land here; once ALLBITS is set it repaints and
	 * returns false so no more updates arrive.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y,
			int width, int height)
	{
		if ((infoflags & ALLBITS) != 0)
		{
			repaint();
			return false;
		}

		return true;
	}
	
	/**
	 * Copies the look parsed in init onto a child, so it has to run after init. AbstractButton and
	 * JLabel take both alignments, JTextField takes only the horizontal one, and other types take
	 * none.
	 */
	public void setComponentParameters(JComponent child)
	{
		child.setOpaque(m_opaque);
		// This also sets the applet's own enabled state, not just the child's.
		setEnabled(m_enabled);
		child.setEnabled(m_enabled);
		child.setBorder(m_border);

		// Set the graphical attributes on the target
		child.setForeground(m_fgcolor);
		child.setBackground(m_bgcolor);
		if (m_font != null)
			child.setFont(m_font);
		
		// Set the text field alignment
		if (AbstractButton.class.isInstance(child))
		{
			AbstractButton ab = (AbstractButton)child;
			if (m_halign != -1)
				ab.setHorizontalAlignment(m_halign);
			if (m_valign != -1)
				ab.setVerticalAlignment(m_valign);
		}
		else if (JLabel.class.isInstance(child))
		{
			JLabel jl = (JLabel)child;
			if (m_halign != -1)
				jl.setHorizontalAlignment(m_halign);
			if (m_valign != -1)
				jl.setVerticalAlignment(m_valign);
		}
		else if (JTextField.class.isInstance(child))
		{
			JTextField tf = (JTextField)child;
			if (m_halign != -1)
				tf.setHorizontalAlignment(m_halign);
		}
	}
	
	/**
	 * Holds the same lock as setConnected and the synchronized setParent; point listeners and
	 * m_parent itself are left in place.
	 */
	public void stop()
	{
		synchronized(this)
		{
			if (m_rendezvous != null)
				m_rendezvous.RemoveChild(this);
			if (m_parent != null)
				m_parent.removeChild(this);
		}
		super.stop();
	}

	/**
	 * "First" is whatever the Hashtable iterator yields first, not the first name added; an empty
	 * table or a missing parent ends in a caught exception and a null result.
	 */
	public DataHubPoint getFirstPoint()
	{
		DataHubPoint point = null;
		if (m_pointnames != null)
		{
			try
			{
				String pointname = m_pointnames.values().iterator().next();
				point = m_parent.getPoint(pointname);
			}
			catch (Exception e)
			{
			}
		}
		return point;
	}
	
	/**
	 * Starts with an empty name set; names added before setParent are attached when a parent
	 * arrives.
	 */
	public DataHubListener()
	{
		m_pointnames = new Hashtable<String,String>(4);
	}
	
	public DataHubListener(String pointname)
	{
		m_pointnames = new Hashtable<String,String>(4);
		m_pointnames.put(pointname, pointname);
	}

	/**
	 * The parent name given here becomes the default for the "parent" parameter in init.
	 */
	public DataHubListener(String pointname, String parent)
	{
		m_pointnames = new Hashtable<String,String>(4);
		m_pointnames.put(pointname, pointname);
		m_parentname = parent;
	}

	public void setValue(DataHubPoint point, boolean is_echo)
	{
	}
	
	/**
	 * A name already present is ignored; with a parent set, the point is registered and its
	 * current value is passed to setValue straight away, while the set's lock is held.
	 */
	public void addPoint(String pointname)
	{
		synchronized (m_pointnames)
		{
			if (!m_pointnames.containsKey(pointname))
			{
				m_pointnames.put(pointname, pointname);
				if (m_parent != null)
				{
					m_parent.getPoint(pointname).addListener(this);
					setValue(m_parent.getPoint(pointname), false);
				}
			}
		}
	}
	
	/**
	 * Returns null for a null name, when there is no parent, or when the parent lookup throws.
	 */
	public DataHubPoint getPoint(String pointname)
	{
		DataHubPoint point = null;

		if (pointname != null)
		{
			try
			{
				point = m_parent.getPoint(pointname);
			}
			catch (Exception e)
			{
			}
		}
		return point;
	}
	
	public void addPoint(DataHubPoint point)
	{
		addPoint(point.getName());
	}
	
	/**
	 * A name that is not in the set is ignored; the listener is only detached when a parent is
	 * present.
	 */
	public void removePoint(String	pointname)
	{
		synchronized (m_pointnames)
		{
			if (m_pointnames.containsKey(pointname))
			{
				m_pointnames.remove(pointname);
				if (m_parent != null)
				{
					m_parent.getPoint(pointname).removeListener(this);
				}
			}
		}
	}
	
	public void removePoint(DataHubPoint point)
	{
		removePoint(point.getName());
	}
	
	public void setConnected()
	{
		synchronized(this)
		{
			m_connected = true;
		}
	}

	/**
	 * Returns dflt when the parameter is unset or decodeColor throws on it.
	 */
	public Color getColorParam(String param, Color dflt)
	{
		String tmp;
		try
		{
			if ((tmp = getParameter(param)) != null)
			{
				dflt = decodeColor(tmp);
			}
		}
		catch (Exception ex)
		{
		}
		return dflt;
	}
	
	/**
	 * A leading '#' is optional and more than six hex digits adds alpha: "#80FF0000" gives alpha
	 * 128 and red 255, while "FF8000" gives alpha 255, r 255, g 128, b 0. Non-hex text throws
	 * NumberFormatException to the caller.
	 */
	public Color decodeColor(String str)
	{
		int alpha = 255;
		// get rid of the # at the beginning of the string
		if (str.charAt(0) == '#') str = str.substring(1);
		long value = Long.parseLong(str, 16);
		if (str.length() > 6)
			alpha = (int) ((value & 0xff000000) >> 24);
		int r = (int) ((value & 0x00ff0000) >> 16);
		int g = (int) ((value & 0x0000ff00) >> 8);
		int b = (int) (value & 0x000000ff);
		return new Color(r, g, b, alpha);
	}

	/**
	 * The same pattern as the getters below: an unset parameter, or any exception while reading or
	 * parsing it, returns dflt.
	 */
	public int getIntParam(String param, int dflt)
	{
		String tmp;
		try
		{
			if ((tmp = getParameter(param)) != null)
			{
				dflt = Integer.parseInt(tmp);
			}
		}
		catch (Exception ex)
		{
		}
		return dflt;
	}
	
	public double getDoubleParam(String param, double dflt)
	{
		String tmp;
		try
		{
			if ((tmp = getParameter(param)) != null)
			{
				dflt = Double.parseDouble(tmp);
			}
		}
		catch (Exception ex)
		{
		}
		return dflt;
	}

	public String getStringParam(String param, String dflt)
	{
		String tmp;
		try
		{
			if ((tmp = getParameter(param)) != null)
			{
				dflt = tmp;
			}
		}
		catch (Exception ex)
		{
		}
		return dflt;
	}
	
	/**
	 * Only "yes", "true" or "1" count as true, whatever their case; any other value that is set,
	 * such as "on", gives false.
	 */
	public boolean getBooleanParam(String param, boolean dflt)
	{
		String tmp;
		try
		{
			if ((tmp = getParameter(param)) != null)
			{
				if (tmp.compareToIgnoreCase("yes") == 0 ||
					tmp.compareToIgnoreCase("true") == 0 ||
					tmp.compareToIgnoreCase("1") == 0)
					dflt = true;
				else
					dflt = false;
			}
		}
		catch (Exception ex)
		{
		}
		return dflt;
	}	

	/**
	 * "Arial;bold|italic;14" gives Arial with BOLD|ITALIC at size 14; the '|' is escaped because
	 * the separator is a regex, and guessing is off so a style name is never taken as a separator.
	 */
	public Font getFontParam(String param, Font dflt)
	{
		String tmp;
		try
		{
			if ((tmp = getParameter(param)) != null)
			{
				String parts[] = this.tokenizeString(tmp, ";", true);
				String name = "helvetica";
				int style = 0;
				int size = 12;
				if (parts.length > 0)
				{
					name = parts[0];
					if (parts.length > 1)
					{
						// parse for styles
						String styles[] = this.tokenizeString(parts[1], "\\|", false);
						for (int i = 0; i < styles.length; i++)
						{
							if (styles[i].compareToIgnoreCase("bold") == 0) style |= Font.BOLD;
							if (styles[i].compareToIgnoreCase("italic") == 0) style |= Font.ITALIC;
						}
						if (parts.length > 2)
						{
							try
							{
								size = Integer.parseInt(parts[2]);
							}
							catch (Exception ex)
							{
								// A bad size falls back to 12 without losing the name and style
								// already parsed.
								size = 12;
							}
						}
					}
				}
				dflt = new Font(name, style, size);
			}
		}
		catch (Exception ex)
		{
		}
		return dflt;
	}

	/**
	 * Both overloads pass straight to the parent, so setParent must have supplied one first.
	 */
	public boolean writeValue(DataHubPoint point, String value)
	{
		return m_parent.writeValue(point, value);
	}
	
	public boolean writeValue(DataHubPoint point, double value)
	{
		return m_parent.writeValue(point, value);
	}

	/**
	 * Attaches only on the change from no parent to a parent, and detaches only on the change from
	 * a parent to null; a second non-null parent is ignored.
	 */
	synchronized public void setParent(DataHubBaseApplet parent)
	{
		synchronized(m_pointnames)
		{
			// The loops work on a copy, so a setValue override that adds or removes points does
			// not change the table being iterated.
			Hashtable<String,String> pointnames = (Hashtable<String,String>)m_pointnames.clone();
			
			if (parent != null && m_parent == null)
			{
				parent.addChild(this);
				m_connected = true;
				m_parent = parent;
				for (String name : pointnames.values())
				{
					parent.getPoint(name).addListener(this);
					setValue(m_parent.getPoint(name), false);
				}
			}
			else if (parent == null && m_parent != null)
			{
				// Disconnect the source before terminating
				for (String name : pointnames.values())
				{
					m_parent.getPoint(name).removeListener(this);
				}
				m_parent = null;
			}
		}
	}

	/**
	 * With a null or empty format, the string value is used. A format without '0' or '#' is
	 * literal text: "High;Low" gives "Low" for -2 and "High" for 5. Otherwise the format is a
	 * DecimalFormat pattern. If anything throws, the exception message is returned as the text.
	 */
	public String formatPoint(DataHubPoint point)
	{
		String sval = null;
		Double dval = 0.0;
		try
		{
			if (m_format != null && !m_format.isEmpty())
			{
				if ((m_format.indexOf('0') == -1) && (m_format.indexOf('#') == -1))
				{
					int pos = m_format.indexOf(';');

					if (pos != -1)
					{
						dval = point.getDoubleValue();
						
						if (dval < 0.0)
							// Yup, this can be confused by -0  -0.0000001
							sval = m_format.substring(pos + 1);
						else
							sval = m_format.substring(0, pos);
					}
					else
						sval = m_format;
				}
				else
				{
					// With "0.00", a double point of 3.14159 shows "3.14". Types other than REAL
					// and INT32 leave sval null and fall back to the string value.
					DecimalFormat df = new DecimalFormat(m_format);
					switch (point.getType())
					{
						case DataHubPoint.PT_TYPE_REAL:
							sval = df.format(point.getDoubleValue());
							break;
						case DataHubPoint.PT_TYPE_INT32:
							sval = df.format(point.getIntValue());
							break;
					}
				}
			}
		}
		catch (Exception e)
		{
			sval = e.getMessage();
		}
		if (sval == null)
			sval = point.getStringValue();
		return sval;
	}
	
	/**
	 * A null or empty sep falls back to ";".
	 */
	public String[] tokenizeString(String spec, String sep, boolean guess_separator)
	{
		// It is important to remember that the separator in sep is a regular expression and not
		// just a regular old character.
		if (sep == null || sep.compareTo("") == 0)
			sep = ";";
		
		// A leading character that is not a letter, digit or space becomes the separator and is
		// stripped, so ",bevel,lowered" splits on ','. That separator is taken literally, so
		// "|bevel|lowered" splits on '|'. An empty spec throws here when guessing is on.
		if (guess_separator && !Character.isLetterOrDigit(spec.charAt(0)) && spec.charAt(0) != ' ')
		{
			// The spec seems to have a different separator 
			sep = Pattern.quote(spec.substring(0, 1));
			spec = spec.substring(1);
		}
		// String.split drops trailing empty fields, so "bevel;;" yields just "bevel", and a caller
		// that indexes further ends in a caught exception.
		return spec.split(sep);
	}
	
	/**
	 * Gets the parameter text, or dflt when it is unset, and splits it with separator guessing, so
	 * "|a|b" gives a and b; if both are null it returns null.
	 */
	public String[] tokenizeParam(String param, String dflt)
	{
		String value = getStringParam(param, dflt);
		if (value instanceof String)
		{
			return tokenizeString(value, ";", true);
		}
		else if (dflt instanceof String)
		{
			return tokenizeString(dflt, ";", true);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Does nothing more than record the size when double buffering is off. Zero sizes become 10 so
	 * createImage gets positive dimensions, and createImage returns null while the component is
	 * not displayable.
	 */
	public void resetSize()
	{
		m_Dim = this.getSize();
		if (m_IsDoubleBuffered)
		{
			m_ScaledImage = null;
			if (m_Dim.width <= 0)
				m_Dim.width = 10;
			if (m_Dim.height <= 0)
				m_Dim.height = 10;
			m_OffscreenImage = createImage(m_Dim.width, m_Dim.height);
			if (m_OffscreenImage != null)
			{
				m_BufferGraphics = m_OffscreenImage.getGraphics();
				if (m_Image != null && m_ImageMode == IMAGE_SCALE)
				{
					// Only scale mode needs a resized copy; getHeight(this) starts loading it so
					// imageUpdate can repaint once it is ready.
					m_ScaledImage = m_Image.getImage().getScaledInstance(m_Dim.width, m_Dim.height, Image.SCALE_FAST);
					m_ScaledImage.getHeight(this);
				}
			}
			else
			{
				m_BufferGraphics = null;
				m_ScaledImage = null;
			}
		}
	}
	
	/**
	 * Clears the buffer, draws the background image, lets Container.paint draw the children over
	 * it, then copies the buffer to the screen in one drawImage.
	 */
	@Override
	public void paint(Graphics gr)
	{
		Graphics dbgraphics = (m_BufferGraphics != null)? m_BufferGraphics : gr;
		dbgraphics.clearRect(0, 0, m_Dim.width, m_Dim.height);
		paintImage(dbgraphics);
		super.paint(dbgraphics);
		if (m_BufferGraphics != null)
			gr.drawImage(m_OffscreenImage, 0, 0, this);
	}
	
	/**
	 * Skips the background clear that Component.update does first; paint clears its own target
	 * instead.
	 */
	public void update(Graphics gr)
	{
		paint(gr);
	}
	
	/**
	 * getWidth(null) stays at or below zero until the image has loaded, so nothing is drawn before
	 * then. The composite is restored at the end so the children are not drawn translucent.
	 */
	public void paintImage(Graphics g)
	{
		Graphics2D g2d = null;
		Composite comp = null;

		//  Only draw the image if there was one set using setImage().
		if(m_Image != null && m_Image.getImage().getWidth(null) > 0)
		{
			if (g instanceof Graphics2D)
			{
				g2d = (Graphics2D)g;
				comp = g2d.getComposite();
				if (m_ImageAlpha != 1.0f)
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, m_ImageAlpha));
			}
			Image im = m_Image.getImage();
			//  Center the image.
			if(m_ImageMode == IMAGE_CENTER)
			{
				// A 50x40 image in a 200x100 area lands at (75,30); an image larger than the area
				// gets negative offsets and is cropped evenly.
				g.drawImage(im, (m_Dim.width - im.getWidth(null)) / 2, (m_Dim.height - im.getHeight(null)) / 2, null, null);
			}
			//  Fill the panel by tiling the image.  Tiling is done manually
			//  since Graphics has no built-in support for this.  We only
			//  tile visible portions of the image using the clip region. 
			else if(m_ImageMode == IMAGE_TILE)
			{
				Rectangle r = g.getClipBounds();
				// Fall back to the whole area when there is no clip
				if (r == null)
					r = new Rectangle(0, 0, m_Dim.width, m_Dim.height);			
				// Tiles of 64 across a width of 150 start at x = 0, 64 and 128. With a clip from x
				// 100 to 150, the tile at 64 draws only screen x 100 to 128, taken from source x
				// 36 to 64.
				for(int x = 0; x < m_Dim.width; x += m_Image.getIconWidth())
				{
					for(int y = 0; y < m_Dim.height; y += m_Image.getIconHeight())
					{
						// Figure out if we need to draw this tile.  This will improve performance
						// tremandously.
						Rectangle irect = new Rectangle(x, y, m_Image.getIconWidth(), m_Image.getIconHeight());
						Rectangle isec = r.intersection(irect);
						
						if (!isec.isEmpty())
							// Make sure we draw only what needs to be drawn
							g.drawImage(im, isec.x, isec.y, isec.x + isec.width, isec.y + isec.height, 
									isec.x - x, isec.y - y, isec.x - x + isec.width, isec.y - y + isec.height,
									null);
					}
				}
			}
			else if (m_ImageMode == IMAGE_SCALE && m_ScaledImage != null)
			{
				// The copy made by resetSize; if it is null, as when double buffering is off,
				// nothing is drawn in this mode.
				g.drawImage(m_ScaledImage, 0, 0, null, null);
			}
			if (g2d != null)
				g2d.setComposite(comp);
		}
	}

	/**
	 * Turning buffering on rebuilds the buffer at once for the current size.
	 */
	public void setDoubleBuffered(boolean enable)
	{
		m_IsDoubleBuffered = enable;
		if (m_IsDoubleBuffered)
		{
			resetSize();
		}
	}
	
	public boolean getDoubleBuffered()
	{
		return m_IsDoubleBuffered;
	}
	
	/**
	 * The scaled copy is not rebuilt here; in scale mode the new image only shows after the next
	 * resetSize.
	 */
	public ImageIcon setBackgroundImage(ImageIcon image)
	{
		m_Image = image;
		return(image);
	}
	
	/**
	 * There is no check; a value other than the three IMAGE_ constants makes paintImage draw
	 * nothing.
	 */
	public void setImageMode(int mode)
	{
		m_ImageMode = mode;
	}
	
	public void setImageAlpha(float imagealpha)
	{
		m_ImageAlpha = imagealpha;
	}

	public ImageIcon setBackgroundImageFromURL(String url)
	{
		// Relative URLs are resolved against the document base
		ImageIcon image = loadImage(url);
		this.setBackgroundImage(image);
		return image;
	}
	
	public ImageIcon setBackgroundImage(String filename)
	{
		ImageIcon image = new ImageIcon(filename);
		setBackgroundImage(image);
		return image;
	}
	
	public ImageIcon setBackgroundImage(java.net.URL filename)
	{
		ImageIcon image = new ImageIcon(filename);
		setBackgroundImage(image);
		return image;
	}
	
	public ImageIcon loadImage(String imagename)
	{
		ImageIcon image = null;
		if (imagename != null)
		{
			try
			{
				if (imagename.indexOf("http://") == -1 && imagename.indexOf(":/") == -1)
				{
					URL base;
					String fpath;
					String impath;
					
					base = getDocumentBase();
					// Construct an absolute URL using the documentBase
					fpath = base.getPath();
					impath = base.toExternalForm();
					int pos = impath.indexOf("://");
					// Finds the first '/' after "://", so impath is cut down to the scheme and
					// host.
					pos = impath.indexOf('/', pos+3);
					if (pos != -1)
						impath = impath.substring(0, pos);
					fpath = fpath.substring(0, fpath.lastIndexOf('/'));
					if (imagename.charAt(0) == '/')
						// An absolute file path
						imagename = impath + imagename;
					else
						// A relative file path
						imagename = impath + fpath + "/" + imagename;
				}

				URL url = new URL(imagename);
				image = new ImageIcon(url);
				// Prime the image
				if (image != null)
					image.getImage().getHeight(this);	
			}
			catch (Exception e)
			{
				System.out.println (e.getMessage());
			}
		}
			
		return image;
	}
}
