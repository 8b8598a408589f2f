/*
 * Checks how DataHubListener and DataHubLabel turn applet parameters into Swing styling,
 * background images, colours, token lists and formatted point text. Labels are started through
 * startApplet, so their parameters arrive as from a page. Painted output is compared through
 * rgb(), which rounds each channel. The DataHubListener helpers are called directly on a bare
 * instance.
 */
package elvofen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ListenerRulesTest extends DataHubTestBase
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	DataHubLabel label(String... params)
	{
		return startApplet(new DataHubLabel(), params);
	}

	@Test
	public void stylingParametersReachTheComponent()
	{
		DataHubLabel l = label("border", "bevel;lowered;#FF0000;#0000FF", "font", "Serif;bold|italic;18",
				"halign", "right", "valign", "bottom", "fgcolor", "#0000FF", "bgcolor", "#FFFF80",
				"opaque", "yes", "enabled", "no", "margins", "5;10;5;10");
		BevelBorder bevel = (BevelBorder)l.m_label.getBorder();
		assertEquals(BevelBorder.LOWERED, bevel.getBevelType());
		assertEquals(Color.RED, bevel.getHighlightOuterColor());
		assertEquals(Color.BLUE, bevel.getShadowOuterColor());
		assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 18), l.m_label.getFont());
		assertEquals(SwingConstants.RIGHT, l.m_label.getHorizontalAlignment());
		assertEquals(SwingConstants.BOTTOM, l.m_label.getVerticalAlignment());
		assertEquals(Color.BLUE, l.m_label.getForeground());
		assertEquals(new Color(0xFFFF80), l.m_label.getBackground());
		assertTrue(l.m_label.isOpaque());
		assertFalse(l.m_label.isEnabled());
		l.setSize(100, 40);
		l.doLayout();
		// margins 5;10;5;10 place the label 10 from the left and 5 from the top, so the first two
		// fields act as top and left.
		assertEquals(10, l.m_label.getX());
		assertEquals(5, l.m_label.getY());

		// a missing field keeps the defaults; a leading punctuation mark is the separator
		EtchedBorder etch = (EtchedBorder)label("border", "etch;lowered").m_label.getBorder();
		assertEquals(EtchedBorder.LOWERED, etch.getEtchType());
		assertEquals(Color.LIGHT_GRAY, etch.getHighlightColor());
		LineBorder line = (LineBorder)label("border", ",line,#00FF00,3").m_label.getBorder();
		assertEquals(Color.GREEN, line.getLineColor());
		assertEquals(3, line.getThickness());
		// An unknown border style gives no border at all, while a label without a border parameter
		// gets an EmptyBorder.
		assertNull(label("border", "dotted").m_label.getBorder());
		// Bad fields fall back one at a time: size big becomes 12 while Serif and plain are kept,
		// and colour zz becomes black.
		DataHubLabel plain = label("font", "Serif;plain;big", "fgcolor", "zz");
		assertTrue(plain.m_label.getBorder() instanceof EmptyBorder);
		assertEquals(new Font("Serif", Font.PLAIN, 12), plain.m_label.getFont());
		assertEquals(Color.BLACK, plain.m_label.getForeground());
		assertTrue(plain.m_label.isEnabled());
	}

	/**
	 * The pixel as RRGGBB hex, each channel rounded to a multiple of 0x20 (0xFF stays).
	 */
	static String rgb(BufferedImage im, int x, int y)
	{
		// For example, channel 0x7F becomes (0x7F + 0x10) & 0xE0 = 0x80, and 0xF8 becomes 0xFF.
		int p = im.getRGB(x, y), r = 0;
		for (int s = 16; s >= 0; s -= 8) {
			int ch = (p >> s) & 0xFF;
			r = r << 8 | (ch > 0xF0 ? 0xFF : (ch + 0x10) & 0xE0);
		}
		return String.format("%06X", r);
	}

	@Test
	public void backgroundImageModesAndAlpha() throws Exception
	{
		BufferedImage dot = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		Graphics dg = dot.getGraphics();
		dg.setColor(Color.RED);
		dg.fillRect(0, 0, 4, 4);
		File f = m_tmp.newFile("dot.png");
		ImageIO.write(dot, "png", f);

		// Each case is mode, alpha, expected centre pixel and expected corner pixel; red at half
		// alpha over white rounds to FF8080.
		String[][] cases = {{"center", "1", "FF0000", "FFFFFF"}, {"tile", "1", "FF0000", "FF0000"},
				{"center", "0.5", "FF8080", "FFFFFF"}};
		for (String[] c : cases) {
			DataHubLabel l = label("bgimage", f.getAbsolutePath(), "bgmode", c[0], "bgalpha", c[1]);
			l.setSize(40, 40);
			l.resetSize();
			BufferedImage shot = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = shot.createGraphics();
			// Corner (1,1) lies outside the 4×4 image when it is centred, but is covered when
			// tiled.
			g.setBackground(Color.WHITE);
			g.setClip(0, 0, 40, 40);
			l.paint(g);
			assertEquals(c[0] + " " + c[1], c[2] + " " + c[3], rgb(shot, 20, 20) + " " + rgb(shot, 1, 1));
		}
	}

	@Test
	public void colorsTokensAndFormats()
	{
		DataHubListener l = new DataHubListener();
		// Six hex digits give an opaque colour; eight digits start with the alpha, 0x80 = 128.
		assertEquals(new Color(255, 0, 0, 255), l.decodeColor("#FF0000"));
		assertEquals(new Color(255, 0, 0, 128), l.decodeColor("80FF0000"));

		assertArrayEquals(new String[] {"a", "b"}, l.tokenizeString("a;b", ";", true));
		// A leading punctuation mark replaces the separator: / splits a;b/c into a;b and c, and |
		// splits |a|b even though ; was given.
		assertArrayEquals(new String[] {"a;b", "c"}, l.tokenizeString("/a;b/c", ";", true));
		assertArrayEquals(new String[] {"a", "b"}, l.tokenizeString("|a|b", ";", true));
		// With false, the leading mark stays part of the text; a null separator still splits at ;,
		// and a leading space is not taken as a separator.
		assertArrayEquals(new String[] {"/a", "b"}, l.tokenizeString("/a;b", ";", false));
		assertArrayEquals(new String[] {" a", "b"}, l.tokenizeString(" a;b", null, true));

		DataHubPoint real = new DataHubPoint("p", DataHubPoint.PT_TYPE_REAL, "-3.14159", 100, 0xC0, 0, 0, 0, 0, 0);
		DataHubPoint text = new DataHubPoint("t", DataHubPoint.PT_TYPE_STRING, "5", 100, 0xC0, 0, 0, 0, 0, 0);
		// Each case is format, result for the real point and result for the string point: no
		// format shows the raw text, a ;-pair picks a word, plain text is shown as it is, and a
		// number pattern changes only the real.
		String[][] cases = {{null, "-3.14159", "5"}, {"ON;OFF", "OFF", "ON"}, {"idle", "idle", "idle"},
				{"0.00", "-3.14", "5"}, {"#", "-3", "5"}};
		for (String[] c : cases) {
			l.m_format = c[0];
			assertEquals(c[0], c[1], l.formatPoint(real));
			assertEquals(c[0], c[2], l.formatPoint(text));
		}
		DataHubPoint count = new DataHubPoint("c", DataHubPoint.PT_TYPE_INT32, "1234", 100, 0xC0, 0, 0, 0, 0, 0);
		l.m_format = "#,##0";
		assertEquals("1,234", l.formatPoint(count));
		// An invalid pattern is reported in the returned text instead of being thrown.
		l.m_format = "0.0.0";
		assertTrue(l.formatPoint(count).contains("decimal separators"));
	}
}
