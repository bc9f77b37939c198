/** Hands events to the current screen. */
public final class ScreenManager
{
	public static Screen current;

	public static final void post(int event, Object arg)
	{
		if (current != null)
		{
			current.handleEvent(event, arg);
		}
	}
}
