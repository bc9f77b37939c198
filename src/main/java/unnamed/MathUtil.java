/*
 * Provides integer helpers for bounding and wrapping values and for converting a vector to an
 * angle through the sine table in GameCanvas.
 */
package unnamed;

public final class MathUtil {
   public static final int abs(int value) {
      return value < 0?-value:value;
   }

   public static final int min(int a, int b) {
      return a < b?a:b;
   }

   private static int max(int a, int b) {
      return a > b?a:b;
   }

   public static final int clamp(int value, int lo, int hi) {
      return min(max(value, lo), hi);
   }

   /**
    * Maps n into the half-open range from min up to max. With min 0 and max 10, n = -3 gives -3 %
    * 10 = -3, which is shifted to 7, while n = 12 gives 2. An empty or inverted range returns min.
    */
   public static int wrap(int n, int min, int max) {
      int range;
      if((range = max - min) <= 0) {
         return min;
      }
      int offset;
      if((offset = (n - min) % range) < 0) {
         offset += range;
      }
      return offset + min;
   }

   // Binary search over the sine table for the angle whose value is closest to target.
   private static int angleOfSine(int target) {
      // Starts at angle 256 and halves the step from 128 down to 1, so the result stays within 1
      // to 511. The angle rises while the sine is above the target, so the table is assumed to
      // fall across that span.
      int angle = 256;
      int value = GameCanvas.sin(256);
      int step = 128;
      int previousAngle = 0;

      int previousValue;
      for(previousValue = 0; value != target && step > 0; value = GameCanvas.sin(angle)) {
         previousAngle = angle;
         angle += value > target?step:-step;
         step >>= 1;
         previousValue = value;
      }

      // Once the loop ends, whichever of the last two probes lies nearer the target is chosen.
      return abs(target - previousValue) < abs(target - value)?previousAngle:angle;
   }

   public static final int vectorAngle(int y, int x) {
      // The sine table is looked up with the smaller-magnitude component. The sign of the other
      // component flips the result, and the horizontal-dominant case is measured from 256.
      return abs(y) > abs(x)?(y > 0?angleOfSine(x):-angleOfSine(x)):256 - (x > 0?angleOfSine(y):-angleOfSine(y));
   }
}
