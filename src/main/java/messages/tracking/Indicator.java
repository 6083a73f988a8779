package messages.tracking;

import n7.a3_2;
import n7.t2_2;
import n7.u2_2;
import n7.v2_2;

import o3.m;

/**
 * Bit 1 marks type (enum, 0 or 1) and bit 2 marks weight.
 */
public final class Indicator extends v2_2<Indicator> implements Cloneable {
   public int bitField;
   public Integer type;
   public float weight;


   public Indicator() {
      this.bitField = 0;
      this.type = Integer.valueOf(0);
      this.weight = 0.0F;
      this.f = null;
      this.e = -1;
   }

   @Override
   public final a3_2 e(t2_2 input) {
      while(true) {
         int tag = input.a();
         if(tag != 0) {
            if(tag != 16) {
               if(tag != 29) {
                  if(this.j(input, tag)) {
                     continue;
                  }

                  return this;
               }

               this.weight = Float.intBitsToFloat(input.l());
               this.bitField |= 2;
               continue;
            }

            // Only 0 and 1 are stored in type. Other values are rewound to the saved position and
            // kept as unknown data through j().
            this.bitField |= 1;
            int position = input.m();
            int value = input.i();
            if(value == 0 || value == 1) {
               this.type = Integer.valueOf(value);
               this.bitField |= 1;
               continue;
            }

            // Unknown enum value: rewind and keep it as an unknown field.
            input.d(position, input.g);
            this.j(input, tag);
            continue;
         }

         return this;
      }
   }

   @Override
   public final Indicator clone() {
      Indicator copy;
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
      if((1 & this.bitField) != 0 && this.type != null) {
         size += u2_2.m(2, this.type.intValue());
      }

      if((2 & this.bitField) != 0) {
         size = androidx.activity.e_2.g(3, 4, size);
      }

      return size;
   }

   @Override
   public final void h(u2_2 output) throws m {
      if((1 & this.bitField) != 0 && this.type != null) {
         output.e(2, this.type.intValue());
      }

      if((2 & this.bitField) != 0) {
         output.d(3, this.weight);
      }

      super.h(output);
   }
}
