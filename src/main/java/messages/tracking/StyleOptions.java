package messages.tracking;

import n7.a3_2;
import n7.t2_2;
import n7.u2_2;
import n7.v2_2;

import o3.m;

import w9.s_2;

/**
 * Message with four repeated float fields. Presence bits: 1 name, 2 label, 4 offsetX, 8 offsetY,
 * 16 mode, 32 ratio, 64 enabled, 128 kind. The repeated fields and the two sub-messages track
 * presence by being non-empty or non-null instead.
 */
public final class StyleOptions extends v2_2<StyleOptions> implements Cloneable {
   public int bitField;
   public String name = "";
   public String label = "";
   public float offsetX = 0.0F;
   public float offsetY = 0.0F;
   /**
    * The repeated fields start as the shared s_2.o array, not null. Parsing and clone() never
    * write into that array: they allocate a new one or leave it untouched.
    */
   public float[] values = s_2.o;
   public Integer mode = 0;
   public float ratio = 0.0F;
   public float[] samples;
   public float[] points;
   public float[] extras;
   public boolean enabled;
   public Integer kind;
   public SubOptions subOptions;
   public SubMetadata subMetadata;


   /**
    * Sets the same defaults as the field initialisers. e = -1 marks the cached size as not yet
    * computed.
    */
   public StyleOptions() {
      this.samples = s_2.o;
      this.points = s_2.o;
      this.extras = s_2.o;
      this.enabled = false;
      this.kind = 1;
      this.subOptions = null;
      this.subMetadata = null;
      this.f = null;
      this.e = -1;
   }

