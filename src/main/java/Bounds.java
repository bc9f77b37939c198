/** A rectangle: a widget's place and size on its screen. */
public final class Bounds
{
	public int x;
	public int y;
	public int width;
	public int height;
}
