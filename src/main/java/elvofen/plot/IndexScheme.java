/*
 * Base for strategies that turn an axis range and step count into index values.
 */
package elvofen.plot;

import java.math.BigDecimal;
import java.util.ArrayList;

public abstract class IndexScheme {
	/**
	 * The package-private constructor means only classes in this package can subclass it.
	 */
	IndexScheme() {
	}

	abstract ArrayList<BigDecimal> getIndexValues(BigDecimal min, BigDecimal max, int preferredSteps);
}
