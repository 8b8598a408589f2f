/*
 * Draws a function as a staircase: each value holds level until the next argument, where the trace
 * jumps to the new value.
 */
package elvofen.plot;

import java.awt.geom.Path2D;
import java.math.BigDecimal;

/**
 * Joins each point to the next with a level line to the next argument, then a
 * vertical line up or down to its value.
 */
final class StepChartInstance extends FunctionInstance {
	StepChartInstance(String description, BigDecimal[] argument, BigDecimal[] value, ChartStyle style) {
		super(description, argument, value, style);
	}

	@Override
	void join(Path2D.Double path, double x, double y) {
		// The current point holds the previous value, so the level run keeps its height.
		path.lineTo(x, path.getCurrentPoint().getY());
		// The rise or fall comes exactly at the next argument, not between the two points.
		path.lineTo(x, y);
	}
}
