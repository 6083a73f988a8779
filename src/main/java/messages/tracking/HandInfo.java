/*
 * Parses, sizes and writes a message with a handedness enum (field 1) and a nested TrackingOptions
 * (field 2). mergeFrom sets bit 0 of presenceBits for field 1, while field 2 counts as present
 * when pose is non-null. computeSerializedSize and writeTo both use those same presence tests, so
 * the three methods must change together. Values outside 0..1 and tags this class does not handle
 * go to the inherited unknown-field store, which super.writeTo appends after the known fields.
 */
package messages.tracking;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class HandInfo extends ExtendableMessageNano<HandInfo> implements Cloneable {
    public int handedness;
    public int presenceBits;
    public TrackingOptions pose;

    public HandInfo() {
        this.handedness = 0;
        this.pose = null;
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
                int position = input.getPosition();
                try {
                    // The thrown exception is caught just below, so an out-of-range value takes
                    // the rewind path instead of leaving the method.
                    int value = input.readRawVarint32();
                    if (value < 0 || value > 1) {
                        throw new IllegalArgumentException(value + " is not a valid enum Handedness");
                    }
                    this.handedness = value;
                    this.presenceBits |= 1;
                } catch (IllegalArgumentException invalid) {
                    // Unknown enum value: rewind and keep it as an unknown field.
                    input.rewindToPosition(position);
                    storeUnknownField(input, tag);
                }
            } else if (tag == 18) {
                // Creates the nested message only the first time; later field-2 entries merge into
                // the same instance, because readMessage feeds the bytes to pose's mergeFrom.
                if (this.pose == null) {
                    this.pose = new TrackingOptions();
                }
                input.readMessage(this.pose);
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if ((this.presenceBits & 1) != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.handedness);
        }
        TrackingOptions trackingOptions = this.pose;
        return trackingOptions != null
                ? size + CodedOutputByteBufferNano.computeMessageSize(2, trackingOptions) : size;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if ((this.presenceBits & 1) != 0) {
            // Field 1 is written only when bit 0 is set, so a handedness assigned by hand without
            // the bit is left out of the output.
            output.writeInt32(1, this.handedness);
        }
        TrackingOptions trackingOptions = this.pose;
        if (trackingOptions != null) {
            output.writeMessage(2, trackingOptions);
        }
        super.writeTo(output);
    }

    @Override
    public final HandInfo clone() {
        HandInfo handInfo;
        try {
            handInfo = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        // super.clone copies the primitive fields and shares pose, so pose is cloned here to keep
        // edits to the copy's options out of this message.
        TrackingOptions trackingOptions = this.pose;
        if (trackingOptions != null) {
            handInfo.pose = trackingOptions.clone();
        }
        return handInfo;
    }
}
