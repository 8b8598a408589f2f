/*
 * Checks the plot package on its own, with no window: tick values from the decimal index scheme,
 * where axis instances put the zigzag break and how they map values to drawing coordinates, how a
 * function renders as a line or step path, axis labels as numbers or clock times, and a whole
 * graph painted into an image. Axis instances are built from an axis, a value range and a length
 * in pixels. Their drawing coordinate is the value divided by the units per pixel, negated on the
 * y axis.
 */
package elvofen.plot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.Test;

public class PlotTest {
	private static BigDecimal bd(String value) {
		return new BigDecimal(value);
	}

	/**
	 * Prints the ticks for a range and preferred count as plain numbers without trailing zeros, so
	 * 20.0 or 2E+1 both read 20.
	 */
	private static String steps(String min, String max, int preferred) {
		StringBuilder text = new StringBuilder();
		for (BigDecimal value : new LinearDecimalIndexScheme().getIndexValues(bd(min), bd(max), preferred)) {
			text.append(value.stripTrailingZeros().toPlainString()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void linearDecimalStepsAreRoundAndInsideTheRange() {
		assertEquals("0 20 40 60 80 100", steps("0", "100", 5));
		assertEquals("0.2 0.4 0.6 0.8", steps("0.013", "0.97", 4));
		assertEquals("-6 -4 -2 0 2 4 6 8 10 12", steps("-7", "13", 10));
		// The count need not match the preferred one: 0..35 asking for 10 gets 8 ticks 5 apart,
		// keeping the step round.
		assertEquals("0 5 10 15 20 25 30 35", steps("0", "35", 10));
		assertEquals("0 10 20 30 40 50 60 70 80", steps("0", "80", 10));
		assertEquals("1000 1001 1002 1003", steps("999.5", "1003.2", 4));
	}

	private static XAxisInstance xInstance(String min, String max, int length) {
		XAxis axis = new XAxis("x", new ExactIndexScheme(), YAxis.getDefaultFormat());
		axis.setZigZaginess(bd("0.2"));
		return new XAxisInstance(axis, bd(min), bd(max), length);
	}

	@Test
	public void zeroAndBreakFollowTheRange() {
		// 10..20 at zigzaginess 0.2: the break runs from 8 up to 10; 12 units over 120 pixels.
		XAxisInstance x = xInstance("10", "20", 120);
		assertEquals(0, bd("8").compareTo(x.ZERO));
		assertEquals(0.1, x.GRAPHICS_SCALAR.doubleValue(), 1e-12);
		Shape[] shapes = x.renderAxis(0);
		assertEquals(9, shapes.length);
		// Drawing x is value / 0.1, so the axis line runs from 100 to 200; shapes 1 and 8 begin
		// the break at ZERO, 80, and end it near the minimum, 100.
		assertEquals(100, ((Line2D) shapes[0]).getX1(), 1e-9);
		assertEquals(200, ((Line2D) shapes[0]).getX2(), 1e-9);
		assertEquals(80, ((Line2D) shapes[1]).getX1(), 1e-9);
		assertEquals(100, ((Line2D) shapes[8]).getX2(), 0.1);
		// Below zero the break lies beyond the maximum.
		x = xInstance("-20", "-10", 120);
		// -10 + 0.2 × 10 = -8 lies beyond the maximum, so the break goes from -80 back to -100.
		assertEquals(0, bd("-8").compareTo(x.ZERO));
		shapes = x.renderAxis(0);
		assertEquals(-80, ((Line2D) shapes[1]).getX1(), 1e-9);
		assertEquals(-100, ((Line2D) shapes[8]).getX2(), 0.1);
		// Near zero the break stops half way to it, so ZERO keeps the sign of the range.
		assertEquals(0, bd("0.5").compareTo(xInstance("1", "100", 120).ZERO));
		// A range holding zero gets only the axis line.
		x = xInstance("-5", "5", 100);
		assertEquals(0, x.ZERO.signum());
		assertEquals(1, x.renderAxis(0).length);
		// The y axis runs upward, its break ending at the minimum.
		YAxis yAxis = new YAxis("y", new LinearDecimalIndexScheme(), YAxis.getDefaultFormat());
		yAxis.setZigZaginess(bd("0.2"));
		YAxisInstance y = new YAxisInstance(yAxis, bd("10"), bd("20"), 120);
		// y values are negated, as screen y grows downward: 20 at -200 lies above 10 at -100.
		assertEquals(-200, y.toDrawing(bd("20")), 1e-9);
		assertEquals(-100, y.toDrawing(bd("10")), 1e-9);
		shapes = y.renderAxis(0);
		assertEquals(-80, ((Line2D) shapes[1]).getY1(), 1e-9);
		assertEquals(-100, ((Line2D) shapes[8]).getY2(), 0.1);
	}

	private static double[] trace(Function function, ChartType type) {
		ChartStyle style = new ChartStyle();
		style.setType(type);
		// Both axes run 0..4 over 4 pixels, one unit per pixel, so the expected paths read as the
		// values with y negated.
		XAxisInstance x = xInstance("0", "4", 4);
		YAxisInstance y = new YAxisInstance(new YAxis("y", new LinearDecimalIndexScheme(), YAxis.getDefaultFormat()),
				bd("0"), bd("4"), 4);
		Path2D path = function.getInstance(new GraphDomain(null, null), style).render(x, y);
		ArrayList<Double> points = new ArrayList<Double>();
		double[] coords = new double[6];
		for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
			// Each segment is its type, then its end point.
			points.add((double) it.currentSegment(coords));
			// Only the first pair is kept, which is the end point for the move and line segments
			// these paths use.
			points.add(coords[0]);
			points.add(coords[1]);
		}
		double[] result = new double[points.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = points.get(i);
		}
		return result;
	}

	@Test
	public void lineJoinsDirectlyAndStepGoesLevelThenVertical() {
		Function function = new Function("f");
		function.addPoint(bd("0"), bd("0"));
		function.addPoint(bd("1"), bd("2"));
		function.addPoint(bd("2"), bd("1"));
		// Screen y grows downward, so value 2 is drawn at -2.
		final double M = PathIterator.SEG_MOVETO, L = PathIterator.SEG_LINETO;
		assertEquals(ChartType.LINE, new ChartStyle().getType());
		assertArrayEquals(new double[] { M, 0, 0, L, 1, -2, L, 2, -1 }, trace(function, ChartType.LINE), 1e-9);
		// STEP holds the old value up to the next x, then jumps: (0,0) to (1,0), up to (1,-2), on
		// to (2,-2), down to (2,-1).
		assertArrayEquals(new double[] { M, 0, 0, L, 1, 0, L, 1, -2, L, 2, -2, L, 2, -1 },
				trace(function, ChartType.STEP), 1e-9);
		// A point without a value leaves a gap: the next point starts a new line.
		function.addPoint(bd("3"), null);
		function.addPoint(bd("4"), bd("1"));
		// Nothing is drawn at x 3, and the point at 4 starts with a MOVETO at (4, -1).
		assertArrayEquals(new double[] { M, 0, 0, L, 1, -2, L, 2, -1, M, 4, -1 }, trace(function, ChartType.LINE), 1e-9);
	}

	@Test
	public void labelsAreNumbersOrClockTimes() {
		ArrayList<BigDecimal> values = new ArrayList<BigDecimal>();
		values.add(bd("1250.5"));
		values.add(bd("5"));
		YAxis y = new YAxis("y", new LinearDecimalIndexScheme(), YAxis.getDefaultFormat());
		assertArrayEquals(new String[] { "1,250.5", "5" }, y.getLabels(values));
		AxisDateFormat clock = new AxisDateFormat();
		clock.applyPattern("HH:mm:ss");
		clock.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Taking values and offset as seconds in UTC, 1250.5 + 3600 = 4850.5 reads 01:20:50 and 5
		// + 3600 reads 01:00:05.
		clock.setOffset(3600);
		XAxis x = new XAxis("x", new ExactIndexScheme(), clock);
		x.setLabelType(Axis.LABEL_TYPE.LABEL_CLOCK);
		assertArrayEquals(new String[] { "01:20:50", "01:00:05" }, x.getLabels(values));
	}

	private static BufferedImage paint(Graph graph) {
		graph.render();
		BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		graph.paint(g);
		g.dispose();
		return image;
	}

	/** The topmost row holding the colour, or -1. */
	private static int top(BufferedImage image, Color colour) {
		// Rows are scanned top-down and each pixel compared exactly, so blended shades of the
		// colour do not count.
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (image.getRGB(x, y) == colour.getRGB()) {
					return y;
				}
			}
		}
		return -1;
	}

