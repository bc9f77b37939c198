/*
 * startApp builds the canvas and the scene, shows the menu and starts the frame loop. changeState
 * moves between screens and sets displayMode, which decides where onKey, update, paint, onHide and
 * onShow go. The soft keys are held as text and command pairs, and softKey turns a press into a
 * handleCommand call, where command 0 stands for the focused menu item. The settings, the flags
 * and the score tables are written by saveState as one record and read back by loadState at start.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet and the app's controller: the menu, the screens, the soft keys, the settings and the
 * score tables, kept in the record store "unnamed" by saveState.
 */
public final class Game extends MIDlet {
   // 0 while an event is played, 1 for the menu and an event's first page, 2 for the link page.
   public static int displayMode;
   // Screens: 4 the menu, 6 the link page, 7 an event's first page, 8 the event being played.
   static int screenId;
   static Game instance;
   static MainScene scene;
   static Layer linkPage;
   // One short best-first table a type of event; 0 marks an empty place.
   static final int[][] scores = new int[4][5];
   /**
    * Eleven ints saved in order, before the flags; index 0 is the sound switch that
    * GameCanvas.playSound checks.
    */
   private static final int[] settings = new int[11];
   private static int flags;
   /**
    * The place at which submitScore last entered a score.
    */
   private static int lastRank;
   /**
    * String id of the box drawn in the middle of the screen, or -1 for no box.
    */
   private static int progressText = -1;
   // Text and command of the left, right and middle soft keys; text 0 shows none.
   static final int[] softKeys = new int[6];
   /**
    * String ids of the menu entries, which are also the commands they send.
    */
   static int[] menuItems = new int[0];
   static int focus;

   protected final void startApp() {
      // startApp runs again after every pause, so setup is kept to the first call.
      if(instance == null) {
         instance = this;
         // Sound defaults to on, and loadState overwrites it only when a saved record reads back.
         settings[0] = 1;
         loadState();
         GameCanvas.canvas = new MainCanvas();
         // The scene must exist before changeState, because building the menu asks it for the
         // chosen event.
         scene = new MainScene();
         Display.getDisplay(this).setCurrent(GameCanvas.canvas);
         changeState(4, false);
         // The loop starts last, since each of its passes uses Game.scene and paints through the
         // canvas.
         GameCanvas.start();
      }
   }

   protected final void pauseApp() {
   }

   /**
    * Clearing the loop's thread ends it; the settings and scores are then written out.
    */
   protected final void destroyApp(boolean unconditional) {
      GameCanvas.stop();
      GameCanvas.stopSound();
      saveState();
   }

   public static final String getProperty(String key) {
      return instance.getAppProperty(key);
   }

   public static final void openUrl(String url) {
      try {
         instance.platformRequest(url);
      } catch (ConnectionNotFoundException e) {
         ;
      }
   }

   // A trial check: unrestricted only with an unlock record, which nothing in the app writes.
   public static final boolean isRestricted() {
      try {
         RecordStore store = RecordStore.openRecordStore("unlock", false);
         boolean unlocked = store.getNumRecords() > 0;
         store.closeRecordStore();
         return !unlocked;
      } catch (Exception e) {
         // Any failure, including a store that does not exist, counts as restricted.
         return true;
      }
   }

   public static final void showScreen(int screen) {
      changeState(screen, true);
   }

