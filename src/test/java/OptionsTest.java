/*
 * Opens screen 2 from the main menu and toggles two items; the right soft key keeps them, leaving
 * options at 6. It then turns sound off and cancels with the left soft key, which restores both
 * options and sound.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The options' toggles; OK keeps them, Cancel drops them. */
public class OptionsTest
{
	@Test
	public void okKeepsTheTogglesAndCancelDropsThem() throws Exception
	{
		ProgramB.start();
		ProgramB.keys(ProgramB.FIRE, ProgramB.DOWN, ProgramB.DOWN, ProgramB.FIRE);
		assertEquals(2, ScreenStack.getCurrentId());
		ProgramB.keys(ProgramB.FIRE, ProgramB.DOWN, ProgramB.DOWN, ProgramB.FIRE);
		// The first toggle clears one option and the second sets flag 2.
		assertFalse(HG.isSet(0));
		assertTrue(HG.hasFlag(2));
		ProgramB.keys(ProgramB.SOFT_RIGHT);
		assertEquals(0, ScreenStack.getCurrentId());
		assertEquals(4 | 2, HG.options);

		ProgramB.keys(ProgramB.FIRE, ProgramB.DOWN, ProgramB.FIRE);
		assertFalse(HG.soundOn);
		ProgramB.keys(ProgramB.SOFT_LEFT);
		assertEquals(0, ScreenStack.getCurrentId());
		assertEquals(4 | 2, HG.options);
		assertTrue(HG.soundOn);
	}
}
