package elvofen.plot;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Format for a date axis index. To use this, create
 * an instance and set a consistent numerical offset if necessary.
 * Axis values are taken as seconds.
 */
public class AxisDateFormat extends SimpleDateFormat {
	double m_Offset = 0.0;
	StringBuffer m_Buf = new StringBuffer();
	FieldPosition m_Fp = new FieldPosition(0);

	public void setOffset(double offset) {
		m_Offset = offset;
	}

	public String format(BigDecimal value) {
		return format(value.doubleValue());
	}

	public String format(double value) {
		// m_Offset is added before the value is converted to a date
		value += m_Offset;
		// Axis values are seconds, but Date takes milliseconds; the cast truncates toward zero, so
		// 1.5 s becomes 1500 ms and 0.0019 s becomes 1 ms.
		Date dt = new Date((long) (value * 1000));
		// The one buffer is reused by every call, so it is cleared first and its text is copied
		// out before returning.
		m_Buf.setLength(0);
		format(dt, m_Buf, m_Fp);
		return m_Buf.toString();
	}

	/** Parsing is not supported; always returns <code>null</code>. */
	@Override
	public Date parse(String source, ParsePosition pos) {
		return null;
	}

	static final long serialVersionUID = 1L;
}
