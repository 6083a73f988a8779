package messages.tracking;

import n7.a3_2;
import n7.t2_2;
import n7.u2_2;
import n7.v2_2;

import o3.m;

import w9.s_2;

/**
 * Message of floats and a flag. presenceBits covers scalar fields 1 to 3 and 6 to 9, and the
 * repeated fields 4 and 5 count as present when non-empty.
 */
public final class Transform extends v2_2<Transform> implements Cloneable {
    public float opacity;
    public float[] offsets;
    public float positionX;
    public float positionY;
    public float positionZ;
    public int presenceBits;
    public float rotation;
    public float[] samples;
    public float scale;
    public boolean visible;

    public Transform() {
        this.positionX = 0.0f;
        this.positionY = 0.0f;
        this.positionZ = 0.0f;
        // Both arrays start as the same shared empty array. Parsing replaces it and never writes
        // into it.
        float[] empty = s_2.o;
        this.samples = empty;
        this.offsets = empty;
        this.scale = 0.0f;
        this.rotation = 0.0f;
        this.opacity = 0.0f;
        // visible starts true, but field 9 is written only when bit 64 is set, so the default is
        // never serialised on its own.
        this.visible = true;
        this.f = null;
        this.e = -1;
    }

    @Override
    public final a3_2 e(t2_2 input) {
        while (true) {
            int tag = input.a();
            if (tag == 0) {
                return this;
            }
            if (tag == 13) {
                this.positionX = Float.intBitsToFloat(input.l());
                this.presenceBits |= 1;
            } else if (tag == 21) {
                this.positionY = Float.intBitsToFloat(input.l());
                this.presenceBits |= 2;
            } else if (tag == 29) {
                this.positionZ = Float.intBitsToFloat(input.l());
                this.presenceBits |= 4;
            } else if (tag == 34) {
                // Packed floats, appended to the existing samples.
                int byteLength = input.i();
                int oldLimit = input.f(byteLength);
                // Each float is 4 bytes, so a 12-byte packed run yields 3 values.
                int count = byteLength / 4;
                float[] current = this.samples;
                int length = current == null ? 0 : current.length;
                int newLength = count + length;
                float[] merged = new float[newLength];
                if (length != 0) {
                    System.arraycopy(current, 0, merged, 0, length);
                }
                while (length < newLength) {
                    merged[length] = Float.intBitsToFloat(input.l());
                    length++;
                }
                this.samples = merged;
                // Restores the outer limit that f saved, so reading continues past the packed run.
                input.h = oldLimit;
                input.o();
            } else if (tag == 37) {
                // Unpacked floats, appended to the existing samples.
                int count = s_2.b(input, 37);
                float[] current = this.samples;
                int length = current == null ? 0 : current.length;
                int newLength = count + length;
                float[] merged = new float[newLength];
                if (length != 0) {
                    System.arraycopy(current, 0, merged, 0, length);
                }
                while (length < newLength - 1) {
                    merged[length] = Float.intBitsToFloat(input.l());
                    input.a();
                    length++;
                }
                merged[length] = Float.intBitsToFloat(input.l());
                this.samples = merged;
            } else if (tag == 42) {
                int byteLength = input.i();
                int oldLimit = input.f(byteLength);
                int count = byteLength / 4;
                float[] current = this.offsets;
                int length = current == null ? 0 : current.length;
                int newLength = count + length;
                float[] merged = new float[newLength];
                if (length != 0) {
                    System.arraycopy(current, 0, merged, 0, length);
                }
                while (length < newLength) {
                    merged[length] = Float.intBitsToFloat(input.l());
                    length++;
                }
                this.offsets = merged;
                input.h = oldLimit;
                input.o();
            } else if (tag == 45) {
                int count = s_2.b(input, 45);
                float[] current = this.offsets;
                int length = current == null ? 0 : current.length;
                int newLength = count + length;
                float[] merged = new float[newLength];
                if (length != 0) {
                    System.arraycopy(current, 0, merged, 0, length);
                }
                while (length < newLength - 1) {
                    merged[length] = Float.intBitsToFloat(input.l());
                    input.a();
                    length++;
                }
                merged[length] = Float.intBitsToFloat(input.l());
                this.offsets = merged;
            } else if (tag == 53) {
                this.scale = Float.intBitsToFloat(input.l());
                this.presenceBits |= 8;
            } else if (tag == 61) {
                this.rotation = Float.intBitsToFloat(input.l());
                this.presenceBits |= 16;
            } else if (tag != 69) {
                if (tag != 72) {
                    if (!j(input, tag)) {
                        return this;
                    }
                } else {
                    this.visible = input.g();
                    this.presenceBits |= 64;
                }
            } else {
                this.opacity = Float.intBitsToFloat(input.l());
                this.presenceBits |= 32;
            }
        }
    }

    @Override
    public final int c() {
        int size = super.c();
        if ((this.presenceBits & 1) != 0) {
            size = androidx.activity.e_2.g(1, 4, size);
        }
        if ((this.presenceBits & 2) != 0) {
            size = androidx.activity.e_2.g(2, 4, size);
        }
        if ((this.presenceBits & 4) != 0) {
            size = androidx.activity.e_2.g(3, 4, size);
        }
        float[] samples2 = this.samples;
        if (samples2 != null && samples2.length > 0) {
            // Repeated floats are written unpacked, each costing 1 tag byte and 4 value bytes. 3
            // samples add 15 bytes.
            size = samples2.length + (samples2.length * 4) + size;
        }
        float[] offsets2 = this.offsets;
        if (offsets2 != null && offsets2.length > 0) {
            size = (offsets2.length * 4) + size + offsets2.length;
        }
        if ((this.presenceBits & 8) != 0) {
            size = androidx.activity.e_2.g(6, 4, size);
        }
        if ((this.presenceBits & 16) != 0) {
            size = androidx.activity.e_2.g(7, 4, size);
        }
        if ((this.presenceBits & 32) != 0) {
            size = androidx.activity.e_2.g(8, 4, size);
        }
        // The bool field costs 2 bytes. Float fields cost 5.
        return (this.presenceBits & 64) != 0 ? androidx.activity.e_2.g(9, 1, size) : size;
    }

    @Override
    public final void h(u2_2 output) throws m {
        if ((this.presenceBits & 1) != 0) {
            output.d(1, this.positionX);
        }
        if ((this.presenceBits & 2) != 0) {
            output.d(2, this.positionY);
        }
        if ((this.presenceBits & 4) != 0) {
            output.d(3, this.positionZ);
        }
        float[] samples2 = this.samples;
        int offsetIndex = 0;
        if (samples2 != null && samples2.length > 0) {
            int sampleIndex = 0;
            while (true) {
                float[] currentSamples = this.samples;
                if (sampleIndex >= currentSamples.length) {
                    break;
                }
                // Each element is written as its own field-4 entry, matching the unpacked size in
                // c.
                output.d(4, currentSamples[sampleIndex]);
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
                output.d(5, currentOffsets[offsetIndex]);
                offsetIndex++;
            }
        }
        if ((this.presenceBits & 8) != 0) {
            output.d(6, this.scale);
        }
        if ((this.presenceBits & 16) != 0) {
            output.d(7, this.rotation);
        }
        if ((this.presenceBits & 32) != 0) {
            output.d(8, this.opacity);
        }
        if ((this.presenceBits & 64) != 0) {
            output.i(9, this.visible);
        }
        super.h(output);
    }

    @Override
    public final Transform clone() {
        Transform transform;
        try {
            transform = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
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
