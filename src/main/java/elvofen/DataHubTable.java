package elvofen;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

//! Server-connected tabular data display
/*! 
This class provides a tabular display of data hub point values.  Cells, cell classes,
fonts, value maps and row heights are defined through parameters.
*/

public class DataHubTable extends DataHubListener {
	
	final static long serialVersionUID = 1L;
	
	
	MyJTable m_table;
	DefaultTableModel m_tablemodel;
	MyScrollPane m_scrollpane;
	boolean m_selectable;
	int m_lastcell;
	int m_lastclass;
	int m_lastrow;
	Hashtable<DataHubPoint,Vector<CellSpec>> pointlookup;
	Vector<CellSpec>m_unconnected;
	Hashtable<String,CellClass>m_classes;
	
	Graphics goffscreen = null;
	Image    ioffscreen = null;	
	
	/*
	 * Cell content types
	 */
	public static final int	CELL_TYPE_LABEL	= 0;					//!< cell just contains text
	public static final int CELL_TYPE_POINT = 1;					//!< cell content is a point value
	public static final int CELL_TYPE_INDIRECT = 2;					//!< cell content is a point value who's name comes from another point value
	public static final int CELL_TYPE_CLASS = 3;								//!< cell content contains no information and uses a class specifier for data
	public static final int CELL_TYPE_IMAGE = 4;								//!< cell contains an image
	

	
	public void init() {
		String imagemodestr = null;
		float imagealpha = 1.0f;
		super.init();
		pointlookup = new Hashtable<DataHubPoint,Vector<CellSpec>>(128);
		m_unconnected = null;
		m_format = getStringParam("format","");
		m_selectable = getBooleanParam("selectable",false);
		int rows = getIntParam("rows",10);
		int cols = getIntParam("cols",2);
		boolean grid = getBooleanParam("grid",true);
		Color gridcolor = getColorParam("gridcolor",null);
		boolean header = getBooleanParam("header",true);
		m_lastcell = getIntParam("lastcell",100);
		m_lastclass = getIntParam("lastclass",100);
		m_lastrow = getIntParam("lastrow",100);
		String widths = getStringParam("widths",null);
		String colnames = getStringParam("colnames",null);
		String imagename = getStringParam("bgimage",null);
		
		imagemodestr = getStringParam("bgimagemode",null);
		boolean doublebuffer = getBooleanParam("doublebuffer",false);
		//  The image mode may carry an alpha value after a semicolon
		if (imagemodestr != null) {
			String args[] = tokenizeString(imagemodestr,";",true);
			if (args.length > 0) {
				try {
					// "tile;0.5" gives mode "tile" at alpha 0.5. With no second part the index
					// error is swallowed and alpha stays 1.0.
					imagealpha = Float.parseFloat(args[1]);
				} catch (Exception e) {}
			}
			imagemodestr = args[0];
		}
		
		//  Create the table
		m_tablemodel = new MyTableModel();
		m_table = new MyJTable(m_tablemodel);
		m_table.setForeground(m_fgcolor);
		m_table.setBackground(m_bgcolor);
		m_scrollpane = new MyScrollPane(m_table);
		m_table.setRowSelectionAllowed(false);
		m_table.setColumnSelectionAllowed(false);

		//  Initialize parameters of the table
		m_table.setShowGrid(grid);
		if (!grid) {
			m_table.setIntercellSpacing(new Dimension(0,0));
		}
		if (!header) {
			removeTableHeader();
		}
		//  Setup initial options controlled by parameters
		if (gridcolor != null) {
			setGridColor(gridcolor);
		}
		m_table.setCellEditor(null);
		setRows(rows);
		setColumns(cols);
	
		//  Set the column widths and column names
		if (colnames != null) {
			setColumnNames(colnames);
		}
		if (widths != null) {
			setWidths(widths);
		}
		setBackgroundImage(imagename);
		setImageMode(imagemodestr);
		setImageAlpha(imagealpha);
		

		add(m_scrollpane);
		
		m_classes = new Hashtable<String,CellClass>();
		//  Initialize the cell classes
		int pcount = 0;
		String cellspec;
		do {
			cellspec = null;
			try {
				CellClass cc = null;
				cellspec = getStringParam("class"+(pcount+1),null);
				String fontspec = getStringParam("cfont"+(pcount+1),null);
				String valuemap = getStringParam("cvmap"+(pcount+1),null);
				if (fontspec != null && cellspec != null) {
					cc = addClass(cellspec,fontspec);
				}
				else if (cellspec != null) {
					cc = addClass(cellspec);
				}
				if (cc != null && valuemap != null) {
					cc.SetValueMap(valuemap);
				}
				
			} catch (Exception e1) {}
			pcount++;
		} while (cellspec != null || pcount <= m_lastclass);

		//  Initialize the table with cells registered with datahub points
		pcount = 0;
		do {
			cellspec = null;
			try {
				cellspec = getStringParam("cell"+(pcount+1),null);
				String fontspec = getStringParam("font"+(pcount+1),null);
				String valuemap = getStringParam("vmap"+(pcount+1),null);
				CellSpec cs = null;
				//  Use appropriate constructor based on args
				if (fontspec != null && cellspec != null) {
					cs = new CellSpec(cellspec,fontspec);
				}
				else if (cellspec != null) {
					cs = new CellSpec(cellspec);
				}
				if (cs != null) {
					addCell(cs);
					if (valuemap != null){
						cs.SetValueMap(valuemap);
					}
				}
				
			} catch (Exception e1) {}
			pcount++;
		} while (cellspec != null || pcount <= m_lastcell);
		
		//  Initialize the table with row parameters
		pcount = 0;
		String rowstr;
		do {
			rowstr = null;
			try {
				rowstr = getStringParam("rowheight"+(pcount+1),null);
				setRowHeight(rowstr);
			} catch (Exception e1) {}
			pcount++;
		} while (rowstr != null || pcount <= m_lastrow);
		
		m_table.setOpaque(false);
		m_scrollpane.setOpaque(false);
		
		if (doublebuffer) {
			setDoubleBuffer();
		}
	}
	
	
	public boolean setDoubleBuffer() {
		Dimension size = getSize();
		// A component not yet laid out has zero size, so a 500x500 buffer is used. The buffer is
		// created once at this size.
		if (size.width  == 0) size.width = 500;
		if (size.height == 0) size.height = 500;
			 ioffscreen = createImage(size.width,size.height);
			if (ioffscreen != null) {
				goffscreen = ioffscreen.getGraphics();
			}
			// True only when an offscreen graphics context was obtained; otherwise painting stays
			// direct.
			if (goffscreen != null) return true;
			else return false;
	}
	
