/*
 * Protobuf nano message with two strings, several optional floats, a bool, two enum-like ints and
 * four repeated float lists. mergeFrom reads tags until the input ends. It sets a presence bit for
 * each scalar and appends repeated values in packed or one-tag-per-value form. It keeps
 * out-of-range enum values as unknown data. computeSerializedSize and writeTo test the same
 * conditions field by field, so their byte counts agree, and clone gives the copy its own
 * non-empty arrays.
 */
package messages.tracking;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with four repeated float fields. Presence bits: 1 name, 2 label, 4 offsetX, 8 offsetY,
 * 16 mode, 32 ratio, 64 enabled, 128 kind. The repeated fields track presence by being non-empty
 * instead. The two sub-messages (fields 1729 and 196883) are left out: their classes are in no
 * served package (README), so they are kept as unknown fields and written back as read.
 */
public final class StyleOptions extends ExtendableMessageNano<StyleOptions> implements Cloneable {
   /**
    * Example: a message read with only name and ratio has bitField 1 | 32 = 33, and writeTo emits
    * only those two scalars.
    */
   public int bitField;
   /**
    * An empty name or label is written only when its bit was set by parsing or by hand.
    */
   public String name = "";
   public String label = "";
   public float offsetX = 0.0F;
   public float offsetY = 0.0F;
   /**
    * The repeated fields start as the shared WireFormatNano.EMPTY_FLOAT_ARRAY array, not null.
    * Parsing and clone() never write into that array: they allocate a new one or leave it
    * untouched.
    */
   public float[] values = WireFormatNano.EMPTY_FLOAT_ARRAY;
   /**
    * mode starts at 0 and kind at 1; the constructor body runs after these initializers. Neither
    * default is written unless its bit is set.
    */
   public Integer mode = 0;
   public float ratio = 0.0F;
   public float[] samples;
   public float[] points;
   public float[] extras;
   public boolean enabled;
   public Integer kind;


   public StyleOptions() {
      this.samples = WireFormatNano.EMPTY_FLOAT_ARRAY;
      this.points = WireFormatNano.EMPTY_FLOAT_ARRAY;
      this.extras = WireFormatNano.EMPTY_FLOAT_ARRAY;
      this.enabled = false;
      this.kind = 1;
      this.unknownFieldData = null;
      this.cachedSize = -1;
   }

