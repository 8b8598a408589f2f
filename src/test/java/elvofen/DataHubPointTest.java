/*
 * Checks DataHubPoint's value parsing, quality names, date strings and name qualification; show()
 * prints the type code and the string value together.
 */
package elvofen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataHubPointTest
{
	static String show(DataHubPoint p)
	{
		return p.getType() + " " + p.getStringValue();
	}

	@Test
	public void valuesParseByGuessOrByType()
	{
		DataHubPoint p = new DataHubPoint("DataSim:P");
		// With no type given, 12 parses as int (type 2), 12.5 and 2147483648, one past the int
		// range, as real (type 1), and other text as a string (type 0).
		String[][] guessed = {{"12", "2 12"}, {"12.5", "1 12.5"}, {"2147483648", "1 2.147483648E9"}, {"abc", "0 abc"}};
		for (String[] g : guessed) {
			p.setValueFromString(g[0]);
			assertEquals(g[0], g[1], show(p));
		}
		// A given type wins over guessing: unparsable text becomes 0.0, and an unknown type such
		// as 99 falls back to string.
		p.setValueFromString("abc", DataHubPoint.PT_TYPE_REAL);
		assertEquals("1 0.0", show(p));
		p.setValueFromString("7", DataHubPoint.PT_TYPE_INT32);
		assertEquals("2 7", show(p));
		p.setValueFromString("7", 99);
		assertEquals("0 7", show(p));

		DataHubPoint typed = new DataHubPoint("P", 99, "x", 100, 0xC3, 0, 0, 0, 0, 0);
		assertEquals("0 x", show(typed));
		// The quality 0xC3 is kept as 0xC0, which is also why it reads as Good below.
		assertEquals(0xC0, typed.getQuality());
		assertEquals("1 2.5", show(new DataHubPoint("P", DataHubPoint.PT_TYPE_REAL, "2.5", 100, 0xC0, 0, 0, 0, 0, 0)));
	}

	@Test
	public void qualityDateAndNameStrings()
	{
		DataHubPoint p = new DataHubPoint("DataSim:P");
		int[] codes = {0xC0, 0x00, 0x40, 0x18, 0x44, 0xD8, 0xC3, 0x20};
		String[] names = {"Good", "Bad", "Uncertain", "Comm failure", "Last usable", "Local override", "Good", "Unknown"};
		for (int i = 0; i < codes.length; i++) {
			p.setQuality(codes[i]);
			assertEquals(names[i], p.getQualityString());
		}

		p.setTimeStamp(0, 0);
		assertEquals("none", p.getDateString());
		// Five million nanoseconds end the date string as .005, the milliseconds.
		p.setTimeStamp(1000000000, 5000000);
		assertEquals(".005", p.getDateString().substring(15));

		assertEquals("b:c", DataHubPoint.unqualifyName("a:b:c"));
		assertEquals("x", DataHubPoint.unqualifyName("x"));
		// qualifyName replaces the name's domain: d with x:y gives d:y.
		assertEquals("d:y", DataHubPoint.qualifyName("d", "x:y"));
	}
}
