/** What ScreenManager hands its events to. */
public interface Screen
{
	void handleEvent(int event, Object arg);
}
