/*
 * Checks the two-state button applets against points written by another client. A point equal to
 * value1 or value2 selects that state's text, colours and selection. A click writes the other
 * value, and the server's echo then moves the widget. Check box, toggle and radio buttons on one
 * point follow each other, and a radio group builds one button per numbered parameter set and
 * keeps a single choice.
 */
package elvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.swing.AbstractButton;

import org.junit.Test;

public class ButtonWidgetsTest extends DataHubTestBase
{
	/**
	 * The backgrounds given as bgcolor1 and bgcolor2 in the button test.
	 */
	static final Color GREEN = new Color(0x80FF80), RED = new Color(0xFF8080);

	/**
	 * Whether the button shows this text and background with blue text; callers poll it, because
	 * updates arrive on other threads.
	 */
	static boolean shows(DataHubButton b, String text, Color bg)
	{
		// the fgcolor parameter holds in both states without fgcolor1 and fgcolor2
		return text.equals(b.m_button.getText()) && bg.equals(b.m_button.getBackground())
				&& Color.BLUE.equals(b.m_button.getForeground());
	}

	@Test
	public void buttonFlipsPointAndFollowsIt()
	{
		// The point is set and awaited through the viewer before the button starts, so the
		// button's first state can be asserted without polling.
		write("DataSim:Switch", 2, "-1");
		DataHubViewer viewer = startApplet(new DataHubViewer());
		waitFor("point known", () -> viewer.getPoint("Switch").getIntValue() == -1);
		DataHubButton button = startApplet(new DataHubButton(), "point", "Switch", "value1", "1", "value2", "-1",
				"text1", "On", "text2", "Off", "bgcolor1", "#80FF80", "bgcolor2", "#FF8080", "fgcolor", "#0000FF");
		assertTrue("state 2 from the start", shows(button, "Off", RED));
		write("DataSim:Switch", 2, "1");
		waitFor("state 1", () -> shows(button, "On", GREEN));

		// A click in state 1 writes value2; the button turns to Off only once the server's echo
		// arrives.
		button.m_button.doClick();
		waitFor("value2 written", () -> "-1".equals(m_server.getValue("DataSim:Switch")));
		waitFor("state 2", () -> shows(button, "Off", RED));
		button.m_button.doClick();
		waitFor("value1 written", () -> "1".equals(m_server.getValue("DataSim:Switch")));
	}

	@Test
	public void numericButtonComparesNumbersOthersCompareText()
	{
		write("DataSim:Real", 1, "1.0");
		DataHubViewer viewer = startApplet(new DataHubViewer());
		waitFor("point known", () -> viewer.getPoint("Real").getDoubleValue() == 1.0);
		// With numeric set, the real 1.0 equals value1 1; without it, the text 1.0 differs from 1.
		DataHubButton numeric = startApplet(new DataHubButton(), "point", "Real", "value1", "1", "value2", "2",
				"numeric", "yes");
		DataHubButton text = startApplet(new DataHubButton(), "point", "Real", "value1", "1", "value2", "2");
		assertTrue(numeric.m_button.isSelected());
		assertFalse("1.0 is not the text 1", text.m_button.isSelected());
		// The selected numeric button writes value2; the unselected text button later writes
		// value1.
		numeric.m_button.doClick();
		waitFor("numeric writes value2", () -> "2".equals(m_server.getValue("DataSim:Real")));
		// Puts the point back to 1.0, so the text button is clicked from its unselected state.
		write("DataSim:Real", 1, "1.0");
		waitFor("point back", () -> viewer.getPoint("Real").getDoubleValue() == 1.0);
		text.m_button.doClick();
		waitFor("text writes value1", () -> "1".equals(m_server.getValue("DataSim:Real")));
	}

	@Test
	public void selectWritesValue1ClearWritesValue2AndSelectionFollowsPoint()
	{
		write("DataSim:Switch", 2, "-1");
		write("DataSim:Mode", 2, "0");
		startApplet(new DataHubViewer());
		// Check box and toggle share Switch, so a write from either moves the other once the echo
		// comes back.
		AbstractButton check = startApplet(new DataHubCheckBox(), "point", "Switch", "value1", "1", "value2", "-1").m_button;
		AbstractButton toggle = startApplet(new DataHubToggleButton(), "point", "Switch", "value1", "1", "value2", "-1").m_button;
		AbstractButton radio = startApplet(new DataHubRadioButton(), "point", "Mode", "value1", "1", "value2", "0").m_button;
		write("DataSim:Switch", 2, "1");
		write("DataSim:Mode", 2, "1");
		waitFor("all selected", () -> check.isSelected() && toggle.isSelected() && radio.isSelected());

		check.doClick();
		waitFor("check box writes value2", () -> "-1".equals(m_server.getValue("DataSim:Switch")));
		waitFor("toggle cleared", () -> !toggle.isSelected());
		toggle.doClick();
		waitFor("toggle writes value1", () -> "1".equals(m_server.getValue("DataSim:Switch")));
		waitFor("check box selected", () -> check.isSelected());
		// A lone radio button toggles like the others: a click on the selected one writes value2,
		// and the next click writes value1.
		radio.doClick();
		waitFor("radio writes value2", () -> "0".equals(m_server.getValue("DataSim:Mode")));
		radio.doClick();
		waitFor("radio writes value1", () -> "1".equals(m_server.getValue("DataSim:Mode")));
	}

	@Test
	public void radioGroupWritesChosenValueAndSelectsMatchingButton()
	{
		write("DataSim:Mode", 2, "2");
		// the group's buttons take the group's parent
		startApplet(new DataHubLink(), "name", "Link");
		// Parameters ending in _n set up the nth button, and buttoncount 3 makes three children in
		// order.
		DataHubRadioGroup group = startApplet(new DataHubRadioGroup(), "parent", "Link", "point", "Mode", "buttoncount", "3",
				"text_1", "One", "value1_1", "1", "text_2", "Two", "value1_2", "2", "text_3", "Three", "value1_3", "3");
		assertEquals(3, group.getComponentCount());
		AbstractButton one = (AbstractButton)group.getComponent(0);
		AbstractButton two = (AbstractButton)group.getComponent(1);
		AbstractButton three = (AbstractButton)group.getComponent(2);
		assertEquals("One Two Three", one.getText() + " " + two.getText() + " " + three.getText());
		waitFor("Two selected", () -> two.isSelected());
		write("DataSim:Mode", 2, "3");
		waitFor("Three alone selected", () -> three.isSelected() && !two.isSelected());

		// Choosing One deselects Three; a second click on the chosen button cannot clear it,
		// unlike the lone radio button.
		one.doClick();
		waitFor("1 written", () -> "1".equals(m_server.getValue("DataSim:Mode")));
		assertFalse(three.isSelected());
		one.doClick();
		assertTrue("one group keeps the choice", one.isSelected());
	}
}
