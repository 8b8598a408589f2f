/*
 * Holds the settings of one graph axis, which Graph.render and the axis instances read directly
 * through package-private fields: a fixed range or none, the break size, the preferred step count,
 * the label type and the label offset. On each rendering the index scheme turns the range into
 * index values, and getLabels formats them through the label type with the axis's format. Setters
 * take effect from the next render.
 */
package elvofen.plot;

import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;

/**
 * One axis of a {@code Graph}: its name, the scheme placing its index values,
 * the format of their labels and the settings each rendering follows. The
 * package-private constructor limits subclasses to this package.
 */
public abstract class Axis {
	/**
	 * Ways of writing the label at an index value.
	 */
	public enum LABEL_TYPE {
		/**
		 * Writes the value with the axis's format.
		 */
		LABEL_NUMBER {
			String format(Format format, BigDecimal value) {
				return format.format(value);
			}
		},
		/**
		 * Writes the value, taken as seconds, as a clock time with the axis's
		 * {@code AxisDateFormat}, which adds its offset first.
		 */
		LABEL_CLOCK {
			// Only an axis made with an AxisDateFormat can take this type; any other format
			// throws ClassCastException when the graph renders.
			String format(Format format, BigDecimal value) {
				return ((AxisDateFormat) format).format(value);
			}
		};

		/**
		 * Each constant supplies its own way, and getLabels calls it with the axis's format for
		 * every index value.
		 */
		abstract String format(Format format, BigDecimal value);
	}

	/**
	 * @param labelOffsetX
	 *            The default label offset, as a share of the label's width.
	 */
	Axis(String name, IndexScheme scheme, Format format, double labelOffsetX) {
		NAME = name;
		SCHEME = scheme;
		FORMAT = format;
		m_LabelOffsetX = labelOffsetX;
	}

	/**
	 * Fixes the range of the axis. Until this is called, the range follows
	 * the points of the graph's functions.
	 */
	public void setMinMax(BigDecimal min, BigDecimal max) {
		m_Min = min;
		m_Max = max;
	}

	/**
	 * Sets the size of the break drawn where the range does not hold zero, as
	 * a share of the range.
	 */
	public void setZigZaginess(BigDecimal zigZaginess) {
		m_ZigZaginess = zigZaginess;
	}

	/**
	 * Sets the number of steps the index scheme aims for.
	 */
	public void setPreferredSteps(int preferredSteps) {
		m_PreferredSteps = preferredSteps;
	}

	public void setLabelType(LABEL_TYPE labelType) {
		m_LabelType = labelType;
	}

	/**
	 * Moves each label along the axis by a share of its own width: -0.5
	 * centres a label on its index value.
	 */
	public void setLabelOffsetX(double labelOffsetX) {
		m_LabelOffsetX = labelOffsetX;
	}

	/**
	 * Gives the label text of each index value, in the same order.
	 */
	String[] getLabels(ArrayList<BigDecimal> indexValues) {
		String[] labels = new String[indexValues.size()];
		for (int i = 0; i < labels.length; i++) {
			// The label type is read on each call, so setLabelType changes the labels from the
			// next rendering on.
			labels[i] = m_LabelType.format(FORMAT, indexValues.get(i));
		}
		return labels;
	}

	/**
	 * Returns the name of the axis.
	 */
	@Override
	public String toString() {
		return NAME;
	}

	private final String NAME;
	final IndexScheme SCHEME;
	private final Format FORMAT;
	/**
	 * The range set by {@link #setMinMax}; {@code null} follows the points.
	 */
	BigDecimal m_Min, m_Max;
	/**
	 * A tenth of the range: an axis from 10 to 20 gets its break starting at 9.
	 */
	BigDecimal m_ZigZaginess = BigDecimal.valueOf(0.1);
	// Five steps keep ExactIndexScheme's division terminating for any range.
	int m_PreferredSteps = 5;
	LABEL_TYPE m_LabelType = LABEL_TYPE.LABEL_NUMBER;
	/**
	 * Starts as the constructor's default and is replaced by setLabelOffsetX; Graph multiplies it
	 * by each label's pixel width.
	 */
	double m_LabelOffsetX;
}