	/*
	 * Overridden paint for double buffering
	 */
	
	public void paint(Graphics g) {
		if (goffscreen != null) {
			Rectangle r = g.getClipBounds();
			// Only the clipped area is cleared, but the whole component is painted into the buffer
			// and the whole buffer is copied out.
			goffscreen.clearRect(r.x, r.y, r.width, r.height);
			super.paint(goffscreen);
			g.drawImage(ioffscreen,0,0,this);
		} else super.paint(g);
	}
	
	/*
	 *  Overridden update for double buffering
	 */
	
	public void update(Graphics g) {
		if (goffscreen != null) {
			// With a buffer, update goes straight to paint, which clears the offscreen area
			// itself.
			paint(g);
		} else super.update(g);
	}
	
	
	/*
	 * looks up the specified user-defined cell class by name 
	 */
	
	public CellClass lookupCellClass(String key) {
		return m_classes.get(key);
	}
	
	
	/*
	 * Remove the table's header row
	 */
	
	public void removeTableHeader() {
		m_table.setTableHeader(null);
	}
	
	
	public ImageIcon loadImage(String imagename) {
		ImageIcon image = null;
		if (imagename != null) {

			try {
				//  Make image path relative to html page
				if (imagename.indexOf("http://") == -1) {
					URL base = getDocumentBase();
					String fpath = base.getPath();;     //path html file is currently in
					String impath = base.toExternalForm(); //full path
					int pos = impath.indexOf("://");
					pos = impath.indexOf('/',pos+3);
					if (pos != -1) impath = impath.substring(0,pos);
					fpath = fpath.substring(0,fpath.lastIndexOf('/'));				
					if (imagename.charAt(0) == '/') {
						imagename = impath + imagename;
					}
					else {
						imagename = impath + fpath + "/" + imagename;
					}
				}

				URL url = new URL(imagename);
				image = new ImageIcon(url);
			}
			catch (Exception e) {
			}
		}

		// Null when no name is given or the image URL could not be built; callers treat null as no
		// image.
		return image;
	}
	
	
	public ImageIcon setBackgroundImage(String imagename) {
		ImageIcon image = loadImage(imagename);
		if (image != null) {
			m_scrollpane.setBackgroundImage(image);
		}
		return image;
	}
	
	
	void setImageMode(String modename) {
		int imagemode = 0;
		//  Setup the background image draw mode
		if (modename != null) {
			if (modename.compareToIgnoreCase("tile") == 0) {
				imagemode = MyScrollPane.IMAGE_TILE;
			}
			else if (modename.compareToIgnoreCase("center") == 0) {
				imagemode = MyScrollPane.IMAGE_CENTER;
			}
			else if (modename.compareToIgnoreCase("scale") == 0) {
				imagemode = MyScrollPane.IMAGE_SCALE;
			}
						
			// A name other than tile, center or scale sets mode 0, which draws no image. A null
			// name leaves the mode unchanged.
			m_scrollpane.setImageMode(imagemode);
		}
	}
	
	
	public void setImageAlpha(float alpha) {
		m_scrollpane.setImageAlpha(alpha);
	}
	
	
	public void setRowHeight(int row, int height) {
		if (height >= 0 && row <= m_table.getRowCount()) {
			m_table.setRowHeight(row-1,height);
		}
	}
	
	
	public void setRowHeight(String rowstr) {
		if (rowstr != null) {
			try {
				// The spec is "row;height", with rows numbered from 1. For example, "3;40" sets
				// the third row to 40 pixels. A malformed spec is ignored.
				String args[] = tokenizeString(rowstr,";",true);
				int row = Integer.parseInt(args[0]);
				int height = Integer.parseInt(args[1]);
				setRowHeight(row,height);
			} catch(Exception e) {};
		}
	}
	
	
	public void setWidths(String widths[]) {
		int cols = m_table.getColumnCount();
		if (widths != null) {
			// Widths beyond the column count are ignored. A bad entry leaves that column
			// unchanged.
			for (int i=0;i<widths.length&&i<cols;i++) {
				try {
					int w = Integer.parseInt(widths[i]);
					// TableColumn's default minimum width is 15, and the preferred width is
					// clamped to it. Lowering the minimum first lets widths below 15 take effect.
					m_table.getColumnModel().getColumn(i).setMinWidth(1);
					m_table.getColumnModel().getColumn(i).setPreferredWidth(w);
				} catch(Exception e){};
			}
		}
	}
	
	
	public void setWidths(String widths) {
		this.setWidths(tokenizeString(widths,null,true));
	}
	
	
	public void setGridColor(Color color) {
		m_table.setGridColor(color);
	}
	
	
	public void setValue(DataHubPoint point,boolean is_echo) {
		//  Register any deferred cells (registration is deferred if
		//  there was no parent when the cell was added)
		if (m_unconnected != null) {
			int limit = m_unconnected.size();
			for (int i=0;i<limit;i++) {
				registerCell(m_unconnected.elementAt(i));
			}
			m_unconnected = null;
		}
	
		//  Find all cells registered to this point and update them
		Vector<CellSpec> vec = pointlookup.get(point);
		if (vec != null) {
			for (int i=0;i<vec.size();i++) {
				CellSpec cs = vec.elementAt(i);
				//  If we have received the name of a cell, update
				//  the name of the redirector
				if (cs.type == CELL_TYPE_INDIRECT) {
					// For an indirect cell the point's value is the spec of the cell to show, so
					// the companion is rebuilt before the table redraws.
					cs.updateIndirect(point.getStringValue());
				}
				// Storing the same CellSpec back makes the model fire a cell update, which
				// triggers the repaint. Row and column are 1-based.
				m_table.getModel().setValueAt(cs,cs.row-1,cs.col-1);
			}
		}
	}
	
	
	public void setColumns(int n) {
		DefaultTableModel model = (DefaultTableModel) m_table.getModel();
		model.setColumnCount(n);
	}
	
	
	public void setRows(int n) {
		DefaultTableModel model = (DefaultTableModel) m_table.getModel();
		model.setRowCount(n);
	}
	
	
	public void setColumnNames(String colnames) {
		if (colnames != null) {
			setColumnNames(tokenizeString(colnames, ";", true));
		}
	}

 
	public void setColumnNames(String[] names) {
		for (int i=0;i<names.length&&i<m_table.getColumnModel().getColumnCount();i++) {
			m_table.getColumnModel().getColumn(i).setHeaderValue(names[i]);
		}
	}
	
	
	public void unregisterCell(CellSpec cs) {
		DataHubPoint point = m_parent.getPoint(cs.label);
		Vector<CellSpec> vec = pointlookup.get(point);
		if (vec != null) {
			while (vec.remove(cs));
		}
	}
	
	
	public void registerCell(CellSpec cs) {
		//  Register the cell against its data hub point
		DataHubPoint point = m_parent.getPoint(cs.label);
		cs.point = point;
		Vector<CellSpec> vec = pointlookup.get(point);
		if (vec == null) {
			vec = new Vector<CellSpec>();
			pointlookup.put(point,vec);
		}
		// A cell registered twice is stored twice and updated twice per value.
		vec.add(cs);
	}
	
