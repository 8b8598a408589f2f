/*
 * Turns axis values into drawing positions for one rendering. The constructor picks ZERO, either
 * zero itself or a break point just outside the range. From it comes GRAPHICS_SCALAR, the axis
 * units per pixel over the span from the lower of MIN and ZERO to the higher of MAX and ZERO.
 * Subclasses draw the axis line and the index marks through toDrawing, and Graph then shifts
 * everything into the component.
 */
package elvofen.plot;

import java.awt.Shape;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

/**
 * One rendering of an {@code Axis} over a fixed range and drawing length.
 * Drawing units are pixels measured from the point where the axis value is
 * zero: a value divided by {@code GRAPHICS_SCALAR} gives its position.
 */
abstract class AxisInstance {
	/**
	 * @param length
	 *            The drawing length of the axis in pixels, break included. A
	 *            negative length makes values run the other way, e.g. upward
	 *            on the screen.
	 */
	AxisInstance(Axis parent, BigDecimal min, BigDecimal max, int length) {
		MIN = min;
		MAX = max;
		if (min.signum() <= 0 && max.signum() >= 0) {
			// The range holds zero, so no break is needed.
			ZERO = BigDecimal.ZERO;
		} else {
			// The break spans zigzaginess times the range beyond the end nearer zero, but at most
			// half the way to zero, so ZERO keeps the sign of the range: 10 to 20 at 0.2 gives 8,
			// 1 to 100 gives 0.5, -20 to -10 gives -8.
			BigDecimal near = (min.signum() > 0) ? min : max;
			BigDecimal span = max.subtract(min).multiply(parent.m_ZigZaginess)
					.min(near.abs().divide(BigDecimal.valueOf(2)));
			ZERO = (min.signum() > 0) ? min.subtract(span) : max.add(span);
		}
		// The drawn span runs from the lower of MIN and ZERO to the higher of MAX and ZERO.
		GRAPHICS_SCALAR = MAX.max(ZERO).subtract(MIN.min(ZERO))
				.divide(BigDecimal.valueOf(length), MathContext.DECIMAL64);
	}

	/**
	 * Gives the drawing position of a value, rounded as the renderers round.
	 */
	final double toDrawing(BigDecimal value) {
		// Example: 10 to 20 with ZERO at 9 and a length of 110 gives a scalar of 0.1, so 20 lands
		// at 200 and 9 at 90, which Graph later shifts onto the plot edge; DECIMAL32 keeps seven
		// significant digits.
		return value.divide(GRAPHICS_SCALAR, MathContext.DECIMAL32).doubleValue();
	}

	/**
	 * Renders the axis line, and the break mark when {@code ZERO} is not
	 * zero, at the given drawing position across the axis.
	 */
	abstract Shape[] renderAxis(double at);

	/**
	 * Fills {@code nails} with a mark of {@code nailLength} across the axis at
	 * each index value, and the label arrays with the points on the axis where
	 * their labels belong.
	 */
	abstract void renderIndex(ArrayList<BigDecimal> indexValues, Shape[] nails,
			double[] labelX, double[] labelY, double at, double nailLength);

	final BigDecimal MIN, MAX;
	/**
	 * Zero when the range holds zero; otherwise the value beyond the end
	 * nearer zero where the break mark starts.
	 */
	final BigDecimal ZERO;
	/**
	 * Axis units per drawing unit.
	 */
	final BigDecimal GRAPHICS_SCALAR;
}
