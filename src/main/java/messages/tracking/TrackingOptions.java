package messages.tracking;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

import n7.a3_2;
import n7.d0_2;
import n7.d2_2;
import n7.e2_2;
import n7.j0_2;
import n7.k2_2;
import n7.n1_2;
import n7.q_2;
import n7.t2_2;
import n7.t_2;
import n7.u2_2;
import n7.u_2;
import n7.v2_2;
import n7.z2_2;

import o3.m;

/**
 * Message with optional fields tracked by presenceBits: bit 0 for field 1 up to bit 8 for field 9,
 * bit 9 for field 11, bit 10 for field 12, bit 11 for field 13, bit 12 for field 14. Fields 10, 15
 * and 16 are message fields whose presence is their non-null reference instead.
 */
public final class TrackingOptions extends v2_2<TrackingOptions> implements Cloneable {
    public o7.b_2 annotation;
    public boolean animated;
    public boolean enabled;
    public boolean flipped;
    public boolean focused;
    /**
     * Stays 0 unless bit 1024 is set. A non-null value alone does not cause field 12 to be
     * written.
     */
    public Integer detailLevel = 0;
    public boolean hidden;
    public boolean locked;
    public Mode mode;
    public boolean mirrored;
    public int presenceBits = 0;
    public boolean pinned;
    public boolean selected;
    public boolean smoothed;
    public Transform transform;
    public boolean tracking;
    public boolean visible;

