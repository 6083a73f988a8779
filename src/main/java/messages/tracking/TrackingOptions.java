/*
 * Holds optional flags, a three-valued detail level and two nested messages, a Transform and a
 * Mode, and reads and writes them in the protobuf wire format through the nano runtime. mergeFrom
 * sets each scalar and its presence bit. computeSerializedSize and writeTo test the same bits in
 * the same field order, so a field added to one of them must be added to all three. Nested
 * messages are merged into existing instances and deep-copied by clone. Tags not handled here, and
 * detail levels outside 0..2, are kept as unknown fields that super.writeTo re-emits last.
 */
package messages.tracking;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Message with optional fields tracked by presenceBits: bit 0 for field 1 up to bit 8 for field 9,
 * bit 9 for field 11, bit 10 for field 12, bit 11 for field 13, bit 12 for field 14. Fields 10 and
 * 15 are message fields whose presence is their non-null reference instead. Field 16, a
 * protobuf-lite message, is left out: its class is in no served package (README), so it is kept as
 * an unknown field and written back as read.
 */
public final class TrackingOptions extends ExtendableMessageNano<TrackingOptions> implements Cloneable {
    public boolean animated;
    public boolean enabled;
    public boolean flipped;
    public boolean focused;
    /**
     * Boxed field 12; it changes only when mergeFrom reads 0, 1 or 2, and sizing and writing skip
     * it when null even if bit 10 is set.
     */
    public Integer detailLevel = 0;
    public boolean hidden;
    public boolean locked;
    /**
     * Field 15; a non-null reference is written even when the Mode itself holds nothing.
     */
    public Mode mode;
    public boolean mirrored;
    /**
     * Starts at 0, so a new instance writes no scalar fields; assigning a flag by hand without
     * setting its bit leaves it out of the output.
     */
    public int presenceBits = 0;
    public boolean pinned;
    public boolean selected;
    public boolean smoothed;
    /**
     * Field 10; present whenever the reference is non-null, even if the nested message is empty.
     */
    public Transform transform;
    public boolean tracking;
    public boolean visible;

