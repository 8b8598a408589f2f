/*
 * Checks the table widget by configuring it wholly from applet parameters, writing DataSim points
 * through the test base, and reading each cell back through the table's own renderer. Cell specs
 * give a 1-based row and column, a type number and its arguments. Classes carry alignment, colours
 * and a number format, and value maps pick a class by value range. Other tests cover a cell named
 * by another point and painting with a background image that fails to load.
 */
package elvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableTest extends DataHubTestBase
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Returns the label the renderer would paint at a 0-based row and column, after
	 * prepareRenderer has styled it, so spec cell 1;2 is cell(t, 0, 1); the cast assumes every
	 * renderer here yields a JLabel.
	 */
	static JLabel cell(DataHubTable t, int row, int col)
	{
		return (JLabel)t.m_table.prepareRenderer(t.m_table.getCellRenderer(row, col), row, col);
	}

	/**
	 * A one-colour PNG in the temporary folder, named by its absolute path.
	 */
	String image(Color c) throws Exception
	{
		BufferedImage im = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 4, 4);
		File f = m_tmp.newFile();
		ImageIO.write(im, "png", f);
		return f.getAbsolutePath();
	}

	@Test
	public void cellsShowPointsAndValueMapsRestyleThem() throws Exception
	{
		String dot = image(Color.MAGENTA);
		startApplet(new DataHubViewer());
		// cvmap3 sends (-inf, 80] to normal and (80, inf] to high, so cell2 shows Level 42.5 in
		// normal's 0.00 format as 42.50 on white rather than class3's green; vmap5 switches cell5
		// to high only when Sine is exactly 0.
		DataHubTable t = startApplet(new DataHubTable(), "rows", "3", "cols", "4", "header", "no",
				"bgimage", image(Color.GREEN), "bgimagemode", "tile",
				"class1", "high;1;right;center;#FFFFFF;#C00000;0.0",
				"class2", "normal;1;left;center;#000000;#FFFFFF;0.00",
				"class3", "level;1;left;center;#000000;#00FF00", "cvmap3", "inf;80;normal;80;inf;high",
				"cell1", "1;1;0;Level", "cell2", "1;2;3;Level;level", "cell3", "1;3;1;Level:time",
				"cell4", "1;4;1;Level:quality", "cell5", "2;1;1;Sine;right;center;#000080;#FFFF00;0.000",
				"vmap5", "0;0;high", "cell6", "2;2;4;" + dot, "cell7", "2;3;3;Sine;high");
		write("DataSim:Level", 1, "42.5");
		write("DataSim:Sine", 1, "0.5");
		waitFor("point cells", () -> "42.50".equals(cell(t, 0, 1).getText()) && "0.500".equals(cell(t, 1, 0).getText()));
		assertEquals("Level", cell(t, 0, 0).getText());
		assertTrue(cell(t, 0, 2).getText(), cell(t, 0, 2).getText().matches("\\w{3} [ \\d]\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
		assertEquals("Good", cell(t, 0, 3).getText());
		assertEquals(Color.WHITE, cell(t, 0, 1).getBackground());
		assertEquals(new Color(0x000080), cell(t, 1, 0).getForeground());
		assertEquals(new Color(0xFFFF00), cell(t, 1, 0).getBackground());
		assertEquals(4, cell(t, 1, 1).getIcon().getIconWidth());
		assertEquals("0.5", cell(t, 1, 2).getText());
		assertEquals(new Color(0xC00000), cell(t, 1, 2).getBackground());

		// (low, high] ranges with open ends, and a low == high range matching only that value
		String[][] levels = {{"80.5", "C00000"}, {"80", "FFFFFF"}, {"1e300", "C00000"}, {"-1e300", "FFFFFF"}};
		// The values alternate between red high and white normal, so each wait can pass only after
		// the new value has arrived; 80 itself lies in (-inf, 80] and stays white.
		for (String[] l : levels) {
			write("DataSim:Level", 1, l[0]);
			waitFor("Level " + l[0], () -> new Color(Integer.parseInt(l[1], 16)).equals(cell(t, 0, 1).getBackground()));
		}
		write("DataSim:Sine", 1, "0");
		waitFor("low == high", () -> new Color(0xC00000).equals(cell(t, 1, 0).getBackground()));
		assertEquals("0.0", cell(t, 1, 0).getText());

		t.setSize(200, 100);
		t.doLayout();
		t.getComponent(0).doLayout();
		BufferedImage shot = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = shot.getGraphics();
		g.setClip(0, 0, 200, 100);
		t.getComponent(0).paint(g);
		// Three rows in 100 pixels leave (100, 90) below the cells, where the tiled green image
		// shows through.
		assertEquals(Color.GREEN.getRGB(), shot.getRGB(100, 90));
	}

	@Test
	public void indirectCellFollowsTheNameHeldInAnotherPoint()
	{
		write("DataSim:Level", 1, "42.5");
		write("DataSim:Sine", 1, "0.25");
		write("DataSim:Which", 0, "0;0;1;Level");
		DataHubViewer viewer = startApplet(new DataHubViewer());
		waitFor("values at the parent", () -> "0;0;1;Level".equals(viewer.getPoint("Which").getStringValue()));
		// Type 2 reads a whole cell spec from Which and shows what it names; Initial is the name
		// until a spec arrives.
		DataHubTable t = startApplet(new DataHubTable(), "rows", "1", "cols", "1", "cell1", "1;1;2;Which;Initial");
		waitFor("Level shown", () -> "42.5".equals(cell(t, 0, 0).getText()));
		write("DataSim:Which", 0, "0;0;1;Sine");
		waitFor("Sine shown", () -> "0.25".equals(cell(t, 0, 0).getText()));
		write("DataSim:Sine", 1, "0.75");
		waitFor("Sine followed", () -> "0.75".equals(cell(t, 0, 0).getText()));
		// a label spec replaces the initial name
		write("DataSim:Which", 0, "0;0;0;Hello");
		waitFor("label shown", () -> "Hello".equals(cell(t, 0, 0).getText()));
	}

	/**
	 * An image that failed to load has no size; tiling by it used to loop for ever.
	 */
	@Test(timeout = 10000)
	public void tiledBackgroundImageThatFailsToLoadDoesNotHangPainting()
	{
		DataHubTable t = startApplet(new DataHubTable(), "rows", "1", "cols", "1", "cell1", "1;1;0;Name",
				"bgimage", new File(m_tmp.getRoot(), "missing.png").getAbsolutePath(), "bgimagemode", "tile");
		// With no assertion, the test passes once paint returns inside the timeout.
		t.setSize(100, 50);
		t.doLayout();
		t.getComponent(0).doLayout();
		Graphics g = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB).getGraphics();
		g.setClip(0, 0, 100, 50);
		t.getComponent(0).paint(g);
	}
}
