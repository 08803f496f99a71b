/*
 * Holds one shared wrapper for each ChatLambda body. Each wrapper is built once, when the class
 * loads, by q0.c_2.c from a fixed integer key, false and the body's INSTANCE. ChatActivity reads
 * lambda3. When invoked, ChatLambda3 reads lambda2 and ChatLambda2 reads lambda1, which form a
 * chain that ends in ChatUiKt.ChatScreen.
 */
package com.draveto.auto.compose.chat;

import dd.p_2;
import dd.q_2;

/* compiled from: ChatActivity.kt */
public final class ChatComposableSingletons {

    /**
     * The getters are instance methods, so callers reach them through this single instance.
     */
    public static final ChatComposableSingletons INSTANCE = new ChatComposableSingletons();

    /**
     * Each key matches the first argument that the corresponding ChatLambda passes to i0.p_2.S,
     * for example 1004407359 in ChatLambda1, so changing one means changing the other.
     */
    public static p_2 lambda1 = q0.c_2.c(1004407359, false, ChatLambda1.INSTANCE);

    public static p_2 lambda2 = q0.c_2.c(789039096, false, ChatLambda2.INSTANCE);

    public static p_2 lambda3 = q0.c_2.c(1318754630, false, ChatLambda3.INSTANCE);

    public static p_2 lambda4 = q0.c_2.c(383817718, false, ChatLambda4.INSTANCE);

    /**
     * lambda5, lambda6 and lambda8 are typed q_2 because their bodies take three arguments: a
     * receiver, the composer and an int. The rest are p_2, with two arguments.
     */
    public static q_2 lambda5 = q0.c_2.c(-103435996, false, ChatLambda5.INSTANCE);

    public static q_2 lambda6 = q0.c_2.c(-529722394, false, ChatLambda6.INSTANCE);

    public static p_2 lambda7 = q0.c_2.c(-1562743602, false, ChatLambda7.INSTANCE);

    public static q_2 lambda8 = q0.c_2.c(1143352835, false, ChatLambda8.INSTANCE);

    /**
     * lambda9 has no getter below, so it can only be read through this public static field.
     */
    public static p_2 lambda9 = q0.c_2.c(-25977407, false, ChatLambda9.INSTANCE);

    public final p_2 getLambda_1() {
        return lambda1;
    }

    public final p_2 getLambda_2() {
        return lambda2;
    }

    public final p_2 getLambda_3() {
        return lambda3;
    }

    public final p_2 getLambda_4() {
        return lambda4;
    }

    public final q_2 getLambda_5() {
        return lambda5;
    }

    public final q_2 getLambda_6() {
        return lambda6;
    }

    public final p_2 getLambda_7() {
        return lambda7;
    }

    public final q_2 getLambda_8() {
        return lambda8;
    }
}
