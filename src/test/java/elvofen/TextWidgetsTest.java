/*
 * Checks the text widgets against DataSim points: labels format the value they show, an editable
 * label and an entry field write what is typed on Enter, and the entry field clamps or drops
 * numeric input.
 */
package elvofen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextWidgetsTest extends DataHubTestBase
{
	@Test
	public void labelShowsFormattedPointAndEditableOneWritesTypedText()
	{
		write("DataSim:Sine", 1, "3.14159");
		write("DataSim:Switch", 2, "-1");
		write("DataSim:Text", 0, "hello");
		DataHubViewer viewer = startApplet(new DataHubViewer());
		DataHubLabel number = startApplet(new DataHubLabel(), "point", "Sine", "format", "0.00");
		// Switch is integer type 2; with ON;OFF, -1 shows OFF here and 1 shows ON after the next
		// write.
		DataHubLabel onoff = startApplet(new DataHubLabel(), "point", "Switch", "format", "ON;OFF");
		DataHubLabel edit = startApplet(new DataHubLabel(), "point", "Text", "editable", "yes");
		waitFor("values shown", () -> "3.14".equals(number.m_label.getText())
				&& "OFF".equals(onoff.m_label.getText()) && "hello".equals(edit.m_field.getText()));
		write("DataSim:Switch", 2, "1");
		waitFor("ON shown", () -> "ON".equals(onoff.m_label.getText()));

		edit.m_field.setText("typed");
		edit.m_field.postActionEvent();
		// yes at once; the echo of the write then shows the value
		assertEquals("yes", edit.m_field.getText());
		waitFor("write at the server", () -> "typed".equals(m_server.getValue("DataSim:Text")));
		waitFor("echo", () -> "typed".equals(edit.m_field.getText()));

		m_server.close();
		waitFor("disconnected", () -> viewer.label.getText().startsWith("Disconnected"));
		// Once the viewer reports the server gone, Enter answers no at once, as the write cannot
		// go out.
		edit.m_field.postActionEvent();
		assertEquals("no", edit.m_field.getText());
	}

	@Test
	public void entryFieldShowsPointAndEnterWritesIt()
	{
		write("DataSim:Level", 2, "50");
		startApplet(new DataHubViewer());
		DataHubEntryField field = startApplet(new DataHubEntryField(), "point", "Level", "editable", "yes",
				"numeric", "yes", "min", "10", "max", "90");
		waitFor("50 shown", () -> "50".equals(field.m_field.getText()));
		write("DataSim:Level", 2, "60");
		waitFor("60 shown", () -> "60".equals(field.m_field.getText()));

		field.m_field.setText("42");
		field.m_field.postActionEvent();
		// Level was created as integer 50, yet the typed 42 reaches the server as 42.0, and the
		// echo puts that same text back in the field.
		waitFor("42 written", () -> "42.0".equals(m_server.getValue("DataSim:Level")));
		waitFor("42 shown", () -> "42.0".equals(field.m_field.getText()));
	}

	@Test
	public void numericEntriesAreClampedAndUnparsableOnesNotWritten()
	{
		write("DataSim:Text", 0, "");
		DataHubViewer viewer = startApplet(new DataHubViewer());
		DataHubEntryField field = startApplet(new DataHubEntryField(), "point", "Level", "editable", "yes",
				"numeric", "yes", "min", "10", "max", "90");
		DataHubEntryField text = startApplet(new DataHubEntryField(), "point", "Text", "editable", "yes");
		// With min 10 and max 90, 150 is written as 90.0 and -5 as 10.0; the last case leaves
		// 10.0, which the abc check below relies on.
		String[][] cases = {{"150", "90.0"}, {"-5", "10.0"}};
		for (String[] c : cases) {
			field.m_field.setText(c[0]);
			field.m_field.postActionEvent();
			waitFor(c[0] + " written as " + c[1], () -> c[1].equals(m_server.getValue("DataSim:Level")));
		}
		field.m_field.setText("abc");
		field.m_field.postActionEvent();
		// the widget writes through the viewer's connection, so nothing went out before the marker
		flush(viewer);
		assertEquals("10.0", m_server.getValue("DataSim:Level"));
		// without numeric the text goes as typed
		waitFor("text point known", () -> "".equals(text.m_field.getText()));
		// The text holds a space, so it must travel quoted: the server's parse splits unquoted
		// arguments at whitespace.
		text.m_field.setText("150 abc");
		text.m_field.postActionEvent();
		waitFor("text written", () -> "150 abc".equals(m_server.getValue("DataSim:Text")));
	}

	@Test
	public void dummyLoadsAndShowsNothing()
	{
		assertEquals(0, startApplet(new DataHubDummy()).getComponentCount());
	}
}
