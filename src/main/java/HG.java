import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas. Its thread runs one step() every FRAME_MS ms, then a repaint. The state
 * machine (setNext) follows ScreenStack.navigate: 6 opens the main menu, 7 is in the menus or in
 * play, 8 leaves, 11 resumes the held game, 13 loads a game, 14 follows the player's end.
 */
final class HG extends FullScreenFlagBase implements Runnable
{
	static final int FRAME_MS = 50;
	/** Loading steps: the images and the HUD's layout, the level, the HUD's start. */
	private static final int LOAD_IMAGES = 1, LOAD_LEVEL = 2, LOAD_HUD = 4;

	static MIDlet midlet;
	static HG canvas;
	static int frame;
	static boolean paused;
	static boolean soundOn = true;
	/** The game the main menu holds, null or not ready for none. */
	static Backdrop panel;
	/** The level a new game starts at. */
	static int nextLevel;
	static boolean pendingReset;
	/** Option bits: 0 music, 1 sound, 2 the question before a new game. */
	static int options = 3;
	/** The options as the options screen found them. */
	static int savedOptions;
	static int state;
	private static int next = -1;
	private static Player music;

	HG()
	{
		canvas = this;
		ScreenManager.current = this;
	}

	public void run()
	{
		while (state != 8)
		{
			long start = System.currentTimeMillis();
			step();
			repaint();
			try
			{
				Thread.sleep(Math.max(10, FRAME_MS - (System.currentTimeMillis() - start)));
			}
			catch (InterruptedException e)
			{
			}
		}
		midlet.notifyDestroyed();
	}

	static final void setNext(int n)
	{
		next = n;
	}

	synchronized void step()
	{
		frame++;
		Input.next();
		if (GameUtil.resources == null)
		{
			GameUtil.load(getWidth(), getHeight());
			Engine.read();
			ScreenStack.initStack();
			ScreenStack.push(5);
			ScreenStack.activate();
			state = 7;
		}
		if (next >= 0)
		{
			state = next;
			next = -1;
			enter();
		}
		if (state == 13)
		{
			load();
		}
		else if (ScreenStack.isActive())
		{
			ScreenStack.checkInput();
		}
		else if (GameWorld.background != null && !paused)
		{
			play();
		}
	}

	private void enter()
	{
		switch (state)
		{
		case 6:
			ScreenStack.push(0);
			ScreenStack.activate();
			state = 7;
		break;

		case 11:
			markDirty();
			Hud.startTransition(1);
			state = 7;
		break;

		case 13:
			// Play starts without the menus that led to it.
			ScreenStack.clearStack();
			pending = LOAD_IMAGES | LOAD_LEVEL | LOAD_HUD;
			done = 0;
		break;

		case 14:
			paused = false;
			Hud.startTransition(-1);
		break;
		}
	}

	/** One loading step a frame; play starts when none is pending. */
	private void load()
	{
		if ((pending & LOAD_IMAGES) != 0)
		{
			for (int i = 0; i <= 4; i++)
			{
				GameUtil.image(Actor.SPRITE + i);
			}
			Hud.reset();
			completeFlags(LOAD_IMAGES);
		}
		else if ((pending & LOAD_LEVEL) != 0)
		{
			if (pendingReset)
			{
				pendingReset = false;
				Engine.resetTimers();
				Engine.setLevel(0);
			}
			GameWorld.load(nextLevel);
			completeFlags(LOAD_LEVEL);
		}
		else
		{
			Hud.startTransition(1);
			paused = false;
			if (isSet(0)) playMusic(1);
			completeFlags(LOAD_HUD);
			state = 7;
		}
	}

	/** Left soft key pauses, right soft key holds the game for the main menu. */
	private void play()
	{
		if (Input.isPressed(Input.SOFT_LEFT) && GameWorld.player.hp > 0)
		{
			paused = true;
			ScreenStack.push(4);
			ScreenStack.activate();
			return;
		}
		if (Input.isPressed(Input.SOFT_RIGHT) && GameWorld.player.hp > 0)
		{
			panel = GameWorld.background;
			panel.hold();
			ScreenStack.push(0);
			ScreenStack.activate();
			return;
		}
		GameWorld.update();
	}

	/** Event 10: the HUD's panels rest. */
	public void handleEvent(int event, Object arg)
	{
		if (event != 10)
		{
			return;
		}
		if (state == 14)
		{
			if (GameWorld.mode == 2)
			{
				ScreenStack.clearStack();
				ScreenStack.push(9);
				ScreenStack.activate();
			}
			else
			{
				ScreenStack.navigate(26);
			}
		}
		else if (GameWorld.unlockMask < 0)
		{
			ScreenStack.push(32);
			ScreenStack.activate();
		}
	}

	/** Synchronized with step, so a frame is drawn whole. */
	protected synchronized void paint(Graphics g)
	{
		if (GameUtil.resources == null)
		{
			return;
		}
		int w = GameUtil.screenWidth, h = GameUtil.screenHeight;
		g.setClip(0, 0, w, h);
		g.setColor(GameUtil.lookup(state == 13 || GameWorld.background == null ? 33 : 37));
		g.fillRect(0, 0, w, h);
		if (state == 13)
		{
			// A bar of the loading steps done.
			g.setColor(GameUtil.lookup(31));
			int steps = (done & 1) + (done >> 1 & 1) + (done >> 2 & 1);
			g.fillRect(20, h >> 1, (w - 40) * steps / 3, 6);
			return;
		}
		if (GameWorld.background != null && GameWorld.player != null)
		{
			Hud.render(g);
		}
		if (ScreenStack.isActive())
		{
			ScreenStack.paint(g);
		}
	}

	protected void keyPressed(int keyCode)
	{
		Input.press(Input.code(keyCode, getGameAction(keyCode)));
	}

	protected void keyReleased(int keyCode)
	{
		Input.release(Input.code(keyCode, getGameAction(keyCode)));
	}

	/** Play goes on: the menus over it close. */
	static final void markDirty()
	{
		ScreenStack.clearStack();
		ScreenStack.deactivate();
		paused = false;
		Input.clear();
	}

	static final boolean isSet(int bit)
	{
		return (options >> bit & 1) != 0;
	}

	static final boolean hasFlag(int bit)
	{
		return isSet(bit);
	}

	static final void setFlag(int bit, int on)
	{
		options = on != 0 ? options | 1 << bit : options & ~(1 << bit);
		soundOn = isSet(1);
	}

	/** Drops the changes made on the options screen. */
	static final void clearFlags()
	{
		options = savedOptions;
		soundOn = isSet(1);
	}

	static final void resetKeys()
	{
		Input.clear();
	}

	static final void triggerCue(int id)
	{
		GameUtil.queueSound(id, 1);
	}

	/** Plays music track n (/b/mN.wav) over and over. */
	static final void playMusic(int n)
	{
		stopMusic();
		try
		{
			music = Manager.createPlayer(HG.class.getResourceAsStream("/b/m" + n + ".wav"), "audio/x-wav");
			music.setLoopCount(-1);
			music.start();
		}
		catch (Throwable e)
		{
			music = null;
		}
	}

	/** Stops the music. */
	static final void stopMusic()
	{
		if (music != null)
		{
			music.close();
			music = null;
		}
	}
}
