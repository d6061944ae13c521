/*
 * Draws a 12 by 12 block of coloured pixels that flies apart and darkens, shown by the game in
 * place of the ball. start() gives each pixel a current and a target position in fixed point with
 * 10 fraction bits. step() moves every coloured pixel part of the way to its target. render()
 * draws the pixels at their current positions, dimmed as fadeStep rises. start() runs only once
 * until reset() clears started, and step() and render() share fadeStep and tileData.
 */
package com.zallania.mobile.games.rotosphere;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class BlockFadeEffect {
   /**
    * Number of steps in the fade; step() divides the remaining distance by maxFade minus fadeStep.
    */
   private final short maxFade;
   private int fadeStep;
   /**
    * Colours as 0xRRGGBB, one per pixel of the 12 by 12 block in row order; an entry of 0 marks a
    * pixel that is never moved or drawn.
    */
   private final int[] palette;
   /**
    * Four ints per pixel for 144 pixels, at index (y * 12 + x) * 4.
    */
   private final int[] tileData;
   private boolean running;
   /**
    * Guards start() so a second call keeps the positions already set; only reset() clears it.
    */
   private boolean started;
   private Random random;
   private short clipX;
   private short clipY;
   /**
    * Size of the clip rectangle set in render(); RotoSphereGame passes the whole view size.
    */
   private final short clipWidth;
   private final short clipHeight;
   private short fadeMode;

   public BlockFadeEffect(int width, int height, boolean mode) {
      this.maxFade = 32;
      this.fadeStep = 0;
      this.running = false;
      this.started = false;
      // Seeded from the clock, so each run of the effect scatters the pixels differently.
      this.random = new Random(System.currentTimeMillis());
      this.fadeMode = 0;
      this.palette = new int[]{0, 0, 3737748, 8652965, 12386493, 15139038, 13500597, 8650875, 4851819, 0, 0, 0, 0, 6490277, 16202223, 16756215, 16758263, 16747767, 16734967, 16713967, 14549198, 7012467, 2164843, 0, 4327580, 16206558, 16766711, 16771063, 16771063, 16762607, 16745711, 16720367, 14549198, 11862181, 6488171, 0, 9177261, 16762607, 16771063, 16775167, 16771063, 16762607, 16739311, 15139030, 11862181, 10223756, 8061035, 3213402, 15663343, 16762607, 16768759, 16771063, 16766711, 16751847, 16728815, 12976301, 10223756, 9175163, 8061035, 4849763, 16724455, 16754159, 16762607, 16760303, 16751847, 16737263, 16711911, 11337876, 9175163, 8061035, 7536739, 5374042, 15663326, 16737263, 16741359, 16737263, 16728815, 16715990, 14549173, 10813580, 9699460, 8061035, 7012451, 5374034, 10223772, 16713967, 16713967, 14549198, 12386469, 12386460, 12386452, 12386452, 10813572, 8650867, 7012451, 4325466, 5376115, 11862181, 11862181, 10223756, 9699460, 10223756, 12386452, 15663252, 14024852, 10223739, 6488154, 2689123, 2164859, 6488171, 8650867, 8650867, 8650859, 9175163, 13500556, 16713860, 15663236, 10223723, 4849763, 0, 0, 2164851, 5376115, 7012442, 7536730, 7536739, 10223739, 12976243, 10813547, 5898339, 2164843, 0, 0, 0, 2164859, 3213419, 4849763, 5898330, 6488163, 4849763, 2689123, 0, 0, 0};
      this.clipWidth = (short)width;
      this.clipHeight = (short)height;
      this.tileData = new int[576];
      this.started = false;
      if (mode) {
         this.fadeMode = 1;
      }

   }

   public final void start(int destX, int destY, int clipX, int clipY) {
      if (!this.started) {
         this.clipX = (short)clipX;
         this.clipY = (short)clipY;
         // The block is shifted 2 pixels right and down from the given point.
         destX += 2;
         destY += 2;
         int columns = 12;
         int rows = 12;
         // Targets lie 10 pixels apart, so the 12 columns span 110 pixels starting 60 to the left
         // of destX, roughly centred on it.
         int floatOriginX = destX - 60;
         int floatOriginY = destY - 60;
         // Math.abs of nextInt() % 4 gives 0 to 3, so floatDeltaX and floatDeltaY lie in 1 to 4;
         // with x and y at most 11 the table indexes reach 44.
         int floatDeltaX = Math.abs(this.random.nextInt() % 4) + 1;
         int floatDeltaY = Math.abs(this.random.nextInt() % 4) + 1;

         // each pixel keeps 4 fixed-point values: current x, current y, target x, target y
         for(int y = 0; y < rows; ++y) {
            for(int x = 0; x < columns; ++x) {
               int index = y * 48 + x * 4;
               // Since + binds tighter than <<, this is (x + destX) << 10. Example: destX 100
               // after the shift and x 3 give 103 << 10 = 105472.
               this.tileData[index + 0] = x + destX << 10;
               this.tileData[index + 1] = y + destY << 10;
               this.tileData[index + 2] = x * 10 + floatOriginX << 10;
               this.tileData[index + 3] = y * 10 + floatOriginY << 10;
               // floatRndX lies in 1 to 16 and floatRndY in 1 to 8; the weighted table sum is
               // added unshifted, so it moves the target in 1/1024 pixel units.
               int floatRndX = Math.abs(this.random.nextInt() % 16) + 1;
               int floatRndY = Math.abs(this.random.nextInt() % 8) + 1;
               this.tileData[index + 2] += floatRndX * (SphereGrid.sinTable[x * floatDeltaX] + SphereGrid.cosTable[y * floatDeltaY]);
               this.tileData[index + 3] += floatRndY * (SphereGrid.sinTable[y * floatDeltaX] + SphereGrid.sinTable[x * floatDeltaY]);
            }
         }

         // running stays false until the first step(), so paint keeps drawing the ball until then.
         this.running = false;
         this.started = true;
         this.fadeStep = 0;
      }
   }

   /**
    * Set by step() and cleared by start() and reset(), so it holds while the fade runs.
    */
   public final boolean isRunning() {
      return this.running;
   }

   /**
    * Each call moves a pixel by the remaining gap divided by 32 - fadeStep: at fadeStep 0 it
    * covers 1/32 of the gap, and at fadeStep 31 the divisor is 1 and it lands on its target.
    * Integer division drops remainders.
    */
   public final void step() {
      this.running = true;
      int columns = 12;
      int rows = 12;

      for(int y = 0; y < rows; ++y) {
         for(int x = 0; x < columns; ++x) {
            int p = y * columns + x;
            if (this.palette[p] != 0) {
               int index = y * columns * 4 + x * 4;
               int currentX = this.tileData[index + 0];
               int currentY = this.tileData[index + 1];
               int targetX = this.tileData[index + 2];
               int targetY = this.tileData[index + 3];
               int deltaX = targetX - currentX;
               int deltaY = targetY - currentY;
               int numSteps = this.maxFade - this.fadeStep;
               currentX += deltaX / numSteps;
               currentY += deltaY / numSteps;
               this.tileData[index + 0] = currentX;
               this.tileData[index + 1] = currentY;
            }
         }
      }

      // fadeStep stops at 31 so numSteps never reaches 0; later calls divide by 1 and the pixels
      // stay on their targets.
      if (this.fadeStep != 31) {
         ++this.fadeStep;
      }

   }

   /**
    * True from the 16th step() on, halfway through the 32 steps.
    */
   public final boolean isHalfFaded() {
      return this.fadeStep >= 16;
   }

   /**
    * Clearing started lets the next start() seed new positions.
    */
   public final void reset() {
      this.running = false;
      this.started = false;
      this.fadeStep = 0;
   }

   /**
    * Each channel is scaled by (32 - fadeStep) / 32 through the shift by 5. Example: a red of 200
    * gives 200 * 16 >> 5 = 100 at fadeStep 16, and 6 at fadeStep 31.
    */
   public final void render(Graphics g) {
      short fadeShift = 5;
      int fade = 32 - this.fadeStep;
      g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
      int columns = 12;
      int rows = 12;

      for(int y = 0; y < rows; ++y) {
         for(int x = 0; x < columns; ++x) {
            int p = y * columns + x;
            int color = this.palette[p];
            if (color != 0) {
               int r = (color & 0xff0000) >> 16;
               int gr = (color & 0xff00) >> 8;
               int b = color & 0xff;
               r = r * fade >> fadeShift & 0xff;
               gr = gr * fade >> fadeShift & 0xff;
               b = b * fade >> fadeShift & 0xff;
               int index = y * columns * 4 + x * 4;
               int currentX = this.tileData[index + 0];
               int currentY = this.tileData[index + 1];
               // Dropping the 10 fraction bits gives whole pixels, placed relative to the clipX,
               // clipY corner passed to start().
               int currentPixelX = currentX >> 10;
               int currentPixelY = currentY >> 10;
               g.setColor(r << 16 | gr << 8 | b);
               g.fillRect(this.clipX + currentPixelX, this.clipY + currentPixelY, 1, 1);
            }
         }
      }

   }
}
