package com.draveto.auto;

import com.draveto.auto.compose.chat.ChatInjector;

/**
 * Combines the chat-activity scope contracts into one base type.
 */
public abstract class ChatActivityBase implements ChatInjector, nb.a_2, qb.a_2.a_3, qb.e_2, tb.a_2 {

}
