/*
 * Horizontal axis: passes name, index scheme and format to Axis with 0.0 as the last argument.
 */
package elvofen.plot;

import java.text.Format;

/**
 * The horizontal axis of a {@code Graph}. Its labels sit under the axis and,
 * unless moved with {@code setLabelOffsetX}, start at their index value.
 */
public class XAxis extends Axis {
	public XAxis(String name, IndexScheme scheme, Format format) {
		super(name, scheme, format, 0.0);
	}
}
