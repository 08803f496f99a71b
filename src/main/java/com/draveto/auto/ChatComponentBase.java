package com.draveto.auto;

/**
 * Combines the chat view-model scope contracts into one base type.
 */
public abstract class ChatComponentBase implements nb.c_2, qb.c_2.d_2, tb.a_2 {
}
