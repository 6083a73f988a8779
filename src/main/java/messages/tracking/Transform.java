/*
 * Holds a 3D position, two repeated float lists (samples, field 4, and offsets, field 5), plus
 * scale, rotation, opacity and a visible flag, and converts them to and from the protobuf wire
 * format. Scalars use presenceBits bits 0 to 6 in field order: positions 0 to 2, scale 3, rotation
 * 4, opacity 5 and visible 6. The lists count as present when non-empty. mergeFrom accepts each
 * list packed or unpacked and appends to what is already held, while computeSerializedSize and
 * writeTo emit them unpacked, one tagged float per element.
 */
package messages.tracking;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Transform extends ExtendableMessageNano<Transform> implements Cloneable {
    public float opacity;
    public float[] offsets;
    public float positionX;
    public float positionY;
    public float positionZ;
    public int presenceBits;
    public float rotation;
    public float[] samples;
    public float scale;
    /**
     * Defaults to true but is written only when bit 6 is set, whether by mergeFrom or by hand.
     */
    public boolean visible;

    public Transform() {
        this.positionX = 0.0f;
        this.positionY = 0.0f;
        this.positionZ = 0.0f;
        // Both lists start as the same shared empty array; mergeFrom always builds a new array
        // when it appends, so it never writes into this one.
        float[] empty = WireFormatNano.EMPTY_FLOAT_ARRAY;
        this.samples = empty;
        this.offsets = empty;
        this.scale = 0.0f;
        this.rotation = 0.0f;
        this.opacity = 0.0f;
        this.visible = true;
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
            // Tag 13 is field 1 with wire type 5, a 4-byte little-endian float read as raw bits;
            // tags 21, 29, 53, 61 and 69 follow the same pattern for fields 2, 3, 6, 7 and 8.
            if (tag == 13) {
                this.positionX = Float.intBitsToFloat(input.readRawLittleEndian32());
                this.presenceBits |= 1;
            } else if (tag == 21) {
                this.positionY = Float.intBitsToFloat(input.readRawLittleEndian32());
                this.presenceBits |= 2;
            } else if (tag == 29) {
                this.positionZ = Float.intBitsToFloat(input.readRawLittleEndian32());
                this.presenceBits |= 4;
            } else if (tag == 34) {
                // Packed floats, appended to the existing samples.
                int byteLength = input.readRawVarint32();
                // The limit keeps reads inside this packed block. Each float takes 4 bytes, so a
                // 12-byte block adds 3 values; with 2 samples already held, newLength is 5 and
                // indexes 2 to 4 are filled.
                int oldLimit = input.pushLimit(byteLength);
                int count = byteLength / 4;
                float[] current = this.samples;
                int length = current == null ? 0 : current.length;
                int newLength = count + length;
                float[] merged = new float[newLength];
                if (length != 0) {
                    System.arraycopy(current, 0, merged, 0, length);
                }
                while (length < newLength) {
                    merged[length] = Float.intBitsToFloat(input.readRawLittleEndian32());
                    length++;
                }
                this.samples = merged;
                input.popLimit(oldLimit);
            } else if (tag == 37) {
                // Unpacked floats, appended to the existing samples.
                int count = WireFormatNano.getRepeatedFieldArrayLength(input, 37);
                float[] current = this.samples;
                int length = current == null ? 0 : current.length;
                int newLength = count + length;
                float[] merged = new float[newLength];
                if (length != 0) {
                    System.arraycopy(current, 0, merged, 0, length);
                }
                // getRepeatedFieldArrayLength counted this element plus the run of tag-37 entries
                // right after it, and left the input at this element's value. Each pass reads one
                // value and then consumes the next tag 37. The last value is read after the loop
                // with no tag after it, so the next readTag sees what follows. For example, three
                // entries with 2 samples held give a count of 3 and a newLength of 5; the loop
                // fills indexes 2 and 3, and the final read fills index 4.
                while (length < newLength - 1) {
                    merged[length] = Float.intBitsToFloat(input.readRawLittleEndian32());
                    input.readTag();
                    length++;
                }
                merged[length] = Float.intBitsToFloat(input.readRawLittleEndian32());
                this.samples = merged;
            } else if (tag == 42) {
                // Packed offsets (field 5) use the same layout as packed samples: a byte length,
                // then 4 bytes per float, appended after the existing offsets.
                int byteLength = input.readRawVarint32();
                int oldLimit = input.pushLimit(byteLength);
                int count = byteLength / 4;
                float[] current = this.offsets;
                int length = current == null ? 0 : current.length;
                int newLength = count + length;
                float[] merged = new float[newLength];
                if (length != 0) {
                    System.arraycopy(current, 0, merged, 0, length);
                }
                while (length < newLength) {
                    merged[length] = Float.intBitsToFloat(input.readRawLittleEndian32());
                    length++;
                }
                this.offsets = merged;
                input.popLimit(oldLimit);
            } else if (tag == 45) {
                // Unpacked offsets (tag 45) are counted and read the same way as unpacked samples,
                // one tag consumed between values.
                int count = WireFormatNano.getRepeatedFieldArrayLength(input, 45);
                float[] current = this.offsets;
                int length = current == null ? 0 : current.length;
                int newLength = count + length;
                float[] merged = new float[newLength];
                if (length != 0) {
                    System.arraycopy(current, 0, merged, 0, length);
                }
                while (length < newLength - 1) {
                    merged[length] = Float.intBitsToFloat(input.readRawLittleEndian32());
                    input.readTag();
                    length++;
                }
                merged[length] = Float.intBitsToFloat(input.readRawLittleEndian32());
                this.offsets = merged;
            } else if (tag == 53) {
                this.scale = Float.intBitsToFloat(input.readRawLittleEndian32());
                this.presenceBits |= 8;
            } else if (tag == 61) {
                this.rotation = Float.intBitsToFloat(input.readRawLittleEndian32());
                this.presenceBits |= 16;
            } else if (tag != 69) {
                if (tag != 72) {
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    this.visible = input.readBool();
                    this.presenceBits |= 64;
                }
            } else {
                this.opacity = Float.intBitsToFloat(input.readRawLittleEndian32());
                this.presenceBits |= 32;
            }
        }
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if ((this.presenceBits & 1) != 0) {
            size = size + CodedOutputByteBufferNano.computeFloatSize(1, this.positionX);
        }
        if ((this.presenceBits & 2) != 0) {
            size = size + CodedOutputByteBufferNano.computeFloatSize(2, this.positionY);
        }
        if ((this.presenceBits & 4) != 0) {
            size = size + CodedOutputByteBufferNano.computeFloatSize(3, this.positionZ);
        }
        float[] samples2 = this.samples;
        if (samples2 != null && samples2.length > 0) {
            // Unpacked encoding costs each element a 1-byte tag plus 4 float bytes, so 3 samples
            // add 3 + 12 = 15 bytes; this must agree with the one-entry-per-element loop in
            // writeTo.
            size = samples2.length + (samples2.length * 4) + size;
        }
        float[] offsets2 = this.offsets;
        if (offsets2 != null && offsets2.length > 0) {
            // Offsets use the same per-element cost of 5 bytes for field 5.
            size = (offsets2.length * 4) + size + offsets2.length;
        }
        if ((this.presenceBits & 8) != 0) {
            size = size + CodedOutputByteBufferNano.computeFloatSize(6, this.scale);
        }
        if ((this.presenceBits & 16) != 0) {
            size = size + CodedOutputByteBufferNano.computeFloatSize(7, this.rotation);
        }
        if ((this.presenceBits & 32) != 0) {
            size = size + CodedOutputByteBufferNano.computeFloatSize(8, this.opacity);
        }
        return (this.presenceBits & 64) != 0
                ? size + CodedOutputByteBufferNano.computeBoolSize(9, this.visible) : size;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if ((this.presenceBits & 1) != 0) {
            output.writeFloat(1, this.positionX);
        }
        if ((this.presenceBits & 2) != 0) {
            output.writeFloat(2, this.positionY);
        }
        if ((this.presenceBits & 4) != 0) {
            output.writeFloat(3, this.positionZ);
        }
        float[] samples2 = this.samples;
        int offsetIndex = 0;
        if (samples2 != null && samples2.length > 0) {
            int sampleIndex = 0;
            while (true) {
                // Each element goes out as its own field-4 entry rather than a packed block,
                // matching the size counted above.
                float[] currentSamples = this.samples;
                if (sampleIndex >= currentSamples.length) {
                    break;
                }
                output.writeFloat(4, currentSamples[sampleIndex]);
                sampleIndex++;
            }
        }
        float[] offsets2 = this.offsets;
        if (offsets2 != null && offsets2.length > 0) {
            while (true) {
                float[] currentOffsets = this.offsets;
                if (offsetIndex >= currentOffsets.length) {
                    break;
                }
                // Offsets likewise go out as separate field-5 entries.
                output.writeFloat(5, currentOffsets[offsetIndex]);
                offsetIndex++;
            }
        }
        if ((this.presenceBits & 8) != 0) {
            output.writeFloat(6, this.scale);
        }
        if ((this.presenceBits & 16) != 0) {
            output.writeFloat(7, this.rotation);
        }
        if ((this.presenceBits & 32) != 0) {
            output.writeFloat(8, this.opacity);
        }
        if ((this.presenceBits & 64) != 0) {
            output.writeBool(9, this.visible);
        }
        // Stored unknown fields go out last, after field 9.
        super.writeTo(output);
    }

    @Override
    public final Transform clone() {
        Transform transform;
        try {
            transform = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        // super.clone shares the arrays, so non-empty lists are copied to keep the clone's samples
        // and offsets independent. An empty array stays shared, and mergeFrom replaces arrays
        // rather than writing into them.
        float[] samples2 = this.samples;
        if (samples2 != null && samples2.length > 0) {
            transform.samples = (float[]) samples2.clone();
        }
        float[] offsets2 = this.offsets;
        if (offsets2 != null && offsets2.length > 0) {
            transform.offsets = (float[]) offsets2.clone();
        }
        return transform;
    }
}
