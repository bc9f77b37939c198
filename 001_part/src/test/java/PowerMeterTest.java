import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 3 job 4: the main menu's meter of a held game pulses while focused. */
public class PowerMeterTest
{
	@Test
	public void meterOfAHeldGamePulsesWhileFocused() throws Exception
	{
		ProgramB.play();
		ProgramB.keys(ProgramB.SOFT_RIGHT, ProgramB.DOWN);
		PowerMeter meter = (PowerMeter)ProgramB.top().getFocused();
		ProgramB.paintAt(0, 0);
		int offset = meter.offset;
		ProgramB.paintAt(0, 0);
		assertEquals(offset + 4, meter.offset);
	}
}
