/*
 * Emits fixed-size gaps from Spacing through m0_2.a: one sized by Spacing.tiny via e_2.g, and two
 * sized by small or medium via e_2.l, each starting from u0.h_2.a_5. All three functions share one
 * pattern. Each runs its body unless changed is zero and q() allows skipping. Each then registers
 * a block that calls the same function again.
 */
package app.ui.component;

import ed.s_2;

import i0.h2_2;
import i0.m_2;
import i0.p_2;
import i0.r2_2;

import rc.h0_2;

import theme.Spacing;

import u.m0_2;

public abstract class QXSpacerKt {

    public static final void QXVerticalSpaceTiny(m_2 parent, int changed) {
        m_2 composer = parent.o(653610926);
        // With no parameters the only input is changed: any nonzero value forces the body, and
        // zero runs it only when q() is false; otherwise x() skips it.
        if (changed != 0 || !composer.q()) {
            if (p_2.G()) {
                p_2.S(653610926, changed, -1,
                        "com.draveto.auto.compose.base.ui.component.QXVerticalSpaceTiny (QXSpacer.kt:18)");
            }
            m0_2.a(androidx.compose.foundation.layout.e_2.g(u0.h_2.a_5, Spacing.INSTANCE.tiny()), composer, 6);
            if (p_2.G()) {
                p_2.R();
            }
        } else {
            composer.x();
        }
        // This is registered after either branch, so every run leaves a block that recalls this
        // function with changed | 1 passed through h2_2.a.
        r2_2 scope = composer.u();
        if (scope != null) {
            final class QXVerticalSpaceTinyContent extends s_2 implements dd.p_2 {
                QXVerticalSpaceTinyContent() {
                    super(2);
                }

                public final void recompose(m_2 nextComposer, int flags) {
                    QXSpacerKt.QXVerticalSpaceTiny(nextComposer, h2_2.a(changed | 1));
                }

                @Override
                public Object invoke(Object o, Object o1) {
                    recompose((m_2) o, ((Number) o1).intValue());
                    return h0_2.a;
                }
            }
            scope.a(new QXVerticalSpaceTinyContent());
        }
    }

    public static final void QXHorizontalSpaceSmall(m_2 parent, int changed) {
        m_2 composer = parent.o(1038324429);
        if (changed != 0 || !composer.q()) {
            if (p_2.G()) {
                p_2.S(1038324429, changed, -1,
                        "com.draveto.auto.compose.base.ui.component.QXHorizontalSpaceSmall (QXSpacer.kt:51)");
            }
            // This has the same shape as the tiny spacer, but the Spacing.small value goes to
            // e_2.l instead of e_2.g.
            m0_2.a(androidx.compose.foundation.layout.e_2.l(u0.h_2.a_5, Spacing.INSTANCE.small()), composer, 6);
            if (p_2.G()) {
                p_2.R();
            }
        } else {
            composer.x();
        }
        r2_2 scope = composer.u();
        if (scope != null) {
            final class QXHorizontalSpaceSmallContent extends s_2 implements dd.p_2 {
                QXHorizontalSpaceSmallContent() {
                    super(2);
                }

                public final void recompose(m_2 nextComposer, int flags) {
                    QXSpacerKt.QXHorizontalSpaceSmall(nextComposer, h2_2.a(changed | 1));
                }

                @Override
                public Object invoke(Object o, Object o1) {
                    recompose((m_2) o, ((Number) o1).intValue());
                    return h0_2.a;
                }
            }
            scope.a(new QXHorizontalSpaceSmallContent());
        }
    }

    public static final void QXHorizontalSpaceMedium(m_2 parent, int changed) {
        m_2 composer = parent.o(1017703989);
        if (changed != 0 || !composer.q()) {
            if (p_2.G()) {
                p_2.S(1017703989, changed, -1,
                        "com.draveto.auto.compose.base.ui.component.QXHorizontalSpaceMedium (QXSpacer.kt:56)");
            }
            // This is identical to the small version except for Spacing.medium. Keep its restart
            // block calling this function, not its sibling, or a rerun would draw the wrong gap.
            m0_2.a(androidx.compose.foundation.layout.e_2.l(u0.h_2.a_5, Spacing.INSTANCE.medium()), composer, 6);
            if (p_2.G()) {
                p_2.R();
            }
        } else {
            composer.x();
        }
        r2_2 scope = composer.u();
        if (scope != null) {
            final class QXHorizontalSpaceMediumContent extends s_2 implements dd.p_2 {
                QXHorizontalSpaceMediumContent() {
                    super(2);
                }

                public final void recompose(m_2 nextComposer, int flags) {
                    QXSpacerKt.QXHorizontalSpaceMedium(nextComposer, h2_2.a(changed | 1));
                }

                @Override
                public Object invoke(Object o, Object o1) {
                    recompose((m_2) o, ((Number) o1).intValue());
                    return h0_2.a;
                }
            }
            scope.a(new QXHorizontalSpaceMediumContent());
        }
    }
}
