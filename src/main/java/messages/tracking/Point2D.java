package messages.tracking;

import n7.a3_2;
import n7.t2_2;
import n7.u2_2;
import n7.v2_2;

import o3.m;

/**
 * Two-float message. Bit 1 marks posX and bit 2 marks posY; only fields whose bit is set are
 * written.
 */
public final class Point2D extends v2_2<Point2D> implements Cloneable {
   public static volatile Point2D[] instances;
   public int bitField;
   public float posX;
   public float posY;

   public Point2D() {
      this.bitField = 0;
      this.posX = 0.0F;
      this.posY = 0.0F;
      this.f = null;
      this.e = -1;
   }

   @Override
   public final a3_2 e(t2_2 input) {
      while(true) {
         int tag = input.a();
         if(tag != 0) {
            if(tag != 13) {
               if(tag != 21) {
                  if(this.j(input, tag)) {
                     continue;
                  }

                  return this;
               }

               this.posY = Float.intBitsToFloat(input.l());
               this.bitField |= 2;
               continue;
            }

            this.posX = Float.intBitsToFloat(input.l());
            this.bitField |= 1;
            continue;
         }

         return this;
      }
   }

   @Override
   public final Point2D clone() {
      Point2D copy;
      try {
         copy = super.clone();
      } catch (CloneNotSupportedException e) {
         throw new AssertionError(e);
      }

      return copy;
   }

   @Override
   public final int c() {
      int size = super.c();
      if((1 & this.bitField) != 0) {
         size = androidx.activity.e_2.g(1, 4, size);
      }

      if((2 & this.bitField) != 0) {
         size = androidx.activity.e_2.g(2, 4, size);
      }

      return size;
   }

   @Override
   public final void h(u2_2 output) throws m {
      if((1 & this.bitField) != 0) {
         output.d(1, this.posX);
      }

      if((2 & this.bitField) != 0) {
         output.d(2, this.posY);
      }

      super.h(output);
   }
}
