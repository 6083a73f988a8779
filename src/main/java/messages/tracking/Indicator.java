/*
 * Holds an optional type (field 2, varint) and weight (field 3, 32-bit float) as a protobuf nano
 * message. mergeFrom fills these fields and sets a presence bit for each one it reads.
 * computeSerializedSize and writeTo handle only fields whose bit is set, then let the superclass
 * add any stored unknown fields. Both methods must agree byte for byte.
 */
package messages.tracking;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Indicator extends ExtendableMessageNano<Indicator> implements Cloneable {
   /**
    * Bit 1 marks type present and bit 2 marks weight present. A field whose bit is clear is never
    * serialized, whatever value it holds.
    */
   public int bitField;
   public Integer type;
   public float weight;


   public Indicator() {
      this.bitField = 0;
      this.type = Integer.valueOf(0);
      this.weight = 0.0F;
      this.unknownFieldData = null;
      this.cachedSize = -1;
   }

   @Override
   public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while(true) {
         int tag = input.readTag();
         if(tag != 0) {
            // A tag combines field number and wire type: 16 is field 2 as a varint and 29 is field
            // 3 as a fixed 32-bit value.
            if(tag != 16) {
               if(tag != 29) {
                  // A false result stops parsing and returns the fields read so far.
                  if(storeUnknownField(input, tag)) {
                     continue;
                  }

                  return this;
               }

               // The four bytes are taken as raw float bits, so NaN and infinities pass through as
               // sent.
               this.weight = Float.intBitsToFloat(input.readRawLittleEndian32());
               this.bitField |= 2;
               continue;
            }

            // Only 0 and 1 are stored in type. Other values are rewound to the saved position and
            // kept as unknown data through storeUnknownField().
            int position = input.getPosition();
            int value = input.readRawVarint32();
            // Example: a value of 5 leaves type and bit 1 as they were, and super.writeTo emits
            // the raw field again.
            if(value == 0 || value == 1) {
               this.type = Integer.valueOf(value);
               this.bitField |= 1;
               continue;
            }

            // Unknown enum value: rewind and keep it as an unknown field.
            input.rewindToPosition(position);
            storeUnknownField(input, tag);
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
   public final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // type is public and may be set to null; a set bit with a null type then counts nothing, as
      // writeTo writes nothing. With both fields present the body is 2 + 5 = 7 bytes.
      if((1 & this.bitField) != 0 && this.type != null) {
         size += CodedOutputByteBufferNano.computeInt32Size(2, this.type.intValue());
      }

      if((2 & this.bitField) != 0) {
         size = size + CodedOutputByteBufferNano.computeFloatSize(3, this.weight);
      }

      return size;
   }

   @Override
   public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if((1 & this.bitField) != 0 && this.type != null) {
         output.writeInt32(2, this.type.intValue());
      }

      if((2 & this.bitField) != 0) {
         output.writeFloat(3, this.weight);
      }

      // Stored unknown fields are written after the known ones.
      super.writeTo(output);
   }
}
