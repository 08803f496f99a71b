/*
 * Two-argument body stored in lambda1 that calls ChatUiKt.ChatScreen with a null first argument.
 * Unless it returns early, it is what ChatLambda2 hands on.
 */
package com.draveto.auto.compose.chat;

import dd.p_2;

import ed.s_2;

import i0.m_2;

import rc.h0_2;

/* compiled from: ChatActivity.kt */
final class ChatLambda1 extends s_2 implements p_2 {

    public static final ChatLambda1 INSTANCE = new ChatLambda1();

    ChatLambda1() {
        super(2);
    }

    @Override // dd.p_2
    public Object invoke(Object o, Object o2) {
        // Casts the first argument to m_2, unboxes the second through Number.intValue, and returns
        // h0_2.a.
        invoke((m_2) o, ((Number) o2).intValue());
        return h0_2.a;
    }

    public final void invoke(m_2 composer, int i) {
        // Mask 11 keeps bits 0, 1 and 3, and the early return needs them to equal exactly 2. For
        // example, i = 2 or 18 qualifies, but 3 or 10 does not, and composer.q() must also be
        // true.
        if ((i & 11) == 2 && composer.q()) {
            composer.x();
            return;
        }
        // S runs before the body and R after it, each only when i0.p_2.G() is true.
        if (i0.p_2.G()) {
            i0.p_2.S(1004407359, i, -1, "com.draveto.auto.compose.chat.ComposableSingletons$ChatActivityKt.lambda-1.<anonymous> (ChatActivity.kt:100)");
        }
        ChatUiKt.ChatScreen(null, composer, 0, 1);
        if (i0.p_2.G()) {
            i0.p_2.R();
        }
    }
}
