/*
 * Three-argument body stored in lambda8, whose receiver is named $this$Button. It passes the
 * string resource 2131689520 to x0_2.b together with a modifier built from h_2.a_5 and i_2.f(16),
 * so this is the only text call here with a non-null second argument.
 */
package com.draveto.auto.compose.chat;

import dd.q_2;

import ed.r_2;
import ed.s_2;

import g0.x0_2;

import g2.i_2;

import i0.m_2;
import i0.p_2;

import rc.h0_2;

import u.j0_2;

import u0.h_2;

/* compiled from: ChatActivity.kt */
final class ChatLambda8 extends s_2 implements q_2 {

    public static final ChatLambda8 INSTANCE = new ChatLambda8();

    ChatLambda8() {
        super(3);
    }

    @Override // dd.q_2
    public Object invoke(Object o, Object o2, Object o3) {
        invoke((j0_2) o, (m_2) o2, ((Number) o3).intValue());
        return h0_2.a;
    }

    public final void invoke(j0_2 $this$Button, m_2 composer, int i) {
        // ed.r_2.f receives the receiver and its name before the skip check runs.
        r_2.f($this$Button, "$this$Button");
        // Same skip rule as ChatLambda5 and ChatLambda6: i & 81 must equal 16, for example i = 16,
        // and composer.q() must be true.
        if ((i & 81) == 16 && composer.q()) {
            composer.x();
            return;
        }
        if (p_2.G()) {
            p_2.S(1143352835, i, -1, "com.draveto.auto.compose.chat.ComposableSingletons$ChatActivityKt.lambda-8.<anonymous> (ChatActivity.kt:924)");
        }
        // Because the second argument is set, the first trailing int is 48 rather than 0 and the
        // last is 131068 rather than 131070.
        x0_2.b(r1.c_2.a(2131689520, composer, 6), androidx.compose.foundation.layout.b_2.i(h_2.a_5, i_2.f(16), 0.0f, 2, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 48, 0, 131068);
        if (p_2.G()) {
            p_2.R();
        }
    }
}