   /**
    * Every switch first drops queued and held keys and stops the sound, so nothing from the old
    * screen carries over.
    */
   public static final void changeState(int screen, boolean withProgress) {
      GameCanvas.resetKeys();
      GameCanvas.stopSound();
      // The link page leaving the screen is told it is hidden, mirroring the call made when it is
      // shown.
      if(screenId == 6) {
         linkPage.onVisibilityChange(1, 1);
      }

      screenId = screen;
      progressText = -1;
      switch(screen) {
      case 6:
         displayMode = 2;
         // The link page is built on the first visit and reused after that.
         if(linkPage == null) {
            linkPage = new WapLinkScreen();
         }

         linkPage.loadLink();
         linkPage.onVisibilityChange(1, 0);
         break;
      case 7:
         displayMode = 1;
         // The left soft key sends 8, which plays the event; the right one sends 5, which goes
         // back to the menu.
         setupSoftKeys(19, 8, 103, 5, 0, 0);
         break;
      case 8:
         // The scene lists its sounds and unchecks the ones this event uses; loadSounds prefetches
         // those and closes the rest.
         Checklist sounds = new Checklist();
         scene.listSounds(sounds);
         GameCanvas.loadSounds(sounds);
         // The page under the progress text stays until the event is laid out.
         scene.show(withProgress);
         displayMode = 0;
         break;
      default:
         displayMode = 1;
         buildMenu();
         // On the left soft key command 0 runs the focused entry, and on the right command 15
         // quits.
         setupSoftKeys(18, 0, 15, 15, 0, 0);
      }
   }

   private static void buildMenu() {
      Vector items = new Vector();
      // The first page is titled with string 9 plus the scene's state id, so entries 9 to 12 match
      // states 0 to 3.
      for(int id = 9; id <= 12; ++id) {
         items.addElement(new Integer(id));
      }

      // Playing again is offered once an event has been chosen.
      if(scene.getStateId() != -1) {
         items.addElement(new Integer(13));
      }

      items.addElement(new Integer(16));
      if(getProperty("WAP-LINK") != null) {
         // The link entry appears only when the application property WAP-LINK is set.
         items.addElement(new Integer(14));
      }

      items.addElement(new Integer(15));
      menuItems = new int[items.size()];
      for(int i = 0; i < menuItems.length; ++i) {
         menuItems[i] = ((Integer)items.elementAt(i)).intValue();
      }

      // Keeps the focus within the rebuilt menu, which can be shorter than the last one.
      focus = MathUtil.min(focus, menuItems.length - 1);
   }

   public static final void handleCommand(int command) {
      switch(command) {
      // 110 is what the right soft key sends while an event is played (see prepareLayout).
      case 5:
      case 110:
         changeState(4, false);
         break;
      case 8:
         showScreen(8);
         break;
      case 14:
         changeState(6, false);
         break;
      case 15:
         // notifyDestroyed does not call destroyApp, so it is called here to stop the loop and
         // save.
         instance.destroyApp(true);
         instance.notifyDestroyed();
         break;
      case 16:
         // Flips the sound setting between 0 and 1 and saves it at once.
         setSetting(0, 1 - getSetting(0));
         saveState();
         break;
      default:
         // An event picked for the first time, or while restricted, opens on its first page.
         if(scene.selectItem(command) && screenId == 4) {
            changeState(7, false);
         }
      }
   }

   // Handed on from the frame loop, one call a key press.
   static final void onKey(int key) {
      // While an event is played every key other than 2 is ignored here; the scene polls
      // GameCanvas for the rest.
      if(displayMode == 0) {
         // Only the right soft key is labelled while an event is played.
         if(key == 2) {
            scene.onEvent(0, key);
         }
      } else if(displayMode == 2) {
         // Keys the link page treats as actions go to the soft keys, and all others go to the
         // page.
         if(linkPage.isActionKey(key)) {
            softKey(key);
         } else {
            linkPage.onKey(key);
         }
      } else if(screenId == 4 && (key == 71 || key == 72)) {
         // 71 moves the focus up and 72 moves it down.
         focus = MathUtil.wrap(focus + (key == 71 ? -1 : 1), 0, menuItems.length);
      } else if(key == 74) {
         softKey(1);
      } else if(key == 1 || key == 2) {
         softKey(key);
      }
   }

   private static void softKey(int key) {
      // Key 1 reads the left pair, slots 0 and 1; any other key reads the right pair, slots 2 and
      // 3.
      int slot = key == 1 ? 0 : 2;
      // Text 0 means the key shows no label and does nothing.
      if(softKeys[slot] != 0) {
         int command = softKeys[slot + 1];
         // Command 0 stands for whichever menu entry has the focus.
         handleCommand(command == 0 ? menuItems[focus] : command);
      }
   }

