/*
 * Displays functions as traces on a pair of axes in a Swing component, splitting the work between
 * render and paint. Under the lock on the function list, render works out the ranges, asks each
 * axis scheme for index values and labels, and sizes the margins from the font. It then builds
 * axis instances, translates every shape into pixels and publishes an immutable Frame through a
 * volatile field. paintComponent only draws that Frame, so render must run again after a resize or
 * a change in the data.
 */
package elvofen.plot;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * A Swing component that plots {@code Function}s against an x and a y axis.
 * {@link #render()} builds a frame from the current size and points, on any
 * thread; painting draws the last frame built.
 */
public class Graph extends JComponent {
	public Graph(XAxis xAxis, YAxis yAxis) {
		X_AXIS = xAxis;
		Y_AXIS = yAxis;
		// paintComponent fills the whole component with the background.
		setOpaque(true);
	}

	public XAxis getXAxis() {
		return X_AXIS;
	}

	public YAxis getYAxis() {
		return Y_AXIS;
	}

	/**
	 * Adds a function to draw in the given style from the next rendering on.
	 */
	public void addFunction(Function function, ChartStyle style) {
		synchronized (functions) {
			functions.add(function);
			styles.add(style);
		}
	}

	/**
	 * Builds a frame of the axes, their labels and the functions' traces for
	 * the current size, and swaps it in for the next paint. Safe to call from
	 * any thread; calls are serialized.
	 */
	public void render() {
		synchronized (functions) {
			int count = functions.size();
			// Without a range set, x runs from the lowest first x to the highest last x.
			BigDecimal xMin = X_AXIS.m_Min, xMax = X_AXIS.m_Max;
			// A fixed range is recognized by its minimum; functions whose first or last x is null
			// are skipped.
			if (xMin == null) {
				for (int i = 0; i < count; i++) {
					BigDecimal first = functions.get(i).getFirstX(), last = functions.get(i).getLastX();
					if (first != null && (xMin == null || first.compareTo(xMin) < 0)) {
						xMin = first;
					}
					if (last != null && (xMax == null || last.compareTo(xMax) > 0)) {
						xMax = last;
					}
				}
			}
			FunctionInstance[] instances = new FunctionInstance[count];
			// The domain starts at xMin with no upper bound and goes to each function's
			// getInstance together with its style.
			GraphDomain domain = new GraphDomain(xMin, null);
			for (int i = 0; i < count; i++) {
				instances[i] = functions.get(i).getInstance(domain, styles.get(i));
			}
			// Without a range set, y runs over the values of the points within the domain.
			BigDecimal yMin = Y_AXIS.m_Min, yMax = Y_AXIS.m_Max;
			if (yMin == null) {
				for (int i = 0; i < count; i++) {
					// Scans the values each instance kept; null values are gaps and are skipped.
					for (BigDecimal y : instances[i].VALUE) {
						if (y != null && (yMin == null || y.compareTo(yMin) < 0)) {
							yMin = y;
						}
						if (y != null && (yMax == null || y.compareTo(yMax) > 0)) {
							yMax = y;
						}
					}
				}
			}
			// No points gives 0 to 1; a single value v gives v to v + 1, as a range must not be
			// empty.
			if (xMin == null) {
				xMin = BigDecimal.ZERO;
				xMax = BigDecimal.ZERO;
			}
			// Also applies to a fixed range whose maximum is not above its minimum, e.g. 5 to 5
			// becomes 5 to 6.
			if (xMax.compareTo(xMin) <= 0) {
				xMax = xMin.add(BigDecimal.ONE);
			}
			if (yMin == null) {
				yMin = BigDecimal.ZERO;
				yMax = BigDecimal.ZERO;
			}
			if (yMax.compareTo(yMin) <= 0) {
				yMax = yMin.add(BigDecimal.ONE);
			}

			ArrayList<BigDecimal> xValues = X_AXIS.SCHEME.getIndexValues(xMin, xMax, X_AXIS.m_PreferredSteps);
			ArrayList<BigDecimal> yValues = Y_AXIS.SCHEME.getIndexValues(yMin, yMax, Y_AXIS.m_PreferredSteps);
			String[] xLabels = X_AXIS.getLabels(xValues), yLabels = Y_AXIS.getLabels(yValues);

			// The graph may render before it is added to a container, when it has no font yet.
			Font font = (getFont() != null) ? getFont() : new Font(Font.DIALOG, Font.PLAIN, 12);
			FontMetrics metrics = getFontMetrics(font);
			double xOffset = X_AXIS.m_LabelOffsetX, yOffset = Y_AXIS.m_LabelOffsetX;
			int xWidest = widest(metrics, xLabels), yWidest = widest(metrics, yLabels);
			// Margins inside the component leave room for the labels: y labels and the part of the
			// first x label before its value on the left, the part of the last x label after its
			// value on the right, half a label above the top y label, the nails and a label under
			// the x axis.
			int left = MARGIN + (int) Math.ceil(Math.max(NAIL / 2 + GAP - yOffset * yWidest, -xOffset * xWidest));
			// Example: with offsets of -1 for y and -0.5 for x, and labels 30 and 40 pixels wide,
			// left is 4 + max(3 + 3 + 30, 20) = 40 and right is 4 + 0.5 × 40 = 24; NAIL / 2 is
			// integer division, giving 3.
			int right = MARGIN + (int) Math.ceil(Math.max(0.0, (1.0 + xOffset) * xWidest));
			// The top y label is centred on its index value, so half its height rises above the
			// plot.
			int top = MARGIN + metrics.getHeight() / 2;
			int bottom = MARGIN + NAIL / 2 + GAP + metrics.getHeight();
			int width = getWidth(), height = getHeight();

			// Math.max keeps the length at least one pixel in a component too small for its
			// margins, so the scalar's division never meets zero.
			XAxisInstance x = new XAxisInstance(X_AXIS, xMin, xMax, Math.max(1, width - left - right));
			YAxisInstance y = new YAxisInstance(Y_AXIS, yMin, yMax, Math.max(1, height - top - bottom));
			// The lowest drawn value of each axis, ZERO where a break lies below MIN, lands on the
			// left or bottom edge of the plot; each axis is drawn there.
			double xLow = x.toDrawing(x.MIN.min(x.ZERO)), yLow = y.toDrawing(y.MIN.min(y.ZERO));
			// dx and dy put those lowest values on the plot's left and bottom edges, in pixels
			// from the component's corner; every shape and label below is shifted by them.
			double dx = left - xLow, dy = height - bottom - yLow;
			AffineTransform toPixels = AffineTransform.getTranslateInstance(dx, dy);

			ArrayList<Shape> axes = new ArrayList<Shape>();
			// The x axis is drawn across y at yLow, along the bottom, and the y axis at xLow,
			// along the left edge.
			for (Shape shape : x.renderAxis(yLow)) {
				axes.add(toPixels.createTransformedShape(shape));
			}
			for (Shape shape : y.renderAxis(xLow)) {
				axes.add(toPixels.createTransformedShape(shape));
			}
			int xCount = xValues.size(), yCount = yValues.size();
			Shape[] xNails = new Shape[xCount], yNails = new Shape[yCount];
			double[] xLabelX = new double[xCount], xLabelY = new double[xCount];
			double[] yLabelX = new double[yCount], yLabelY = new double[yCount];
			// Both renderers work in drawing units; the label points come back untranslated, so dx
			// and dy are added below.
			x.renderIndex(xValues, xNails, xLabelX, xLabelY, yLow, NAIL);
			y.renderIndex(yValues, yNails, yLabelX, yLabelY, xLow, NAIL);

			// Labels are placed in pixels: x labels under their nails, y labels left of theirs and
			// centred on them vertically, each moved by its axis's offset times its width.
			String[] labels = new String[xCount + yCount];
			float[] labelX = new float[labels.length], labelY = new float[labels.length];
			for (int i = 0; i < xCount; i++) {
				axes.add(toPixels.createTransformedShape(xNails[i]));
				labels[i] = xLabels[i];
				// Example: a label point at drawing x 100 with dx 40, offset -0.5 and a label 20
				// wide starts at 130, centring it on 140.
				labelX[i] = (float) (xLabelX[i] + dx + xOffset * metrics.stringWidth(xLabels[i]));
				// The baseline sits below the lower half of the nail and the gap by the font's
				// ascent, so the top of the text clears the nail.
				labelY[i] = (float) (xLabelY[i] + dy + NAIL / 2 + GAP + metrics.getAscent());
			}
			for (int i = 0; i < yCount; i++) {
				axes.add(toPixels.createTransformedShape(yNails[i]));
				labels[xCount + i] = yLabels[i];
				labelX[xCount + i] = (float) (yLabelX[i] + dx - NAIL / 2 - GAP + yOffset * metrics.stringWidth(yLabels[i]));
				// Adding half of ascent minus descent puts the middle of the glyphs, not the
				// baseline, on the nail.
				labelY[xCount + i] = (float) (yLabelY[i] + dy + (metrics.getAscent() - metrics.getDescent()) / 2.0);
			}

			// Each trace is cut off at the ends of the x range, and at the y minimum and maximum
			// where its style's limits are enabled; a pixel of slack keeps lines on the edge.
			Shape[] traces = new Shape[count], clips = new Shape[count];
			Paint[] paints = new Paint[count];
			// Computed once for all traces from the ends of the x range itself, not from a break.
			double clipLeft = x.toDrawing(x.MIN) + dx - 1, clipRight = x.toDrawing(x.MAX) + dx + 1;
			for (int i = 0; i < count; i++) {
				ChartStyle style = instances[i].STYLE;
				// A disabled limit opens the clip to the component's top at 0, or to its bottom at
				// its height.
				double clipTop = style.m_UpperLimitEnabled ? y.toDrawing(y.MAX) + dy - 1 : 0;
				double clipBottom = style.m_LowerLimitEnabled ? y.toDrawing(y.MIN) + dy + 1 : height;
				traces[i] = toPixels.createTransformedShape(instances[i].render(x, y));
				clips[i] = new Rectangle2D.Double(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
				paints[i] = style.m_Paint;
			}
			// A new Frame replaces the old one in a single volatile write, so a paint always sees
			// one whole frame.
			m_Frame = new Frame(axes.toArray(new Shape[axes.size()]), font, labels, labelX, labelY, traces, clips, paints);
		}
	}

	private static int widest(FontMetrics metrics, String[] labels) {
		// Starts at zero, so an axis without labels needs no room.
		int widest = 0;
		for (String label : labels) {
			widest = Math.max(widest, metrics.stringWidth(label));
		}
		return widest;
	}

	/**
	 * Draws the background and the last frame rendered: the axes and labels
	 * in the foreground colour, then each trace in its style's paint.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		// Works on a copy of the Graphics, so the colour, font, paint and clip set here don't
		// reach the caller's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		// One read of the field, so a frame swapped in by render meanwhile waits for the next
		// paint.
		Frame frame = m_Frame;
		if (frame != null) {
			g2.setColor(getForeground());
			for (Shape shape : frame.AXES) {
				g2.draw(shape);
			}
			g2.setFont(frame.FONT);
			for (int i = 0; i < frame.LABELS.length; i++) {
				g2.drawString(frame.LABELS[i], frame.LABEL_X[i], frame.LABEL_Y[i]);
			}
			// Graphics2D.clip intersects with the current clip, so it is restored after each
			// trace; otherwise each trace would also be cut by every earlier trace's rectangle.
			Shape clip = g2.getClip();
			for (int i = 0; i < frame.TRACES.length; i++) {
				g2.setPaint(frame.PAINTS[i]);
				g2.clip(frame.CLIPS[i]);
				g2.draw(frame.TRACES[i]);
				g2.setClip(clip);
			}
		}
		g2.dispose();
	}

	/**
	 * Everything one paint draws, in pixels. A frame is never changed after
	 * it is built.
	 */
	private static final class Frame {
		Frame(Shape[] axes, Font font, String[] labels, float[] labelX, float[] labelY,
				Shape[] traces, Shape[] clips, Paint[] paints) {
			AXES = axes;
			FONT = font;
			LABELS = labels;
			LABEL_X = labelX;
			LABEL_Y = labelY;
			TRACES = traces;
			CLIPS = clips;
			PAINTS = paints;
		}

		final Shape[] AXES;
		final Font FONT;
		final String[] LABELS;
		final float[] LABEL_X, LABEL_Y;
		final Shape[] TRACES, CLIPS;
		final Paint[] PAINTS;
	}

	/** Length of the index nails in pixels. */
	private static final int NAIL = 6;
	/** Space between a nail and its label. */
	private static final int GAP = 3;
	/** Space kept free along the edges of the component. */
	private static final int MARGIN = 4;

	private final XAxis X_AXIS;
	private final YAxis Y_AXIS;
	/**
	 * The functions and, at the same index, their styles. Both lists are
	 * guarded by the lock on {@code functions}.
	 */
	private final ArrayList<Function> functions = new ArrayList<Function>();
	private final ArrayList<ChartStyle> styles = new ArrayList<ChartStyle>();
	/**
	 * The frame built by the last rendering, handed from the rendering thread
	 * to the painting one; {@code null} until the first rendering.
	 */
	private transient volatile Frame m_Frame;

	/**
	 * JComponent is Serializable; m_Frame is transient, so a deserialized graph draws only its
	 * background until render runs.
	 */
	static final long serialVersionUID = 1L;
}
