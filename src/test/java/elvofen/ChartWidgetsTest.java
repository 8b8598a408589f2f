/*
 * Checks the line chart and trend applets fed with points written by another client. Each sample
 * must land in the series or trace of its point, and the charts must redraw. Triggers and timers
 * must drive sampling, traces must be trimmed by count or by age, and destroy must cancel every
 * timer. Series are read back through the JFreeChart dataset, traces through the trend's Function
 * objects, and drawing through pixels.
 */
package elvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import elvofen.plot.Function;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

public class ChartWidgetsTest extends DataHubTestBase
{
	/**
	 * Whether the timer was cancelled, which makes scheduling on it throw.
	 */
	static boolean cancelled(Timer timer)
	{
		try {
			// A live timer accepts the probe and is then cancelled, so the probe itself stops the
			// timer; it must be the last check made on it.
			timer.schedule(new TimerTask() { public void run() {} }, 60000);
			timer.cancel();
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/**
	 * The applet's first child is taken to be its ChartPanel.
	 */
	static JFreeChart chart(DataHubLineChart widget)
	{
		return ((ChartPanel) widget.getComponent(0)).getChart();
	}

	/**
	 * The newest sample of the series of the point named as in the widget's parameters.
	 */
	static double newest(DataHubLineChart widget, String name)
	{
		XYDataset data = chart(widget).getXYPlot().getDataset();
		// Series are matched by key, the name as given in points; the last item is the newest
		// sample.
		for (int s = 0; s < data.getSeriesCount(); s++)
			if (name.equals(data.getSeriesKey(s)))
				return data.getYValue(s, data.getItemCount(s) - 1);
		throw new AssertionError("no series " + name);
	}

	@Test
	public void lineChartSamplesEverySeriesOnEachChangeAndRedraws()
	{
		startApplet(new DataHubViewer());
		DataHubLineChart lc = startApplet(new DataHubLineChart(), "points", "A B", "min", "-5", "max", "50");
		// min and max fix the bounds of the range axis.
		assertEquals(-5, chart(lc).getXYPlot().getRangeAxis().getLowerBound(), 0);
		assertEquals(50, chart(lc).getXYPlot().getRangeAxis().getUpperBound(), 0);
		AtomicInteger redraws = new AtomicInteger();
		chart(lc).addChangeListener(e -> redraws.incrementAndGet());
		write("DataSim:A", 1, "0.5");
		waitFor("sample of A", () -> newest(lc, "A") == 0.5);
		// B has no write yet but is sampled along with A, so its newest value is 0.
		assertEquals(0, newest(lc, "B"), 0);
		write("DataSim:B", 1, "-0.25");
		// the series are filled one after the other, so both are awaited
		waitFor("sample of B and A", () -> newest(lc, "B") == -0.25 && newest(lc, "A") == 0.5);
		// Each sample fires a chart change event, and at least two samples were taken.
		waitFor("chart redrawn on each sample", () -> redraws.get() >= 2);
	}

	@Test
	public void lineChartTriggerAndRefreshTimers()
	{
		DataHubViewer viewer = startApplet(new DataHubViewer());
		// the trigger is compared with the point's full name
		DataHubLineChart lc = startApplet(new DataHubLineChart(), "points", "A T", "trigger", "DataSim:T");
		write("DataSim:A", 1, "0.5");
		// points are handled in order, so once Z is in, the chart has seen A
		write("DataSim:Z", 1, "1");
		waitFor("Z in", () -> viewer.getPoint("Z").getDoubleValue() == 1);
		// A has changed, but this chart samples only when the trigger point T changes.
		assertEquals("no sample without the trigger", 0, newest(lc, "A"), 0);
		write("DataSim:T", 1, "1");
		waitFor("sample on the trigger", () -> newest(lc, "A") == 0.5);

		// With refresh and accuracy given, timers sample and redraw without any further write; A
		// still holds 0.5 from above.
		DataHubLineChart timed = startApplet(new DataHubLineChart(), "points", "A", "refresh", "40", "accuracy", "20");
		AtomicInteger redraws = new AtomicInteger();
		chart(timed).addChangeListener(e -> redraws.incrementAndGet());
		waitFor("sampled and redrawn by the timers", () -> newest(timed, "A") == 0.5 && redraws.get() > 1);
		// cancelled reports true only for a timer that was already cancelled, so this shows that
		// destroy stopped both.
		timed.destroy();
		assertTrue(cancelled(timed.m_datatimer) && cancelled(timed.m_refreshtimer));
	}

	/**
	 * The Function behind the trace of the i-th trend point.
	 */
	static Function trace(DataHubTrend trend, int i)
	{
		return trend.m_Points[i].m_Function;
	}

	@Test
	public void trendKeepsTrimmedSamplesAndDrawsTheTraceInItsColour()
	{
		startApplet(new DataHubViewer());
		// point1 is name;colour; with maxpoints 3, the writes 10, 20, 30 and 40 leave the newest
		// three samples.
		DataHubTrend trend = startApplet(new DataHubTrend(), "point1", "DataSim:Ramp;#0000FF", "maxpoints", "3",
				"refreshrate", "20");
		for (int v = 10; v <= 40; v += 10)
			write("DataSim:Ramp", 1, String.valueOf(v));
		waitFor("last sample", () -> trace(trend, 0).getLastY() != null
				&& trace(trend, 0).getLastY().doubleValue() == 40);
		waitFor("trimmed to maxpoints", () -> trace(trend, 0).length() == 3);

		// painted as the trend's timer last rendered it
		trend.m_Graph.setSize(300, 200);
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		// Scans every pixel for the opaque blue of #0000FF, repainting on each poll until the
		// trend's timer has rendered the trace.
		waitFor("trace drawn in its colour", () -> {
			trend.m_Graph.paint(image.getGraphics());
			for (int x = 0; x < 300; x++)
				for (int y = 0; y < 200; y++)
					if (image.getRGB(x, y) == 0xFF0000FF)
						return true;
			return false;
		});
	}

	@Test
	public void trendTrimsByMaxtimeAndDrawsSquareAndExtendedTraces() throws Exception
	{
		startApplet(new DataHubViewer());
		// A third field sets the drawing mode, square for Sq and extend for E; maxtime 0.5 trims
		// samples by age.
		DataHubTrend trend = startApplet(new DataHubTrend(), "point1", "DataSim:Sq;#FF0000;square",
				"point2", "DataSim:E;#00FF00;extend", "maxtime", "0.5", "refreshrate", "20");
		Function sq = trace(trend, 0), e = trace(trend, 1);
		write("DataSim:E", 1, "5");
		write("DataSim:Sq", 1, "10");
		Thread.sleep(10);
		write("DataSim:Sq", 1, "20");
		// a square trace rises at once: an extra point at the new value just after the old one
		waitFor("step added", () -> sq.length() == 3);
		// E was written only once, yet it gains a second point at Sq's newest time.
		waitFor("extended to the latest sample", () -> e.length() == 2 && e.getLastX().compareTo(sq.getLastX()) == 0);

		// 600 ms is more than maxtime, so the write of 30 drops every earlier Sq sample and leaves
		// one.
		Thread.sleep(600);
		write("DataSim:Sq", 1, "30");
		waitFor("samples older than maxtime dropped", () -> sq.length() == 1);
		// destroy must also cancel the repaint timer.
		trend.destroy();
		assertTrue(cancelled(trend.m_RepaintTimer));
	}
}
