/*
 * A shared, stateless action whose invoke does nothing and returns h0_2.a. QXOutlinedButtonText
 * substitutes it for onClick when bit 4 of defaults is set.
 */
package app.ui.component;

import ed.s_2;

import rc.h0_2;

final class NoOpActionB extends s_2 implements dd.a_2 {
    public static final NoOpActionB INSTANCE = new NoOpActionB();

    NoOpActionB() {
        super(0);
    }

    public final void perform() {
    }

    @Override
    public Object invoke() {
        perform();
        return h0_2.a;
    }
}