   @Override
   public final a3_2 e(t2_2 input) {
      while(true) {
         int tag = input.a();
         if(tag == 0) {
            break;
         }

         int length;
         int oldLimit;
         int count;
         int index;
         int position;
         int value;
         float[] merged;
         // Each case is (field number << 3) | wire type. For example, 10 is field 1
         // length-delimited, 29 is field 3 fixed32, 42 is field 5 packed and 45 is field 5
         // unpacked.
         switch(tag) {
         case 10:
            this.name = input.h();
            this.bitField |= 1;
            break;
         case 18:
            this.label = input.h();
            this.bitField |= 2;
            break;
         case 29:
            this.offsetX = Float.intBitsToFloat(input.l());
            this.bitField |= 4;
            break;
         case 37:
            this.offsetY = Float.intBitsToFloat(input.l());
            this.bitField |= 8;
            break;
         case 42:
            // Packed form: one length-delimited block of floats, appended to the existing ones.
            length = input.i();
            // Limits the input to this block; the old limit is restored after the loop. count =
            // length / 4, so a 12-byte block yields 3 floats appended after the existing ones.
            oldLimit = input.f(length);
            count = length / 4;
            if(this.values == null) {
               index = 0;
            } else {
               index = this.values.length;
            }

            // A new array of old + new length is built, so s_2.o or any array shared with a clone
            // is never written.
            merged = new float[count + index];
            if(index != 0) {
               System.arraycopy(this.values, 0, merged, 0, index);
            }

            while(true) {
               if(index >= merged.length) {
                  this.values = merged;
                  // Restores the outer limit only after every float is read; doing it earlier
                  // would let reads run past the block.
                  input.h = oldLimit;
                  input.o();
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.l());
               ++index;
            }
            break;
         case 45:
            // Unpacked form: each float comes with its own tag.
            count = s_2.b(input, 45);
            if(this.values == null) {
               index = 0;
            } else {
               index = this.values.length;
            }

            merged = new float[count + index];
            if(index != 0) {
               System.arraycopy(this.values, 0, merged, 0, index);
            }

            // Between elements the next tag is consumed so the next float can be read. After the
            // last element no tag is read, leaving the outer loop to fetch the following tag.
            while(true) {
               // The final slot is filled outside the loop body so no extra tag is consumed after
               // it.
               if(index >= merged.length - 1) {
                  merged[index] = Float.intBitsToFloat(input.l());
                  this.values = merged;
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.l());
               input.a();
               ++index;
            }
            break;
         case 53:
            this.ratio = Float.intBitsToFloat(input.l());
            this.bitField |= 32;
            break;
         // Fields 7, 8 and 9 (samples, points, extras) repeat the packed/unpacked pattern of field
         // 5 with their own tags.
         case 58:
            length = input.i();
            oldLimit = input.f(length);
            count = length / 4;
            if(this.samples == null) {
               index = 0;
            } else {
               index = this.samples.length;
            }

            merged = new float[count + index];
            if(index != 0) {
               System.arraycopy(this.samples, 0, merged, 0, index);
            }

            while(true) {
               if(index >= merged.length) {
                  this.samples = merged;
                  input.h = oldLimit;
                  input.o();
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.l());
               ++index;
            }
            break;
         case 61:
            count = s_2.b(input, 61);
            if(this.samples != null) {
               index = this.samples.length;
            } else {
               index = 0;
            }

            merged = new float[count + index];
            if(index != 0) {
               System.arraycopy(this.samples, 0, merged, 0, index);
            }

            while(true) {
               if(index >= merged.length - 1) {
                  merged[index] = Float.intBitsToFloat(input.l());
                  this.samples = merged;
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.l());
               input.a();
               ++index;
            }
            break;
         case 66:
            length = input.i();
            oldLimit = input.f(length);
            count = length / 4;
            if(this.points == null) {
               index = 0;
            } else {
               index = this.points.length;
            }

            merged = new float[count + index];
            if(index != 0) {
               System.arraycopy(this.points, 0, merged, 0, index);
            }

            while(true) {
               if(index >= merged.length) {
                  this.points = merged;
                  input.h = oldLimit;
                  input.o();
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.l());
               ++index;
            }
            break;
         case 69:
            count = s_2.b(input, 69);
            if(this.points != null) {
               index = this.points.length;
            } else {
               index = 0;
            }

            merged = new float[count + index];
            if(index != 0) {
               System.arraycopy(this.points, 0, merged, 0, index);
            }

            while(true) {
               if(index >= merged.length - 1) {
                  merged[index] = Float.intBitsToFloat(input.l());
                  this.points = merged;
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.l());
               input.a();
               ++index;
            }
            break;
         case 74:
            length = input.i();
            oldLimit = input.f(length);
            count = length / 4;
            if(this.extras == null) {
               index = 0;
            } else {
               index = this.extras.length;
            }

            merged = new float[count + index];
            if(index != 0) {
               System.arraycopy(this.extras, 0, merged, 0, index);
            }

            while(true) {
               if(index >= merged.length) {
                  this.extras = merged;
                  input.h = oldLimit;
                  input.o();
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.l());
               ++index;
            }
            break;
         case 77:
            count = s_2.b(input, 77);
            if(this.extras != null) {
               index = this.extras.length;
            } else {
               index = 0;
            }

            merged = new float[count + index];
            if(index != 0) {
               System.arraycopy(this.extras, 0, merged, 0, index);
            }

            while(true) {
               if(index >= merged.length - 1) {
                  merged[index] = Float.intBitsToFloat(input.l());
                  this.extras = merged;
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.l());
               input.a();
               ++index;
            }
            break;
         case 80:
            this.enabled = input.g();
            this.bitField |= 64;
            break;
         // Only 0..2 are accepted for mode. Any other value is re-read from the saved position and
         // handed to j(), so it is kept as unknown data instead of being lost.
         case 88:
            this.bitField |= 16;
            position = input.m();
            value = input.i();
            if(value == 0 || value == 1 || value == 2) {
               this.mode = Integer.valueOf(value);
               this.bitField |= 16;
               break;
            }

            // Unknown enum value: rewind and keep it as an unknown field.
            input.d(position, input.g);
            this.j(input, tag);
            break;
         // kind accepts 0..3; other values take the same rewind-and-store path as mode.
         case 96:
            this.bitField |= 128;
            position = input.m();
            value = input.i();
            if(value == 0 || value == 1 || value == 2 || value == 3) {
               this.kind = Integer.valueOf(value);
               this.bitField |= 128;
               break;
            }

            input.d(position, input.g);
            this.j(input, tag);
            break;
         // 13834 = (1729 << 3) | 2. An existing sub-message is merged into rather than replaced.
         case 13834:
            if(this.subOptions == null) {
               this.subOptions = new SubOptions();
            }

            input.c(this.subOptions);
            break;
         // 1575066 = (196883 << 3) | 2, merged into the existing instance like subOptions.
         case 1575066:
            if(this.subMetadata == null) {
               this.subMetadata = new SubMetadata();
            }

            input.c(this.subMetadata);
            break;
         default:
            // If j() returns false, parsing stops and the fields read so far are returned.
            if(!this.j(input, tag)) {
               return this;
            }
         }
      }

      return this;
   }

