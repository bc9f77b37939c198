package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A page that Game shows over the whole canvas in place of the scene, such as the link page.
 * State 1 is the page on screen; onVisibilityChange gets event 0 when it is shown and 1 when it
 * is hidden.
 */
public interface Layer {
   int paintScreen(Graphics g, int state);

   void loadLink();

   boolean onKey(int key);

   boolean isActionKey(int key);

   void onVisibilityChange(int from, int event);
}
