/*
 * Runs the frame loop on a thread of its own. On each pass that is not paused it drains the keys
 * the canvas queued, hands them to Game.onKey, calls Game.update and repaints, then sleeps out the
 * rest of the scene's timeout. A key press also sets held flags and latches, which the scene polls
 * during update and which are cleared after it. paint stores the Graphics that drawString,
 * drawImage, beginPaint and endPaint draw on, so those helpers work only inside a paint. Sounds
 * are players cached by id and created from wav resources.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import java.util.Random;

/**
 * The static engine behind MainCanvas: the frame loop, key state, drawing of numbered images and
 * text, and sounds. Keys are queued by the canvas and handed to Game on the loop's own thread.
 */
public final class GameCanvas implements Runnable {
   public static Font font;
   public static boolean paused;
   static MainCanvas canvas;
   // The sound last asked to play, -1 when none is playing.
   static int currentSound = -1;
   private static int width;
   private static int height;
   /**
    * The Graphics of the paint in progress, used by the drawing helpers.
    */
   private static Graphics graphics;
   private static Thread thread;
   private static final Random random = new Random();
   private static int frames;
   private static int flags;
   /**
    * One cached player per sound id, created on first use.
    */
   private static final Player[] players = new Player[256];
   /**
    * Holds up to 16 presses between frames; any more are dropped.
    */
   private static final int[] keyQueue = new int[16];
   private static int queued;
   // Latched when a key is handed on and cleared after the next update.
   private static boolean fireLatch;
   private static boolean anyLatch;
   private static boolean fireHeld;
   private static boolean leftHeld;
   private static boolean rightHeld;

   public static final void init(int w, int h) {
      width = w;
      height = h;
      font = Font.getDefaultFont();
   }

   public static final void start() {
      thread = new Thread(new GameCanvas());
      thread.start();
   }

   /**
    * run checks on each pass that thread is still its own, so clearing it ends the loop after the
    * current sleep.
    */
   public static final void stop() {
      thread = null;
   }

   public final void run() {
      while(thread == Thread.currentThread()) {
         long start = System.currentTimeMillis();
         if(!paused) {
            int[] keys;
            synchronized(keyQueue) {
               // The keys are copied out under the lock and handled outside it, so the canvas
               // thread can go on queuing while Game works.
               keys = new int[queued];
               System.arraycopy(keyQueue, 0, keys, 0, queued);
               queued = 0;
            }

            for(int i = 0; i < keys.length; ++i) {
               // 74 is the fire key; any key handed on at all sets anyLatch.
               fireLatch |= keys[i] == 74;
               anyLatch = true;
               Game.onKey(keys[i]);
            }

            Game.update();
            // The latches are cleared after update, so firePressed and isKeyPressed report a press
            // only during the update of the frame that handed it on.
            fireLatch = false;
            anyLatch = false;
            ++frames;
            repaintNow();
         }

         // With a timeout of 50 and 30 ms of work the loop sleeps 20 ms; with 48 ms of work it
         // still sleeps 5, the floor. A paused pass sleeps almost the whole timeout.
         long rest = Game.scene.getTimeout() - (System.currentTimeMillis() - start);
         try {
            Thread.sleep(rest > 5L ? rest : 5L);
         } catch (InterruptedException e) {
            // An interrupt ends the loop.
            return;
         }
      }
   }

   static final void repaintNow() {
      canvas.repaint();
      canvas.serviceRepaints();
   }

   public static final void paint(Graphics g) {
      graphics = g;
      // The clip is reset to the full screen before each paint.
      g.setClip(0, 0, width, height);
      g.setFont(font);
      Game.paint(g);
   }

   public static final void keyPressed(int keyCode) {
      setHeld(keyCode, true);
      synchronized(keyQueue) {
         if(queued < keyQueue.length) {
            // A press that finds the queue full is lost, but its held flag is already set.
            keyQueue[queued++] = keyCode;
         }
      }
   }

   public static final void keyReleased(int keyCode) {
      setHeld(keyCode, false);
   }

   private static void setHeld(int keyCode, boolean held) {
      if(keyCode == 74) {
         fireHeld = held;
      } else if(keyCode == 73) {
         leftHeld = held;
      } else if(keyCode == 75) {
         rightHeld = held;
      }
   }

   public static final void hideNotify() {
      paused = true;
      Game.onHide();
   }

   public static final void showNotify() {
      // Any sound is stopped before the game resumes.
      stopSound();
      paused = false;
      Game.onShow();
   }

   public static final void sizeChanged(int w, int h, boolean relayout) {
      width = w;
      height = h;
      // Without relayout only the size is stored.
      if(relayout) {
         Game.sizeChanged();
      }
   }

   // True once for each press of fire.
   public static final boolean firePressed() {
      // Reading clears the latch, so a second call in the same frame returns false.
      boolean pressed = fireLatch;
      fireLatch = false;
      return pressed;
   }

   public static final boolean isFireHeld() {
      return fireHeld;
   }

   public static final boolean leftPressed() {
      return leftHeld;
   }

   public static final boolean rightPressed() {
      return rightHeld;
   }

   public static final boolean isKeyPressed() {
      // True when any key was handed on this frame, or while fire, left or right is held.
      return anyLatch || fireHeld || leftHeld || rightHeld;
   }