   @Override
   public final StyleOptions clone() {
      StyleOptions copy;
      try {
         copy = super.clone();
      } catch (CloneNotSupportedException e) {
         throw new AssertionError(e);
      }

      if(this.values != null && this.values.length > 0) {
         copy.values = (float[])this.values.clone();
      }

      if(this.samples != null && this.samples.length > 0) {
         copy.samples = (float[])this.samples.clone();
      }

      if(this.points != null && this.points.length > 0) {
         copy.points = (float[])this.points.clone();
      }

      if(this.extras != null && this.extras.length > 0) {
         copy.extras = (float[])this.extras.clone();
      }

      if(this.subOptions != null) {
         copy.subOptions = this.subOptions.clone();
      }

      if(this.subMetadata != null) {
         copy.subMetadata = this.subMetadata.clone();
      }

      return copy;
   }

   @Override
   public final int c() {
      int size = super.c();
      if((1 & this.bitField) != 0) {
         size += u2_2.o(1, this.name);
      }

      if((2 & this.bitField) != 0) {
         size += u2_2.o(2, this.label);
      }

      if((4 & this.bitField) != 0) {
         size = androidx.activity.e_2.g(3, 4, size);
      }

      if((8 & this.bitField) != 0) {
         size = androidx.activity.e_2.g(4, 4, size);
      }

      int dataSize;
      if(this.values != null && this.values.length > 0) {
         // A packed field costs data + 1 tag byte + varint length. For example, 3 floats give 12 +
         // 1 + 1 = 14 bytes.
         dataSize = this.values.length * 4;
         size = size + dataSize + 1 + u2_2.r(dataSize);
      }

      if((32 & this.bitField) != 0) {
         size = androidx.activity.e_2.g(6, 4, size);
      }

      if(this.samples != null && this.samples.length > 0) {
         dataSize = this.samples.length * 4;
         size = size + dataSize + 1 + u2_2.r(dataSize);
      }

      if(this.points != null && this.points.length > 0) {
         dataSize = this.points.length * 4;
         size = size + dataSize + 1 + u2_2.r(dataSize);
      }

      if(this.extras != null && this.extras.length > 0) {
         dataSize = this.extras.length * 4;
         size = size + dataSize + 1 + u2_2.r(dataSize);
      }

      if((64 & this.bitField) != 0) {
         size = androidx.activity.e_2.g(10, 1, size);
      }

      // mode and kind are counted only when the bit is set and the value is non-null; h() applies
      // the same test.
      if((16 & this.bitField) != 0 && this.mode != null) {
         size += u2_2.m(11, this.mode.intValue());
      }

      if((128 & this.bitField) != 0 && this.kind != null) {
         size += u2_2.m(12, this.kind.intValue());
      }

      if(this.subOptions != null) {
         size += u2_2.p(1729, this.subOptions);
      }

      if(this.subMetadata != null) {
         size += u2_2.p(196883, this.subMetadata);
      }

      return size;
   }

   @Override
   public final void h(u2_2 output) throws m {
      if((1 & this.bitField) != 0) {
         output.g(1, this.name);
      }

      if((2 & this.bitField) != 0) {
         output.g(2, this.label);
      }

      if((4 & this.bitField) != 0) {
         output.d(3, this.offsetX);
      }

      if((8 & this.bitField) != 0) {
         output.d(4, this.offsetY);
      }

      int length;
      if(this.values != null && this.values.length > 0) {
         length = this.values.length * 4;
         // 42 is the packed tag for field 5, followed by the byte length and the raw floats. c()
         // counts this tag as 1 byte.
         output.q(42);
         output.q(length);

         for(int index = 0; index < this.values.length; ++index) {
            output.c(this.values[index]);
         }
      }

      if((32 & this.bitField) != 0) {
         output.d(6, this.ratio);
      }

      if(this.samples != null && this.samples.length > 0) {
         length = this.samples.length * 4;
         output.q(58);
         output.q(length);

         for(int index = 0; index < this.samples.length; ++index) {
            output.c(this.samples[index]);
         }
      }

      if(this.points != null && this.points.length > 0) {
         length = this.points.length * 4;
         output.q(66);
         output.q(length);

         for(int index = 0; index < this.points.length; ++index) {
            output.c(this.points[index]);
         }
      }

      if(this.extras != null && this.extras.length > 0) {
         length = this.extras.length * 4;
         output.q(74);
         output.q(length);

         for(int index = 0; index < this.extras.length; ++index) {
            output.c(this.extras[index]);
         }
      }

      if((64 & this.bitField) != 0) {
         output.i(10, this.enabled);
      }

      if((16 & this.bitField) != 0 && this.mode != null) {
         output.e(11, this.mode.intValue());
      }

      if((128 & this.bitField) != 0 && this.kind != null) {
         output.e(12, this.kind.intValue());
      }

      if(this.subOptions != null) {
         output.h(1729, this.subOptions);
      }

      if(this.subMetadata != null) {
         output.h(196883, this.subMetadata);
      }

      super.h(output);
   }
}
