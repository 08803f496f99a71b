/*
 * Two-argument body stored in lambda2. Unless it returns early, it passes lambda1, the composer
 * and 6 to t8.a_2.a.
 */
package com.draveto.auto.compose.chat;

import dd.p_2;

import ed.s_2;

import i0.m_2;

import rc.h0_2;

/* compiled from: ChatActivity.kt */
final class ChatLambda2 extends s_2 implements p_2 {

    public static final ChatLambda2 INSTANCE = new ChatLambda2();

    ChatLambda2() {
        super(2);
    }

    @Override // dd.p_2
    public Object invoke(Object o, Object o2) {
        invoke((m_2) o, ((Number) o2).intValue());
        return h0_2.a;
    }

    public final void invoke(m_2 composer, int i) {
        // The same rule as ChatLambda1 applies: the bits masked by 11 must be exactly 2 and
        // composer.q() must be true before composer.x() is called and the body is skipped.
        if ((i & 11) == 2 && composer.q()) {
            composer.x();
            return;
        }
        if (i0.p_2.G()) {
            i0.p_2.S(789039096, i, -1, "com.draveto.auto.compose.chat.ComposableSingletons$ChatActivityKt.lambda-2.<anonymous> (ChatActivity.kt:99)");
        }
        // lambda1 is read through its getter at call time, so a new value assigned to the public
        // static field is the one passed on.
        t8.a_2.a(ChatComposableSingletons.INSTANCE.getLambda_1(), composer, 6);
        if (i0.p_2.G()) {
            i0.p_2.R();
        }
    }
}
