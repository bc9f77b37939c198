import java.util.Vector;

/**
 * What an AnimatedIcon shows and counts: its animation, pass (flag: drawn in the low pass), cell
 * on the actor, kind (2 and 3 animate by the frame count), delay (id, in ms) and the entries its
 * countdown serves (none: it only shows).
 */
public final class IconSpec
{
	public int animId;
	public boolean flag;
	public int col;
	public int row;
	public int kind;
	public int id;
	public Vector entries = new Vector();

	public IconSpec(int animId, boolean flag, int col, int row, int kind, int id)
	{
		this.animId = animId;
		this.flag = flag;
		this.col = col;
		this.row = row;
		this.kind = kind;
		this.id = id;
	}
}
