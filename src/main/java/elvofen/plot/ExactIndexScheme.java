package elvofen.plot;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Splits an axis into the specified number of equal segments. Will include the
 * starting and ending values of the axis, so will always return one more index
 * value than specified.
 *
 */
public class ExactIndexScheme extends IndexScheme {
	ArrayList<BigDecimal> getIndexValues(BigDecimal min, BigDecimal max, int preferredSteps) {
		ArrayList<BigDecimal> values = new ArrayList<BigDecimal>();
		// The quotient must terminate or divide throws ArithmeticException, e.g. a range of 1 over
		// 3 steps; zero steps also throws.
		BigDecimal adder = max.subtract(min).divide(BigDecimal.valueOf(preferredSteps));

		// The inclusive bound adds the end value: 0 to 10 in 5 steps gives 0, 2, 4, 6, 8, 10.
		for (int i = 0; i <= preferredSteps; i++) {
			values.add(i, min.add(adder.multiply(BigDecimal.valueOf(i))));
		}
		return values;
	}
}