   /**
    * Pending presses are dropped as well as the flags.
    */
   public static final void resetKeys() {
      synchronized(keyQueue) {
         queued = 0;
      }

      fireLatch = false;
      anyLatch = false;
      fireHeld = false;
      leftHeld = false;
      rightHeld = false;
   }

   public static final int getScreenWidth() {
      return width;
   }

   public static final int getScreenHeight() {
      return height;
   }

   public static final int frameTick() {
      return frames;
   }

   public static final boolean isFlagSet(int flag) {
      return (flags & 1 << flag) != 0;
   }

   public static final void beginPaint() {
      graphics.setFont(font);
   }

   public static final void endPaint() {
      graphics.setClip(0, 0, width, height);
   }

   public static final int getLineHeight(Font f) {
      return f.getHeight();
   }

   public static final int stringWidth(String text) {
      return font.stringWidth(text);
   }

   public static final void drawString(String text, int x, int y, int anchor) {
      // Text has no VCENTER anchor in MIDP: it is centred by hand from the top.
      if((anchor & Graphics.VCENTER) != 0) {
         anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
         // With a 16 px font and y 104, the text is drawn from the top at 96.
         y -= font.getHeight() >> 1;
      }

      graphics.setFont(font);
      // Text is always drawn in black.
      graphics.setColor(0);
      graphics.drawString(text, x, y, anchor);
   }

   public static final void drawImage(int id, int x, int y, int anchor) {
      graphics.drawImage(Resources.getImage(id), x, y, anchor);
   }

   // Fills the rows from y1 to y2 (exclusive), blending startColor into endColor.
   public static final void fillGradient(Graphics g, int x1, int y1, int x2, int y2, int startColor, int endColor) {
      // The blend never reaches endColor itself: for 4 rows from 0x000000 to 0x0000FF the blue
      // values are 0, 63, 127 and 191. If y2 is not above y1, nothing is drawn.
      int rows = y2 - y1;
      for(int i = 0; i < rows; ++i) {
         int color = 0;
         for(int shift = 0; shift <= 16; shift += 8) {
            int from = startColor >> shift & 255;
            int to = endColor >> shift & 255;
            // The shift applies to the whole sum, placing each channel back at its bit position.
            color |= from + (to - from) * i / rows << shift;
         }

         g.setColor(color);
         g.fillRect(x1, y1 + i, x2 - x1, 1);
      }
   }

   // A number from low up to high, high left out; the order of the bounds may be either way.
   public static final int random(int low, int high) {
      // random(5, 2) has a span of -3 and returns 5, 4 or 3.
      int span = high - low;
      if(span == 0) {
         return low;
      }

      return span > 0 ? low + random.nextInt(span) : low - random.nextInt(-span);
   }

   // 1024 angle units to the circle, 1024 for one.
   public static final int sin(int angle) {
      // sin(256), a quarter turn, gives 1024.
      return (int)(Math.sin((double)angle * Math.PI / 512.0D) * 1024.0D);
   }

   public static final int vectorLength(int dx, int dy) {
      // The squares are taken in double because ints overflow: 50000 squared is more than an int
      // can hold.
      return (int)Math.sqrt((double)dx * dx + (double)dy * dy);
   }

   public static final int loadBestScore() {
      // The first place of table 0, or 0 when the table is empty.
      return Game.scores[0][0];
   }

   public static final int loadAttempts() {
      int count = 0;
      // Counts the filled places of table 0 up to the first empty one, from 0 to 5.
      while(count < Game.scores[0].length && Game.scores[0][count] != 0) {
         ++count;
      }

      return count;
   }

   // Plays sound id when sound (setting 0) is on; loops -1 repeats it until stopped.
   public static final void playSound(int id, int loops) {
      if(Game.getSetting(0) == 0) {
         return;
      }

      // Only one sound plays at a time, so the previous one is stopped first.
      stopSound();
      currentSound = id;
      try {
         Player player = player(id);
         player.setLoopCount(loops);
         player.start();
      } catch (Exception e) {
         // A player that failed is dropped from the cache, so the next call creates it again.
         players[id] = null;
      }
   }

   private static Player player(int id) throws Exception {
      if(players[id] == null) {
         // Built from the resource "/unnamed/<id>.wav" and kept for later calls.
         players[id] = Manager.createPlayer(Resources.open("/unnamed/" + id + ".wav"), "audio/x-wav");
      }

      return players[id];
   }

   public static final void stopSound() {
      if(currentSound >= 0 && players[currentSound] != null) {
         try {
            players[currentSound].stop();
         } catch (Exception e) {
            ;
         }
      }

      // currentSound is cleared even when stopping fails.
      currentSound = -1;
   }

   // Loads the sounds left unchecked and lets the checked ones go.
   public static final void loadSounds(Checklist sounds) {
      for(int i = 0; i < sounds.size(); ++i) {
         int id = sounds.idAt(i);
         // Unchecked sounds are prefetched so that they are ready; checked ones are closed, which
         // releases their players.
         if(!sounds.isChecked(i)) {
            try {
               player(id).prefetch();
            } catch (Exception e) {
               players[id] = null;
            }
         } else if(players[id] != null) {
            players[id].close();
            players[id] = null;
         }
      }
   }
}
