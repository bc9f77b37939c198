import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 3 job 4: the main menu's meter is hidden without a held game, pulses while focused and resumes it. */
public class PowerMeterTest
{
	@Test
	public void meterShowsForAHeldGamePulsesAndResumes() throws Exception
	{
		ProgramB.start();
		ProgramB.keys(ProgramB.FIRE);
		assertNull(ProgramB.top().getFocused());
		ProgramB.keys(ProgramB.DOWN);
		assertEquals(3, ProgramB.top().state);

		ProgramB.between(() -> {
			HG.panel = new Backdrop();
			HG.panel.hold();
			ScreenStack.restart();
		});
		ProgramB.keys(ProgramB.UP);
		PowerMeter meter = (PowerMeter)ProgramB.top().getFocused();
		assertEquals(2, ProgramB.top().state);
		ProgramB.paintAt(0, 0);
		int offset = meter.offset;
		ProgramB.paintAt(0, 0);
		assertEquals(offset + 4, meter.offset);

		ProgramB.keys(ProgramB.FIRE);
		assertFalse(ScreenStack.isActive());
		assertFalse(HG.panel.ready);
	}
}
