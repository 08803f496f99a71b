/*
 * Two-argument body stored in lambda4. It loads the asset anim/loading.json through r4 calls and
 * builds a modifier from h_2.a_5 and i_2.f(70) and i_2.f(40) via e_2.k. It then passes the
 * resolved composition and that modifier to r4.e_2.b. The composition value is pulled out through
 * resolveComposition$lambda$0.
 */
package com.draveto.auto.compose.chat;

import com.airbnb.lottie.j_2;

import dd.p_2;

import ed.s_2;

import g2.i_2;

import i0.m_2;

import r4.k_2;
import r4.o_2;

import rc.h0_2;

import u0.h_2;

/* compiled from: ChatActivity.kt */
final class ChatLambda4 extends s_2 implements p_2 {

    public static final ChatLambda4 INSTANCE = new ChatLambda4();

    ChatLambda4() {
        super(2);
    }

    @Override // dd.p_2
    public Object invoke(Object o, Object o2) {
        invoke((m_2) o, ((Number) o2).intValue());
        return h0_2.a;
    }

    public final void invoke(m_2 composer, int i) {
        if ((i & 11) == 2 && composer.q()) {
            composer.x();
            return;
        }
        if (i0.p_2.G()) {
            i0.p_2.S(383817718, i, -1, "com.draveto.auto.compose.chat.ComposableSingletons$ChatActivityKt.lambda-4.<anonymous> (ChatActivity.kt:264)");
        }
        // The asset path is wrapped first by r4.m_2.a_2.b and then by a before o_2.r receives it,
        // and the result is kept as compositionResult.
        k_2 compositionResult = o_2.r(r4.m_2.a_2.a(r4.m_2.a_2.b("anim/loading.json")), null, null, null, null, null, composer, 6, 62);
        h_2 modifier = androidx.compose.foundation.layout.e_2.k(h_2.a_5, i_2.f(70), i_2.f(40));
        // Apart from the composition, the modifier and Integer.MAX_VALUE in the seventh slot,
        // every argument before the composer is null, false or 0.0f.
        r4.e_2.b(resolveComposition$lambda$0(compositionResult), modifier, false, false, null, 0.0f, Integer.MAX_VALUE, false, false, false, false, null, false, false, null, null, null, false, false, null, false, null, composer, 1572920, 0, 0, 4194236);
        if (i0.p_2.G()) {
            i0.p_2.R();
        }
    }

    /**
     * Reads getValue_2() and casts it to j_2. A null value passes through the cast unchanged, but
     * a value of any other type throws ClassCastException.
     */
    private static final j_2 resolveComposition$lambda$0(k_2 compositionResult) {
        return (j_2) compositionResult.getValue_2();
    }
}
