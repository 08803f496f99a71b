/*
 * Two-argument body stored in lambda3, the one ChatActivity passes to b.d_2.b. It calls h9.c_2.a
 * with false and lambda2, which continues the chain toward ChatScreen.
 */
package com.draveto.auto.compose.chat;

import dd.p_2;

import ed.s_2;

import i0.m_2;

import rc.h0_2;

/* compiled from: ChatActivity.kt */
final class ChatLambda3 extends s_2 implements p_2 {

    public static final ChatLambda3 INSTANCE = new ChatLambda3();

    ChatLambda3() {
        super(2);
    }

    @Override // dd.p_2
    public Object invoke(Object o, Object o2) {
        invoke((m_2) o, ((Number) o2).intValue());
        return h0_2.a;
    }

    public final void invoke(m_2 composer, int i) {
        // The early return happens only when i & 11 equals 2 and composer.q() is true. For
        // example, i = 2 skips, while i = 0 always runs the body.
        if ((i & 11) == 2 && composer.q()) {
            composer.x();
            return;
        }
        if (i0.p_2.G()) {
            i0.p_2.S(1318754630, i, -1, "com.draveto.auto.compose.chat.ComposableSingletons$ChatActivityKt.lambda-3.<anonymous> (ChatActivity.kt:98)");
        }
        // lambda2 is fetched through its getter on each run rather than captured, so it reflects
        // the current field value.
        h9.c_2.a(false, ChatComposableSingletons.INSTANCE.getLambda_2(), composer, 48, 1);
        if (i0.p_2.G()) {
            i0.p_2.R();
        }
    }
}
