/*
 * Runs a menu scene that owns at most one BasePanel state and forwards painting and updates to it.
 * selectItem replaces that state for item ids 9 to 12, which also unlocks the state's save slot,
 * while id 13 ends and saves the session. show and hide reset the tick count and the drawn flag.
 * show also raises a started flag that update clears once a paint has happened. The sound
 * checklist is built by addSounds and then trimmed per state type through soundIds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainScene implements Screen {
   /**
    * Raised by show and cleared by the first update after a paint; while it is raised, pausing
    * plays no sound.
    */
   private boolean started;
   /**
    * Set by every paint and cleared by hide, so started stays raised until the scene has been
    * painted at least once.
    */
   private boolean drawn;
   public int ticks;
   private BasePanel currentState;
   private int scrollX;
   /**
    * Rows are indexed by the current state's type (0 to 3); listSounds unchecks each listed id, and
    * every id must be one that addSounds adds (198 to 202).
    */
   public static final int[][] soundIds = new int[][]{{199, 200, 202}, {198, 202, 201}, {198, 202, 201}, {200, 202}};

   public MainScene() {
      this.currentState = null;
      this.scrollX = 0;
   }

   public final int getPriority() {
      return 0;
   }

   public final int getStateId() {
      return this.currentState == null ? -1 : this.currentState.type;
   }

   public final boolean isOpaque() {
      return true;
   }

   public final void paint(Graphics g) {
      if(this.currentState != null) {
         this.currentState.paintPanel(g);
      }

      this.drawn = true;
      drawLabel(g);
   }

   public final boolean consumesKey(int key) {
      return false;
   }

   public final void update() {
      // Both flags must be set, so a show followed by updates without any paint keeps started
      // raised.
      if(this.started && this.drawn) {
         this.started = false;
      }

      this.advance();
   }

   private void advance() {
      ++this.ticks;
      if(this.currentState != null) {
         // The state sees the tick only after ticks has been incremented.
         this.currentState.update();
      }

   }

   public final void onEnter() {
   }

   public final void show(boolean withProgress) {
      if(withProgress) {
         Game.beginProgress(57);
      }

      // The layout is prepared before the state lays itself out, and hide(false) then resets ticks
      // and the drawn flag without a second progress bracket.
      Game.prepareLayout();
      if(this.currentState != null) {
         this.currentState.initLayout();
      }

      this.hide(false);
      this.started = true;
      if(withProgress) {
         Game.endProgress();
      }

   }

   public final void hide(boolean withProgress) {
      if(withProgress) {
         Game.beginProgress(57);
      }

      this.ticks = 0;
      if(this.currentState != null) {
         this.currentState.clearRedraw();
      }

      this.drawn = false;
      if(withProgress) {
         Game.endProgress();
      }

   }

   public final void setPaused(boolean paused) {
      if(!paused) {
         if(this.currentState != null) {
            this.currentState.clearRedrawFlag();
         }
      } else {
         // Sound 6 plays only when the scene is not freshly shown and waiting for its first paint.
         if(!this.started) {
            GameCanvas.playSound(6, -1);
         }

         if(this.currentState != null) {
            this.currentState.updateSize();
         }
      }

   }

   public final boolean selectItem(int itemId) {
      // The first selection after setting 6 is zero raises flag 27 once and records it in setting
      // 6, so later selections skip this.
      if(Game.getSetting(6) == 0) {
         Game.setFlag(27, true);
         Game.setSetting(6, 1);
      }

      switch(itemId) {
      case 9:
         this.currentState = new SkiJumpScene();
         this.unlockOnEntry();
         return true;
      case 10:
         this.currentState = new OptionsState();
         this.unlockOnEntry();
         return true;
      case 11:
         this.currentState = new SkiSlopeScene();
         this.unlockOnEntry();
         return true;
      case 12:
         this.currentState = new GameScreen();
         this.unlockOnEntry();
         return true;
      case 13:
         Game.beginProgress(58);
         Game.endSession();
         Game.saveState();
         if(!this.unlockSlot()) {
            Game.showScreen(8);
         }

         return true;
      // Unknown ids leave the current state untouched and report that nothing was handled.
      default:
         return false;
      }
   }

   // Marks the current state's slot as seen the first time; returns true if it was new.
   private boolean unlockSlot() {
      int slot = 0;
      int unlockFlag = 0;
      switch(this.currentState.type) {
      case 0:
         slot = 7;
         unlockFlag = 12;
         break;
      case 1:
         slot = 8;
         unlockFlag = 13;
         break;
      case 2:
         slot = 9;
         unlockFlag = 14;
         break;
      case 3:
         slot = 10;
         unlockFlag = 15;
         break;
      default:
         break;
      }

      if(Game.getSetting(slot) == 0) {
         Game.setFlag(unlockFlag, false);
         Game.setSetting(slot, 1);
         return true;
      } else {
         return false;
      }
   }

   private void unlockOnEntry() {
      // In restricted mode, flag 27 is cleared and no slot is unlocked or screen shown; otherwise
      // screen 8 opens only when the slot was already unlocked.
      if(Game.isRestricted()) {
         Game.setFlag(27, false);
      } else if(!this.unlockSlot()) {
         Game.showScreen(8);
      }

   }

   public final void onEvent(int event, int arg) {
      if(event == 0) {
         Game.handleCommand(110);
      }

   }

   public final void drawBackground(Graphics graphics, int layer) {
      if(Game.displayMode == 1) {
         int w = GameCanvas.getScreenWidth();
         int h = GameCanvas.getScreenHeight();
         int startColor = 7440553;
         int midColor = 11720191;
         int endColor = 14675450;
         // two-band sky gradient, then a horizontally scrolling background image
         GameCanvas.fillGradient(graphics, 0, 0, w, h >> 1, startColor, midColor);
         GameCanvas.fillGradient(graphics, 0, h >> 1, w, h, midColor, endColor);
         int tileWidth = Resources.getImageWidth(1);
         // Scrolls one pixel left per call and wraps to stay within -tileWidth to -1; with a tile
         // width of 100, the value runs -1 down to -100, then -101 wraps back to -1.
         --this.scrollX;
         if(this.scrollX < -tileWidth) {
            this.scrollX += tileWidth;
         }

         // Anchor 36 is BOTTOM|LEFT, so the strip sits on the bottom edge of the screen.
         GameCanvas.drawImage(1, this.scrollX, h, 36);
         // A second copy fills the gap to the right of the first whenever the first ends before
         // the screen width.
         if(this.scrollX + tileWidth < w) {
            GameCanvas.drawImage(1, this.scrollX + tileWidth, h, 36);
         }

         if(layer == 0) {
            // Anchor 17 is TOP|HCENTER, centring image 0 on the top edge, drawn only for layer 0.
            GameCanvas.drawImage(0, w >> 1, 0, 17);
         }
      }

   }

   public final int getLayer(Graphics graphics, int layer) {
      return 0;
   }

   public final void listSounds(Checklist sounds) {
      // Nothing is added when setting 0 is zero; otherwise all five ids are listed, then the
      // current state's row is unchecked.
      if(Game.getSetting(0) != 0) {
         this.addSounds(sounds);
         if(this.currentState != null) {
            int state = this.currentState.type;

            // Requires the state type to be a valid row of soundIds.
            for(int i = 0; i < soundIds[state].length; ++i) {
               sounds.setChecked(soundIds[state][i], false);
            }
         }
      }

   }

   public final void addSounds(Checklist sounds) {
      sounds.addItem(198);
      sounds.addItem(202);
      sounds.addItem(199);
      sounds.addItem(200);
      sounds.addItem(201);
   }

   public final int getIconId() {
      return 198;
   }

   public final long getTimeout() {
      return 55L;
   }

   public final int getSubIndex(int index) {
      return 0;
   }

   private static final void drawLabel(Graphics g) {
      if(GameCanvas.isFlagSet(7)) {
         g.setFont(GameCanvas.font);
         g.setColor(0);
         g.fillRect(0, 0, GameCanvas.stringWidth("1N5005I0     ") + 2, GameCanvas.font.getHeight());
         g.setColor(16777215);
         g.drawString("1N5005I0     ", 1, 0, 0);
      }
   }

}