   public static final void setupSoftKeys(int leftText, int leftCommand, int rightText, int rightCommand, int middleText, int middleCommand) {
      softKeys[0] = leftText;
      softKeys[1] = leftCommand;
      softKeys[2] = rightText;
      softKeys[3] = rightCommand;
      softKeys[4] = middleText;
      softKeys[5] = middleCommand;
   }

   // The soft keys while an event is played: the right one goes back to the menu.
   public static final void prepareLayout() {
      setupSoftKeys(0, 0, 21, 110, 0, 0);
   }

   static final void update() {
      if(displayMode == 0) {
         scene.update();
      }
   }

   static final void paint(Graphics g) {
      int w = GameCanvas.getScreenWidth();
      int h = GameCanvas.getScreenHeight();
      Font font = GameCanvas.font;
      int line = font.getHeight();
      if(displayMode == 0) {
         scene.paint(g);
      } else if(displayMode == 2) {
         linkPage.paintScreen(g, 1);
      } else {
         scene.drawBackground(g, screenId == 4 ? 0 : 1);
         // The rows start 4 px below image 0 and are one line plus 2 px apart; the focused row is
         // drawn over a white bar.
         if(screenId == 4) {
            int y = Resources.getImageHeight(0) + 4;
            for(int i = 0; i < menuItems.length; ++i, y += line + 2) {
               // The label of entry 16 follows the sound setting: text 17 is shown when it is off.
               String text = Resources.getString(menuItems[i] == 16 && getSetting(0) == 0 ? 17 : menuItems[i]);
               if(i == focus) {
                  g.setColor(16777215);
                  g.fillRect(8, y - 1, w - 16, line + 2);
               }

               // Anchor 17 is HCENTER|TOP.
               GameCanvas.drawString(text, w >> 1, y, 17);
            }
         } else {
            Vector lines = new Vector();
            // The first page shows title 9 plus the state id, then text 30 plus the state id
            // wrapped to the screen width less 8.
            GameCanvas.drawString(Resources.getString(9 + scene.getStateId()), w >> 1, 4, 17);
            wrapText(lines, font, Resources.getString(30 + scene.getStateId()), w - 8, false);
            for(int i = 0; i < lines.size(); ++i) {
               GameCanvas.drawString((String)lines.elementAt(i), w >> 1, 8 + line * (i + 1), 17);
            }
         }
      }

      if(softKeys[0] != 0) {
         // Anchors 36, 40 and 33 put the labels at the bottom left, bottom right and bottom
         // centre.
         GameCanvas.drawString(Resources.getString(softKeys[0]), 2, h - 1, 36);
      }

      if(softKeys[2] != 0) {
         GameCanvas.drawString(Resources.getString(softKeys[2]), w - 2, h - 1, 40);
      }

      if(softKeys[4] != 0) {
         GameCanvas.drawString(Resources.getString(softKeys[4]), w >> 1, h - 1, 33);
      }

      if(progressText >= 0) {
         String text = Resources.getString(progressText);
         int boxWidth = font.stringWidth(text) + 8;
         g.setColor(16777215);
         // The shifts apply after the subtraction. With w 176 and a 60 px text the box is 68 wide
         // at x 54; with h 208 and a 16 px line it starts at y 96. Anchor 3 (HCENTER|VCENTER)
         // makes drawString start the text at 104 - 8 = 96, level with the box.
         g.fillRect(w - boxWidth >> 1, h - line >> 1, boxWidth, line);
         GameCanvas.drawString(text, w >> 1, h >> 1, 3);
      }
   }

   static final void onHide() {
      if(displayMode == 0) {
         // While an event is played the scene is paused; the link page is told it is hidden.
         scene.setPaused(true);
      } else if(displayMode == 2) {
         linkPage.onVisibilityChange(1, 1);
      }
   }

   static final void onShow() {
      if(displayMode == 0) {
         scene.setPaused(false);
      } else if(displayMode == 2) {
         linkPage.onVisibilityChange(1, 0);
      }
   }

