/*
 * Boots the MIDlet in this JVM through MicroEmulator, once only, with a display that has no
 * window, in-memory record stores and the JAD named by the suite.jad property. The helpers then
 * drive the canvas directly. Code runs under the canvas's lock so that it lands between frames,
 * and keys and frame counts are stepped while conditions are polled against a deadline. Private
 * fields are reached by reflection. Any test must call start or play first, since each helper uses
 * HG.canvas.
 */
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts program B in-process as MicroEmulator's Headless does, and drives its canvas. */
final class ProgramB
{
	/**
	 * Codes handed straight to keyPressed and keyReleased; character keys such as '0' are passed
	 * as their chars.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static void start() throws Exception
	{
		// After the first boot, later calls reuse the running app, so tests in one JVM share its
		// state.
		if (HG.canvas != null) return;
		EmulatorContext context = new EmulatorContext()
		{
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			// Resources come from the current MIDlet's own class, so they resolve from the test
			// classpath.
			public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		Common common = new Common(context);
		// The system class loader is used so that the MIDlet's statics are the same ones the tests
		// read; in-memory storage leaves nothing on disk.
		common.initParams(new ArrayList<String>(Arrays.asList("--propertiesjad", System.getProperty("suite.jad"),
			"--appclassloader", "system", "--rms", "memory", "HGMIDlet")),
			new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		common.initMIDlet(true);
		// Returns only once the canvas exists and a screen is active.
		until(() -> HG.canvas != null && ScreenStack.isActive());
	}

	/** Starts the first level from the menus and waits for play. */
	static void play() throws Exception
	{
		start();
		// The same menu path that the other tests take into the first level.
		keys(FIRE, FIRE, FIRE, SOFT_RIGHT);
		until(() -> ScreenStack.isActive() && ScreenStack.getCurrentId() == 32);
		keys(FIRE);
		until(() -> !ScreenStack.isActive() && Hud.originY == 0);
	}

	/** A private static field of Hud. */
	static int hud(String name)
	{
		try
		{
			Field f = Hud.class.getDeclaredField(name);
			f.setAccessible(true);
			// The null target reads the static field.
			return f.getInt(null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Waits until the condition holds between two frames, at most 10 s. */
	static void until(BooleanSupplier condition) throws InterruptedException
	{
		// A 10 s deadline, polled every 5 ms; a timeout fails the test with an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (!holds(condition))
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(5);
		}
	}

	private static boolean holds(BooleanSupplier condition)
	{
		// Before the canvas exists there is nothing to lock on.
		if (HG.canvas == null) return condition.getAsBoolean();
		synchronized (HG.canvas)
		{
			// Under the canvas lock, conditions that read several fields see them all from the
			// same moment between frames.
			return condition.getAsBoolean();
		}
	}

	static void frames(int n) throws InterruptedException
	{
		// Counts from now, e.g. at frame 40 with n 2 it waits for frame 42.
		int f = HG.frame + n;
		until(() -> HG.frame >= f);
	}

	/** Presses and releases keys, two frames each. */
	static void keys(int... codes) throws InterruptedException
	{
		for (int code : codes)
		{
			HG.canvas.keyPressed(code);
			// Two frames pass while the key is held down, so the game sees the press.
			frames(2);
			HG.canvas.keyReleased(code);
			// Waits until the top screen is no longer busy, or until no screen is active.
			until(() -> ScreenStack.isActive() ? !top().isBusy() : true);
		}
	}

	/** Runs r between two frames. */
	static void between(Runnable r)
	{
		synchronized (HG.canvas)
		{
			r.run();
		}
	}

	/** Opens screen id alone on the stack. */
	static void open(int... ids)
	{
		between(() -> {
			// Pushes in order, so the last id ends on top, e.g. ids 0, 17, 19 leave 19 on top with
			// 17 and then 0 beneath.
			ScreenStack.clearStack();
			for (int id : ids) ScreenStack.push(id);
			ScreenStack.activate();
		});
	}

	static Level top()
	{
		try
		{
			Field f = ScreenStack.class.getDeclaredField("stack");
			f.setAccessible(true);
			// The top screen is the Vector's last element; an empty stack throws, and the
			// exception is wrapped like the reflection errors.
			return (Level)((Vector)f.get(null)).lastElement();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Paints the canvas into an image and returns the colour at (x, y). */
	static int paintAt(int x, int y)
	{
		// A fresh image the size of the screen, painted under the lock; the mask below drops
		// alpha.
		Image img = Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight);
		Graphics g = img.getGraphics();
		between(() -> HG.canvas.paint(g));
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
