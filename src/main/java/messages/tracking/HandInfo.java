package messages.tracking;

import n7.a3_2;
import n7.t2_2;
import n7.u2_2;
import n7.v2_2;

import o3.m;

/**
 * Holds an enum and a nested TrackingOptions. Bit 1 of presenceBits marks the enum field as
 * present.
 */
public final class HandInfo extends v2_2<HandInfo> implements Cloneable {
    public int handedness;
    public int presenceBits;
    public TrackingOptions pose;

    public HandInfo() {
        this.handedness = 0;
        this.pose = null;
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
                // A rejected value still leaves this bit set, so the previous handedness, 0 by
                // default, is written back out.
                this.presenceBits |= 1;
                int position = input.m();
                try {
                    int value = input.i();
                    // Only 0 and 1 are valid. The exception is caught just below and the value is
                    // kept as an unknown field.
                    if (value < 0 || value > 1) {
                        throw new IllegalArgumentException(value + " is not a valid enum Handedness");
                    }
                    this.handedness = value;
                    this.presenceBits |= 1;
                } catch (IllegalArgumentException invalid) {
                    // Unknown enum value: rewind and keep it as an unknown field.
                    input.d(position, input.g);
                    j(input, tag);
                }
            } else if (tag == 18) {
                // A repeated field 2 merges into the existing pose instead of replacing it.
                if (this.pose == null) {
                    this.pose = new TrackingOptions();
                }
                input.c(this.pose);
            } else if (!j(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final int c() {
        int size = super.c();
        if ((this.presenceBits & 1) != 0) {
            size += u2_2.m(1, this.handedness);
        }
        TrackingOptions trackingOptions = this.pose;
        return trackingOptions != null ? size + u2_2.p(2, trackingOptions) : size;
    }

    @Override
    public final void h(u2_2 output) throws m {
        if ((this.presenceBits & 1) != 0) {
            output.e(1, this.handedness);
        }
        TrackingOptions trackingOptions = this.pose;
        if (trackingOptions != null) {
            output.h(2, trackingOptions);
        }
        super.h(output);
    }

    @Override
    public final HandInfo clone() {
        HandInfo handInfo;
        try {
            handInfo = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        TrackingOptions trackingOptions = this.pose;
        if (trackingOptions != null) {
            handInfo.pose = trackingOptions.clone();
        }
        return handInfo;
    }
}
