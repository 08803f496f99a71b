/*
 * Draws an outlined, clickable text button in two layers: QXOutlinedButton turns an int into a
 * String and hands off to QXOutlinedButtonText, which lays out a box holding the text. Both keep a
 * dirty bitmask with three bits per parameter, skip their body when nothing changed, and
 * substitute defaults from the defaults mask. Both then register a block that calls them again
 * with the same arguments.
 */
package app.ui.component;

import dd.q_2;

import ed.r_2;
import ed.s_2;

import g0.x0_2;
import g0.y_2;

import g2.i_2;

import i0.h2_2;
import i0.j_2;
import i0.m_2;
import i0.p_2;
import i0.r2_2;
import i0.t2_2;
import i0.u3_2;
import i0.x_2;

import m1.g0_2;
import m1.w_2;

import rc.h0_2;

import theme.Spacing;

public abstract class QXOutlinedButtonKt {

    public static final void QXOutlinedButton(u0.h_2 modifier, int text, dd.a_2 onClick, m_2 parent, int changed, int defaults) {
        int dirty;
        m_2 composer = parent.o(-1911981138);
        // Each parameter owns three bits of dirty: modifier uses 2–14, text 16–112 and onClick
        // 128–896. A defaulted slot gets 6, 48 or 384. A slot the caller left at zero asks the
        // composer and gets 4, 32 or 256 when it reports a difference, otherwise 2, 16 or 128.
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 14) == 0) {
            dirty = changed | (composer.O(modifier) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 48;
        } else if ((changed & 112) == 0) {
            dirty |= composer.h(text) ? 32 : 16;
        }
        if ((defaults & 4) != 0) {
            dirty |= 384;
        } else if ((changed & 896) == 0) {
            dirty |= composer.k(onClick) ? 256 : 128;
        }
        // Mask 731 keeps bit 0 and the low two bits of each slot, and equals 146 only when every
        // slot holds its 2, 16 or 128 code. For example, a defaulted modifier (6) masks to 2 and
        // onClick 128 stays 128, but a changed text (32) masks to 0. That gives 130, so the body
        // runs.
        if ((dirty & 731) == 146 && composer.q()) {
            composer.x();
        } else {
            if ((defaults & 1) != 0) {
                modifier = u0.h_2.a_5;
            }
            if ((defaults & 4) != 0) {
                onClick = NoOpActionA.INSTANCE;
            }
            // In the delegating call below, (dirty >> 3) & 14 moves the text bits into the first
            // slot for r1.c_2.a. Modifier and onClick bits pass on in place, and the text slot is
            // left zero, so QXOutlinedButtonText checks the resulting string itself.
            if (p_2.G()) {
                p_2.S(-1911981138, dirty, -1,
                        "com.draveto.auto.compose.base.ui.component.QXOutlinedButton (QXOutlinedButton.kt:22)");
            }
            // resolve the string resource and delegate to the text variant
            QXOutlinedButtonText(modifier, r1.c_2.a(text, composer, (dirty >> 3) & 14), onClick, composer, (dirty & 14) | (dirty & 896), 0);
            if (p_2.G()) {
                p_2.R();
            }
        }
        u0.h_2 finalModifier = modifier;
        dd.a_2 finalOnClick = onClick;
        // This runs whether or not the body was skipped, so the registered block repeats the call
        // with the final modifier and onClick, including any defaults substituted above.
        r2_2 scope = composer.u();
        if (scope != null) {
            final class RecomposeBlock extends s_2 implements dd.p_2 {
                RecomposeBlock() {
                    super(2);
                }

                public final void recompose(m_2 nextComposer, int flags) {
                    // This passes the caller's original changed with bit 0 set, not dirty, through
                    // h2_2.a.
                    QXOutlinedButtonKt.QXOutlinedButton(finalModifier, text, finalOnClick, nextComposer, h2_2.a(changed | 1), defaults);
                }

                @Override
                public Object invoke(Object o, Object o2) {
                    recompose((m_2) o, ((Number) o2).intValue());
                    return h0_2.a;
                }
            }
            scope.a(new RecomposeBlock());
        }
    }

    public static final void QXOutlinedButtonText(u0.h_2 modifier, String text, dd.a_2 onClick, m_2 parent, int changed, int defaults) {
        int dirty;
        r_2.f(text, "text");
        m_2 composer = parent.o(1860212448);
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 14) == 0) {
            dirty = changed | (composer.O(modifier) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 48;
        } else if ((changed & 112) == 0) {
            dirty |= composer.O(text) ? 32 : 16;
        }
        if ((defaults & 4) != 0) {
            dirty |= 384;
        } else if ((changed & 896) == 0) {
            dirty |= composer.k(onClick) ? 256 : 128;
        }
        if ((dirty & 731) == 146 && composer.q()) {
            composer.x();
        } else {
            if ((defaults & 1) != 0) {
                modifier = u0.h_2.a_5;
            }
            if ((defaults & 4) != 0) {
                onClick = NoOpActionB.INSTANCE;
            }
            if (p_2.G()) {
                p_2.S(1860212448, dirty, -1,
                        "com.draveto.auto.compose.base.ui.component.QXOutlinedButton (QXOutlinedButton.kt:35)");
            }
            // The forwarder is stored in the composer and reused. A new one is made only when
            // onClick was flagged changed (256 in its slot) or when the stored value is the one
            // m_2.a.a() returns.
            composer.e(-1524852394);
            boolean onClickChanged = (dirty & 896) == 256;
            Object cached = composer.f();
            if (onClickChanged || cached == m_2.a.a()) {
                dd.a_2 target = onClick;
                final class OnClickForwarder extends s_2 implements dd.a_2 {
                    OnClickForwarder() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        perform();
                        return h0_2.a;
                    }

                    public final void perform() {
                        target.invoke();
                    }
                }
                cached = new OnClickForwarder();
                composer.G(cached);
            }
            dd.a_2 onClickAction = (dd.a_2) cached;
            composer.L();
            // Order in the chain matters: onClickAction is attached to the caller's modifier
            // before r.e_2.f adds its width, color and shape arguments. The Spacing small and tiny
            // values are applied last, around that result.
            u0.h_2 bordered = r.e_2.f(androidx.compose.foundation.e_2.e(modifier, false, null, null, onClickAction, 7, null), i_2.f(1), y_2.a.a(composer, y_2.b).z(),
                    x.g_2.c(i_2.f(5)));
            Spacing spacing = Spacing.INSTANCE;
            u0.h_2 padded = androidx.compose.foundation.layout.b_2.h(
                    bordered, spacing.small(), spacing.tiny());

            // The three e groups and the p call opened from here are closed after the text by L,
            // M, L and L in reverse order, so adding or dropping one on either side unbalances
            // them.
            composer.e(733328855);
            g0_2 measurePolicy = u.f_2.g(u0.b_2.a.f(), false, composer, 0);
            composer.e(-1323940314);
            int compositeKeyHash = j_2.a(composer, 0);
            x_2 localMap = composer.D();
            o1.g_2.a_2 nodeCompanion = o1.g_2.f0;
            dd.a_2 factory = nodeCompanion.a();
            q_2 materialized = w_2.a(padded);
            if (!(composer.s() instanceof i0.f_2)) {
                j_2.c();
            }
            composer.p();
            if (composer.l()) {
                composer.J(factory);
            } else {
                composer.F();
            }
            m_2 updater = u3_2.a(composer);
            u3_2.b(updater, measurePolicy, nodeCompanion.c());
            u3_2.b(updater, localMap, nodeCompanion.e());
            dd.p_2 setHash = nodeCompanion.b();
            // The hash is written and z runs only when l() is true or the stored value differs
            // from compositeKeyHash.
            if (updater.l() || !r_2.b(updater.f(), compositeKeyHash)) {
                updater.G(compositeKeyHash);
                updater.z(compositeKeyHash, setHash);
            }
            materialized.invoke(t2_2.a(t2_2.b(composer)), composer, 0);
            composer.e(2058660585);
            u.h_2 boxScope = u.h_2.a;
            // (dirty >> 3) & 14 hands the text slot bits to x0_2.b as its first slot, matching
            // text being its first argument.
            x0_2.b(text, null, y_2.a.a(composer, y_2.b).t(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    y_2.a.c(composer, y_2.b).k(), composer, (dirty >> 3) & 14, 0, 65530);
            composer.L();
            composer.M();
            composer.L();
            composer.L();
            if (p_2.G()) {
                p_2.R();
            }
        }
        r2_2 scope = composer.u();
        if (scope != null) {
            u0.h_2 finalModifier = modifier;
            dd.a_2 finalOnClick = onClick;
            final class TextRecomposeBlock extends s_2 implements dd.p_2 {
                TextRecomposeBlock() {
                    super(2);
                }

                public final void recompose(m_2 nextComposer, int flags) {
                    QXOutlinedButtonKt.QXOutlinedButtonText(finalModifier, text, finalOnClick, nextComposer, h2_2.a(changed | 1), defaults);
                }

                @Override
                public Object invoke(Object o, Object o2) {
                    recompose((m_2) o, ((Number) o2).intValue());
                    return h0_2.a;
                }
            }
            scope.a(new TextRecomposeBlock());
        }
    }
}
