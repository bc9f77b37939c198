package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionsState extends BasePanel {
   private int phase;
   private int phaseTimer;
   // The marker's place along the bar, 0..1000, and its move per tick.
   private int markerX;
   private int markerStep;
   private int tryScore;
   private int totalScore;
   private int triesDone;

   public OptionsState() {
      super(1);
   }

   public final void initLayout() {
      super.initLayout();
      this.resetSeries();
   }

   private void resetSeries() {
      this.phase = 0;
      this.phaseTimer = 0;
      this.markerX = 0;
      this.markerStep = 30;
      this.tryScore = 0;
      this.totalScore = 0;
      this.triesDone = 0;
   }

   public final void update() {
      // Phases: 0 the marker sweeps until fire stops it, 1 holds the try's score for 20 ticks or
      // until fire, 2 ends the series.
      switch (this.phase) {
         case 0:
            this.markerX += this.markerStep;
            if (this.markerX > 1000 || this.markerX < 0) {
               this.markerX = MathUtil.clamp(this.markerX, 0, 1000);
               this.markerStep = -this.markerStep;
            }

            if (GameCanvas.firePressed()) {
               // In tenths: 100 with the marker at the centre, 0 at either end.
               this.tryScore = 100 - MathUtil.abs(this.markerX - 500) / 5;
               this.totalScore += this.tryScore;
               ++this.triesDone;
               this.playSound(this.tryScore >= 80 ? 201 : 202);
               this.phase = 1;
               this.phaseTimer = 0;
            }
            break;
         case 1:
            if (++this.phaseTimer < 20 && !GameCanvas.firePressed()) {
               break;
            }

            // The fifth try ends the series; each other one starts the next, faster.
            if (this.triesDone == 5) {
               this.showResult(1, this.totalScore);
               this.phase = 2;
            } else {
               this.markerStep = 30 + 10 * this.triesDone;
               this.phase = 0;
               this.scheduleSound(198, 500);
            }
            break;
         case 2:
            this.animate();
      }

      this.flushPending();
   }

   public final void paintContent(Graphics graphics) {
      this.drawLayers(graphics, 0, super.height * 60 / 100, super.height * 70 / 100);
      int barWidth = GameCanvas.getScreenWidth() * 80 / 100;
      int barX = GameCanvas.getScreenWidth() - barWidth >> 1;
      int barY = super.height / 3;
      graphics.setColor(3355443);
      graphics.fillRect(barX, barY, barWidth, 6);
      // The zone that scores 80 or more, a fifth of the bar.
      graphics.setColor(43520);
      graphics.fillRect(barX + barWidth * 2 / 5, barY, barWidth / 5, 6);
      drawRotated(barX + this.markerX * barWidth / 1000, barY, 0, 33);
      int triesLeft = 5 - this.triesDone;
      this.drawFooter(graphics, this.phase == 1 ? this.tryScore : 0, this.totalScore, triesLeft);
      if (this.phase == 2) {
         this.drawText(graphics);
      }

   }

   public final void updateSize() {
      this.resetSeries();
   }
}
