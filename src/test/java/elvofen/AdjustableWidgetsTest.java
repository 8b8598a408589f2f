/*
 * Drives the slider, spinner, progress bar and gauge applets against the server. Point values
 * written by another client must appear on the widget scaled or clamped. A user's move must be
 * written back converted, while a point update must never be written back. Each test starts a
 * viewer first, whose connection flush uses to show that a widget sent nothing. Swing state is
 * changed and gauges are painted on the event thread through onEdt, and the gauge checks read
 * single pixels of the red needle and the blue value text.
 */
package elvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class AdjustableWidgetsTest extends DataHubTestBase
{
	/**
	 * Runs r on the event thread and returns once it has finished; the checked interruption and
	 * invocation exceptions are rethrown unchecked, so lambdas and helpers need not declare them.
	 */
	static void onEdt(Runnable r)
	{
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void sliderShowsThePointScaledAndWritesTheUsersMoveScaledBack()
	{
		DataHubViewer viewer = startApplet(new DataHubViewer());
		DataHubSlider slider = startApplet(new DataHubSlider(), "point", "Level", "min", "100", "max", "300");
		write("DataSim:Level", 1, "250.7");
		// 250.7 lies 75.35 % of the way from 100 to 300, which the slider shows as 75.
		waitFor("slider at 75", () -> slider.m_slider.getValue() == 75);
		flush(viewer);
		assertEquals("no write-back of a point update", "250.7", m_server.getValue("DataSim:Level"));

		// Moving to 20 of 100 maps back to 100 + 0.2 × 200 = 140, written as 140.0.
		onEdt(() -> slider.m_slider.setValue(20));
		waitFor("scaled write", () -> "140.0".equals(m_server.getValue("DataSim:Level")));
	}

	@Test
	public void spinnerShowsThePointClampedAndWritesTheUsersChange()
	{
		DataHubViewer viewer = startApplet(new DataHubViewer());
		DataHubSpinner spinner = startApplet(new DataHubSpinner(), "point", "Level", "min", "10", "max", "50", "step", "5");
		write("DataSim:Level", 1, "70");
		// 70 is above max 50 and -3 is below min 10, so the spinner shows the nearer bound while
		// the server keeps the raw value.
		waitFor("clamped to max", () -> Double.valueOf(50).equals(spinner.m_spinner.getValue()));
		write("DataSim:Level", 1, "-3");
		waitFor("clamped to min", () -> Double.valueOf(10).equals(spinner.m_spinner.getValue()));
		flush(viewer);
		assertEquals("no write-back of a point update", "-3", m_server.getValue("DataSim:Level"));

		// From 10 the next value is 10 plus step 5, and the user's change is written as 15.0.
		onEdt(() -> spinner.m_spinner.setValue(spinner.m_spinner.getNextValue()));
		waitFor("user's change written", () -> "15.0".equals(m_server.getValue("DataSim:Level")));

		// list and date spinners come up with their own editors
		for (String type : new String[] {"list", "date"})
			assertEquals(type, 1, startApplet(new DataHubSpinner(), "point", "Level", "type", type).getComponentCount());
	}

	@Test
	public void progressBarShowsThePointScaledToPercent()
	{
		startApplet(new DataHubViewer());
		DataHubProgressBar bar = startApplet(new DataHubProgressBar(), "point", "Level", "min", "-100", "max", "300");
		write("DataSim:Level", 1, "200");
		// 200 is 300 of the 400 between -100 and 300, so the bar shows 75 %.
		waitFor("bar at 75", () -> bar.m_bar.getValue() == 75);
	}

	/**
	 * Sizes the gauge to the 200×120 image on the event thread before painting, so the needle
	 * lands on the pixels the tests probe.
	 */
	static BufferedImage paint(DataHubGauge gauge)
	{
		BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			gauge.m_Gauge.setSize(200, 120);
			gauge.m_Gauge.paint(image.getGraphics());
		});
		return image;
	}

	/**
	 * Sends a left-button press at (x, y) in gauge coordinates on the event thread, as a user's
	 * click would.
	 */
	static void press(DataHubGauge gauge, int x, int y)
	{
		onEdt(() -> gauge.m_Gauge.dispatchEvent(new MouseEvent(gauge.m_Gauge, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Waits for the needle to point up (50) or right along the base line (0), then paints once more,
	 * as the text may have been drawn just before the value changed.
	 */
	static BufferedImage showing(DataHubGauge gauge, boolean up)
	{
		waitFor("needle " + (up ? "up" : "right"), () -> {
			BufferedImage image = paint(gauge);
			// With the base at (100,110) and needle length 80, (100,40) is 70 px up the needle at
			// 50 and (170,110) is 70 px right along it at 0; exactly one of them must be red.
			return (image.getRGB(100, 40) == Color.RED.getRGB()) == up
					&& (image.getRGB(170, 110) == Color.RED.getRGB()) != up;
		});
		return paint(gauge);
	}

	@Test
	public void gaugeNeedleAndTextFollowThePointAndADragWritesTheSnappedValue()
	{
		startApplet(new DataHubViewer());
		DataHubGauge gauge = startApplet(new DataHubGauge(), "point", "Level", "basex", "100", "basey", "110",
				"needlelength", "80", "pinradius", "0", "editable", "yes", "step", "5",
				"showvalue", "yes", "valuecolor", "#0000FF", "valuex", "30", "valuey", "10");
		write("DataSim:Level", 1, "50");
		// Pixels of the 70×30 corner where the value text is drawn (valuex 30, valuey 10), kept so
		// the two values can be compared.
		int[] text50 = showing(gauge, true).getRGB(0, 0, 70, 30, null, 0, 70);
		write("DataSim:Level", 1, "0");
		int[] text0 = showing(gauge, false).getRGB(0, 0, 70, 30, null, 0, 70);
		// 0xFF0000FF is the valuecolor #0000FF as an opaque ARGB pixel.
		assertTrue("value shown", Arrays.stream(text0).anyMatch(c -> c == 0xFF0000FF));
		assertFalse("value text follows", Arrays.equals(text50, text0));

		// a press at 120 degrees is 66.7, which snaps to 65
		press(gauge, 100 - 50, 110 - 87);
		// The press is 50 px left of and 87 px above the base: atan2(87, -50) ≈ 120°, two thirds
		// of the 180° sweep.
		waitFor("snapped write", () -> "65.0".equals(m_server.getValue("DataSim:Level")));
	}

	@Test
	public void gaugeIgnoresPressesOutsideItsSweepAndSnapsFromItsLowerBound()
	{
		DataHubViewer viewer = startApplet(new DataHubViewer());
		// reversed range: 100 at 0 degrees (right), 0 at 180 (left)
		DataHubGauge gauge = startApplet(new DataHubGauge(), "point", "Level", "startvalue", "100", "endvalue", "0",
				"basex", "100", "basey", "110", "editable", "yes", "step", "30");
		// Waits for the connection, so that the flush below shows the press outside the sweep sent
		// nothing.
		waitFor("connected", () -> viewer.label.getText().startsWith("Connected"));
		// (100,150) is 40 px below the base line, outside the upper half-circle the gauge sweeps.
		press(gauge, 100, 150);
		flush(viewer);
		assertNull("below the sweep", m_server.getValue("DataSim:Level"));
		// straight up is 50, which snaps to 60 counting steps from 0
		press(gauge, 100, 50);
		waitFor("snapped write", () -> "60.0".equals(m_server.getValue("DataSim:Level")));

		// a negative range sweeps clockwise: 0 at the left, 100 at the right
		DataHubGauge clockwise = startApplet(new DataHubGauge(), "point", "Turn", "basex", "100", "basey", "110",
				"startdegrees", "180", "rangedegrees", "-180", "editable", "yes", "step", "5");
		// (150,60) is 50 px right and 50 px up, 45° on screen, which is 135° along the clockwise
		// sweep from 180°: 135 / 180 × 100 = 75.
		press(clockwise, 150, 60);
		waitFor("up and right is 75", () -> "75.0".equals(m_server.getValue("DataSim:Turn")));
	}

	@Test
	public void gaugeLabelsCanBeGivenWithoutColoursClearedAndAppended()
	{
		// Used directly, without an applet or server; the first setLabels passes null for the
		// colours, which paint must accept.
		ImageGauge gauge = new ImageGauge(0, 100);
		gauge.setSize(200, 120);
		BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
		gauge.setLabels(new String[] {"a", "b", "c"}, new int[3], new int[3], new int[3], null, new Font[3]);
		gauge.paint(image.getGraphics());
		// no labels now, then one appended; a second is past the arrays given, so left out
		gauge.setLabels(new String[1], new int[1], new int[1], new int[1], new Color[1], new Font[1]);
		gauge.paint(image.getGraphics());
		// The probed area starts at x 100, as given for label y, so blue there shows that the
		// label set after clearing was drawn.
		gauge.setLabel(0, "y", 100, 0, 0, Color.BLUE, null);
		gauge.setLabel(1, "z", 0, 0, 0, Color.BLUE, null);
		gauge.paint(image.getGraphics());
		assertTrue("appended label drawn", Arrays.stream(image.getRGB(100, 0, 40, 30, null, 0, 40)).anyMatch(c -> c == 0xFF0000FF));
	}
}
