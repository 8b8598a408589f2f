/*
 * Holds the argument and value arrays of one function for a rendering and turns them into a
 * Path2D. render walks the points in order and converts each through the x and y axis instances.
 * The subclass's join draws the segment between consecutive points.
 */
package elvofen.plot;

import java.awt.geom.Path2D;
import java.math.BigDecimal;

/**
 * The points of a {@code Function} within a domain, copied for one rendering,
 * and the way its chart type joins them.
 */
abstract class FunctionInstance {
	/**
	 * @param argument
	 *            The arguments in ascending order.
	 * @param value
	 *            The value at each argument, of the same length.
	 */
	FunctionInstance(String description, BigDecimal[] argument, BigDecimal[] value, ChartStyle style) {
		DESCRIPTION = description;
		ARGUMENT = argument;
		VALUE = value;
		STYLE = style;
	}

	/**
	 * Traces the points in the drawing units of the two axis instances. A
	 * {@code null} value leaves a gap: the next point starts a new line.
	 */
	final Path2D render(AxisInstance x, AxisInstance y) {
		Path2D.Double path = new Path2D.Double();
		// False at the start and after each gap, so the next point only moves the pen.
		boolean joined = false;
		for (int i = 0; i < ARGUMENT.length; i++) {
			if (VALUE[i] == null) {
				joined = false;
				continue;
			}
			double px = x.toDrawing(ARGUMENT[i]), py = y.toDrawing(VALUE[i]);
			if (joined) {
				join(path, px, py);
			} else {
				path.moveTo(px, py);
			}
			joined = true;
		}
		return path;
	}

	/**
	 * Continues the path from its current point to the next point.
	 */
	abstract void join(Path2D.Double path, double x, double y);

	final String DESCRIPTION;
	final BigDecimal[] ARGUMENT, VALUE;
	final ChartStyle STYLE;
}
