/*
 * The activity shows the chat screen through a chain of composable vals held in one object.
 * lambda3 applies the app theme, lambda2 adds the surface and lambda1 draws ChatRoute. Because
 * they are vals of an object, each lambda is created once and reused on every composition. The
 * other vals are ready-made pieces: a looping Lottie loading view, the screen's text labels and a
 * ChatScreen fed fixed sample data.
 */
package com.draveto.auto.compose.chat

import android.os.Bundle
import android.widget.ImageView
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.ui.theme.AppSurface
import app.ui.theme.AppTheme
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.draveto.auto.R

/**
 * Entry activity for the chat screen. Field injection happens in the generated base class during
 * super.onCreate, so injected members are set before the rest of this method runs.
 */
class ChatActivity : Hilt_ChatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called before setContent, so the content is laid out behind the system bars from the
        // first frame.
        enableEdgeToEdge()

        // The content is lambda3, which nests lambda2 and then lambda1, ending in ChatRoute.
        setContent(content = ChatComposableSingletons.lambda3)
    }
}

/**
 * Shared holder for the screen's composable lambdas.
 */
internal object ChatComposableSingletons {

    /**
     * Innermost content: ChatRoute with no arguments, so everything it needs comes from its own
     * defaults.
     */
    val lambda1: @Composable () -> Unit = {
        ChatRoute()
    }

    // Puts the window background under lambda1.
    val lambda2: @Composable () -> Unit = {
        AppSurface(lambda1)
    }

    // Root content passed to setContent: the app theme around lambda2.
    val lambda3: @Composable () -> Unit = {
        AppTheme(content = lambda2)
    }

    // The loading animation from the asset "anim/loading.json", 70 by 40, repeating forever.
    val lambda4: @Composable () -> Unit = {
        AndroidView(
            factory = { context ->
                LottieAnimationView(context).apply {
                    // FIT_CENTER keeps the animation's proportions inside the 70 by 40 box.
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setAnimation("anim/loading.json")
                    repeatCount = LottieDrawable.INFINITE
                    // The factory runs once per view creation, so playback starts once and
                    // recomposition does not restart it.
                    playAnimation()
                }
            },
            modifier = Modifier.size(70.dp, 40.dp),
        )
    }

    /**
     * RowScope receiver so it fits a row slot; the label uses the theme's onSurface color.
     */
    val lambda5: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.chat_customer_service), color = MaterialTheme.colorScheme.onSurface)
    }

    /**
     * Same row-slot shape as lambda5, but with the default text color.
     */
    val lambda6: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.chat_send))
    }

    /**
     * Plain content lambda without RowScope, for slots that take no row receiver.
     */
    val lambda7: @Composable () -> Unit = {
        Text(text = stringResource(R.string.chat_retry))
    }

    // Unlike lambda6, this label is padded by 16 horizontally.
    val lambda8: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.chat_input_hint), modifier = Modifier.padding(horizontal = 16.dp))
    }

    // The chat content from fixed sample data: no messages, three prompts, idle.
    val lambda9: @Composable () -> Unit = {
        val prompts = listOf(
            ChatViewModel.ToolAction.NormalAction("你能做什么？"),
            ChatViewModel.ToolAction.NormalAction("分析最近半年经营数据，提出优化建议"),
            ChatViewModel.ToolAction.NormalAction("最近三个月门店会员开卡情况怎么样?"),
        )
        val uiInfo = ChatViewModel.UiInfo(
            emptyList(),
            prompts,
            "云帆管家致力于为汽车门店提供便捷、高效、精准、安全的管理系统。",
            ChatViewModel.AssistantState.IdleState,
        )
        ChatScreen(uiInfo = uiInfo, scrollState = rememberLazyListState())
    }
}
