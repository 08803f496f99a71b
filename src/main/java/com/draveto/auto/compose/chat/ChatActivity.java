/*
 * Activity that sets up its chat screen in onCreate. After the Hilt base class has finished its
 * own onCreate, it calls r_2.b on itself and then passes lambda3 from ChatComposableSingletons to
 * b.d_2.b.
 */
package com.draveto.auto.compose.chat;

import android.os.Bundle;

import androidx.activity.r_2;

public final class ChatActivity extends Hilt_ChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so the base class's injection and component setup are
        // already done.
        r_2.b(this, null, null, 3, null);

        b.d_2.b(this, null, ChatComposableSingletons.INSTANCE.getLambda_3(), 1, null);
    }
}