	//!  Adds a new CellClass
	public CellClass addClass(CellClass cc) {
		m_classes.put(cc.label,cc);
		return cc;
	}
	
	//!  Adds a new CellClass
	public CellClass addClass(String spec) {
		return addClass(new CellClass(spec));
	}
	
	
	//!  Adds a new CellClass from a font spec string
	public CellClass addClass(String spec,String fontspec) {
		return addClass(new CellClass(spec,fontspec));
	}
		
	
	//!  Adds a new CellClass with optional font spec and value map
	public CellClass addClass(String spec,String fontspec,String valspec) {
		CellClass cc;
		if (fontspec != null) {
			cc = addClass(new CellClass(spec,fontspec));
		}
		else {
			cc = addClass(new CellClass(spec));
		}
		if (valspec != null) {
			cc.SetValueMap(valspec);
		}
		return cc;
	}
	
	
	public CellSpec addCell(CellSpec cs) {
		m_table.setValueAt(cs, cs.row-1, cs.col-1);
		//  Label and image cells don't need to generate a listener
		if (cs.type != CELL_TYPE_LABEL && cs.type != CELL_TYPE_IMAGE) {
			// Without a parent the point cannot be looked up yet, so registration waits in
			// m_unconnected until the next setValue.
			if (m_parent != null) {
				registerCell(cs);
				// The point may already hold its value, so an indirect follows it now
				setValue(cs.point, false);
			}
			else {
				if (m_unconnected == null) {
					m_unconnected = new Vector<CellSpec>();
				}
				m_unconnected.add(cs);
			}
		}
		return cs;
	}
	
