/*
 * Carries the drawing choices for one function; Graph.render reads the paint and the two limit
 * flags directly from package-private fields when it builds a frame.
 */
package elvofen.plot;

import java.awt.Color;
import java.awt.Paint;

/**
 * How a {@code Graph} draws one function: its chart type, its paint and
 * whether the trace is cut off at the vertical axis's minimum and maximum.
 */
public class ChartStyle {
	public void setType(ChartType type) {
		m_Type = type;
	}

	public ChartType getType() {
		return m_Type;
	}

	public void setPaint(Paint paint) {
		m_Paint = paint;
	}

	/**
	 * With the lower limit enabled, the trace is not drawn below the vertical
	 * axis's minimum.
	 */
	public void setLowerLimitEnabled(boolean enabled) {
		m_LowerLimitEnabled = enabled;
	}

	/**
	 * With the upper limit enabled, the trace is not drawn above the vertical
	 * axis's maximum.
	 */
	public void setUpperLimitEnabled(boolean enabled) {
		m_UpperLimitEnabled = enabled;
	}

	private ChartType m_Type = ChartType.LINE;
	Paint m_Paint = Color.BLACK;
	/**
	 * Both limits start enabled, so traces are clipped to the y range unless a style turns them
	 * off.
	 */
	boolean m_LowerLimitEnabled = true;
	boolean m_UpperLimitEnabled = true;
}
