import javax.microedition.lcdui.Graphics;

/**
 * The player: left and right turn, up drives, down brakes and backs, select fires the chosen
 * weapon at the target (or ahead), 0, * or # chooses the next weapon.
 */
public final class Vehicle extends Actor
{
	/** One weapon per kind: kind, offsetX, offsetY, sparkType, angle, spread, sizeBonus, anchor, lifetime, soundCue, arcWidth. */
	private static final int[][] WEAPONS = {
		{0, 0, -10, 1, 0, 0, 0, -1, 200, 1, 90},
		{1, 0, -6, 12, 0, 2, 1, 0, 600, 2, 180},
		{2, 0, -6, 13, 0, 3, 0, -1, 800, 2, 120},
		{3, 0, -10, 2, 0, 0, 0, -1, 400, 1, 90},
		{4, 0, -6, 14, 0, 2, 2, 0, 1500, 3, 360},
		{5, 0, -10, 3, 0, 0, 1, -1, 600, 1, 60}
	};

	public int deaths;
	public int level;
	public int coins;
	/** Drive power, -50 to 100. */
	public int power;
	/** Field pixels the radar's 25 px cover. */
	public int radarRange = 200;
	public int energy = 100;
	public int weapon;
	public boolean dead;
	public boolean markerVisible;
	/** The last aim was taken. */
	public boolean aiming;
	public SkillEffect[] effects = new SkillEffect[WEAPONS.length];
	/** Hundredths of a percent. */
	private int fuel;
	/** Bit 2 the charge lamp, bit 3 the radar, lost below 25 hp. */
	private int status = 15;

	public Vehicle()
	{
		type = 4;
		hp = maxHp = 100;
		for (int i = 0; i < effects.length; i++)
		{
			effects[i] = new SkillEffect(this, new EffectConfig(WEAPONS[i]));
		}
	}

	public final void start(int x, int y)
	{
		place(x, y);
		heading = 0;
		power = 0;
		fuel = 10000;
	}

	public final void update()
	{
		if (Input.isDown(Input.LEFT)) heading = Engine.wrap(heading - 6, 0, 360);
		if (Input.isDown(Input.RIGHT)) heading = Engine.wrap(heading + 6, 0, 360);
		if (Input.isDown(Input.UP)) power = Math.min(100, power + 10);
		else if (Input.isDown(Input.DOWN)) power = Math.max(-50, power - 10);
		else power -= Math.max(-10, Math.min(10, power));
		if (fuel <= 0) power = 0;
		fuel -= Math.abs(power) / 10;
		move(power * 4 / 10);
		markerVisible = getFuel() < 25;
		energy = Math.min(100, energy + 1);
		for (int i = 0; i < effects.length; i++)
		{
			effects[i].tickCooldown();
		}
		if (Input.isPressed(Input.NEXT)) weapon = (weapon + 1) % effects.length;
		if (Input.isPressed(Input.SELECT)) fire();
	}

	/** Fires the chosen weapon when it is cool and 10 energy are left. */
	private void fire()
	{
		SkillEffect e = effects[weapon];
		if (e.cooldown > 0 || energy < 10) return;
		Actor t = GameWorld.target;
		int[] ahead = Engine.rotate(0, -60, heading);
		aiming = t != null ? e.aimAt(t.x, t.y) : e.aimAt(x + ahead[0], y + ahead[1]);
		if (aiming)
		{
			e.fire();
			energy -= 10;
		}
	}

	public final void damage(int n)
	{
		hp = Math.max(0, hp - n);
		if (hp < 25) status &= ~8;
	}

	public final void kill()
	{
		hp = 0;
		dead = true;
	}

	/** Back in play after the player's end. */
	public final void revive()
	{
		hp = maxHp;
		dead = false;
		status = 15;
	}

	public final int getHeading()
	{
		return heading;
	}

	/** The target's symbol (its type), -1 for none. */
	public final int getTarget()
	{
		return GameWorld.target == null ? -1 : GameWorld.target.type;
	}

	/** The chosen weapon's image. */
	public final int getIcon()
	{
		return 230 + effects[weapon].getType();
	}

	public final boolean isHeavy()
	{
		return effects[weapon].getType() >= 4;
	}

	public final boolean isCharging()
	{
		return effects[weapon].cooldown > 0;
	}

	public final boolean hasStatus(int bit)
	{
		return (status >> bit & 1) != 0;
	}

	public final int getFuel()
	{
		return fuel / 100;
	}

	public final int getHealth()
	{
		return hp * 100 / maxHp;
	}

	public final int getEnergy()
	{
		return energy;
	}

	/** The frame of the weapon lamp: the chosen weapon. */
	public final int getLabel()
	{
		return weapon;
	}

	public final void drawLabel(Graphics g, int x, int y)
	{
		g.setFont(Strings.font(0));
		g.setColor(GameUtil.lookup(30));
		g.drawString(String.valueOf(coins), x, y, Graphics.TOP | Graphics.HCENTER);
	}
}
