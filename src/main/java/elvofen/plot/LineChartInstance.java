/*
 * Draws a function as straight segments between consecutive points, each join being one lineTo
 * from the pen's current point.
 */
package elvofen.plot;

import java.awt.geom.Path2D;
import java.math.BigDecimal;

/**
 * Joins each point to the next with a direct line.
 */
final class LineChartInstance extends FunctionInstance {
	LineChartInstance(String description, BigDecimal[] argument, BigDecimal[] value, ChartStyle style) {
		super(description, argument, value, style);
	}

	@Override
	void join(Path2D.Double path, double x, double y) {
		path.lineTo(x, y);
	}
}