	//!  Adds a new cell
	public CellSpec addCell(String cellstr) {
		return addCell(new CellSpec(cellstr));
	}
	
	
	//!  Adds a new cell with a font spec
	public CellSpec addCell(String cellstr,String fontstr) {
		return addCell(new CellSpec(cellstr,fontstr));
	}
	
	
	//!  Adds a new cell with optional font spec and value map
	public CellSpec addCell(String cellstr,String fontstr,String valuemap) {
		CellSpec cs;
		if (fontstr != null) {
			cs = new CellSpec(cellstr,fontstr);
		}
		else {
			cs = new CellSpec(cellstr);
		}
		if (valuemap != null) {
			cs.SetValueMap(valuemap);
		}
		return addCell(cs);
	}
	
	
	//!  Adds a new label cell
	public void addCell(int row, int col, String ptname) {
		// Stores a plain String, not a CellSpec, so this cell uses the table's default renderer
		// and prepareRenderer makes it transparent.
		m_table.setValueAt(ptname,row-1,col-1);
	}	

	
	private class MyTableModel extends DefaultTableModel {
		
		final static long serialVersionUID = 1L;
		
	 	//  Make the table non-editable by the user
		public boolean isCellEditable(int row, int col) {
			  // Cells are never editable, whatever the spec.
			  return false;
		}
		   
		
	}
	
	private class MyScrollPane extends JScrollPane {
		
		final static long serialVersionUID = 1L;
		
		ImageIcon m_image = null;
		public static final int IMAGE_TILE	= 1;
		public static final int IMAGE_CENTER	= 2;
		public static final int IMAGE_SCALE	= 3;
		public int m_mode = 0;
		float m_imagealpha = 1.0f;
		
		MyScrollPane() {}
	
		MyScrollPane(Component view) {
			super(view);
			// A non-opaque viewport lets the image drawn in paint show behind the table.
			getViewport().setOpaque(false);
	    }
	