    /**
     * Every boolean starts false and every message field null, so a fresh instance writes nothing
     * beyond the base class output.
     */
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
        annotation = null;
        f = null;
        e = -1;
    }

    @Override
    public final int c() {
        int size = super.c();
        if ((this.presenceBits & 1) != 0) {
            // Each boolean field adds one tag byte and one value byte. For field 1 that is 2
            // bytes.
            size = androidx.activity.e_2.g(1, 1, size);
        }
        if ((this.presenceBits & 2) != 0) {
            size = androidx.activity.e_2.g(2, 1, size);
        }
        if ((this.presenceBits & 4) != 0) {
            size = androidx.activity.e_2.g(3, 1, size);
        }
        if ((this.presenceBits & 8) != 0) {
            size = androidx.activity.e_2.g(4, 1, size);
        }
        if ((this.presenceBits & 16) != 0) {
            size = androidx.activity.e_2.g(5, 1, size);
        }
        if ((this.presenceBits & 32) != 0) {
            size = androidx.activity.e_2.g(6, 1, size);
        }
        if ((this.presenceBits & 64) != 0) {
            size = androidx.activity.e_2.g(7, 1, size);
        }
        if ((this.presenceBits & 128) != 0) {
            size = androidx.activity.e_2.g(8, 1, size);
        }
        if ((this.presenceBits & 256) != 0) {
            size = androidx.activity.e_2.g(9, 1, size);
        }
        Transform transform2 = this.transform;
        if (transform2 != null) {
            // A message field costs tag, length prefix and body. It is counted whenever the
            // reference is non-null, even if the nested message is empty.
            size += u2_2.p(10, transform2);
        }
        if ((this.presenceBits & 512) != 0) {
            size = androidx.activity.e_2.g(11, 1, size);
        }
        if ((this.presenceBits & 1024) != 0) {
            Integer detailLevel2 = this.detailLevel;
            if (detailLevel2 != null) {
                size += u2_2.m(12, detailLevel2);
            }
        }
        if ((this.presenceBits & 2048) != 0) {
            size = androidx.activity.e_2.g(13, 1, size);
        }
        if ((this.presenceBits & 4096) != 0) {
            size = androidx.activity.e_2.g(14, 1, size);
        }
        Mode mode2 = this.mode;
        if (mode2 != null) {
            size += u2_2.p(15, mode2);
        }
        o7.b_2 annotation2 = this.annotation;
        if (annotation2 == null) {
            return size;
        }
        // Field 16 is a length-delimited lite message. For a 300-byte body the total is 2 tag
        // bytes, 2 length bytes and 300 body bytes, 304 in all.
        int tagSize = q_2.Z(16);
        int messageSize = annotation2.b();
        return size + tagSize + q_2.h0(messageSize) + messageSize;
    }

    @Override
    public final a3_2 e(t2_2 input) {
        try {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags are field number shifted left 3 with the wire type in the low bits, so
                    // 8 is field 1 as a varint and 82 is field 10 length-delimited.
                    case 8:
                        this.enabled = input.g();
                        this.presenceBits = 1 | this.presenceBits;
                        break;
                    case 16:
                        this.tracking = input.g();
                        this.presenceBits |= 2;
                        break;
                    case 24:
                        this.mirrored = input.g();
                        this.presenceBits |= 4;
                        break;
                    case 32:
                        this.flipped = input.g();
                        this.presenceBits |= 8;
                        break;
                    case 40:
                        this.smoothed = input.g();
                        this.presenceBits |= 16;
                        break;
                    case 48:
                        this.locked = input.g();
                        this.presenceBits |= 32;
                        break;
                    case 56:
                        this.hidden = input.g();
                        this.presenceBits |= 64;
                        break;
                    case 64:
                        this.selected = input.g();
                        this.presenceBits |= 128;
                        break;
                    case 72:
                        this.pinned = input.g();
                        this.presenceBits |= 256;
                        break;
                    case 82:
                        if (this.transform == null) {
                            this.transform = new Transform();
                        }
                        input.c(this.transform);
                        break;
                    case 88:
                        this.visible = input.g();
                        this.presenceBits |= 512;
                        break;
                    case 96: {
                        // The bit is set before validation. A rejected value still leaves bit 1024
                        // set with detailLevel unchanged, so the old value is written back out.
                        this.presenceBits |= 1024;
                        int position = input.m();
                        int value = input.i();
                        // Only 0, 1 and 2 are accepted. Anything else is replayed into the
                        // unknown-field store under the same tag.
                        if (value != 0 && value != 1 && value != 2) {
                            // Unknown enum value: rewind and keep it as an unknown field.
                            input.d(position, input.g);
                            j(input, tag);
                            break;
                        }
                        this.detailLevel = value;
                        this.presenceBits |= 1024;
                        break;
                    }
                    case 104:
                        this.animated = input.g();
                        this.presenceBits |= 2048;
                        break;
                    case 112:
                        this.focused = input.g();
                        this.presenceBits |= 4096;
                        break;
                    case 122:
                        if (this.mode == null) {
                            this.mode = new Mode();
                        }
                        input.c(this.mode);
                        break;
                    // Tag 130 is field 16 length-delimited and is decoded through a lite-message
                    // parser rather than this codec.
                    case 130: {
                        n1_2 parser = (n1_2) o7.b_2.i.l(d0_2.d.GET_PARSER, null, null);
                        d0_2 parsed;
                        try {
                            d2_2 stream = input.n();
                            u_2 registry = u_2.b;
                            // Double-checked initialisation of the shared extension registry, so
                            // concurrent parsers create it only once.
                            if (registry == null) {
                                synchronized (u_2.class) {
                                    registry = u_2.b;
                                    if (registry == null) {
                                        registry = t_2.b();
                                        u_2.b = registry;
                                    }
                                }
                            }
                            parsed = (d0_2) stream.j(parser, registry);
                            // Moves this input past the bytes the lite parser consumed, so the
                            // next tag is read from the right place.
                            input.e(input.g);
                        } catch (j0_2 ex) {
                            // Parser failures are rethrown as this codec's exception type with an
                            // empty message.
                            throw new z2_2("", ex);
                        }
                        o7.b_2 annotation2 = (o7.b_2) parsed;
                        o7.b_2 current = this.annotation;
                        if (current != null) {
                            // Merge the newly read message into the existing one.
                            d0_2.a_2 builder = (d0_2.a_2) current.l(d0_2.d.NEW_BUILDER, null, null);
                            builder.j(current);
                            d0_2.a_2 typedBuilder = (o7.b_2.a_2) builder;
                            typedBuilder.j(annotation2);
                            d0_2 merged = typedBuilder.i();
                            // Merging can yield a message missing required fields. That is treated
                            // as an error rather than stored.
                            if (!merged.h()) {
                                throw new e2_2();
                            }
                            annotation2 = (o7.b_2) merged;
                        }
                        this.annotation = annotation2;
                        break;
                    }
                    default:
                        if (!j(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from parsing reach the caller unchanged, even though e declares
            // none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void h(u2_2 output) throws m {
        q_2 stream;
        if ((this.presenceBits & 1) != 0) {
            output.i(1, this.enabled);
        }
        if ((this.presenceBits & 2) != 0) {
            output.i(2, this.tracking);
        }
        if ((this.presenceBits & 4) != 0) {
            output.i(3, this.mirrored);
        }
        if ((this.presenceBits & 8) != 0) {
            output.i(4, this.flipped);
        }
        if ((this.presenceBits & 16) != 0) {
            output.i(5, this.smoothed);
        }
        if ((this.presenceBits & 32) != 0) {
            output.i(6, this.locked);
        }
        if ((this.presenceBits & 64) != 0) {
            output.i(7, this.hidden);
        }
        if ((this.presenceBits & 128) != 0) {
            output.i(8, this.selected);
        }
        if ((this.presenceBits & 256) != 0) {
            output.i(9, this.pinned);
        }
        Transform transform2 = this.transform;
        if (transform2 != null) {
            output.h(10, transform2);
        }
        if ((this.presenceBits & 512) != 0) {
            output.i(11, this.visible);
        }
        if ((this.presenceBits & 1024) != 0) {
            Integer detailLevel2 = this.detailLevel;
            if (detailLevel2 != null) {
                output.e(12, detailLevel2);
            }
        }
        if ((this.presenceBits & 2048) != 0) {
            output.i(13, this.animated);
        }
        if ((this.presenceBits & 4096) != 0) {
            output.i(14, this.focused);
        }
        Mode mode2 = this.mode;
        if (mode2 != null) {
            output.h(15, mode2);
        }
        o7.b_2 annotation2 = this.annotation;
        if (annotation2 != null) {
            // Lazily wrap the output buffer in a stream that can write the lite message.
            if (output.b == null) {
                ByteBuffer byteBuffer = output.a;
                Logger logger = q_2.f;
                if (byteBuffer.hasArray()) {
                    stream = new q_2.b_2(byteBuffer);
                } else if (!byteBuffer.isDirect() || byteBuffer.isReadOnly()) {
                    // Only heap-backed buffers or writable direct buffers can be wrapped. A
                    // read-only buffer is rejected.
                    throw new IllegalArgumentException("ByteBuffer is read-only");
                } else {
                    stream = k2_2.e ? new q_2.e_2(byteBuffer) : new q_2.d(byteBuffer);
                }
                output.b = stream;
                output.c = output.a.position();
            } else if (output.c != output.a.position()) {
                output.b.P(output.a.array(), output.c, output.a.position() - output.c);
                output.c = output.a.position();
            }
            stream = output.b;
            stream.C(16, annotation2);
            // Flush so that the buffer position covers the annotation before the next direct
            // write.
            stream.n0();
            output.c = output.a.position();
        }
        super.h(output);
    }

    @Override
    public final TrackingOptions clone() {
        TrackingOptions trackingOptions;
        try {
            trackingOptions = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        Transform transform2 = this.transform;
        if (transform2 != null) {
            trackingOptions.transform = transform2.clone();
        }
        Mode mode2 = this.mode;
        if (mode2 != null) {
            trackingOptions.mode = mode2.clone();
        }
        o7.b_2 annotation2 = this.annotation;
        if (annotation2 != null) {
            trackingOptions.annotation = annotation2;
        }
        return trackingOptions;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
