/*
 * Three-argument body stored in lambda6, whose receiver is named $this$Button. It passes the
 * string resource 2131689718, fetched through r1.c_2.a, to x0_2.b, leaving the other slots at null
 * or zero.
 */
package com.draveto.auto.compose.chat;

import dd.q_2;

import ed.r_2;
import ed.s_2;

import g0.x0_2;

import i0.m_2;
import i0.p_2;

import rc.h0_2;

import u.j0_2;

/* compiled from: ChatActivity.kt */
final class ChatLambda6 extends s_2 implements q_2 {

    public static final ChatLambda6 INSTANCE = new ChatLambda6();

    ChatLambda6() {
        super(3);
    }

    @Override // dd.q_2
    public Object invoke(Object o, Object o2, Object o3) {
        invoke((j0_2) o, (m_2) o2, ((Number) o3).intValue());
        return h0_2.a;
    }

    public final void invoke(j0_2 $this$Button, m_2 composer, int i) {
        // The receiver is checked by ed.r_2.f under its name before the skip test.
        r_2.f($this$Button, "$this$Button");
        // The body is skipped only when i & 81 equals 16 and composer.q() is true. For example, i
        // = 16 skips, while i = 0 runs.
        if ((i & 81) == 16 && composer.q()) {
            composer.x();
            return;
        }
        if (p_2.G()) {
            p_2.S(-529722394, i, -1, "com.draveto.auto.compose.chat.ComposableSingletons$ChatActivityKt.lambda-6.<anonymous> (ChatActivity.kt:351)");
        }
        // Same call shape as ChatLambda7, differing only in the resource id.
        x0_2.b(r1.c_2.a(2131689718, composer, 6), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        if (p_2.G()) {
            p_2.R();
        }
    }
}
