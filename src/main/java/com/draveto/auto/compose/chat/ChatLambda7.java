/*
 * Two-argument body stored in lambda7 that passes the string resource 2131689610, fetched through
 * r1.c_2.a, to x0_2.b. All of x0_2.b's other slots are left at null, 0L, false or 0.
 */
package com.draveto.auto.compose.chat;

import dd.p_2;

import ed.s_2;

import g0.x0_2;

import i0.m_2;

import rc.h0_2;

/* compiled from: ChatActivity.kt */
final class ChatLambda7 extends s_2 implements p_2 {

    public static final ChatLambda7 INSTANCE = new ChatLambda7();

    ChatLambda7() {
        super(2);
    }

    @Override // dd.p_2
    public Object invoke(Object o, Object o2) {
        invoke((m_2) o, ((Number) o2).intValue());
        return h0_2.a;
    }

    public final void invoke(m_2 composer, int i) {
        // The body is skipped only when the bits masked by 11 are exactly 2 and composer.q() is
        // true. For example, i = 2 skips, while i = 6 runs, since 6 & 11 is 2 but composer.q()
        // decides.
        if ((i & 11) == 2 && composer.q()) {
            composer.x();
            return;
        }
        if (i0.p_2.G()) {
            i0.p_2.S(-1562743602, i, -1, "com.draveto.auto.compose.chat.ComposableSingletons$ChatActivityKt.lambda-7.<anonymous> (ChatActivity.kt:883)");
        }
        // The trailing 131070 is shared with ChatLambda6, whose arguments match these apart from
        // the resource id.
        x0_2.b(r1.c_2.a(2131689610, composer, 6), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        if (i0.p_2.G()) {
            i0.p_2.R();
        }
    }
}
