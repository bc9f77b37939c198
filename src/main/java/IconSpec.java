import java.util.Vector;

/**
 * What an AnimatedIcon shows and counts: its animation, pass (low: drawn in the low pass), cell
 * on the actor, kind (2 and 3 animate by the frame count), delay (in ms) and the entries its
 * countdown serves (none: it only shows).
 */
public final class IconSpec
{
	public int animId;
	public boolean low;
	public int col;
	public int row;
	public int kind;
	public int delay;
	public Vector entries = new Vector();

	public IconSpec(int animId, boolean low, int col, int row, int kind, int delay)
	{
		this.animId = animId;
		this.low = low;
		this.col = col;
		this.row = row;
		this.kind = kind;
		this.delay = delay;
	}
}