	@Test
	public void graphPaintsAxesAndTracesInTheirColour() {
		Graph graph = new Graph(new XAxis("x", new ExactIndexScheme(), YAxis.getDefaultFormat()),
				new YAxis("y", new LinearDecimalIndexScheme(), YAxis.getDefaultFormat()));
		graph.setSize(300, 200);
		graph.setBackground(Color.WHITE);
		graph.setForeground(Color.BLACK);
		// Without points only the axes are drawn.
		BufferedImage image = paint(graph);
		assertTrue(top(image, Color.BLACK) >= 0);
		assertEquals(-1, top(image, Color.RED));

		Function function = new Function("f");
		function.addPoint(bd("0"), bd("50"));
		function.addPoint(bd("10"), bd("200"));
		ChartStyle style = new ChartStyle();
		style.setPaint(Color.RED);
		graph.addFunction(function, style);
		// The second point, 200, lies above the y range 0..100, so whether the trace is cut shows
		// in its top red row.
		graph.getYAxis().setMinMax(bd("0"), bd("100"));
		// With the upper limit the trace stops at the top of the plot; without it, it runs on.
		int limited = top(paint(graph), Color.RED);
		assertTrue(limited > 0);
		// The style is changed after addFunction, and the next paint is expected to pick the
		// change up.
		style.setUpperLimitEnabled(false);
		int unlimited = top(paint(graph), Color.RED);
		assertTrue(unlimited >= 0 && unlimited < limited - 5);
	}
}
