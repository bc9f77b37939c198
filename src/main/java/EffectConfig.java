/** The shared settings of a SkillEffect: how its shot is laid out, aimed and timed. */
public final class EffectConfig
{
	public int kind;
	public int offsetX;
	public int offsetY;
	public int sparkType;
	public int angle;
	public int spread;
	public int sizeBonus;
	/** Mount point of the owner the shot leaves from, -1 for the offset alone. */
	public int anchor;
	public int lifetime;
	public int soundCue;
	public int arcWidth;

	/** Values in field order, kind first. */
	public EffectConfig(int[] v)
	{
		kind = v[0];
		offsetX = v[1];
		offsetY = v[2];
		sparkType = v[3];
		angle = v[4];
		spread = v[5];
		sizeBonus = v[6];
		anchor = v[7];
		lifetime = v[8];
		soundCue = v[9];
		arcWidth = v[10];
	}
}
