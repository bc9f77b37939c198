import javax.microedition.lcdui.Canvas;

/** The keys as the game's own codes: pressed once per frame, held while down. */
public final class Input
{
	/** The next weapon. */
	public static final int NEXT = 20;
	public static final int UP = 21;
	public static final int DOWN = 22;
	public static final int SOFT_LEFT = 23;
	public static final int SOFT_RIGHT = 24;
	public static final int SELECT = 25;
	/** Any key pressed in this frame. */
	public static final int ANY = 26;
	public static final int LEFT = 27;
	public static final int RIGHT = 28;

	private static int held;
	private static int hit;
	private static int pressed;

	/** The game code of a key, -1 for none. */
	public static final int code(int keyCode, int gameAction)
	{
		if (keyCode == -6) return SOFT_LEFT;
		if (keyCode == -7) return SOFT_RIGHT;
		switch (keyCode)
		{
		case Canvas.KEY_NUM0: return ScreenStack.isActive() ? SELECT : NEXT;
		case Canvas.KEY_STAR:
		case Canvas.KEY_POUND: return NEXT;
		case Canvas.KEY_NUM2: return UP;
		case Canvas.KEY_NUM8: return DOWN;
		case Canvas.KEY_NUM4: return LEFT;
		case Canvas.KEY_NUM6: return RIGHT;
		case Canvas.KEY_NUM5: return SELECT;
		}
		switch (gameAction)
		{
		case Canvas.UP: return UP;
		case Canvas.DOWN: return DOWN;
		case Canvas.LEFT: return LEFT;
		case Canvas.RIGHT: return RIGHT;
		case Canvas.FIRE: return SELECT;
		}
		return -1;
	}

	public static final synchronized void press(int code)
	{
		hit |= 1 << ANY;
		if (code >= 0)
		{
			hit |= 1 << code;
			held |= 1 << code;
		}
	}

	public static final synchronized void release(int code)
	{
		if (code >= 0)
		{
			held &= ~(1 << code);
		}
	}

	/** Starts a frame: the keys hit since the last one count as pressed in it. */
	public static final synchronized void next()
	{
		pressed = hit;
		hit = 0;
	}

	public static final boolean isPressed(int code)
	{
		return (pressed & 1 << code) != 0;
	}

	public static final boolean isDown(int code)
	{
		return (held & 1 << code) != 0;
	}

	public static final synchronized void clear()
	{
		held = hit = pressed = 0;
	}
}
