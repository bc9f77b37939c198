/** What follows the player's end. */
public final class Flow
{
	/** Plays the level again with a continue, while any are left; else ends to the menu. */
	public static final void advance()
	{
		if (GameWorld.lives <= 0)
		{
			ScreenStack.navigate(30);
			return;
		}
		GameWorld.lives--;
		GameWorld.player.revive();
		GameWorld.keepPlayer = true;
		ScreenStack.clearStack();
		ScreenStack.deactivate();
		HG.setNext(13);
	}
}
