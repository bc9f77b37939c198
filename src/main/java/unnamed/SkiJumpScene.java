/*
 * Runs a five-run ski-jump game in which update drives a state machine and paintContent draws
 * whatever that state has set up. The states are 0 for layout, 1 for waiting, 2 for takeoff
 * frames, 3 for the glide to landingY, 4 for airborne, 5 for landed and 6 for the result. Sprites
 * are int arrays of {x, y, frame} in 8-bit fixed-point world units, converted through the shared
 * static scale so that 45 whole units span the screen width, with y measured from mid-screen and
 * growing downward. The timing of a fire press during the glide picks a band of jumpStages for the
 * launch speeds. The airborne loop then applies drag, gravity, lift from the ski angle and bounces
 * until a landing ends the run, adding its distance to the total and the best.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkiJumpScene extends BasePanel {
   /**
    * Six rows of {speedX, speedY, angularSpeed} in fixed point, and beginLanding draws each launch
    * value at random between two neighbouring rows. Row 1, for example, holds 11.5, -4.5 and -3,
    * which are stored as 2944, -1152 and -768.
    */
   private static final int[][] jumpStages = new int[][]{{fixedPoint(8, 0), fixedPoint(1, 500), fixedPoint(5, 0)}, {fixedPoint(11, 500), fixedPoint(-4, 500), fixedPoint(-3, 0)}, {fixedPoint(15, 0), fixedPoint(-6, 0), fixedPoint(-6, 0)}, {fixedPoint(12, 0), fixedPoint(-6, 500), fixedPoint(-8, 0)}, {fixedPoint(7, 0), fixedPoint(-6, 0), fixedPoint(-12, 0)}, {fixedPoint(2, 0), fixedPoint(-5, 0), fixedPoint(-15, 0)}};
   /**
    * fixedPoint(0, 8) is 2048 / 1000 = 2, so updateAirborne takes roughly speedX / 256 off the
    * horizontal speed each tick.
    */
   private static final int drag = fixedPoint(0, 8);
   private int screenWidth;
   private int screenHeight;
   private int quarterHeight;
   private int halfHeight;
   private int textBaseline;
   private int landingY;
   /**
    * Static and shared by toPixels and toWorldUnits. initLayout sets it before any sprite is
    * placed, because toWorldUnits divides by it. On a 180-pixel-wide screen it is 1024, so 256
    * units draw as 4 pixels.
    */
   private static int scale;
   /**
    * World-unit form of a quarter of the play height, added to every sprite's y so the scene sits
    * that far below mid-screen.
    */
   private int cameraOffset;
   private byte[] angleFrames;
   private byte[] leftFrames;
   private byte[] rightFrames;
   private byte[] crouchFrames;
   private byte[] takeoffFrames;
   private byte[] poseFrames;
   private byte[] prepFrames;
   private byte[] idleFrames;
   private int shadowWidth;
   private int shadowHeight;
   private int flashFrame;
   private int lift;
   private int stateTick;
   private int animIndex;
   private static int bestScore = 0;
   private static int attempts = 0;
   public static int frameCount = 0;
   private static int speedFactor = 50;
   private int state;
   private int cameraX;
   private int startX;
   private int[] targetSprite;
   private int[] skierPos;
   private int[] startSignPos;
   private int[] distanceMarkerPos;
   private int[] nearSignPos;
   private int[] farSignPos;
   /**
    * Holds the same arrays as the named sign and target fields, so wrapping nearSignPos in update
    * also moves the copy that drawSprites paints.
    */
   private int[][] spritePositions;
   private int maxDistance;
   private int round = 1;
   private int distance = 0;
   private int totalDistance = 0;
   private long nextIdleTime;
   private int tickCount;
   private boolean crouching;
   private int speedX;
   private int speedY;
   // degrees in 8-bit fixed point
   private int angle;
   /**
    * Added to angle through scaleBySpeed on each airborne tick. Each tick a held left or right key
    * changes it by 20480 * 50 / 1000 = 1024, which is 4 degrees, and the change persists.
    */
   private int angularSpeed;
   /**
    * Frame list that advanceFrames steps through after landing; null means the landed pose is one
    * still frame.
    */
   private byte[] currentFrames;
   /**
    * Ring of ten landing marks. jumpCount keeps growing, so once more than ten marks exist, slot
    * jumpCount % 10 is overwritten.
    */
   private int[][] recentJumps;
   private int jumpCount;

   public SkiJumpScene() {
      super(0);
   }

   public final void initLayout() {
      super.initLayout();
      this.screenWidth = GameCanvas.getScreenWidth();
      // The play height leaves out the bottom 15 pixels of the canvas.
      this.screenHeight = GameCanvas.getScreenHeight() - 15;
      // Scales so that 45 whole units fill the width: toPixels(45 * 256) equals screenWidth.
      scale = this.screenWidth * 256 / 45;
      this.quarterHeight = this.screenHeight >> 2;
      this.halfHeight = this.screenHeight >> 1;
      this.textBaseline = this.screenHeight * 3 >> 2;
      this.cameraOffset = toWorldUnits(this.quarterHeight);
      this.shadowWidth = Resources.getImageWidth(2) * 3 >> 2;
      this.shadowHeight = Resources.getImageHeight(2) / 3;
      this.loadFrames();
      this.maxDistance = 0;
      this.distance = 0;
      this.totalDistance = 0;
      // round starts at 0 and setState(2) raises it before each run, so setState(5) ends the
      // series after the fifth run.
      this.round = 0;
      this.maxDistance = 0;
      this.resetJump();
      // Read only after resetJump has run placeSprites, which builds targetSprite with the
      // camera offset already added.
      this.landingY = this.targetSprite[1];
      bestScore = GameCanvas.loadBestScore();
      attempts = GameCanvas.loadAttempts();
   }

   /**
    * Clears the motion of the last run and builds new sprite arrays, which drops the old landing
    * marks and resets the signs.
    */
   private void resetJump() {
      this.jumpCount = 0;
      this.recentJumps = new int[10][];
      this.speedX = 0;
      this.speedY = 0;
      this.angle = 0;
      this.angularSpeed = 0;
      this.cameraX = 0;
      this.animIndex = 0;
      this.stateTick = 0;
      this.distance = 0;
      this.placeSprites();
      this.initLayers();
   }

   /**
    * Builds each sprite from pixel coordinates through toWorldUnits, so scale must already be set.
    * It then places the two distance signs 50 and 100 whole units past the skier's start x, which
    * is 12800 and 25600 in fixed point.
    */
   private void placeSprites() {
      this.startSignPos = makeSpritePos(0, 15, 26);
      this.targetSprite = makeSpritePos(-4, 35, 65);
      this.distanceMarkerPos = makeSpritePos(130, 15, 72);
      this.skierPos = makeSpritePos(37, -93, 40);
      this.nearSignPos = makeSpritePos(0, 15, 71);
      this.farSignPos = makeSpritePos(0, 15, 71);
      this.startX = this.skierPos[0];
      this.nearSignPos[0] = 12800 + this.startX;
      this.farSignPos[0] = 25600 + this.startX;
      this.spritePositions = new int[][]{this.startSignPos, this.distanceMarkerPos, this.nearSignPos, this.farSignPos, this.targetSprite};

      // The offset is added after the arrays are built, so the scenery and the skier below share
      // one vertical shift.
      for(int i = 0; i < this.spritePositions.length; ++i) {
         this.spritePositions[i][1] += this.cameraOffset;
      }

      this.skierPos[1] += this.cameraOffset;
   }

   /**
    * Stores the new state first and then runs its entry actions. Case 0 reruns the whole layout,
    * and case 5 can chain straight into state 6.
    */
   private void setState(int newState) {
      this.state = newState;
      switch (newState) {
         case 0:
            this.initLayout();
            return;
         case 1:
            this.resetJump();
            return;
         case 2:
            this.stateTick = 0;
            this.tickCount = 0;
            this.crouching = false;
            this.targetSprite[2] = this.prepFrames[0];
            this.animIndex = 0;
            // Counts runs started, including runs that reach state 5 without a launch.
            ++this.round;
            this.scheduleSound(198, 500);
            return;
         case 3:
            this.stateTick = 0;
            this.skierPos[2] = this.takeoffFrames[this.takeoffFrames.length - 1];
            return;
         case 4:
            this.flashFrame = 69;
            this.scheduleSound(202, 780);
            return;
         case 5:
            this.speedX = 0;
            this.speedY = 0;
            this.stateTick = 0;

            int degrees;
            // Folds the 0 to 360 degree angle into -180 to 180; 300 degrees, for example, becomes
            // -60.
            degrees = (degrees = this.angle >> 8) > 180 ? degrees - 360 : degrees;
            // Angles under 75 degrees either way, and angles over 105, each use one still frame.
            // Angles in between play the right or left frame list by their sign. A run that never
            // launches arrives here at 90 degrees and so takes rightFrames.
            if (MathUtil.abs(degrees) < 75) {
               this.currentFrames = null;
               this.skierPos[2] = 2;
            } else if (MathUtil.abs(degrees) > 105) {
               this.currentFrames = null;
               this.skierPos[2] = this.angleFrames[this.angleFrames.length >> 1];
            } else if (degrees > 0) {
               this.currentFrames = this.rightFrames;
               this.skierPos[2] = this.rightFrames[0];
            } else if (degrees < 0) {
               this.currentFrames = this.leftFrames;
               this.skierPos[2] = this.leftFrames[0];
            }

            // A run that never launches still has distance 0 from resetJump, so it adds nothing
            // here.
            this.totalDistance += this.distance;
            if (this.distance > this.maxDistance) {
               this.maxDistance = this.distance;
            }

            // After the fifth run the result is shown and the scene moves to state 6, where update
            // only animates.
            if (this.round == 5) {
               this.showResult(0, this.totalDistance);
               this.setState(6);
               return;
            }
      }

   }

   private void loadFrames() {
      this.stateTick = 0;
      this.animIndex = 0;
      this.angleFrames = Resources.getData(205);
      this.leftFrames = Resources.getData(206);
      this.rightFrames = Resources.getData(207);
      this.crouchFrames = Resources.getData(208);
      this.takeoffFrames = Resources.getData(209);
      this.poseFrames = Resources.getData(210);
      this.prepFrames = Resources.getData(211);
      this.idleFrames = Resources.getData(212);
   }

   /**
    * The draw order sets the layering: scenery, fixed sprites and their labels, then shadow,
    * landing marks and lift label, with the skier drawn last before the HUD.
    */
   public final void paintContent(Graphics graphics) {
      this.drawScenery(graphics);
      this.drawSprites();
      // A world point's screen x is toPixels(x - cameraX), so these labels scroll with the camera.
      int textX = toPixels(this.distanceMarkerPos[0] - this.cameraX) + 25;
      int textY = this.textBaseline - 23;
      GameCanvas.drawString(BasePanel.formatTenths(this.maxDistance) + "m", textX, textY, 33);
      textX = toPixels(this.nearSignPos[0] - this.cameraX) + 17;
      textY = this.textBaseline - 15;
      // The label is the sign's distance from startX in whole units; for the near sign before its
      // first wrap that is 12800 >> 8 = 50.
      GameCanvas.drawString(String.valueOf(this.nearSignPos[0] - this.startX >> 8), textX, textY, 33);
      textX = toPixels(this.farSignPos[0] - this.cameraX) + 17;
      textY = this.textBaseline - 15;
      GameCanvas.drawString(String.valueOf(this.farSignPos[0] - this.startX >> 8), textX, textY, 33);
      if (this.state == 4) {
         this.drawShadow(graphics);
      }

      for(int i = 0; i < MathUtil.min(10, this.jumpCount); ++i) {
         this.drawSprite(this.recentJumps[i], 3);
      }

      if (this.state == 4 && this.lift > 0) {
         this.drawFlashLabel(graphics);
      }

      int anchor = 36;
      // Airborne frames, and a landed pose with no frame list, are drawn with anchor 6 instead of
      // 36.
      if (this.state == 4 || this.currentFrames == null && (this.state == 5 || this.state == 6)) {
         anchor = 6;
      }

      this.drawSprite(this.skierPos, anchor);
      this.drawHud(graphics);
      if (this.state == 6) {
         this.drawText(graphics);
      }

   }

   private void drawHud(Graphics graphics) {
      // Counts down from 5 as setState(2) raises round.
      int jumpsLeft = 5 - this.round;
      this.drawFooter(graphics, this.distance, this.totalDistance, jumpsLeft);
   }

   private void drawSprites() {
      for(int i = 0; i < this.spritePositions.length; ++i) {
         this.drawSprite(this.spritePositions[i], 36);
      }

   }

   private void drawShadow(Graphics graphics) {
      int skierY;
      // The shadow shows only while the skier is lower than 15 units above mid-screen (-3840). Its
      // shade runs from 255 at that height down to 128 at landingY, so it darkens as the skier
      // descends.
      if ((skierY = this.skierPos[1]) > -3840 & this.state == 4) {
         int shade = 255 + (skierY - -3840) * -127 / (this.landingY - -3840);
         graphics.setColor(shade, shade, shade);
         // Drawn on the landing line under the skier's x, not at the skier's height.
         graphics.fillArc(toPixels(this.skierPos[0] - this.cameraX), toPixels(this.landingY) + this.halfHeight - (this.shadowHeight >> 1), this.shadowWidth, this.shadowHeight, 0, 360);
      }

   }

   private void drawFlashLabel(Graphics graphics) {
      int x = toPixels(this.skierPos[0] - this.cameraX);
      int y = toPixels(this.skierPos[1]) + this.halfHeight;
      int offset = Resources.getImageWidth(2) >> 2;
      int width = Resources.getImageWidth(this.flashFrame);
      int height = Resources.getImageHeight(this.flashFrame);
      // A lift of 256 is full lift. The visible right-hand part shrinks by lift/256 of the
      // image width, and the two frames alternate on every paint.
      int visible = MathUtil.min(width, width * this.lift >> 8);
      graphics.setClip(x + visible - offset, y, width - visible, height);
      GameCanvas.drawImage(this.flashFrame, x - offset, y, 20);
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.flashFrame = this.flashFrame == 69 ? 70 : 69;
   }

   private static int toPixels(int units) {
      // units carry 8 fractional bits and scale carries another 8, so shifting by 16 removes both;
      // 256 * 1024 >> 16 gives 4.
      return units * scale >> 16;
   }

   private void drawScenery(Graphics graphics) {
      // Scenery layers shift left by the camera's pixel offset, and the band between 60% and 70%
      // of the play height goes to drawLayers.
      int offsetX = -toPixels(this.cameraX);
      int top = this.screenHeight * 60 / 100;
      int bottom = this.screenHeight * 70 / 100;
      this.drawLayers(graphics, offsetX, top, bottom);
   }

   public final void update() {
      switch (this.state) {
         case 0:
         case 1:
            if (GameCanvas.firePressed()) {
               this.setState(2);
               break;
            }

            this.updateIdle();
            break;
         case 2:
            this.updateTakeoff();
            break;
         case 3:
            this.updateFlight();
            break;
         case 4:
            // Held keys keep adding 1024 per tick, and nothing slows the spin until a landing.
            if (GameCanvas.leftPressed()) {
               this.angularSpeed -= 20480 * getSpeedFactor() / 1000;
            }

            if (GameCanvas.rightPressed()) {
               this.angularSpeed += 20480 * getSpeedFactor() / 1000;
            }

            this.updateAirborne();
            break;
         case 5:
            this.advanceFrames();
            if (GameCanvas.firePressed()) {
               this.setState(1);
            }
            break;
         case 6:
            this.animate();
            this.advanceFrames();
      }

      // A sign more than 15 units (3840) left of the camera jumps 100 units ahead. Since the two
      // signs sit 50 apart, they leapfrog: the sign marked 50 becomes 150.
      if (this.nearSignPos[0] - this.cameraX < -3840) {
         this.nearSignPos[0] += 25600;
      }

      if (this.farSignPos[0] - this.cameraX < -3840) {
         this.farSignPos[0] += 25600;
      }

      ++frameCount;
      this.flushPending();
   }

   private void updateIdle() {
      // nextIdleTime starts at 0, so the first idle frame plays at once. After the last frame, the
      // next cycle waits 2000 to 5000 ms as drawn by GameCanvas.random.
      if (this.nextIdleTime < System.currentTimeMillis()) {
         this.animIndex = (this.animIndex + 1) % this.idleFrames.length;
         this.targetSprite[2] = this.idleFrames[this.animIndex];
         if (this.animIndex == this.idleFrames.length - 1) {
            this.nextIdleTime = System.currentTimeMillis() + GameCanvas.random(2000, 5000);
         }
      }

      // The crouch plays once per reset, because stateTick stays at its length until resetJump
      // clears it.
      if (this.stateTick < this.crouchFrames.length) {
         this.skierPos[2] = this.crouchFrames[this.stateTick++];
         if (this.stateTick == this.crouchFrames.length) {
            this.scheduleSound(199, 440);
         }
      }

   }

   private void updateTakeoff() {
      // setState(2) zeroed stateTick. State 3 starts on the tick that shows the last takeoff
      // frame, whether or not the prep frames on targetSprite have finished.
      this.skierPos[2] = this.takeoffFrames[this.stateTick++];
      if (this.animIndex < this.prepFrames.length) {
         this.targetSprite[2] = this.prepFrames[this.animIndex++];
      }

      if (this.stateTick == this.takeoffFrames.length) {
         this.setState(3);
      }

   }

   private void updateFlight() {
      int stepsLeft;
      // Moves the skier 1/stepsLeft of the way to targetSprite's y. At stepsLeft 1 it lands
      // exactly on that y, which equals landingY.
      if ((stepsLeft = 12 - this.tickCount) > 0) {
         int y = this.skierPos[1];
         int targetY = this.targetSprite[1];
         y += (targetY - y) / stepsLeft;
         this.skierPos[1] = y;
      }

      ++this.tickCount;
      // A press starts the pose frames. The launch check fires two ticks later, when animIndex
      // first reaches 3, and uses that tick's stepsLeft.
      if (!this.crouching && GameCanvas.firePressed()) {
         this.crouching = true;
         this.animIndex = 0;
      }

      if (this.crouching && this.animIndex < this.poseFrames.length) {
         this.targetSprite[2] = this.poseFrames[this.animIndex++];
      }

      if (this.crouching && this.animIndex == 3) {
         // Only stepsLeft 1 to 5 launch, because beginLanding reads rows stepsLeft - 1 and
         // stepsLeft. Outside that range this tick does nothing.
         if (jumpStages.length > stepsLeft & stepsLeft >= 1) {
            this.beginLanding(stepsLeft);
         }

      } else {
         // Without a launch, reaching landingY ends the run at 90 degrees (23040), which
         // setState(5) shows with the right-hand frames.
         if (this.skierPos[1] >= this.landingY) {
            this.skierPos[1] = this.landingY;
            this.skierPos[1] = this.targetSprite[1];
            this.angle = 23040;
            this.scheduleSound(200, 340);
            this.setState(5);
         }

      }
   }

   /**
    * stage arrives as stepsLeft. For example, stepsLeft 3 uses rows 2 and 3, giving a speedX
    * between 12 and 15 units (3072 to 3840).
    */
   private void beginLanding(int stage) {
      --stage;
      this.speedX = randomRange(jumpStages[stage][0], jumpStages[stage + 1][0]);
      this.speedY = randomRange(jumpStages[stage][1], jumpStages[stage + 1][1]);
      this.angularSpeed = randomRange(jumpStages[stage][2], jumpStages[stage + 1][2]);
      // Starts at -23° (-5888 is -23 × 256), the angle updateLift rewards, 9 units (2304) above
      // landingY.
      this.angle = -5888;
      this.skierPos[2] = this.angleFrames[0];
      this.skierPos[1] = this.landingY - 2304;
      this.setState(4);
   }

   private void updateAirborne() {
      // Drag is applied first, then gravity of 64 per tick, since scaleBySpeed halves 128.
      this.speedX -= this.scaleBySpeed(drag * this.speedX) >> 8;
      this.speedY += this.scaleBySpeed(128);
      this.angle += this.scaleBySpeed(this.angularSpeed);
      // Wraps angle into 0 to 92160 (360 degrees times 256) for the frame lookup. With 16 frames,
      // for example, 90 degrees gives frame 16 * 23040 / 92160 = 4.
      this.angle = (this.angle + 92160) % 92160;
      int frame = this.angleFrames.length * this.angle / 92160;
      this.skierPos[2] = this.angleFrames[frame];
      if (this.crouching & this.animIndex < this.poseFrames.length) {
         this.targetSprite[2] = this.poseFrames[this.animIndex++];
      }

      if (this.speedX < 0) {
         this.speedX = 0;
      }

      // Below 90 degrees the skier gains 10 of forward speed each tick, which is scaleBySpeed of
      // 21.
      if (this.angle < 23040) {
         this.speedX += this.scaleBySpeed(21);
      }

      this.updateLift();
      // Between 30% and 50% of the play height above mid-screen, upward speed is scaled by how far
      // the skier still is below the ceiling. At or above the ceiling it becomes 0, and halfway
      // between the two lines speedY halves.
      int slowTop = -toWorldUnits(this.screenHeight * 30 / 100);
      int ceiling = -toWorldUnits(this.screenHeight * 50 / 100);
      if (this.speedY < 0 && this.skierPos[1] < slowTop) {
         this.speedY = MathUtil.min(0, ceiling - this.skierPos[1]) * this.speedY / (ceiling - slowTop);
      }

      this.skierPos[0] += this.scaleBySpeed(this.speedX);
      this.skierPos[1] += this.scaleBySpeed(this.speedY);
      // In tenths of a whole unit: 50 units past startX (12800) gives 500.
      this.distance = (this.skierPos[0] - this.startX) * 10 >> 8;
      this.checkLanding();
      this.cameraX = 0;
      int x;
      // Past 22.5 units (5760), half of the 45-unit screen, the camera holds the skier at that
      // screen position.
      if ((x = this.skierPos[0]) > 5760) {
         this.cameraX = x - 5760;
      }

   }

   // lift while the skis stay close to the ideal flight angle
   private void updateLift() {
      this.lift = 0;
      int angleDiff;
      // Distance from -23 degrees, folded so it never exceeds 180 degrees (46080).
      if ((angleDiff = MathUtil.abs(this.angle - -5888)) > 46080) {
         angleDiff = MathUtil.abs(92160 - angleDiff);
      }

      int window;
      // Lift exists only within 15 degrees (3840) of the ideal, falls linearly to 0 at that edge,
      // and is divided by 1 + height / 28 units. At the exact angle it is 256 at landingY and 128
      // at 28 units (7168) higher.
      if (angleDiff < (window = 3840)) {
         int height = MathUtil.abs(this.skierPos[1] - this.landingY);
         this.lift = ((window - angleDiff << 8) / window << 8) / (256 + (height << 8) / 7168);
         // The upward push is (lift * speedX / 2 / 20 >> 8) * 3. For example, lift 256 with speedX
         // 3072 takes 228 off speedY, against 64 of gravity.
         this.speedY -= (this.scaleBySpeed(this.lift * this.speedX) / 20 >> 8) * 300 / 100;
      }

   }

   private void checkLanding() {
      // Every contact with landingY records a mark and plays sound 200, whether the skier bounces
      // or the run ends.
      if (this.skierPos[1] >= this.landingY) {
         this.skierPos[1] = this.landingY;
         int degrees = this.angle >> 8;
         int tilt = degrees > 180 ? degrees - 360 : degrees;
         this.recordJump();
         // A flat contact (under 75 degrees) rebounds with 153/256 of the vertical speed and
         // 204/256 of the horizontal, resets the angle to 0 and spins back at -4 times the tilt. A
         // rebound slower than 128 ends the run. An upside-down contact (over 105 degrees) halves
         // both speeds and sets 180 degrees. Any angle in between ends the run at once.
         if (MathUtil.abs(tilt) < 75) {
            this.speedY = -(this.speedY * 153 >> 8);
            this.speedX = this.speedX * 204 >> 8;
            this.angularSpeed = tilt * 36 / -9;
            this.angle = 0;
            if (this.speedY > -128) {
               this.setState(5);
            }
         } else if (MathUtil.abs(tilt) > 105) {
            this.speedY = -(this.speedY * 128 >> 8);
            this.speedX = this.speedX * 128 >> 8;
            this.angularSpeed = tilt * 36 / 20;
            this.angle = 46080;
            if (this.speedY > -128) {
               this.setState(5);
            }
         } else {
            this.setState(5);
         }

         this.scheduleSound(200, 340);
      }

   }

   private void recordJump() {
      int[] mark = new int[]{this.skierPos[0], this.landingY, 73};
      this.recentJumps[this.jumpCount++ % this.recentJumps.length] = mark;
   }

   private void advanceFrames() {
      // Steps once per tick to the last frame of currentFrames and holds it there; setState(5)
      // zeroed stateTick.
      if (this.currentFrames != null && this.stateTick < this.currentFrames.length - 1) {
         this.skierPos[2] = this.currentFrames[++this.stateTick];
      }

   }

   private static int getSpeedFactor() {
      return speedFactor;
   }

   private int scaleBySpeed(int value) {
      // speedFactor is multiplied in and divided back out, so the result is about value / 2 for
      // any nonzero factor. For example, 128 gives (50 * 128 * 50 / 100 << 8) / 50 >> 8 = 64. The
      // long keeps the intermediate product out of int range.
      return (int)(((long)getSpeedFactor() * value * 50 / 100 << 8) / speedFactor >> 8);
   }

   private static int randomRange(int first, int second) {
      // Orders the bounds because jumpStages values can fall from row to row; speedY, for example,
      // goes from 1.5 down to -4.5.
      return GameCanvas.random(first < second ? first : second, first < second ? second : first);
   }

   private void drawSprite(int[] sprite, int anchor) {
      int x = toPixels(sprite[0] - this.cameraX);
      int y = toPixels(sprite[1]) + this.halfHeight;
      GameCanvas.drawImage(sprite[2], x, y, anchor);
   }

   private static int[] makeSpritePos(int x, int y, int frame) {
      // x and y are screen pixels turned into world units, while frame stays an image id.
      return new int[]{toWorldUnits(x), toWorldUnits(y), frame};
   }

   // whole and thousandths to 8-bit fixed point
   private static int fixedPoint(int whole, int thousandths) {
      // The sign is copied to the thousandths, so (-4, 500) means -4.5: (-4500 << 8) / 1000 =
      // -1152.
      if (whole < 0) {
         thousandths *= -1;
      }

      return (whole * 1000 + thousandths << 8) / 1000;
   }

   private static int toWorldUnits(int pixels) {
      // Inverse of toPixels, truncated; 4 pixels at scale 1024 give 256.
      return (pixels << 16) / scale;
   }

   public final void updateSize() {
      // A size change reruns initLayout through state 0, clearing the round count and the
      // distances.
      this.setState(0);
      GameCanvas.resetKeys();
   }
}
