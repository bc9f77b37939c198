/*
 * Boots the game MIDlet inside MicroEmulator with no window and in-memory record stores, taking
 * properties from a JAD. It then gives tests helpers to press keys, wait on the canvas frame
 * counter, pick menu items, read private fields by reflection and paint screenshots. Every helper
 * that presses or waits paces itself by GameCanvas.frameTick. So a call returns only after the
 * game loop has run the frames asked for, or after five seconds. URLs the game asks the platform
 * to open are collected in urls instead of being opened.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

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

/** Starts program A in-process as org.microemu.app.Headless does, and drives its canvas. */
final class Emulator {
    /**
     * Engine code for fire, as ConvKeyCanvas maps it; press and choose hand it straight to
     * keyPress_m.
     */
    static final int FIRE = 74;
    /**
     * Every URL passed to platformRequest, in call order. It is static and nothing here clears it,
     * so it spans all starts in one JVM.
     */
    static final List<String> urls = new ArrayList<String>();

    static void start(String jad) {
        // The context serves a display with no window and J2SE input, display and fonts. Resources
        // load through the running MIDlet's class, so paths resolve against the game's own
        // classpath.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            // Records the URL and returns false, so nothing is opened.
            public boolean platformRequest(String url) {
                urls.add(url);
                return false;
            }
        };
        // Arguments as the emulator's command line takes them: properties come from the JAD, the
        // system class loader loads the MIDlet, record stores live in memory, and unnamed.Game is
        // the MIDlet class. With the system class loader, tests can read Game's statics directly.
        List<String> args = new ArrayList<String>();
        args.add("--propertiesjad");
        args.add(jad);
        args.add("--appclassloader");
        args.add("system");
        args.add("--rms");
        args.add("memory");
        args.add("unnamed.Game");
        Common emulator = new Common(context);
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        // Three frames let the MIDlet start its loop and show its first screen before a test acts.
        waitFrames(3);
    }

    static void start() {
        start(System.getProperty("suite.jad"));
    }

    /** Starts with the suite's JAD, its WAP-LINK line replaced by the given one (null: left out). */
    static void startWithLink(String wapLink) throws IOException {
        File jad = new File(System.getProperty("suite.jad"));
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(jad.toPath())) {
            if (!line.startsWith("WAP-LINK:")) {
                text.append(line).append('\n');
            }
        }
        if (wapLink != null) {
            text.append("WAP-LINK: ").append(wapLink).append('\n');
        }
        // The copy sits beside the original and is named after the link, e.g. link-NO.jad, or
        // link-null.jad when the line is left out. Each call with the same value rewrites it.
        File variant = new File(jad.getParentFile(), "link-" + wapLink + ".jad");
        Files.write(variant.toPath(), text.toString().getBytes("UTF-8"));
        start(variant.getPath());
    }

    static void waitFrames(int frames) {
        // The target is counted from the current tick: waitFrames(3) at tick 100 returns once the
        // tick reaches 103. It also returns after 5000 ms if the loop stalls or is paused, and on
        // an interrupt.
        int until = GameCanvas.frameTick() + frames;
        long deadline = System.currentTimeMillis() + 5000L;
        while (GameCanvas.frameTick() < until && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Presses and releases a key as the canvas gets it (the engine's own code), then lets two frames pass. */
    static void press(int key) {
        GameCanvas.canvas.keyPress_m(key);
        // Two frames with the key down let the loop see the press before the release, and one more
        // frame lets the release take effect.
        waitFrames(2);
        GameCanvas.canvas.keyReleas_m(key);
        waitFrames(1);
    }

    /**
     * Keeps the key down for the given number of frames, e.g. hold(75, 10) holds RIGHT for ten; no
     * frame is waited after the release.
     */
    static void hold(int key, int frames) {
        GameCanvas.canvas.keyPress_m(key);
        waitFrames(frames);
        GameCanvas.canvas.keyReleas_m(key);
    }

    /** Picks a menu item by id: moves the focus onto it and presses fire. */
    static void choose(int itemId) {
        // Presses DOWN (72) until the focused entry has the wanted id, at most 12 times. Fire is
        // pressed even if the id was never reached, so an id missing from the menu selects
        // whatever is focused.
        for (int i = 0; i < 12 && menuItemFocused() != itemId; i++) {
            press(72);
        }
        press(FIRE);
    }

    /**
     * Game.focus indexes Game.menuItems, giving the id of the focused entry.
     */
    private static int menuItemFocused() {
        return Game.menuItems[Game.focus];
    }

    /** Reads a field of the program's own objects that it keeps to itself, such as a panel's state. */
    static Object field(Object owner, String name) {
        // Walks up from the runtime class, so fields declared in superclasses are found. The
        // nearest declaring class wins, and setAccessible lets private fields be read.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static BasePanel panel() {
        return (BasePanel) field(Game.scene, "currentState");
    }

    static void waitForState(String name, int value) {
        // Polls up to 400 frames. Because Integer.valueOf(value) is compared with the boxed field,
        // a field of another type never matches. The assertEquals afterwards reports the field
        // name with the last value seen.
        for (int i = 0; i < 400 && !Integer.valueOf(value).equals(field(panel(), name)); i++) {
            waitFrames(1);
        }
        assertEquals(name, value, field(panel(), name));
    }

    static Image screenshot() {
        // Paints one frame into an off-screen image the size of the game screen, so pixels can be
        // read without a display.
        Image image = Image.createImage(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        Graphics g = image.getGraphics();
        GameCanvas.paint(g);
        return image;
    }
}
