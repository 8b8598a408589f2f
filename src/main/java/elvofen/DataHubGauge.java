package elvofen;

import java.awt.Color;
import java.awt.Font;

//
// A GUI applet display component that shows an ImageGauge and utilizes
// the DataHubListener class to connect up to point values from the DataHub.
//
@SuppressWarnings("serial")
public class DataHubGauge extends
                          DataHubListener implements ImageGauge.GaugeMouseListener  {

	static final long serialVersionUID = 1L;	

	ImageGauge	m_Gauge;

	Color		m_NeedleColor = Color.red;
	Color		m_PinColor = Color.red;
	double		m_Min = 0.0;
	double		m_Max = 100.0;
	int		m_NeedleLength = 50;
	int		m_NeedleBaseX = 0;
	int		m_NeedleBaseY = 0;
	int		m_NeedleBallRadius = 5;
	double	m_NeedleRangeDegrees = 180;
	double	m_NeedleStartDegrees = 0;
	boolean	m_Editable = false;
	String	m_BGImageName;
	String[]	m_Label;
	int[]	m_LabelX;
	int[]	m_LabelY;
	int[]	m_LabelFlags;
	Font[]	m_LabelFont;
	Color[]	m_LabelColor;
	int		m_NLabels = 0;

	private boolean	m_ShowValue = false;
	private int	m_ValueX = 0;
	private int	m_ValueY = 0;
	private Font	m_ValueFont;
	private int	m_ValueFlags = 3;
	private String	m_ValueFormat = null;
	private Color	m_ValueColor = Color.red;
	private double	m_ValueStep = 0;

	/**
	* Initializes the gauge by processing applet parameters to properly configure the gauge.
	* <p>
	* Gauge-related applet parameters include:
	* <ul>
	*   <li><b>needlecolor</b> : the color of the gauge's needle, default: red.</li>
	*   <li><b>pincolor</b> : the color of the pin at the base of the gauge's needle, default: red.</li>
	*   <li><b>needlelength</b> : default: 50</li>
	*   <li><b>basex</b> : default: 0</li>
	*   <li><b>basey</b> : default: 0</li>
	*   <li><b>pinradius</b> : default: 5</li>
	*   <li><b>startvalue</b> : Lowest number of the gauge, default: 0.0</li>
	*   <li><b>endvalue</b> : Highest number of the gauge, default: 100.0</li>
	*   <li><b>rangedegrees</b> : default: 180</li>
	*   <li><b>startdegrees</b> : default: 0</li>
	*   <li><b>gaugeimage</b> : point to an image to display as the gauge, default: null</li>
	* </ul>
	*/
	@Override
	public	void
	init()
	{
		m_NeedleColor = getColorParam("needlecolor", m_NeedleColor);
		m_PinColor = getColorParam("pincolor", m_PinColor);
		m_NeedleLength = getIntParam("needlelength", m_NeedleLength);
		m_NeedleBaseX = getIntParam("basex", m_NeedleBaseX);
		m_NeedleBaseY = getIntParam("basey", m_NeedleBaseY);
		m_NeedleBallRadius = getIntParam("pinradius", m_NeedleBallRadius);
		m_Min = getDoubleParam("startvalue", m_Min);
		m_Max = getDoubleParam("endvalue", m_Max);
		m_NeedleRangeDegrees = getDoubleParam("rangedegrees", m_NeedleRangeDegrees);
		m_NeedleStartDegrees = getDoubleParam("startdegrees", m_NeedleStartDegrees);
		m_BGImageName = getStringParam("gaugeimage", null);
		m_Editable = getBooleanParam("editable", m_Editable);
		m_Label = new String[10];
		m_LabelX = new int[10];
		m_LabelY = new int[10];
		m_LabelFont = new Font[10];
		m_LabelColor = new Color[10];
		m_LabelFlags = new int[10];
		// Parameters label1 to label10 are packed from slot 0 so gaps are skipped, e.g. label1 and
		// label3 fill slots 0 and 1 and m_NLabels ends at 2. Unused slots stay null.
		for (int i = 1; i <= 10; i++) {
			m_Label[m_NLabels] = getStringParam("label"+i, null);
			if (m_Label[m_NLabels] != null) {
				m_LabelX[m_NLabels] = getIntParam("labelx"+i, 0);
				m_LabelY[m_NLabels] = getIntParam("labely"+i, 0);
				m_LabelFont[m_NLabels] = getFontParam("labelfont"+i, null);
				m_LabelColor[m_NLabels] = getColorParam("labelcolor"+i, Color.red);
				m_LabelFlags[m_NLabels] = 3;
				m_NLabels++;
			}
		}
		m_ValueX = getIntParam("valuex", 0);
		m_ValueY = getIntParam("valuey", 0);
		m_ValueFont = getFontParam("valuefont", null);
		m_ValueFormat = getStringParam("valueformat", m_ValueFormat);
		m_ValueColor = getColorParam("valuecolor", m_ValueColor);
		m_ShowValue = getBooleanParam("showvalue", m_ShowValue);
		m_ValueStep = getDoubleParam("step", m_ValueStep);

		// The gauge is built only after every parameter is read, since its constructor takes the
		// range.
		m_Gauge = new ImageGauge(m_Min,m_Max);
		m_Gauge.setNeedleBase(m_NeedleBaseX,m_NeedleBaseY,m_NeedleBallRadius);
		m_Gauge.setNeedleLength(m_NeedleLength);
		m_Gauge.setNeedleColor(m_NeedleColor,m_PinColor);
		m_Gauge.setNeedleRange(m_NeedleStartDegrees,m_NeedleRangeDegrees);
		m_Gauge.setLabels(m_Label, m_LabelX, m_LabelY, m_LabelFlags, m_LabelColor, m_LabelFont);
		m_Gauge.setValueProperties(m_ValueFormat, m_ValueX, m_ValueY, m_ValueFlags,
		                           m_ValueColor, m_ValueFont);
		m_Gauge.setStep(m_ValueStep);
		m_Gauge.showValue(m_ShowValue);
		// Without gaugeimage, no background image is loaded.
		if (m_BGImageName != null) m_Gauge.setImageIcon(loadImage(m_BGImageName));
		// Only an editable gauge receives mouse input. Its drags come back through
		// gaugeMouseEventOccurred.
		if (m_Editable) {
			m_Gauge.setEditable(true);
			this.addMouseListener(m_Gauge);
			this.addMouseMotionListener(m_Gauge);
			m_Gauge.addGaugeMouseListener(this);
		}

		super.init();
		setComponentParameters(m_Gauge);
		add(m_Gauge);
	}

	/**
	* Sets the current position of a gauge when told that an event has occurred.
	* <p>
	* **Inputs:
	*   <b>point</b> : the point whose value the gauge displays.
	*   <b>is_echo</b> : whether the change is an echo; not used here.
	*/
	@Override
	public void
	setValue(DataHubPoint point, boolean is_echo)
	{
		m_Gauge.setCurrent(point.getDoubleValue());
	}

	public	void
	gaugeMouseEventOccurred(ImageGauge.GaugeMouseEvent evt)
	{
		// Mouse edits are dropped when no point is bound.
		DataHubPoint pt = getFirstPoint();
		if (pt != null) writeValue(pt, evt.newvalue);
	}

}