   static final void sizeChanged() {
      if(displayMode == 0) {
         // A resize while playing lays the event out again, with no progress text.
         scene.show(false);
      }
   }

   public static final void beginProgress(int textId) {
      progressText = textId;
      // serviceRepaints blocks until the paint is done, so the box is on screen before the caller
      // goes on with its work.
      GameCanvas.repaintNow();
   }

   public static final void endProgress() {
      progressText = -1;
   }

   // Ends the run being played: its sound stops.
   public static final void endSession() {
      GameCanvas.stopSound();
   }

   // Plays a sound that the current event allows.
   public static final void playSound(int soundId) {
      GameCanvas.playSound(soundId, 1);
   }

   public static final int getSetting(int index) {
      return settings[index];
   }

   public static final void setSetting(int index, int value) {
      settings[index] = value;
   }

   public static final void setFlag(int flag, boolean on) {
      flags = on ? flags | 1 << flag : flags & ~(1 << flag);
   }

   // Enters score into the table of type; order 1 puts higher scores first. False when it does
   // not make the table.
   public static final boolean submitScore(int type, int score, String name, int order) {
      // Scans best-first for the first empty place or one the score beats. With [50,30,0,0,0],
      // order 1 and score 40, it stops at index 1 and the table becomes [50,40,30,0,0] with rank
      // 1.
      int[] table = scores[type];
      for(int i = 0; i < table.length; ++i) {
         if(table[i] == 0 || (order > 0 ? score > table[i] : score < table[i])) {
            // Moves the lower entries down one place, and the last one falls off.
            System.arraycopy(table, i, table, i + 1, table.length - i - 1);
            table[i] = score;
            lastRank = i;
            saveState();
            return true;
         }
      }

      return false;
   }

   public static final int getLastRank() {
      return lastRank;
   }

   // Breaks text at spaces into lines no wider than width; append keeps the lines already there.
   public static final void wrapText(Vector lines, Font font, String text, int width, boolean append) {
      // The loop also runs once at start == length, so the last word is handled; empty text gives
      // one empty line. A word wider than width still gets a line of its own, unbroken. With "aa
      // bb cc" and room for two words, the lines are "aa bb" and "cc".
      if(!append) {
         lines.removeAllElements();
      }

      String line = "";
      int start = 0;
      while(start <= text.length()) {
         int end = text.indexOf(' ', start);
         if(end < 0) {
            end = text.length();
         }

         String word = text.substring(start, end);
         String joined = line.length() == 0 ? word : line + " " + word;
         if(line.length() > 0 && font.stringWidth(joined) > width) {
            lines.addElement(line);
            line = word;
         } else {
            line = joined;
         }

         start = end + 1;
      }

      lines.addElement(line);
   }

   /**
    * The record is 32 ints (11 settings, the flags, then 4 tables of 5), 128 bytes. A new store's
    * first record gets id 1, which is the id that later saves overwrite. Any failure is ignored.
    */
   public static final void saveState() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         for(int i = 0; i < settings.length; ++i) {
            out.writeInt(settings[i]);
         }

         out.writeInt(flags);
         for(int type = 0; type < scores.length; ++type) {
            for(int i = 0; i < scores[type].length; ++i) {
               out.writeInt(scores[type][i]);
            }
         }

         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore("unnamed", true);
         if(store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         ;
      }
   }

   private static void loadState() {
      try {
         RecordStore store = RecordStore.openRecordStore("unnamed", false);
         // getRecord returns its own byte array, so the store can be closed before reading. The
         // values are read in the order saveState wrote them; a missing store or a short record
         // leaves the rest as they were.
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
         store.closeRecordStore();
         for(int i = 0; i < settings.length; ++i) {
            settings[i] = in.readInt();
         }

         flags = in.readInt();
         for(int type = 0; type < scores.length; ++type) {
            for(int i = 0; i < scores[type].length; ++i) {
               scores[type][i] = in.readInt();
            }
         }
      } catch (Exception e) {
         ;
      }
   }
}
