package messages.tracking;

import n7.a3_2;
import n7.t2_2;
import n7.u2_2;
import n7.v2_2;

import o3.m;

/**
 * Message with a string name and a nested details message. Each is present when its reference is
 * non-null.
 */
public final class Annotation extends v2_2<Annotation> implements Cloneable {
    public b6.a_2 details;
    public String name;

    public Annotation() {
        this.name = null;
        this.details = null;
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
            if (tag == 10) {
                // A repeated field 1 replaces the name, while a repeated field 2 merges into the
                // existing details.
                this.name = input.h();
            } else if (tag == 18) {
                if (this.details == null) {
                    this.details = new b6.a_2();
                }
                input.c(this.details);
            } else if (!j(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final int c() {
        int size = super.c();
        String str = this.name;
        if (str != null) {
            size += u2_2.o(1, str);
        }
        b6.a_2 details2 = this.details;
        return details2 != null ? size + u2_2.p(2, details2) : size;
    }

    @Override
    public final void h(u2_2 output) throws m {
        String str = this.name;
        if (str != null) {
            output.g(1, str);
        }
        b6.a_2 details2 = this.details;
        if (details2 != null) {
            output.h(2, details2);
        }
        super.h(output);
    }

    @Override
    public final Annotation clone() {
        Annotation annotation;
        try {
            annotation = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        b6.a_2 details2 = this.details;
        if (details2 != null) {
            annotation.details = details2.clone();
        }
        return annotation;
    }
}
