/*
 * Holds one enum-valued field, kind (field 1, accepted values 0 to 3), and marks it present with
 * bit 0 of presenceBits. mergeFrom stores accepted values and rewinds to keep any other value as
 * an unknown field. computeSerializedSize and writeTo emit field 1 only when the bit is set and
 * kind is non-null, then the stored unknown fields.
 */
package messages.tracking;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Mode extends ExtendableMessageNano<Mode> implements Cloneable {
    /**
     * Boxed, so it can be null; sizing and writing skip a null kind even when bit 0 is set.
     */
    public Integer kind;
    public int presenceBits;

    public Mode() {
        this.kind = 0;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                this.presenceBits |= 1;
                // Saving the position lets storeUnknownField re-read the raw varint after a
                // rewind, so the unknown field keeps its tag and original bytes. For example, a
                // value of 7 is stored unknown and kind keeps its previous value.
                int position = input.getPosition();
                int value = input.readRawVarint32();
                if (value == 0 || value == 1 || value == 2 || value == 3) {
                    this.kind = value;
                    this.presenceBits |= 1;
                } else {
                    // Unknown enum value: rewind and keep it as an unknown field.
                    input.rewindToPosition(position);
                    storeUnknownField(input, tag);
                }
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final int computeSerializedSize() {
        Integer kind2;
        int size = super.computeSerializedSize();
        // The null test must match the one in writeTo, or the cached size would disagree with the
        // bytes written.
        return ((this.presenceBits & 1) == 0 || (kind2 = this.kind) == null)
                ? size : size + CodedOutputByteBufferNano.computeInt32Size(1, kind2);
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        Integer kind2;
        if ((this.presenceBits & 1) != 0 && (kind2 = this.kind) != null) {
            output.writeInt32(1, kind2);
        }
        super.writeTo(output);
    }

    @Override
    public final Mode clone() {
        try {
            // A shallow copy is enough here: kind is an immutable Integer and the other fields are
            // primitives.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
