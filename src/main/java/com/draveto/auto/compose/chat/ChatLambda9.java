/*
 * Two-argument body stored in lambda9 that builds a fixed ChatViewModel.UiInfo and passes it to
 * ChatUiKt.ChatContent. The UiInfo holds an empty message list, three NormalAction prompts, a
 * fixed description string and IdleState. Besides the composer, only uiInfo and a list state from
 * b0_2.c are passed, and every other slot is null.
 */
package com.draveto.auto.compose.chat;

import dd.p_2;

import ed.s_2;

import i0.m_2;

import java.util.ArrayList;

import rc.h0_2;

import v.a0_2;
import v.b0_2;

/* compiled from: ChatActivity.kt */
final class ChatLambda9 extends s_2 implements p_2 {

    public static final ChatLambda9 INSTANCE = new ChatLambda9();

    ChatLambda9() {
        super(2);
    }

    @Override // dd.p_2
    public Object invoke(Object o, Object o2) {
        invoke((m_2) o, ((Number) o2).intValue());
        return h0_2.a;
    }

    public final void invoke(m_2 composer, int i) {
        // The body is skipped only when i & 11 equals 2 and composer.q() is true.
        if ((i & 11) == 2 && composer.q()) {
            composer.x();
            return;
        }
        if (i0.p_2.G()) {
            i0.p_2.S(-25977407, i, -1, "com.draveto.auto.compose.chat.ComposableSingletons$ChatActivityKt.lambda-9.<anonymous> (ChatActivity.kt:1007)");
        }
        // Nothing is ever added to messages, so UiInfo always receives an empty list here.
        ArrayList messages = new ArrayList<>();
        ArrayList prompts = new ArrayList<>();
        // The prompts are added in this order, so the list holds them at indexes 0, 1 and 2.
        prompts.add(new ChatViewModel.Prompt.NormalAction("你能做什么？"));
        prompts.add(new ChatViewModel.Prompt.NormalAction("分析最近半年经营数据，提出优化建议"));
        prompts.add(new ChatViewModel.Prompt.NormalAction("最近三个月门店会员开卡情况怎么样?"));
        ChatViewModel.AssistantState.IdleState assistantState = ChatViewModel.AssistantState.IdleState.INSTANCE;
        // b0_2.c is called with two zeros and the trailing 3, and its result is the fourth
        // argument to ChatContent.
        a0_2 listState = b0_2.c(0, 0, composer, 0, 3);
        // The arguments follow the constructor's order: messages, prompts, a fixed text and the
        // assistant state.
        ChatViewModel.UiInfo uiInfo = new ChatViewModel.UiInfo(messages, prompts, "云帆管家致力于为汽车门店提供便捷、高效、精准、安全的管理系统。", assistantState);
        // The only non-null arguments are uiInfo in the second slot and listState in the fourth.
        ChatUiKt.ChatContent(null, uiInfo, null, listState, null, null, null, null, null, null, null, null, null, null, composer, 64, 0, 16373);
        if (i0.p_2.G()) {
            i0.p_2.R();
        }
    }
}
