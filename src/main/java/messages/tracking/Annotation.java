package messages.tracking;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Message with a string name and a nested details message. Each is present when its reference is
 * non-null. The details field (2) is left out: its message class is in no served package (README),
 * so it is kept as an unknown field and written back as read.
 */
public final class Annotation extends ExtendableMessageNano<Annotation> implements Cloneable {
    public String name;

    public Annotation() {
        this.name = null;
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
            if (tag == 10) {
                // A repeated field 1 replaces the name.
                this.name = input.readString();
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        String str = this.name;
        if (str != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, str);
        }
        return size;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        String str = this.name;
        if (str != null) {
            output.writeString(1, str);
        }
        super.writeTo(output);
    }

    @Override
    public final Annotation clone() {
        Annotation annotation;
        try {
            annotation = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        return annotation;
    }
}
