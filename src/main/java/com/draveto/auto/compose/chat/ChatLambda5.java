/*
 * Three-argument body stored in lambda5, whose receiver is named $this$OutlinedButton. It passes a
 * string resource, fetched by r1.c_2.a, to x0_2.b along with a value taken from y_2.
 */
package com.draveto.auto.compose.chat;

import dd.q_2;

import ed.r_2;
import ed.s_2;

import g0.x0_2;
import g0.y_2;

import i0.m_2;
import i0.p_2;

import rc.h0_2;

import u.j0_2;

/* compiled from: ChatActivity.kt */
final class ChatLambda5 extends s_2 implements q_2 {

    public static final ChatLambda5 INSTANCE = new ChatLambda5();

    ChatLambda5() {
        super(3);
    }

    @Override // dd.q_2
    public Object invoke(Object o, Object o2, Object o3) {
        invoke((j0_2) o, (m_2) o2, ((Number) o3).intValue());
        return h0_2.a;
    }

    public final void invoke(j0_2 $this$OutlinedButton, m_2 composer, int i) {
        // ed.r_2.f is given the receiver together with its parameter name before anything else
        // runs.
        r_2.f($this$OutlinedButton, "$this$OutlinedButton");
        // Mask 81 keeps bits 0, 4 and 6, and the early return needs exactly 16. For example, i =
        // 16 qualifies, but 17 or 80 does not.
        if ((i & 81) == 16 && composer.q()) {
            composer.x();
            return;
        }
        if (p_2.G()) {
            p_2.S(-103435996, i, -1, "com.draveto.auto.compose.chat.ComposableSingletons$ChatActivityKt.lambda-5.<anonymous> (ChatActivity.kt:333)");
        }
        // Unlike ChatLambda6, the third argument is y_2.a.a(composer, y_2.b).t() rather than 0L,
        // and the last int is 131066 instead of 131070.
        x0_2.b(r1.c_2.a(2131689717, composer, 6), null, y_2.a.a(composer, y_2.b).t(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066);
        if (p_2.G()) {
            p_2.R();
        }
    }
}
