/*
 * Runs a five-jump scene in which the skier is launched upward between two side walls and scores
 * the height it reaches. updatePhase moves through phases 0 to 5: a short wait, a wind-up
 * animation, a hold until fire, a cycling pose whose frame at the next press picks a launch slot,
 * flight, and the result. In flight, positions are world units with y negative upward, and
 * velocities are thousandths of a unit per tick. Gaps in the walls every 6400 units kick the skier
 * upward, and solid wall reflects it. scrollY follows a climbing skier and shifts the gradient,
 * bands and slope markers that paintContent draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkiSlopeScene extends BasePanel {
   /**
    * World units per pixel, so that posX from 0 to 4000 spans the screen width minus one item
    * width. For example, 176 pixels with a 16-pixel item give 4000 / 160 = 25.
    */
   private int pixelScale;
   /**
    * World height of the play area, which tells drawSlopeMarkers how far up to draw.
    */
   private int maxPixels;
   private int scrollY;
   /**
    * How far below the top edge the view holds a climbing skier: 25% of the height.
    */
   private int floorOffset;
   private int posX;
   private int posY;
   private int velocityX;
   private int velocityY;
   /**
    * Launch tables indexed by slot 0 to 15, which launch multiplies by 5000. A negative launchVelY
    * entry sends the skier upward.
    */
   private static final short[] launchVelX = new short[]{-80, -80, -60, -30, -5, 0, 5, 20, 40, 60, 100, 50, 30, 10, -20, -30};
   private static final short[] launchVelY = new short[]{20, -20, -40, -70, -95, -100, -95, -80, -60, -40, 0, 50, 70, 90, 80, 70};
   /**
    * Start offsets per slot, added in launch to x 2000, the middle of the 0 to 4000 range, and to
    * y -1274.
    */
   private static final short[] startX = new short[]{-460, -601, -650, -601, -460, -249, 0, 249, 460, 601, 650, 601, 460, 249, 0, -249};
   private static final short[] startY = new short[]{460, 249, 0, -249, -460, -601, -650, -601, -460, -249, 0, 249, 460, 601, 650, 601};
   private int phase;
   private int phaseTimer;
   /**
    * Sum of this series' peak heights, passed to showResult after the fifth jump.
    */
   private int jumpScore;
   private int currentScore;
   private int bestJump;
   private int bestTotal;
   /**
    * Highest height seen on a falling tick in the current jump, added into jumpScore on landing.
    */
   private int jumpBonus;
   /**
    * Ticks left in which flight is frozen to show a new best height.
    */
   private int bonusFlash;
   private int jumpsDone;
   private int frameIndex;
   /**
    * Wobble value between -360 and 360 that tilts the speed lines and feeds the launch velocity.
    */
   private int angle;
   private int wobbleCount;
   private int angleStep;
   private int flickerStep;
   private int flickerLimit;
   /**
    * Carries 10 fractional bits, and drawFlicker moves it between 0 and a random negative limit.
    */
   private int flickerPos;
   private long lastHitTime = 0L;

   public SkiSlopeScene() {
      super(2);
   }

   public final void initLayout() {
      super.initLayout();
      this.pixelScale = 4000 / (GameCanvas.getScreenWidth() - this.getItemWidth());
      this.floorOffset = super.height * 25 / 100;
      this.maxPixels = super.height * this.pixelScale;
      this.bestJump = 0;
      this.bestTotal = 0;
      this.angle = 0;
      this.wobbleCount = 0;
      this.angleStep = 7;
      this.phase = 0;
      this.resetSeries();
   }

   private void resetSeries() {
      this.posX = 0;
      this.posY = 0;
      this.velocityX = 0;
      this.velocityY = 0;
      this.scrollY = 0;
      this.phaseTimer = 0;
      this.frameIndex = 0;
      this.jumpScore = 0;
      this.currentScore = 0;
      this.jumpBonus = 0;
      this.jumpsDone = 0;
      this.bonusFlash = 0;
      this.bestJump = 0;
   }

   private void updateScroll() {
      // Once the skier climbs above floorOffset from the top of the screen, the view scrolls to
      // hold it on that line. scrollY is never negative.
      int y = this.posY / this.pixelScale;
      int limit = -super.height + this.floorOffset;
      if (y < limit) {
         this.scrollY = limit - y;
      } else {
         this.scrollY = 0;
      }

   }

   private void updatePhase() {
      switch (this.phase) {
         case 0:
            ++this.phaseTimer;
            // Waits 20 ticks, or less if fire is pressed, before the wind-up starts.
            if (this.phaseTimer < 20 && !GameCanvas.firePressed()) {
               return;
            }

            this.phase = 1;
            this.phaseTimer = 0;
            this.frameIndex = 1;
            return;
         case 1:
            // animatePose raises frameIndex every second tick, and at frame 5 the pose holds until
            // fire.
            if (this.frameIndex >= 5) {
               this.phase = 2;
               return;
            }
            break;
         case 2:
            if (GameCanvas.firePressed()) {
               this.phase = 3;
               this.frameIndex = 6;
               return;
            }
            break;
         case 3:
            if (GameCanvas.firePressed()) {
               int slot = 0;
               // The pose frame showing at the press sets the slot band: frame 6 draws from
               // random(0, 3), and so on up to frame 10 with random(12, 16).
               switch (this.frameIndex) {
                  case 6:
                     slot = GameCanvas.random(0, 3);
                     break;
                  case 7:
                     slot = GameCanvas.random(3, 6);
                     break;
                  case 8:
                     slot = GameCanvas.random(6, 8);
                     break;
                  case 9:
                     slot = GameCanvas.random(8, 12);
                     break;
                  case 10:
                     slot = GameCanvas.random(12, 16);
               }

               // Counts launches, so the footer shows one jump fewer as soon as a jump starts.
               ++this.jumpsDone;
               this.launch(slot);
               this.phase = 4;
            }
      }

   }

   private void launch(int slot) {
      // The wobble angle adds 1200 per step sideways, and its size adds downward speed. At angle
      // 300, for example, velocityY gains 100 * 1200 = 120000, while angle 0 keeps the table
      // values.
      this.velocityX = launchVelX[slot] * 5000 + this.angle * 1200;
      this.velocityY = launchVelY[slot] * 5000 + MathUtil.abs(this.angle) / 3 * 1200;
      this.posX = startX[slot] + 2000;
      this.posY = startY[slot] - 1274;
   }

   private void updatePhysics() {
      boolean bounced = false;
      boolean hitEdge = false;
      boolean rightward = true;
      // Gaps and walls are checked only within 468 units of either side; away from the walls this
      // method changes nothing.
      if (this.posX < 468) {
         if (this.isInGap(true)) {
            bounced = true;
            // Inside a gap, horizontal speed is rebuilt from the distance to the wall, capped at
            // 370, before the scaling below.
            this.velocityX = MathUtil.min(this.posX, 370);
         } else if (this.posX <= 0) {
            hitEdge = true;
            this.posX = 0;
         }
      } else if (this.posX > 3532) {
         if (this.isInGap(false)) {
            bounced = true;
            this.velocityX = MathUtil.min(4000 - this.posX, 370);
            rightward = false;
         } else if (this.posX >= 4000) {
            hitEdge = true;
            this.posX = 4000;
         }
      }

      if (bounced) {
         // A skier that is slow or falling gets -1000 * (200 - posY / 5000) plus a quarter of its
         // old speed. At posY -20000 with velocityY 0 that is -204000, and at posX 100 velocityX
         // becomes 100 * 500 + 20000 = 70000. A skier already rising faster than 60000 instead
         // gets 50000 more upward and a gentler sideways scale.
         if (this.velocityY > -60000) {
            this.velocityY = -1000 * (200 - this.posY / 5000) + this.velocityY / 4;
            this.velocityX *= 500;
            this.velocityX += 20000;
         } else {
            this.velocityY -= 50000;
            this.velocityX *= 200;
            this.velocityX += 30000;
         }

         // Above 40000 units the vertical kick is fixed at -50000, overriding both branches.
         if (this.posY < -40000) {
            this.velocityY = -50000;
         }

         // Right-side gaps push the skier back toward the left.
         if (!rightward) {
            this.velocityX = -this.velocityX;
         }

         long now;
         // Plays 198 at most once per 600 ms while the skier passes through gaps.
         if ((now = System.currentTimeMillis()) - this.lastHitTime > 600L) {
            this.lastHitTime = now;
            playSound(198);
         }
      } else if (hitEdge) {
         // On solid wall the position is clamped, horizontal speed reflects at 80%, and 1000 is
         // added downward.
         this.velocityX = -(this.velocityX * 8 / 10);
         this.velocityY += 1000;
         playSound(202);
      }

   }

   private void updateScore() {
      int previous = this.currentScore;
      // For example, posY -15000 gives 1500.
      this.currentScore = -this.posY / 10;
      // Only a falling tick above the current peak updates the peak, so jumpBonus lands near the
      // top of the highest arc, and a later, higher bounce raises it again.
      if (this.currentScore < previous && this.currentScore > this.jumpBonus) {
         this.jumpBonus = this.currentScore;
         // A peak over 100 that beats bestJump freezes flight for 40 ticks while drawSkier shows
         // the value.
         if (this.jumpBonus > 100 && this.jumpBonus > this.bestJump) {
            GameCanvas.firePressed();
            this.bestJump = this.currentScore;
            this.bonusFlash = 40;
         }
      }

   }

   private void updateFlight() {
      if (this.phase == 4) {
         // While bonusFlash counts down, motion stops; a fire press cuts the pause short.
         if (this.bonusFlash > 0) {
            --this.bonusFlash;
            if (GameCanvas.firePressed()) {
               this.bonusFlash = 0;
            }

         } else {
            // Each tick keeps 993/1000 of the horizontal speed, adds 5280 downward, then moves by
            // a thousandth of each velocity. For example, velocityY -500000 moves 500 up and takes
            // about 95 ticks to stop rising.
            this.velocityX = this.velocityX * 993 / 1000;
            this.velocityY += 5280;
            this.posX += this.velocityX / 1000;
            this.posY += this.velocityY / 1000;
            // Once back within 100 units of the ground the jump ends: its peak is added to
            // jumpScore, and the fifth landing finishes the series.
            if (this.posY > -100) {
               playSound(201);
               this.phase = 0;
               this.jumpScore += this.jumpBonus;
               this.jumpBonus = 0;
               if (this.jumpsDone == 5) {
                  this.finishJump();
               }

            } else {
               this.updateScore();
               this.updatePhysics();
            }
         }
      }
   }

   private boolean isInGap(boolean leftSide) {
      // Left gaps are centred at -1260 and right gaps at -4060, repeating every 6400, and each
      // reaches 335 either side of its centre. On the left at posY -7600, for example, gapY is
      // -7660, so the skier is inside.
      int base = leftSide ? -1260 : -4060;
      int gapY;
      if (this.posY >= (gapY = base + (this.posY - 335 - base) / 6400 * 6400) - 335 && this.posY <= gapY + 335) {
         return true;
      }
      return false;
   }

   private void finishJump() {
      if (this.jumpScore > this.bestTotal) {
         this.bestTotal = this.jumpScore;
      }

      this.showResult(2, this.jumpScore);
      // In phase 5 update stops flight and only animates, and paintContent adds drawText.
      this.phase = 5;
   }

   private void animatePose() {
      switch (this.phase) {
         case 0:
         case 4:
         case 5:
            this.frameIndex = 0;
            return;
         case 1:
            ++this.phaseTimer;
            if (this.phaseTimer >= 2) {
               this.phaseTimer = 0;
               if (this.frameIndex < 5) {
                  ++this.frameIndex;
                  return;
               }
            }
            break;
         case 2:
            this.frameIndex = 5;
            return;
         case 3:
            // In phase 3 the frames cycle from 6 to 10 every second tick.
            ++this.phaseTimer;
            if (this.phaseTimer >= 2) {
               this.phaseTimer = 0;
               ++this.frameIndex;
               if (this.frameIndex > 10) {
                  this.frameIndex = 6;
                  return;
               }
            }
      }

   }

   private void drawPose() {
      // Drawn only until the view has scrolled more than the pose image's height.
      if (this.scrollY <= Resources.getImageHeight(165)) {
         int image = 165 + this.frameIndex;
         GameCanvas.drawImage(image, (GameCanvas.getScreenWidth() >> 1) - 37, super.height + this.scrollY - 99, 20);
      }
   }

   public final void update() {
      // The wobble runs every tick, including the result phase, so the next launch angle keeps
      // changing.
      this.updateWobble();
      this.updatePhase();
      if (this.phase != 5) {
         this.updateFlight();
         this.updateScroll();
         this.animatePose();
      } else {
         this.animate();
      }

   }

   private void updateWobble() {
      this.angle += this.angleStep;
      // The angle sweeps between -360 and 360 in steps of 7. At the bottom it restarts shifted by
      // wobbleCount (0 to 6), so each sweep begins slightly differently; wobbleCount 1, for
      // example, restarts at -359.
      if (this.angle > 360) {
         this.angle = 360;
         this.angleStep = -7;
      }

      if (this.angle < -360) {
         this.angle = -360;
         this.angleStep = 7;
         if (++this.wobbleCount > 6) {
            this.wobbleCount = 0;
         }

         this.angle += this.wobbleCount;
      }

   }

   public final void paintContent(Graphics graphics) {
      // The gradient's starting step follows scrollY, so the sky colour changes as the view
      // climbs.
      this.drawGradient(graphics, -3284237, -8476715, 400, this.scrollY);
      this.drawSky(graphics);
      this.drawSlopeMarkers();
      this.drawPose();
      this.drawSkier();
      this.drawFlicker(graphics);
      if (this.phase == 5) {
         this.drawText(graphics);
      }

   }

   private void drawSpeedLine(Graphics graphics, int offset) {
      int flicker = this.flickerPos >> 10;
      // k = (angle + 360) / 72 runs from 0 to 10. The left end rises by 10 - offset - k and the
      // right end by offset + k, so the ends move in opposite directions as the angle swings.
      // flickerPos >> 10 shifts both ends by a few pixels.
      graphics.drawLine(BasePanel.getHalfWidth() - 7, super.height + flicker + this.scrollY - (10 - offset - (this.angle + 360) / 72), BasePanel.getHalfWidth() + 7, super.height + flicker + this.scrollY - offset - (this.angle + 360) / 72);
   }

   // colours are kept as 10-bit fixed point per channel while stepping
   private void drawGradient(Graphics graphics, int startColor, int endColor, int steps, int offset) {
      // Puts each channel at bit 10: red by shifting its 16-bit position right 6, green left 2,
      // blue left 10.
      int startRed = (startColor & 16711680) >> 6;
      int startGreen = (startColor & 65280) << 2;
      int startBlue = (startColor & 255) << 10;
      int endRed = (endColor & 16711680) >> 6;
      int endGreen = (endColor & 65280) << 2;
      int endBlue = (endColor & 255) << 10;
      // Integer steps per row over `steps` rows. Starting `offset` steps in lets scrolling slide
      // the gradient.
      int stepRed = (endRed - startRed) / steps;
      int stepGreen = (endGreen - startGreen) / steps;
      int stepBlue = (endBlue - startBlue) / steps;
      int red = startRed + stepRed * offset;
      int green = startGreen + stepGreen * offset;
      int blue = startBlue + stepBlue * offset;
      // Each channel is floored at its end value, so for a falling channel the rows past the end
      // keep the end colour.
      if (red < endRed) {
         red = endRed;
      }

      if (green < endGreen) {
         green = endGreen;
      }

      if (blue < endBlue) {
         blue = endBlue;
      }

      int width = GameCanvas.getScreenWidth();
      int rows = super.height;

      // Painted from the bottom row up, so the starting colour sits at the bottom edge.
      for(int i = 0; i < rows; ++i) {
         int y = rows - i - 1;
         graphics.setColor(red >> 10, green >> 10, blue >> 10);
         graphics.drawLine(0, y, width, y);
         red += stepRed;
         green += stepGreen;
         blue += stepBlue;
         if (red < endRed) {
            red = endRed;
         }

         if (green < endGreen) {
            green = endGreen;
         }

         if (blue < endBlue) {
            blue = endBlue;
         }
      }

   }

   private int yToScreen(int y) {
      // World y 0 maps to the bottom edge, and scrolling moves everything down by scrollY.
      return super.height + y / this.pixelScale + this.scrollY;
   }

   private void drawRepeatingBand() {
      int bandHeight = Resources.getImageHeight(176);
      // Tiles start offset by scrollY modulo the tile height and stack upward until one reaches
      // above the top edge.
      int offset = this.scrollY % bandHeight;
      int index = 0;

      int y;
      do {
         y = super.height + offset - index++ * bandHeight;
         GameCanvas.drawImage(176, 0, y, 36);
         GameCanvas.drawImage(177, GameCanvas.getScreenWidth(), y, 40);
      } while(y - bandHeight > 0);

   }

   private void drawSkier() {
      if (this.phase == 4) {
         int halfItem = this.getItemWidth() >> 1;
         int x = this.posX / this.pixelScale;
         int y = this.yToScreen(this.posY);
         if (this.bonusFlash > 0) {
            int labelHeight = Resources.getImageHeight(178);
            int labelY = 2 + (GameCanvas.getLineHeight(GameCanvas.font) >> 1);
            GameCanvas.drawImage(178, halfItem + x, labelY + y, 3);
            labelY = 2 + (labelHeight >> 1) - 2;
            GameCanvas.drawString(BasePanel.formatTenths(this.bestJump), halfItem + x, labelY + y, 33);
         }

         this.drawFacing(halfItem + x, y, this.velocityX, this.velocityY, 3);
      }

   }

   private void drawSky(Graphics graphics) {
      boolean onScreen = this.scrollY < Resources.getImageHeight(163);
      this.drawRepeatingBand();
      if (!onScreen) {
         return;
      }

      int tick = GameCanvas.frameTick();
      // Alternates between images 163 and 164 every four frame ticks.
      int image = (tick >> 2 & 1) == 0 ? 163 : 164;
      GameCanvas.drawImage(image, 0, super.height + this.scrollY, 36);
   }

   private int zoneOf(int y) {
      // Returns 0 above the skier's 670-unit band, 1 inside it and 2 below it, which picks the
      // marker image.
      if (y < this.posY - 335) {
         return 0;
      } else {
         return y < this.posY + 335 ? 1 : 2;
      }
   }

   private void drawSlopeMarkers() {
      // top is the world y at the bottom edge, and bottom lies one marker height above the top
      // edge. Each loop starts from a grid line near the bottom edge and steps 6400 upward, on the
      // same grid that isInGap uses.
      int top = -this.scrollY * this.pixelScale;
      int bottom = top - this.maxPixels - this.pixelScale * Resources.getImageHeight(159);
      int base = -1260;

      int y;
      for(y = base - (base - top) / 6400 * 6400; y > bottom; y -= 6400) {
         GameCanvas.drawImage(157 + this.zoneOf(y), 0, this.yToScreen(y), 20);
      }

      base = -4060;

      for(y = base - (base - top) / 6400 * 6400; y > bottom; y -= 6400) {
         GameCanvas.drawImage(160 + this.zoneOf(y), GameCanvas.getScreenWidth(), this.yToScreen(y), 24);
      }

   }

   private void drawFlicker(Graphics graphics) {
      int jumpsLeft = 5 - this.jumpsDone;
      // The footer shows the live height only in flight, then this series' total and the jumps
      // left.
      this.drawFooter(graphics, this.phase == 4 ? this.currentScore : 0, this.jumpScore, jumpsLeft);
      if (this.scrollY < Resources.getImageHeight(163)) {
         // flickerPos walks down by a random step to a random limit, then reverses. Once it is
         // back at 0 or above, a new step and limit are drawn, and >> 10 turns the value into a
         // shift of a few pixels.
         if (this.flickerPos >= 0) {
            this.flickerStep = -GameCanvas.random(30, 150);
            this.flickerLimit = -GameCanvas.random(1024, 4096);
         }

         this.flickerPos += this.flickerStep;
         if (this.flickerPos <= this.flickerLimit) {
            this.flickerStep = -this.flickerStep;
         }

         graphics.setColor(-8476715);
         this.drawSpeedLine(graphics, 0);
         this.drawSpeedLine(graphics, 1);
      }

   }

   public final void updateSize() {
      // A size change clears the best total as well as the series.
      this.bestTotal = 0;
      this.resetSeries();
      this.phase = 0;
   }
}
