/*
 * Interface that Hilt_ChatActivity.injectOnce casts its generated component to, so it can hand the
 * activity over through inject.
 */
package com.draveto.auto.compose.chat;

public interface ChatActivityInjector {
    void inject(ChatActivity activity);
}
