import static org.junit.Assert.*;

import org.junit.Test;

/** Left and right swap screens 28 and 29; the soft key leads on to screen 30. */
public class OptionPickerTest
{
	@Test
	public void pickerSwapsScreensAndItsSoftKeyLeadsOn() throws Exception
	{
		ProgramB.start();
		ProgramB.open(28);
		OptionPicker picker = (OptionPicker)ProgramB.top().getFocused();
		// The chosen first cell's frame reaches 8 px into the second cell.
		ProgramB.paintAt(0, 0);
		assertEquals(0xffd040, ProgramB.paintAt(picker.bounds.x + picker.bounds.width / 2 + 7, picker.bounds.y + picker.level.panelY + 4));
		ProgramB.keys(ProgramB.RIGHT);
		assertEquals(29, ScreenStack.getCurrentId());
		ProgramB.keys(ProgramB.RIGHT);
		assertEquals(29, ScreenStack.getCurrentId());
		ProgramB.paintAt(0, 0);
		ProgramB.keys(ProgramB.LEFT);
		assertEquals(28, ScreenStack.getCurrentId());
		ProgramB.keys(ProgramB.SOFT_LEFT);
		assertEquals(30, ScreenStack.getCurrentId());
		assertTrue(ScreenStack.hasHistory());
	}
}
