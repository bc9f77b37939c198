import static org.junit.Assert.*;

import org.junit.Test;

/** The player's weapons aim, fire by kind, and cool down. */
public class WeaponsTest
{
	private static Actor target;

	/** The target alone on the field at (x, y), the sparks cleared. */
	private static void field(int x, int y)
	{
		ProgramB.between(() -> {
			GameWorld.sparks.removeAllElements();
			GameWorld.actors.removeAllElements();
			target = new Actor(0, x, y, 0);
			target.hp = 1000000;
			target.icons[1].addTime(1000000);
			GameWorld.actors.addElement(target);
			GameWorld.target = target;
			GameWorld.player.place(88, 120);
			GameWorld.player.heading = 0;
		});
	}

	@Test
	public void eachKindFiresItsSparksAndCoolsDown() throws Exception
	{
		ProgramB.play();
		Vehicle player = GameWorld.player;
		int[] sparks = {1, 2, 2, 1, 6, 1};
		for (int kind = 0; kind < 6; kind++)
		{
			field(88, 40);
			int energy = player.energy;
			ProgramB.keys('5');
			assertEquals(kind, player.effects[kind].getType());
			assertEquals(sparks[kind], GameWorld.sparks.size());
			assertTrue(player.energy < energy);
			if (kind == 2) assertEquals(600 - 400, ((Spark)GameWorld.sparks.elementAt(0)).life - ((Spark)GameWorld.sparks.elementAt(1)).life);
			SkillEffect e = player.effects[kind];
			int[] before = new int[2], after = new int[2];
			ProgramB.between(() -> { before[0] = HG.frame; before[1] = e.cooldown; });
			ProgramB.frames(3);
			ProgramB.between(() -> { after[0] = HG.frame; after[1] = e.cooldown; });
			assertEquals(before[1] - 30 * (after[0] - before[0]), after[1]);
			// The number keys the help page names: 0 and * choose the next weapon, 5 fires.
			ProgramB.keys(kind % 2 == 0 ? '0' : '*');
		}

		// Behind the player is outside the first weapon's 90 degree arc.
		ProgramB.until(() -> player.effects[0].cooldown <= 0);
		field(88, 134);
		ProgramB.keys(ProgramB.FIRE);
		assertEquals(0, GameWorld.sparks.size());
		assertFalse(player.aiming);
		assertTrue(player.effects[0].outOfArc);

		// An arc of 90 degrees centred at 90 (right of the heading) takes 60 and refuses 270.
		SkillEffect right = new SkillEffect(player, new EffectConfig(new int[] {0, 0, 0, 1, 90, 0, 0, -1, 200, 1, 90}));
		ProgramB.between(() -> player.heading = 0);
		assertTrue(right.aimAt(player.x + 87, player.y - 50));
		assertFalse(right.aimAt(player.x - 50, player.y));
	}
}
