/*
 * Vertical axis: hands Axis the same values as XAxis but -1.0 as the last argument, and builds a
 * fresh label format on every call, so changing one never affects another.
 */
package elvofen.plot;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * The vertical axis of a {@code Graph}. Its labels sit left of the axis and,
 * unless moved with {@code setLabelOffsetX}, end there; each is centred
 * vertically on its index value.
 */
public class YAxis extends Axis {
	public YAxis(String name, IndexScheme scheme, Format format) {
		super(name, scheme, format, -1.0);
	}

	/**
	 * Gives a new number format for labels: grouped thousands and up to three
	 * decimals, e.g. 1,250.5.
	 */
	public static DecimalFormat getDefaultFormat() {
		return new DecimalFormat("#,##0.###");
	}
}
