/*
 * Protobuf nano message for a 3D position: three optional fixed 32-bit floats (fields 1 to 3) and
 * a repeated float list, coords (field 4). mergeFrom accepts coords in both packed and
 * one-tag-per-value form and appends each batch, so repeated merges accumulate. coords has no
 * presence bit: whenever it is non-empty it is written in packed form, and computeSerializedSize
 * mirrors that choice. clone gives the copy its own non-empty coords.
 */
package messages.tracking;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Position3D extends ExtendableMessageNano<Position3D> implements Cloneable {
   /**
    * Bits 1, 2 and 4 mark posX, posY and posZ present.
    */
   public int bitField;
   public float posX;
   public float posY;
   public float posZ;
   public float[] coords;


   public Position3D() {
      this.bitField = 0;
      this.posX = 0.0F;
      this.posY = 0.0F;
      this.posZ = 0.0F;
      this.coords = WireFormatNano.EMPTY_FLOAT_ARRAY;
      this.unknownFieldData = null;
      this.cachedSize = -1;
   }

   @Override
   public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while(true) {
         int tag = input.readTag();
         if(tag != 0) {
            int length;
            int oldLimit;
            int count;
            int index;
            float[] merged;
            // Field 4 arrives either as tag 34 (length-delimited packed block) or as tag 37 (a
            // single fixed32 value).
            switch(tag) {
            case 13:
               this.posX = Float.intBitsToFloat(input.readRawLittleEndian32());
               this.bitField |= 1;
               continue;
            case 21:
               this.posY = Float.intBitsToFloat(input.readRawLittleEndian32());
               this.bitField |= 2;
               continue;
            case 29:
               this.posZ = Float.intBitsToFloat(input.readRawLittleEndian32());
               this.bitField |= 4;
               continue;
            case 34:
               // Packed form: one length-delimited block of floats, appended to the existing ones.
               length = input.readRawVarint32();
               // pushLimit keeps the reads below inside the block; popLimit restores the outer
               // limit afterwards.
               oldLimit = input.pushLimit(length);
               // Example: a 12-byte block with 2 floats already held gives a count of 3 and a new
               // array of 5, filled from index 2.
               count = length / 4;
               if(this.coords == null) {
                  index = 0;
               } else {
                  index = this.coords.length;
               }

               // A fresh array is built, so the shared WireFormatNano.EMPTY_FLOAT_ARRAY default or
               // an array shared with a clone is never modified.
               merged = new float[count + index];
               if(index != 0) {
                  System.arraycopy(this.coords, 0, merged, 0, index);
               }

               while(index < merged.length) {
                  merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
                  ++index;
               }

               this.coords = merged;
               input.popLimit(oldLimit);
               continue;
            case 37:
               // Unpacked form: each float comes with its own tag.
               count = WireFormatNano.getRepeatedFieldArrayLength(input, 37);
               if(this.coords == null) {
                  index = 0;
               } else {
                  index = this.coords.length;
               }

               merged = new float[count + index];
               if(index != 0) {
                  System.arraycopy(this.coords, 0, merged, 0, index);
               }

               // Every entry but the last reads a float and then the next tag; the last reads no
               // tag, so the outer loop sees the following tag. With 2 floats held and 3 tags in a
               // row, indices 2 and 3 each read a float and a tag, and index 4 reads only a float.
               while(true) {
                  if(index >= merged.length - 1) {
                     merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
                     this.coords = merged;
                     break;
                  }

                  merged[index] = Float.intBitsToFloat(input.readRawLittleEndian32());
                  input.readTag();
                  ++index;
               }
               continue;
            default:
               if(storeUnknownField(input, tag)) {
                  continue;
               }

               return this;
            }
         }

         return this;
      }
   }

   @Override
   public final Position3D clone() {
      Position3D copy;
      try {
         copy = super.clone();
      } catch (CloneNotSupportedException e) {
         throw new AssertionError(e);
      }

      // Empty arrays stay shared; a non-empty coords is copied so element writes on one side don't
      // reach the other.
      if(this.coords != null && this.coords.length > 0) {
         copy.coords = (float[])this.coords.clone();
      }

      return copy;
   }

   @Override
   public final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if((1 & this.bitField) != 0) {
         size = size + CodedOutputByteBufferNano.computeFloatSize(1, this.posX);
      }

      if((2 & this.bitField) != 0) {
         size = size + CodedOutputByteBufferNano.computeFloatSize(2, this.posY);
      }

      if((4 & this.bitField) != 0) {
         size = size + CodedOutputByteBufferNano.computeFloatSize(3, this.posZ);
      }

      if(this.coords != null && this.coords.length > 0) {
         // Packed size is data + 1 tag byte + varint length. For example, 4 coords give 16 + 1 + 1
         // = 18 bytes. This must match writeTo exactly.
         int dataSize = this.coords.length * 4;
         size = size + dataSize + 1 + CodedOutputByteBufferNano.computeRawVarint32Size(dataSize);
      }

      return size;
   }

   @Override
   public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if((1 & this.bitField) != 0) {
         output.writeFloat(1, this.posX);
      }

      if((2 & this.bitField) != 0) {
         output.writeFloat(2, this.posY);
      }

      if((4 & this.bitField) != 0) {
         output.writeFloat(3, this.posZ);
      }

      // coords is written packed under tag 34 whichever form it was read in.
      if(this.coords != null && this.coords.length > 0) {
         int length = this.coords.length * 4;
         output.writeRawVarint32(34);
         output.writeRawVarint32(length);

         for(int index = 0; index < this.coords.length; ++index) {
            output.writeFloatNoTag(this.coords[index]);
         }
      }

      super.writeTo(output);
   }
}
