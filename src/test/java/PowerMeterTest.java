import static org.junit.Assert.*;

import org.junit.Test;

/** The main menu's meter of a held game pulses while focused. */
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
		// The box's corner sits at its bounds, and the text starts 7 px in from its left edge.
		int boxY = meter.drawBounds.y + meter.level.panelY;
		assertEquals(0x8a8f98, ProgramB.paintAt(meter.drawBounds.x, boxY));
		int textX = meter.drawBounds.x + 1;
		while (ProgramB.paintAt(textX, boxY + 8) == 0x2a5a9a) textX++;
		assertTrue(textX >= meter.drawBounds.x + 6 && textX <= meter.drawBounds.x + 9);
	}
}
