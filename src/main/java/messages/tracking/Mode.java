package messages.tracking;

import n7.a3_2;
import n7.t2_2;
import n7.u2_2;
import n7.v2_2;

import o3.m;

/**
 * Message with a single enum field, kind. Bit 1 of presenceBits marks it as present.
 */
public final class Mode extends v2_2<Mode> implements Cloneable {
    public Integer kind;
    public int presenceBits;

    public Mode() {
        this.kind = 0;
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
            if (tag == 8) {
                // Set before validation. A rejected value leaves the bit set and kind unchanged.
                this.presenceBits |= 1;
                int position = input.m();
                int value = input.i();
                // Only 0 to 3 are accepted. Other values are replayed into the unknown-field
                // store.
                if (value == 0 || value == 1 || value == 2 || value == 3) {
                    this.kind = value;
                    this.presenceBits |= 1;
                } else {
                    // Unknown enum value: rewind and keep it as an unknown field.
                    input.d(position, input.g);
                    j(input, tag);
                }
            } else if (!j(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final int c() {
        Integer kind2;
        int size = super.c();
        // Written only when both the bit is set and kind is non-null.
        return ((this.presenceBits & 1) == 0 || (kind2 = this.kind) == null) ? size : size + u2_2.m(1, kind2);
    }

    @Override
    public final void h(u2_2 output) throws m {
        Integer kind2;
        if ((this.presenceBits & 1) != 0 && (kind2 = this.kind) != null) {
            output.e(1, kind2);
        }
        super.h(output);
    }

    @Override
    public final Mode clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
