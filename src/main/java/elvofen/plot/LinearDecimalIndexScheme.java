/*
 * Computes an axis's index values from its range and preferred step count. It finds the even step
 * and rounds it to 1, 2 or 5 times its power of ten, or to the next power. It then lists the
 * step's multiples within the range.
 */
package elvofen.plot;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Places index values at round decimal steps, 1, 2 or 5 times a power of ten,
 * choosing the step nearest to splitting the range into the preferred number
 * of steps. Only multiples of the step inside the range are returned, so the
 * ends of the axis need not have an index value.
 */
public class LinearDecimalIndexScheme extends IndexScheme {
	ArrayList<BigDecimal> getIndexValues(BigDecimal min, BigDecimal max, int preferredSteps) {
		ArrayList<BigDecimal> values = new ArrayList<BigDecimal>();
		// The even step, e.g. 0 to 100 in 5 steps gives 20; zero steps throws ArithmeticException.
		BigDecimal even = max.subtract(min).divide(BigDecimal.valueOf(preferredSteps), MathContext.DECIMAL64);
		// The power of ten of its leading digit: 20 gives 1, 0.035 gives -2.
		int exponent = even.precision() - even.scale() - 1;
		// Its leading part, from 1 up to 10, goes to the nearest of 1, 2, 5 and 10 on a log scale:
		// the bounds are the geometric means of neighbours, so 0.035 becomes 0.05.
		double lead = even.movePointLeft(exponent).doubleValue();
		// Example: a lead of 8 lies above the square root of 50, so unit 10 makes the step the
		// next power of ten itself.
		int unit = (lead < Math.sqrt(2)) ? 1 : (lead < Math.sqrt(10)) ? 2 : (lead < Math.sqrt(50)) ? 5 : 10;
		BigDecimal step = BigDecimal.valueOf(unit).scaleByPowerOfTen(exponent);

		// The first multiple of the step at or above min, then each next one up to max inclusive.
		BigDecimal value = min.divide(step, 0, RoundingMode.CEILING).multiply(step);
		// Example: 3 to 97 with a step of 20 gives 20, 40, 60 and 80; from -15, -0.75 rounds up to
		// 0 as the first value.
		while (value.compareTo(max) <= 0) {
			values.add(value);
			value = value.add(step);
		}
		return values;
	}
}