        public void paint(Graphics g) {
        	Graphics2D g2d = null;
        	Composite comp = null;
        	Rectangle d = getViewport().getViewRect();
    		// The image is drawn first and super.paint afterwards, so the table lands on top of
    		// it.
    		// An image that failed to load has no size, and tiling by it would never end.
    		if (m_image != null && m_image.getIconWidth() > 0) {
    			if (g instanceof Graphics2D) {
    				g2d = (Graphics2D)g;
    				comp = g2d.getComposite();
    				if (m_imagealpha != 1.0f) {
    				    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, m_imagealpha));
    				}
    			}
    			Image im = m_image.getImage();
    			if (m_mode == IMAGE_CENTER) {
        			// Centered in the visible view. For example, a 100-pixel-wide image in a
        			// 400-pixel view starts at x = 150.
        			g.drawImage(im, (d.width - im.getWidth(null))/2, (d.height - im.getHeight(null))/2, null,null);
        		}
        		else if (m_mode == IMAGE_TILE) {
        			Rectangle r = g.getClipBounds();
        			for (int x=0;x<d.width;x+=m_image.getIconWidth()) {
        				for (int y=0;y<d.height;y+=m_image.getIconHeight()) {
        					Rectangle irect = new Rectangle(x,y,m_image.getIconWidth(),m_image.getIconHeight());
        					// Only the part of each tile inside the clip is copied. The source
        					// area is the same area shifted by the tile origin, so a clip starting
        					// at x = 130 over a tile at x = 100 copies from source x = 30.
        					Rectangle isec = r.intersection(irect);
        					if (!isec.isEmpty()) {
        						g.drawImage(im, isec.x, isec.y, isec.x+isec.width, isec.y+isec.height, isec.x-x, isec.y-y, isec.x-x+isec.width, isec.y-y+isec.height, null);
        					}
        				}
        			}
        		}
        		else if (m_mode == IMAGE_SCALE) {
                    // Rescaled on every paint to fill the visible view. Mode 0, the default, draws
                    // no image.
                    Image scaled = im.getScaledInstance(d.width,d.height,Image.SCALE_FAST);
                    g.drawImage(scaled, 0, 0, null, null); 
        		}
    			if (g2d != null) {
    				// Restores the composite so the table itself is not drawn translucent.
    				g2d.setComposite(comp);
    			}
    		}
    		super.paint(g);
        }

        public ImageIcon setBackgroundImage(ImageIcon image) {
        	m_image = image;
        	return image;
        }
        
        public void setImageMode(int mode) {
        	m_mode = mode;
        }
        
        public void setImageAlpha(float imagealpha) {
        	m_imagealpha = imagealpha;
        }
        
        public ImageIcon setBackgroundImage(String filename) {
    		ImageIcon image = new ImageIcon(filename);
    		setBackgroundImage(image);
    		return image;
    	}
  
    	public ImageIcon setBackgroundImage(URL filename) {
    		ImageIcon image = new ImageIcon(filename);
    		setBackgroundImage(image);
    		return image;
    	}
    }
	
	
	//!  This derived class is required to grab renderers for CellSpec objects
	public class MyJTable extends JTable {
		
		final static long serialVersionUID = 1L;
		
		
		public MyJTable(TableModel model) {
			super();
			setDefaultRenderer(CellSpec.class,new CellSpecRenderer());
			setModel(model);
		}
		
		
		/*
		 * Disable selections if we're not selectable
		 */
		public void changeSelection(int row, int column, boolean toggle, boolean extend) {
			// Clicks change nothing unless the selectable parameter is set.
			if (m_selectable) {
				super.changeSelection(row,column,toggle,extend);
			}
		}
	
		
		//Determine which renderer to use for this cell based on the
		//class of the cell's value.
		public TableCellRenderer getCellRenderer(int row, int col) {
			Object value = getModel().getValueAt(row, col);
			// The model reports Object as every column's class, so the renderer is chosen per cell
			// from the value's class. Empty cells use the Integer renderer.
			Class klass = (value==null?Integer.class:value.getClass());
			return getDefaultRenderer(klass);
		}
		
		
		//Overridden to make renderer components other than the
		//CellSpec renderer transparent.
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
			Component c = super.prepareRenderer(renderer,row,column);
			// Other renderers are made transparent so the background image shows through.
			// CellSpecRenderer is left as is so it paints each cell's background color.
			if (c instanceof JComponent && !(c instanceof CellSpecRenderer)) {
				((JComponent)c).setOpaque(false);
			}
			return c;
		}
	}
	
	private class ValueMap {
		
		Vector<RangeMap>map = new Vector<RangeMap>(); 
		
		//  Constructor takes a map string and parses it
		ValueMap(String spec) {
			String args[] = tokenizeString(spec,";",true);
			//  Extract ranges from the string
			for (int i=0;i<args.length;i+=3) {
				try {
					if (i <= args.length - 3) {
						String klass = args[i+2];
						double lo,hi;
						if (args[i].compareToIgnoreCase("inf") == 0) {
							lo = - Double.MAX_VALUE;
						}
						else {
							lo = Double.parseDouble(args[i]);
						}
						if (args[i+1].compareToIgnoreCase("inf") == 0) {
							hi = Double.MAX_VALUE;
						}
						else {
							hi = Double.parseDouble(args[i+1]);
						}
						//  Create new value range object
						map.add(new RangeMap(lo,hi,klass));
					}
				} catch (Exception e) {}
			}
		}
		
		//  Function retrieves the appropriate class from the map
		CellClass getCellClass(double value) {
			int limit = map.size();
			// The first matching range wins. No match returns null, and the renderer then keeps
			// the cell's own class.
			for (int i=0;i<limit;i++) {
				if (map.get(i).Fits(value)) {
					return lookupCellClass(map.get(i).klass);
				}
			}
			return null;
		}
		
		private class RangeMap {
			double low;
			double high;
			String klass;
			
			RangeMap(double lo, double hi, String theklass) {
				low = lo;
				high = hi;
				klass = theklass;
			}
			
			//  Determines if the given value fits in the low/high range
			boolean Fits(double value) {
				//  Catch the special case of min == max
				if (low == high && low == value) {
					return true;
				}
				else if (value > low && value <= high) {
					return true;
				}
				return false;
			}
		}
	}
	
	private class CellClass {
		Color fgcolor;
		Color bgcolor;
		int type;
		int fontstyle;
		int fontsize;
		int xalign;
		int yalign;
		String label;
		String format;
		String fontname;
		ImageIcon image;
		float imagealpha = 1.0f;
		Font font;
		ValueMap vmap;
		
		CellClass(String spec) {
			SetClassInfo(spec);
		}
	    
	    //  Adds a new class from a font spec string
		CellClass(String spec,String fontspec) {
			SetClassInfo(spec);
			SetFontInfo(fontspec);
		}
		
		CellClass() {}
	
		//  Define the CellClass from a class definition string
		void SetClassInfo(String spec) {
			String args[] = tokenizeString(spec,null,true);
			
			label = args[0];
			// Class spec: name, type, then optional x-align, y-align, foreground, background, and
			// format plus options. For image classes the last two are the image name and alpha.
			this.type = Integer.parseInt(args[1]);
			
			//  Get the label justification
			xalign = SwingConstants.LEFT;
			yalign = SwingConstants.CENTER;
			if (args.length > 2) {
				if (args[2].compareToIgnoreCase("left") == 0) {
					xalign = SwingConstants.LEFT;
				}
				else if (args[2].compareToIgnoreCase("right") == 0) {
					xalign = SwingConstants.RIGHT;
				}
				else if (args[2].compareToIgnoreCase("center") == 0) {
					xalign = SwingConstants.CENTER;
				}
			}
			if (args.length > 3) {
				if (args[3].compareToIgnoreCase("center") == 0) {
					yalign = SwingConstants.CENTER;
				}
				else if (args[3].compareToIgnoreCase("top") == 0) {
					yalign = SwingConstants.TOP;
				}
				else if (args[3].compareToIgnoreCase("bottom") == 0) {
					yalign = SwingConstants.BOTTOM;
				}
			}

			//  Setup the foreground and background colors if any
			fgcolor = m_fgcolor;
			bgcolor = m_bgcolor;
			// Colors default to the component's, and a color that fails to decode keeps the
			// default.
			if (args.length > 4) {
				try {
					fgcolor = decodeColor(args[4]);
				}catch (Exception e) {}
			}
			if (args.length > 5) {
				try {
					bgcolor = decodeColor(args[5]);
				}catch (Exception e) {}
			}
			// Image classes load the image named by the label unless a seventh field names another
			// one.
			if (type == CELL_TYPE_IMAGE) {
				image = loadImage(label);
				if (args.length > 6) {
					image = loadImage(args[6]);
				}
				if (args.length > 7) {
					try {
						imagealpha = Float.parseFloat(args[7]);
					} catch (Exception e) {}
				}
			}
			else {
				//  Use cell's format if given, else use default format
				if (args.length > 6) {
					format = args[6];
				}
				else {
					format = m_format;
				}
				//  Add in any options
				if (args.length > 7) {
					// Options are appended to the format after a semicolon, so format "A" with
					// options "B" gives "A;B".
					format = format + ";" + args[7];
				}
			}
		}
		
		//  Define the font information
		void SetFontInfo(String fontspec) {
			String args[] = tokenizeString(fontspec,null,true);
			
			//  If no font name is given, use default font
			if (args.length > 0) {
				fontname = args[0];
			}

			if (args.length > 1) {
				if (args[1].compareToIgnoreCase("bold") == 0) {
					fontstyle = Font.BOLD;
				}
				else if (args[1].compareToIgnoreCase("italic") == 0) {
					fontstyle = Font.ITALIC;
				}
				else if (args[1].compareToIgnoreCase("bolditalic") == 0) {
					fontstyle = Font.BOLD | Font.ITALIC;
				}
				else if (args[1].compareToIgnoreCase("italicbold") == 0) {
					fontstyle = Font.BOLD | Font.ITALIC;
				}
			}

			if (args.length > 2) {
				fontsize = Integer.parseInt(args[2]);
			}
			
			// A missing size leaves 0 and a missing style leaves plain. With no name, Font uses
			// its default family.
			font = new Font(fontname,fontstyle,fontsize);
		}
		
		void SetValueMap(String mapspec) {
			vmap = new ValueMap(mapspec);
		}

	}
		
	
	
	//!  Class for passing cell parameters from the values array to renderer
	/*!
	  This class is for passing cell parameters from the values array to the rendering
	  code.
	  \param fgcolor Foreground color for cell
	  \param bgcolor Background color for cell
	  \param row     Row of cell in table
	  \param col     Column of cell in table
	  \param type    Type of this cell (label, data, etc)
	  \param label   Arbitrary text string for the cell
	  \param format  numerical format string
	  \param fontstyle Font style for the cell
	  \param fontsize Font size for the cell
	*/

	private class CellSpec extends CellClass {
		int row;
		int col;
		String indirectlabel;
		DataHubPoint point;
		int pointitem;
		CellSpec indirect;
		CellSpec redirector;
		
		//!  Constructor with all defaults
		CellSpec(String spec) {
			super();
			font = null;
			SetCellInfo(spec);
		}

		//!  Constructor for cell defined with separate font spec
		CellSpec(String spec,String fontspec) {
			super();
			SetCellInfo(spec);
			SetFontInfo(fontspec);
		}
		
		//!  Retrieves the name of this point (may come from indirect)
		String GetPointName() {
			if (indirectlabel != null) {
				return indirectlabel;
			}
			return label;
		}

		//  Function parses a cell definition string
		void SetCellInfo(String spec) {
			// Cell spec: row and column (both from 1), type, point name, then either a class name,
			// an initial indirect name, or x-align, y-align, foreground, background and
			// format/options (image alpha for image cells).
			String args[] = tokenizeString(spec,null,true);
			boolean from_class = false;
			
			//  Get the row and column
			row = Integer.parseInt(args[0]);
			col = Integer.parseInt(args[1]);
			
			//  Type is the third argument
			type = Integer.parseInt(args[2]);
			
			//  Get the text string (name of point)
			String pointname = args[3];
			// The name "null" reuses the redirector's name, so a spec arriving through an indirect
			// can refer back to the cell that pointed at it. Only companion cells have a
			// redirector; in any other cell the label stays unset. Any other name replaces the
			// initial name an indirect gave.
			if (pointname.compareToIgnoreCase("null") != 0) {
				label = pointname;	
				indirectlabel = null;
			}
			else if (redirector != null) {
				if (redirector.indirectlabel != null) {
					label = indirectlabel = redirector.indirectlabel;
				}
				else {
					label = indirectlabel = redirector.label;
				}
			}
			
			//  Get label justification
			xalign = SwingConstants.LEFT;
			yalign = SwingConstants.CENTER;

			// Class cells copy every display setting from a class, which is why init parses all
			// classN parameters before any cellN. The class's type replaces CELL_TYPE_CLASS, so
			// the steps below treat the cell as a label, point or image cell.
			if (type == CELL_TYPE_CLASS) {
				CellClass klass = lookupCellClass(args[4]);
				this.bgcolor = klass.bgcolor;
				this.fgcolor = klass.fgcolor;
				this.fontname = klass.fontname;
				this.fontsize = klass.fontsize;
				this.fontstyle = klass.fontstyle;
				this.format = klass.format;
				this.type = klass.type;
				this.xalign = klass.xalign;
				this.yalign = klass.yalign;
				this.font = klass.font;
				this.vmap = klass.vmap;
				this.image = klass.image;
				this.imagealpha = klass.imagealpha;
				from_class = true;
			}

			// Indirects have only one more parameter in the string
			if (type == CELL_TYPE_INDIRECT) {
				if (args.length > 4 && args[4].compareToIgnoreCase("null") != 0) {
					indirectlabel = args[4];
				}

			} else if (!from_class)
			{
				// Other cells may give alignment, colors and format options
				if (args.length > 4) {
					if (args[4].compareToIgnoreCase("left") == 0) {
						xalign = SwingConstants.LEFT;
					}
					else if (args[4].compareToIgnoreCase("right") == 0) {
						xalign = SwingConstants.RIGHT;
					}
					else if (args[4].compareToIgnoreCase("center") == 0) {
						xalign = SwingConstants.CENTER;
					}
				}
				if (args.length > 5) {
					if (args[5].compareToIgnoreCase("center") == 0) {
						yalign = SwingConstants.CENTER;
					}
					else if (args[5].compareToIgnoreCase("top") == 0) {
						yalign = SwingConstants.TOP;
					}
					else if (args[5].compareToIgnoreCase("bottom") == 0) {
						yalign = SwingConstants.BOTTOM;
					}
				}

				//  Setup the foreground and background colors if any
				fgcolor = m_fgcolor;
				bgcolor = m_bgcolor;
				if (args.length > 6) {
					try {
						fgcolor = decodeColor(args[6]);
					}catch (Exception e) {}
				}

				if (args.length > 7) {
					try {
						bgcolor = decodeColor(args[7]);
					}catch (Exception e) {}
				}

				if (type == CELL_TYPE_IMAGE) {
					image = loadImage(label);
					if (args.length > 8) {
						try {
							imagealpha = Float.parseFloat(args[8]);
						} catch (Exception e) {}
					}
				}
				else {
					//  Use cell's format if given, else use default format
					if (args.length > 8) {
						format = args[8];
					}
					else {
						format = m_format;
					}
					//  Add in any extra options
					if (args.length > 9) {
						format = format + ";" + args[9];
					}
				}
			}
			if (type == CELL_TYPE_POINT || type == CELL_TYPE_INDIRECT || type == CELL_TYPE_IMAGE) {
				//  Get the point item
				//  The text after the colon determines the type of item
				String pt[] = label.split(":");
				pointitem = 0;
				if (pt.length > 1) {
					if (pt[1].compareToIgnoreCase("time") == 0) {
						pointitem = 1;
					}
					else if (pt[1].compareToIgnoreCase("quality") == 0) {
						pointitem = 2;
					}
					label = pt[0];
				}

				addPoint(label);

				//  Look up the datahub point
				if (m_parent != null) {
					point = m_parent.getPoint(label);
				}
				else {
					point = null;
				}
			}
			//  If this is an indirect, add a place to store the 
			//  indirect's cell spec (contents of the cell being pointed
			//  to rather than the point being pointed to)
			if (type == CELL_TYPE_INDIRECT) {
				if (indirect == null) {
					// The companion cell holds what the indirect points at. It is built once, on
					// the first parse, and updateIndirect re-parses it each time the name point
					// changes.
					indirect = new CellSpec(row + ";" + col + ";" + CELL_TYPE_LABEL + ";" + label);
					indirect.label = this.label;
					indirect.indirectlabel = indirectlabel;
					indirect.redirector = this;
				}
			}
		}
		
		void updateIndirect(String spec) {
			// Unregister before re-parsing. unregisterCell finds the point by the cell's label,
			// and SetCellInfo replaces that label, so swapping the two calls would leave the old
			// registration in place.
			unregisterCell(indirect);
			indirect.SetCellInfo(spec);
			registerCell(indirect);
			// The spec read from the point carries its own row and column. They are overwritten so
			// the target always draws in this indirect's cell.
			indirect.row = row;
			indirect.col = col;
            // A target that is itself indirect is resolved at once from its point's current value,
            // so chains of indirects are followed to the end.
            if (indirect.type == CELL_TYPE_INDIRECT && indirect.point != null) {
            	indirect.updateIndirect(indirect.point.getStringValue());	
            }
		}
	}
	
	//!  This custom renderer takes a CellSpec object and renders it in a JTable
	private class CellSpecRenderer extends DefaultTableCellRenderer  {
		
		final static long serialVersionUID = 1L;
		float alpha = 1.0f;
		
		public void paintComponent(Graphics g) {
			// alpha keeps the value from the last image cell drawn, so it is only applied while an
			// icon is set. The icon is cleared for every non-empty cell before rendering.
			if (getIcon() != null && alpha != 1.0f) {
				Graphics2D g2 = (Graphics2D)g;
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			}
			super.paintComponent(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component cell = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);

		    //  The values in the table model should be CellSpec objects
			setHorizontalAlignment(SwingConstants.LEFT);
			setVerticalAlignment(SwingConstants.CENTER);
			setFont(null);
		    CellSpec cs = (CellSpec)value;
		    //  Null cells represent empty cells
		    if (cs != null) {
		    	//  Follow any redirections to get to the data point
		    	while (cs.type == CELL_TYPE_INDIRECT) {
		    		cs = cs.indirect;
		    	}
			    CellClass cc = cs;
				setIcon(null);
			    //  Does this cell change based on point value?
			    if (cs.point != null && cs.vmap != null) {
			    	//  Find the class for this point
			    	CellClass tmp = cs.vmap.getCellClass(cs.point.getDoubleValue());
			    	//  If we are leading to a CellClass redirector, keep looking
			    	while(tmp != null && tmp.vmap != null) {
			    		tmp = tmp.vmap.getCellClass(cs.point.getDoubleValue());
			    	}
			    	//  Only replace the new class if there was a match
			    	if (tmp != null) {
			    		cc = tmp;
			    	}
			    }
		    	
			    //  Set text as appropriate
				if (cc.type == CELL_TYPE_POINT) {
					DataHubPoint point = cs.point;
					if (point != null) {
						switch (cs.pointitem) { 
						case 0:
							// formatPoint reads m_format, so the cell's format is swapped in for
							// this one call and the shared default is restored afterwards.
							String format_save = m_format;
							m_format = cc.format;
							setValue(formatPoint(point));
							m_format = format_save;
							break;
						case 1:
							setValue(point.getDateString());
							break;
						case 2:
							setValue(point.getQualityString());
							break;
						default:
							break;
						}
					}
					else {
						// Point cells not yet bound to a point show "N/A".
						setValue("N/A");	
					}
				}
				else if (cc.type == CELL_TYPE_IMAGE && cc.image != null) {
					setValue(null);
					setIcon(cc.image);
					alpha = cc.imagealpha;
				}
				else {
					setValue(cs.GetPointName());
				}
				
				Color fg = cc.fgcolor != null ? cc.fgcolor : table.getForeground();
				Color bg = cc.bgcolor != null ? cc.bgcolor : table.getBackground();
				setHorizontalAlignment(cc.xalign);
				setVerticalAlignment(cc.yalign);
			    setFont(cc.font);
			    cell.setBackground(bg);
			    cell.setForeground(fg);
			    return cell;
			}

		    return cell;
		}
	}
}
