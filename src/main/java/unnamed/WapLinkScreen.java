/*
 * Shows a full-screen image for a link taken from the WAP-LINK application property, and opens
 * that link on key 74. loadLink must run first, since it picks the image path, the link and the
 * soft keys. onVisibilityChange later reloads the image from that path or drops it, and toggles
 * the canvas pause flag.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WapLinkScreen implements Layer {
   private Image image;
   private String imagePath;
   private String linkUrl;

   public final int paintScreen(Graphics g, int state) {
      switch(state) {
      case 1:
      case 2:
         g.setColor(16777215);
         g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
         if(this.image != null) {
            // Anchor 3 is HCENTER|VCENTER, centring the image on a white screen.
            g.drawImage(this.image, GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() >> 1, 3);
         }

         return 255;
      default:
         return 0;
      }
   }

   public final int getMode() {
      return 0;
   }

   public final void loadLink() {
      this.linkUrl = Game.getProperty("WAP-LINK");
      // With no property set, the link, the image path and the soft keys are all left untouched.
      if(this.linkUrl == null) {
         return;
      } else if(this.linkUrl.equals("NO")) {
         this.imagePath = "/NoWapLink1.png";

         try {
            this.image = Image.createImage("/NoWapLink1.png");
         } catch (IOException e) {
            ;
         }

         Game.setupSoftKeys(0, 1, 103, 5, 2, 0);
      } else {
         this.linkUrl = "http://" + this.linkUrl;
         this.imagePath = "/WapLink1.png";

         try {
            this.image = Image.createImage("/WapLink1.png");
         } catch (IOException e) {
            ;
         }

         Game.setupSoftKeys(0, 1, 103, 5, 1, 0);
      }

      // The loaded image is released here; onVisibilityChange loads it again from imagePath.
      this.image = null;
   }

   public final boolean onKey(int key) {
      switch(key) {
      case 74:
         // Control falls through to the default branch, so every key, including 74, returns false.
         Game.openUrl(this.linkUrl);
      default:
         return false;
      }
   }

   public final boolean isActionKey(int key) {
      return key == 1 || key == 2;
   }

   public final int getSoftKeyMode(int pos) {
      switch(pos) {
      case 2:
         return 2;
      default:
         return 0;
      }
   }

   public final void onVisibilityChange(int from, int event) {
      if(from == 2) {
         GameCanvas.paused = true;
      }

      if(event == 2) {
         GameCanvas.paused = false;
      }

      // Events 1 and 2 drop the image. Any other event reloads it from imagePath, but only when
      // coming from state 1 or 2 and the image is absent.
      if(event != 1 && event != 2) {
         if((from == 1 || from == 2) && this.image == null) {
            try {
               this.image = Image.createImage(this.imagePath);
            } catch (IOException e) {
               ;
            }
         }

      } else {
         this.image = null;
      }
   }
}
