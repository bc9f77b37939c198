import javax.microedition.lcdui.Graphics;

/** A focusable item of a Level that draws and handles keys itself. State 1 shown, 4 hidden. */
public abstract class Widget
{
	public Level level;
	public Bounds bounds;
	public Bounds drawBounds;
	public Bounds innerBounds;
	public int state;

	public final void setState(int s)
	{
		state = s;
	}

	/** The x that centres this widget's width on the screen. */
	public final int measureWidth()
	{
		return (GameUtil.screenWidth - bounds.width) >> 1;
	}

	public abstract void paint(Graphics g);

	public void onSelect()
	{
	}

	/** Called when the widget takes the focus. */
	public void reset()
	{
	}

	public boolean handleKeys()
	{
		return false;
	}
}