    public TrackingOptions() {
        enabled = false;
        tracking = false;
        mirrored = false;
        flipped = false;
        smoothed = false;
        locked = false;
        hidden = false;
        selected = false;
        pinned = false;
        transform = null;
        visible = false;
        animated = false;
        focused = false;
        mode = null;
        unknownFieldData = null;
        // -1 is the nano runtime's marker that no size has been computed yet, so the next size
        // request recomputes it.
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        // Starts from the inherited size, which counts the stored unknown fields, then adds each
        // present field's tag and value bytes. For example, a present enabled adds 2 bytes: a
        // 1-byte tag and a 1-byte bool.
        int size = super.computeSerializedSize();
        if ((this.presenceBits & 1) != 0) {
            size = size + CodedOutputByteBufferNano.computeBoolSize(1, this.enabled);
        }
        if ((this.presenceBits & 2) != 0) {
            size = size + CodedOutputByteBufferNano.computeBoolSize(2, this.tracking);
        }
        if ((this.presenceBits & 4) != 0) {
            size = size + CodedOutputByteBufferNano.computeBoolSize(3, this.mirrored);
        }
        if ((this.presenceBits & 8) != 0) {
            size = size + CodedOutputByteBufferNano.computeBoolSize(4, this.flipped);
        }
        if ((this.presenceBits & 16) != 0) {
            size = size + CodedOutputByteBufferNano.computeBoolSize(5, this.smoothed);
        }
        if ((this.presenceBits & 32) != 0) {
            size = size + CodedOutputByteBufferNano.computeBoolSize(6, this.locked);
        }
        if ((this.presenceBits & 64) != 0) {
            size = size + CodedOutputByteBufferNano.computeBoolSize(7, this.hidden);
        }
        if ((this.presenceBits & 128) != 0) {
            size = size + CodedOutputByteBufferNano.computeBoolSize(8, this.selected);
        }
        if ((this.presenceBits & 256) != 0) {
            size = size + CodedOutputByteBufferNano.computeBoolSize(9, this.pinned);
        }
        Transform transform2 = this.transform;
        // The nested size covers the tag, the varint length prefix and transform's own serialized
        // size.
        if (transform2 != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, transform2);
        }
        if ((this.presenceBits & 512) != 0) {
            size = size + CodedOutputByteBufferNano.computeBoolSize(11, this.visible);
        }
        if ((this.presenceBits & 1024) != 0) {
            Integer detailLevel2 = this.detailLevel;
            if (detailLevel2 != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(12, detailLevel2);
            }
        }
        if ((this.presenceBits & 2048) != 0) {
            size = size + CodedOutputByteBufferNano.computeBoolSize(13, this.animated);
        }
        if ((this.presenceBits & 4096) != 0) {
            size = size + CodedOutputByteBufferNano.computeBoolSize(14, this.focused);
        }
        Mode mode2 = this.mode;
        if (mode2 != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(15, mode2);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        try {
            while (true) {
                // Each tag is the field number shifted left by 3 plus the wire type: 8 is field 1
                // as a varint, 82 is field 10 length-delimited, and 122 is field 15
                // length-delimited.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.enabled = input.readBool();
                        this.presenceBits = 1 | this.presenceBits;
                        break;
                    case 16:
                        this.tracking = input.readBool();
                        this.presenceBits |= 2;
                        break;
                    case 24:
                        this.mirrored = input.readBool();
                        this.presenceBits |= 4;
                        break;
                    case 32:
                        this.flipped = input.readBool();
                        this.presenceBits |= 8;
                        break;
                    case 40:
                        this.smoothed = input.readBool();
                        this.presenceBits |= 16;
                        break;
                    case 48:
                        this.locked = input.readBool();
                        this.presenceBits |= 32;
                        break;
                    case 56:
                        this.hidden = input.readBool();
                        this.presenceBits |= 64;
                        break;
                    case 64:
                        this.selected = input.readBool();
                        this.presenceBits |= 128;
                        break;
                    case 72:
                        this.pinned = input.readBool();
                        this.presenceBits |= 256;
                        break;
                    case 82:
                        // The Transform is created only on first sight; repeated field-10 entries
                        // merge into it through readMessage instead of replacing it.
                        if (this.transform == null) {
                            this.transform = new Transform();
                        }
                        input.readMessage(this.transform);
                        break;
                    case 88:
                        this.visible = input.readBool();
                        this.presenceBits |= 512;
                        break;
                    case 96: {
                        // Saving the position lets a rejected value be re-read with its original
                        // bytes. For example, a value of 5 is rewound and stored under tag 96,
                        // leaving detailLevel and bit 10 unchanged.
                        int position = input.getPosition();
                        int value = input.readRawVarint32();
                        if (value != 0 && value != 1 && value != 2) {
                            // Unknown enum value: rewind and keep it as an unknown field.
                            input.rewindToPosition(position);
                            storeUnknownField(input, tag);
                            break;
                        }
                        this.detailLevel = value;
                        this.presenceBits |= 1024;
                        break;
                    }
                    case 104:
                        this.animated = input.readBool();
                        this.presenceBits |= 2048;
                        break;
                    case 112:
                        this.focused = input.readBool();
                        this.presenceBits |= 4096;
                        break;
                    case 122:
                        // As with field 10, later field-15 entries merge into the existing Mode.
                        if (this.mode == null) {
                            this.mode = new Mode();
                        }
                        input.readMessage(this.mode);
                        break;
                    default:
                        // storeUnknownField stores and skips any other field; a false return ends
                        // parsing and returns what has been read so far.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from parsing reach the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Fields go out in ascending field-number order, with the nested messages at 10 and 15 and
        // the stored unknown fields last through super.writeTo.
        if ((this.presenceBits & 1) != 0) {
            output.writeBool(1, this.enabled);
        }
        if ((this.presenceBits & 2) != 0) {
            output.writeBool(2, this.tracking);
        }
        if ((this.presenceBits & 4) != 0) {
            output.writeBool(3, this.mirrored);
        }
        if ((this.presenceBits & 8) != 0) {
            output.writeBool(4, this.flipped);
        }
        if ((this.presenceBits & 16) != 0) {
            output.writeBool(5, this.smoothed);
        }
        if ((this.presenceBits & 32) != 0) {
            output.writeBool(6, this.locked);
        }
        if ((this.presenceBits & 64) != 0) {
            output.writeBool(7, this.hidden);
        }
        if ((this.presenceBits & 128) != 0) {
            output.writeBool(8, this.selected);
        }
        if ((this.presenceBits & 256) != 0) {
            output.writeBool(9, this.pinned);
        }
        Transform transform2 = this.transform;
        if (transform2 != null) {
            output.writeMessage(10, transform2);
        }
        if ((this.presenceBits & 512) != 0) {
            output.writeBool(11, this.visible);
        }
        // Both the bit test and the null test must match computeSerializedSize, or the cached size
        // would disagree with the bytes written.
        if ((this.presenceBits & 1024) != 0) {
            Integer detailLevel2 = this.detailLevel;
            if (detailLevel2 != null) {
                output.writeInt32(12, detailLevel2);
            }
        }
        if ((this.presenceBits & 2048) != 0) {
            output.writeBool(13, this.animated);
        }
        if ((this.presenceBits & 4096) != 0) {
            output.writeBool(14, this.focused);
        }
        Mode mode2 = this.mode;
        if (mode2 != null) {
            output.writeMessage(15, mode2);
        }
        super.writeTo(output);
    }

    @Override
    public final TrackingOptions clone() {
        TrackingOptions trackingOptions;
        try {
            // super.clone copies the flags, presenceBits and the immutable boxed detailLevel, but
            // it shares the nested messages.
            trackingOptions = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        // The nested messages are cloned so the copy owns its own Transform and Mode.
        Transform transform2 = this.transform;
        if (transform2 != null) {
            trackingOptions.transform = transform2.clone();
        }
        Mode mode2 = this.mode;
        if (mode2 != null) {
            trackingOptions.mode = mode2.clone();
        }
        return trackingOptions;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it never fails and the original throwable is
        // rethrown as is; returning RuntimeException lets callers write throw sneakyThrow(...) so
        // Java treats that branch as ending.
        throw (T) thrown;
    }
}