   @Override
   public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while(true) {
         int tag = input.readTag();
         // A zero tag means end of input, and this break leaves the while loop. The breaks inside
         // the switch below only end their case, and the loop then reads the next tag.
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
         // 10 and 18 are strings (fields 1 and 2); 29, 37 and 53 are fixed32 floats (3, 4 and 6);
         // 80, 88 and 96 are varints (10 to 12). Repeated fields 5, 7, 8 and 9 each have a packed
         // tag (42, 58, 66, 74) and a single-value tag (45, 61, 69, 77).
         switch(tag) {
         case 10:
            // A later occurrence of a scalar replaces the earlier value, while the repeated fields
            // append instead.
            this.name = input.readString();
            this.bitField |= 1;
            break;
         case 18:
            this.label = input.readString();
            this.bitField |= 2;
            break;
         case 29:
            this.offsetX = Float.intBitsToFloat(input.readRawLittleEndian32());
            this.bitField |= 4;
            break;
         case 37:
            this.offsetY = Float.intBitsToFloat(input.readRawLittleEndian32());
            this.bitField |= 8;
            break;
         case 42:
            // Packed form: one length-delimited block of floats, appended to the existing ones.
            length = input.readRawVarint32();
            oldLimit = input.pushLimit(length);
            // Example: a 16-byte block appended to 3 held values gives count 4 and a new array of
            // 7, filled from index 3.
            count = length / 4;
            if(this.values == null) {
               index = 0;
            } else {
               index = this.values.length;
            }

            // A new array of old + new length is built, so WireFormatNano.EMPTY_FLOAT_ARRAY or any
            // array shared with a clone is never written.
            merged = new float[count + index];
            if(index != 0) {
               System.arraycopy(this.values, 0, merged, 0, index);
            }

            while(true) {
               if(index >= merged.length) {
                  this.values = merged;
                  input.popLimit(oldLimit);
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
               ++index;
            }
            break;
         case 45:
            // Unpacked form: each float comes with its own tag.
            count = WireFormatNano.getRepeatedFieldArrayLength(input, 45);
            if(this.values == null) {
               index = 0;
            } else {
               index = this.values.length;
            }

            merged = new float[count + index];
            if(index != 0) {
               System.arraycopy(this.values, 0, merged, 0, index);
            }

            // Every entry but the last reads a float and then the next tag, already known to be
            // 45. The last reads no tag, so the outer loop sees the next different tag. A lone tag
            // gives count 1 and goes straight to the final read.
            while(true) {
               if(index >= merged.length - 1) {
                  merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
                  this.values = merged;
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
               input.readTag();
               ++index;
            }
            break;
         case 53:
            this.ratio = Float.intBitsToFloat(input.readRawLittleEndian32());
            this.bitField |= 32;
            break;
         case 58:
            // Packed samples (field 7), appended the same way as field 5. A zero-length block
            // still replaces samples with a new array of the same length.
            length = input.readRawVarint32();
            oldLimit = input.pushLimit(length);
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
                  input.popLimit(oldLimit);
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
               ++index;
            }
            break;
         case 61:
            // Unpacked samples. The null test is written the other way round but yields the same
            // start index as field 5.
            count = WireFormatNano.getRepeatedFieldArrayLength(input, 61);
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
                  merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
                  this.samples = merged;
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
               input.readTag();
               ++index;
            }
            break;
         case 66:
            // Packed points (field 8), appended as for field 5.
            length = input.readRawVarint32();
            oldLimit = input.pushLimit(length);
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
                  input.popLimit(oldLimit);
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
               ++index;
            }
            break;
         case 69:
            // Unpacked points, one tag per float, consumed as for field 5.
            count = WireFormatNano.getRepeatedFieldArrayLength(input, 69);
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
                  merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
                  this.points = merged;
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
               input.readTag();
               ++index;
            }
            break;
         case 74:
            // Packed extras (field 9), appended as for field 5.
            length = input.readRawVarint32();
            oldLimit = input.pushLimit(length);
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
                  input.popLimit(oldLimit);
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
               ++index;
            }
            break;
         case 77:
            // Unpacked extras, one tag per float, consumed as for field 5.
            count = WireFormatNano.getRepeatedFieldArrayLength(input, 77);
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
                  merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
                  this.extras = merged;
                  break;
               }

               merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
               input.readTag();
               ++index;
            }
            break;
         case 80:
            // readBool maps any non-zero varint to true; bit 64 records that enabled was read,
            // even when it is false.
            this.enabled = input.readBool();
            this.bitField |= 64;
            break;
         // Only 0..2 are accepted for mode. Any other value is re-read from the saved position and
         // handed to storeUnknownField(), so it is kept as unknown data instead of being lost.
         case 88:
            position = input.getPosition();
            value = input.readRawVarint32();
            if(value == 0 || value == 1 || value == 2) {
               this.mode = Integer.valueOf(value);
               this.bitField |= 16;
               break;
            }

            // Unknown enum value: rewind and keep it as an unknown field.
            input.rewindToPosition(position);
            storeUnknownField(input, tag);
            break;
         // kind accepts 0 to 3, one value more than mode. A 4 or higher goes through the same
         // rewind-and-store path as mode.
         case 96:
            position = input.getPosition();
            value = input.readRawVarint32();
            if(value == 0 || value == 1 || value == 2 || value == 3) {
               this.kind = Integer.valueOf(value);
               this.bitField |= 128;
               break;
            }

            input.rewindToPosition(position);
            storeUnknownField(input, tag);
            break;
         default:
            // If storeUnknownField() returns false, parsing stops and the fields read so far are
            // returned.
            if(!storeUnknownField(input, tag)) {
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

      // Each non-empty array is copied, so element writes on the copy leave the original alone;
      // empty arrays stay shared.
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

      return copy;
   }

   @Override
   public final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // A string costs 1 tag byte, a varint length and its UTF-8 bytes, so a name of "ab" adds 4
      // bytes.
      if((1 & this.bitField) != 0) {
         size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
      }

      if((2 & this.bitField) != 0) {
         size += CodedOutputByteBufferNano.computeStringSize(2, this.label);
      }

      if((4 & this.bitField) != 0) {
         size = size + CodedOutputByteBufferNano.computeFloatSize(3, this.offsetX);
      }

      if((8 & this.bitField) != 0) {
         size = size + CodedOutputByteBufferNano.computeFloatSize(4, this.offsetY);
      }

      int dataSize;
      // The packed cost is 1 tag byte, a varint length and 4 bytes per float. The constant 1 holds
      // only while the tag is below 128, as 42, 58, 66 and 74 are. Example: 40 values give 160
      // data bytes and a 2-byte length, 163 in all.
      if(this.values != null && this.values.length > 0) {
         dataSize = this.values.length * 4;
         size = size + dataSize + 1 + CodedOutputByteBufferNano.computeRawVarint32Size(dataSize);
      }

      if((32 & this.bitField) != 0) {
         size = size + CodedOutputByteBufferNano.computeFloatSize(6, this.ratio);
      }

      if(this.samples != null && this.samples.length > 0) {
         dataSize = this.samples.length * 4;
         size = size + dataSize + 1 + CodedOutputByteBufferNano.computeRawVarint32Size(dataSize);
      }

      if(this.points != null && this.points.length > 0) {
         dataSize = this.points.length * 4;
         size = size + dataSize + 1 + CodedOutputByteBufferNano.computeRawVarint32Size(dataSize);
      }

      if(this.extras != null && this.extras.length > 0) {
         dataSize = this.extras.length * 4;
         size = size + dataSize + 1 + CodedOutputByteBufferNano.computeRawVarint32Size(dataSize);
      }

      if((64 & this.bitField) != 0) {
         // A bool costs 2 bytes: the tag and one varint byte.
         size = size + CodedOutputByteBufferNano.computeBoolSize(10, this.enabled);
      }

      // mode and kind are counted only when the bit is set and the value is non-null; writeTo
      // applies the same test.
      if((16 & this.bitField) != 0 && this.mode != null) {
         // A parsed mode of 2 costs 2 bytes: the tag plus a one-byte varint.
         size += CodedOutputByteBufferNano.computeInt32Size(11, this.mode.intValue());
      }

      if((128 & this.bitField) != 0 && this.kind != null) {
         size += CodedOutputByteBufferNano.computeInt32Size(12, this.kind.intValue());
      }

      return size;
   }

   @Override
   public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Fields are written in ascending field number: 1 to 4, packed 5, then 6, packed 7 to 9,
      // then 10 to 12.
      if((1 & this.bitField) != 0) {
         output.writeString(1, this.name);
      }

      if((2 & this.bitField) != 0) {
         output.writeString(2, this.label);
      }

      if((4 & this.bitField) != 0) {
         output.writeFloat(3, this.offsetX);
      }

      if((8 & this.bitField) != 0) {
         output.writeFloat(4, this.offsetY);
      }

      int length;
      if(this.values != null && this.values.length > 0) {
         length = this.values.length * 4;
         // 42 is the packed tag for field 5, followed by the byte length and the raw floats.
         // computeSerializedSize counts this tag as 1 byte.
         output.writeRawVarint32(42);
         output.writeRawVarint32(length);

         for(int index = 0; index < this.values.length; ++index) {
            output.writeFloatNoTag(this.values[index]);
         }
      }

      if((32 & this.bitField) != 0) {
         output.writeFloat(6, this.ratio);
      }

      if(this.samples != null && this.samples.length > 0) {
         length = this.samples.length * 4;
         // 58, 66 and 74 are the packed tags for fields 7, 8 and 9. Each is followed by the byte
         // length and the raw floats, as for field 5.
         output.writeRawVarint32(58);
         output.writeRawVarint32(length);

         for(int index = 0; index < this.samples.length; ++index) {
            output.writeFloatNoTag(this.samples[index]);
         }
      }

      if(this.points != null && this.points.length > 0) {
         length = this.points.length * 4;
         output.writeRawVarint32(66);
         output.writeRawVarint32(length);

         for(int index = 0; index < this.points.length; ++index) {
            output.writeFloatNoTag(this.points[index]);
         }
      }

      if(this.extras != null && this.extras.length > 0) {
         length = this.extras.length * 4;
         output.writeRawVarint32(74);
         output.writeRawVarint32(length);

         for(int index = 0; index < this.extras.length; ++index) {
            output.writeFloatNoTag(this.extras[index]);
         }
      }

      if((64 & this.bitField) != 0) {
         // An explicit false is written only when bit 64 is set.
         output.writeBool(10, this.enabled);
      }

      if((16 & this.bitField) != 0 && this.mode != null) {
         output.writeInt32(11, this.mode.intValue());
      }

      if((128 & this.bitField) != 0 && this.kind != null) {
         output.writeInt32(12, this.kind.intValue());
      }

      // Stored unknown fields, including enum values that mergeFrom rejected, come out after field
      // 12 wherever they stood in the input.
      super.writeTo(output);
   }
}
