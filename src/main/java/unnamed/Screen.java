package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The app's scene as the engine drives it: GameCanvas updates and paints it every frame while an
 * event is played, and Game shows, hides, pauses it and hands it the menu's items.
 */
public interface Screen {
   void paint(Graphics g);

   void update();

   long getTimeout();

   void show(boolean withProgress);

   void hide(boolean withProgress);

   void setPaused(boolean paused);

   boolean selectItem(int itemId);

   void onEvent(int event, int arg);

   void drawBackground(Graphics graphics, int layer);

   void listSounds(Checklist sounds);

   int getStateId();
}
