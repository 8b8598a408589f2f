package elvofen.plot;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

final class XAxisInstance extends AxisInstance {
	XAxisInstance(XAxis parent, BigDecimal min, BigDecimal max, int length) {
		super(parent, min, max, length);
	}

	@Override
	Shape[] renderAxis(double y) {
		// Values are divided by GRAPHICS_SCALAR into drawing units, rounded to DECIMAL32's seven
		// significant digits.
		double min = MIN.divide(GRAPHICS_SCALAR, MathContext.DECIMAL32).doubleValue(),
				max = MAX.divide(GRAPHICS_SCALAR, MathContext.DECIMAL32).doubleValue();
		Line2D axisLine = new Line2D.Double(min, y, max, y);
		// With a zero ZERO, only the plain axis line is drawn, without a break mark.
		if (ZERO.signum() == 0) {
			return new Shape[] { axisLine };
		}
		double zero = ZERO.divide(GRAPHICS_SCALAR, MathContext.DECIMAL32).doubleValue();
		// Signed distance from zero to the far end of the axis.
		double length = (ZERO.signum() < 0) ? max - zero : min - zero;
		// The axis line plus an eight-segment break mark starting at zero.
		Shape[] render = new Shape[9];
		render[0] = axisLine;
		// Keep a horizontal line in the zero zone.
		double x1 = zero;
		// The horizontal offsets are 0.326, 1/35, 1/16, 1/12, 1/12, 1/16, 1/35 and 0.326 of
		// length, about 1.0008 in all, so x9 lands at the far end of the axis.
		double x2 = x1 + (0.5f - 0.174f) * length;
		render[1] = new Line2D.Double(x1, y, x2, y);
		double x3 = x2 + length / 35.0;
		// Vertical offsets also scale with length, so the zigzag grows with the axis span and
		// flips when length is negative.
		double y1 = y - length / 6.0;
		render[2] = new Line2D.Double(x2, y, x3, y1);
		double x4 = x3 + length / 16.0;
		double y2 = y + length / 4.5;
		render[3] = new Line2D.Double(x3, y1, x4, y2);
		double x5 = x4 + length / 12.0;
		double y3 = y - length / 3.5;
		render[4] = new Line2D.Double(x4, y2, x5, y3);
		double x6 = x5 + length / 12.0;
		render[5] = new Line2D.Double(x5, y3, x6, y2);
		double x7 = x6 + length / 16.0;
		render[6] = new Line2D.Double(x6, y2, x7, y1);
		double x8 = x7 + length / 35.0;
		render[7] = new Line2D.Double(x7, y1, x8, y);
		// This line must match the line at the beginning.
		double x9 = x8 + (0.5f - 0.174f) * length;
		render[8] = new Line2D.Double(x8, y, x9, y);

		return render;
	}

	@Override
	void renderIndex(ArrayList<BigDecimal> indexValues, Shape[] nailRender,
			double[] labelX, double[] labelY, double y, double nailLength) {
		/** Half the nail length. */
		double half = nailLength / 2;
		// indexValues, nailRender, labelX and labelY must have the same length; the assert checks
		// this only when assertions are enabled.
		int i = nailRender.length;
		assert i == indexValues.size() && i == labelX.length && i == labelY.length;
		double x;
		while (--i >= 0) {
			x = indexValues.get(i).divide(GRAPHICS_SCALAR, MathContext.DECIMAL32).doubleValue();
			// Each nail is centered vertically on the axis line at its index position.
			nailRender[i] = new Line2D.Double(x, y - half, x, y + half);
			labelX[i] = x;
			labelY[i] = y;
		}
	}
}
