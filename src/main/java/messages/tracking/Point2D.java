/*
 * Protobuf nano message for an optional 2D point: posX is field 1 and posY is field 2, both fixed
 * 32-bit floats. mergeFrom sets presence bits 1 and 2 as each coordinate arrives.
 * computeSerializedSize and writeTo handle only the coordinates whose bit is set, then the
 * superclass adds stored unknown fields.
 */
package messages.tracking;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Point2D extends ExtendableMessageNano<Point2D> implements Cloneable {
   public static volatile Point2D[] instances;
   /**
    * Example: a point read with only field 2 has bitField 2, and writeTo emits only posY.
    */
   public int bitField;
   public float posX;
   public float posY;

   public Point2D() {
      this.bitField = 0;
      this.posX = 0.0F;
      this.posY = 0.0F;
      this.unknownFieldData = null;
      this.cachedSize = -1;
   }

   @Override
   public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while(true) {
         int tag = input.readTag();
         if(tag != 0) {
            // 13 is field 1 and 21 is field 2, each tagged as fixed 32-bit. Any other tag goes to
            // storeUnknownField, including field 1 sent with another wire type.
            if(tag != 13) {
               if(tag != 21) {
                  if(storeUnknownField(input, tag)) {
                     continue;
                  }

                  return this;
               }

               this.posY = Float.intBitsToFloat(input.readRawLittleEndian32());
               this.bitField |= 2;
               continue;
            }

            this.posX = Float.intBitsToFloat(input.readRawLittleEndian32());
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
         // The shallow copy is complete here, since every field is a primitive.
         copy = super.clone();
      } catch (CloneNotSupportedException e) {
         throw new AssertionError(e);
      }

      return copy;
   }

   @Override
   public final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Each set coordinate costs 5 bytes (1 tag byte plus 4 data bytes), so a full point is 10
      // bytes before unknown fields.
      if((1 & this.bitField) != 0) {
         size = size + CodedOutputByteBufferNano.computeFloatSize(1, this.posX);
      }

      if((2 & this.bitField) != 0) {
         size = size + CodedOutputByteBufferNano.computeFloatSize(2, this.posY);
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

      super.writeTo(output);
   }
}
