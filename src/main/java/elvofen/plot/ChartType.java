package elvofen.plot;

import java.math.BigDecimal;

/**
 * Methods of drawing point-to-point lines. Used with {@code ChartStyle}.
 */
public enum ChartType {
	/**
	 * Draws a simple, direct line from one data point to the next.
	 */
	LINE {
		// Receives equal-length argument and value arrays from Function, with the arguments in
		// ascending order.
		final FunctionInstance getInstance(String description,
				BigDecimal[] argument, BigDecimal[] value, ChartStyle style) {
			return new LineChartInstance(description, argument, value, style);
		}
	},
	/**
	 * Draws a horizontal line from the current data point to the horizontal
	 * index of the next data point, then draws a vertical line up (or down) to
	 * the next data point.
	 */
	STEP {
		// Each constant must supply its own instance class; a new constant without this override
		// will not compile.
		final FunctionInstance getInstance(String description,
				BigDecimal[] argument, BigDecimal[] value, ChartStyle style) {
			return new StepChartInstance(description, argument, value, style);
		}
	};

	/**
	 * Creates the drawable instance of a function for this chart type.
	 */
	abstract FunctionInstance getInstance(String description,
			BigDecimal[] argument, BigDecimal[] value, ChartStyle style);
}
