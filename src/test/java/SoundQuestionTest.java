import static org.junit.Assert.*;

import org.junit.Test;

/** The sound question leads to the main menu, music following option bit 0. */
public class SoundQuestionTest
{
	@Test
	public void noAndYesBothOpenTheMainMenu() throws Exception
	{
		ProgramB.start();
		assertTrue(ScreenStack.isActive());
		ProgramB.keys(ProgramB.DOWN, ProgramB.FIRE);
		ProgramB.until(() -> ScreenStack.getCurrentId() == 0);
		assertFalse(HG.isSet(0));
		assertFalse(HG.soundOn);
		assertTrue(ScreenStack.isActive());

		ProgramB.open(5);
		ProgramB.keys(ProgramB.FIRE);
		ProgramB.until(() -> ScreenStack.getCurrentId() == 0);
		assertTrue(HG.isSet(0));
	}
}
