/*
 * Builds the Jetpack Compose chat screen. ChatRoute collects ChatViewModel's UiInfo in a
 * lifecycle-aware way and passes the stateless ChatScreen one callback per user event. Those
 * callbacks call view-model methods or platform actions: the clipboard, a share chooser, a WeChat
 * launch and a plate-number activity result. ChatScreen stacks a reversed message list, an
 * optional prompt list and an input row. The message list adds the current assistant state as its
 * bottom-most item, then the messages from newest to oldest. Events go up to the view model and a
 * new UiInfo comes back down to recompose, so none of these composables keeps chat data of its
 * own.
 */
package com.draveto.auto.compose.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateValue
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.draveto.auto.R
import com.draveto.auto.compose.chat.ChatViewModel.AssistantState
import com.draveto.auto.compose.chat.ChatViewModel.ChatMessage
import com.draveto.auto.compose.chat.ChatViewModel.ToolAction
import com.draveto.auto.compose.chat.ChatViewModel.UiInfo
import app.ui.component.arrow
import app.ui.component.QXHorizontalSpaceMedium
import app.ui.component.QXHorizontalSpaceSmall
import app.ui.component.QXOutlinedButton
import app.ui.component.QXVerticalSpaceTiny
import app.ui.component.horizontalDivider
import app.ui.component.markdown
import dimens.Dimens
import kotlinx.coroutines.launch
import app.plateresult.PlateNumberContract
import ui.setup.layoutScreen
import app.ui.theme.LocalAppColors
import app.chat.data.ToolCall

/**
 * Entry composable that owns the scroll state, coroutine scope and activity-result launcher, so
 * that callbacks from deep in the tree can scroll the list or start activities. The default view
 * model comes from viewModel(), scoped to the nearest ViewModelStoreOwner, so it survives
 * recomposition and configuration changes.
 */
@Composable
fun ChatRoute(viewModel: ChatViewModel = viewModel()) {
    // A safe cast, so if the context is not an Activity this is null and the back callback below
    // does nothing instead of crashing.
    val activity = LocalContext.current as? Activity
    // Collection pauses while the lifecycle is below STARTED, and each new UiInfo value recomposes
    // ChatScreen with the fresh message list, prompts and assistant state.
    val chatUiInfo by viewModel.uiState.collectAsStateWithLifecycle()
    // Shared with MessageList, which uses reverseLayout, so item index 0 is the bottom-most entry
    // (the state indicator or the newest message).
    val scrollState = rememberLazyListState()
    // Tied to this composition: coroutines started from the callbacks below are cancelled when
    // ChatRoute leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Used as the launching context for both the share chooser and the WeChat intent.
    val context = LocalContext.current
    // Read once here so the copy callbacks for assistant answers and the WeChat account text both
    // write through the same clipboard.
    val clipboardManager = LocalClipboardManager.current
    // 车牌识别结果：把车牌号填入模板后发送
    val plateNumberLauncher = rememberLauncherForActivityResult(PlateNumberContract()) {
        // A null or empty plate number ends here and nothing is sent. For example, template "check
        // KEY now" with keyword "KEY" and plate "X1" becomes "check X1 now".
        if (!it.plateNumber.isNullOrEmpty()) {
            // The extra must be the ReplaceExtraInfo carried through the contract; any other type
            // returns from the lambda without sending anything.
            val extra = it.extra as? ChatViewModel.ReplaceExtraInfo ?: return@rememberLauncherForActivityResult
            // String.replace substitutes every occurrence of the keyword, not just the first one.
            val newText = extra.template.replace(extra.keyword, it.plateNumber)
            viewModel.sendMessage(newText)
        }
    }
    // Every parameter from here on is a plain lambda. ChatScreen never touches the view model
    // directly, so it can be previewed or tested with the defaults.
    ChatScreen(
        uiInfo = chatUiInfo,
        onBack = {
            activity?.finish()
        },
        scrollState = scrollState,
        onTextChanged = viewModel::setInputText,
        onFocusChanged = {
            if (it) {
                // Only gaining focus (true) triggers this. The scroll runs in a coroutine because
                // animateScrollToItem is a suspend function.
                coroutineScope.launch {
                    // Index 0 is the bottom of the reversed list, so the latest entry stays
                    // visible above the keyboard when the input gains focus.
                    scrollState.animateScrollToItem(0)
                }
            }
        },
        onMessageSent = viewModel::sendMessage,
        onCopyContent = { content ->
            clipboardManager.setText(AnnotatedString(content))
        },
        onShareContent = { content ->
            // 创建Intent，设置操作类型为发送
            val shareIntent = Intent(Intent.ACTION_SEND)
            // 设置要分享的内容类型，这里是纯文本
            shareIntent.setType("text/plain")
            // 放入要分享的内容
            shareIntent.putExtra(Intent.EXTRA_TEXT, content)
            // 打开分享选择器
            context.startActivity(Intent.createChooser(shareIntent, "分享"))
        },
        onToolCallCancelled = viewModel::cancelToolCalls,
        onToolCallConformed = viewModel::confirmToolCalls,
        onWeChat = {
            // 创建Intent，设置ACTION_VIEW表示用户想要查看指定URI的数据
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("weixin://")).apply {
                // 添加FLAG_ACTIVITY_NEW_TASK，确保可以从非Activity上下文启动
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // 启动与URI匹配的最佳Activity应用，即微信
            context.startActivity(intent)
        },
        onNextBatchPrompt = viewModel::rotatePromptTips,
        onPrompt = { prompt ->
            when (prompt) {
                is ToolAction.NormalAction -> {
                    // A normal prompt is sent exactly as written, with no template substitution.
                    viewModel.sendMessage(prompt.prompt)
                }

                is ToolAction.ReplacePlateNumAction -> {
                    // toDto turns the action into the contract's input. The plate-number result
                    // comes back asynchronously to plateNumberLauncher's callback above, which
                    // fills the template and sends the message.
                    plateNumberLauncher.launch(prompt.toDto())
                }

                is ToolAction.ReplaceEntityAction -> {
                    // The message is sent only once the latest hot data arrives: its first entity
                    // fills the template, and nothing is sent if there is none.
                    viewModel.fetchLatestConversation(ForwardDataHandler(prompt, viewModel))
                }

                is ToolAction.ReplaceServiceAction -> {
                    // The same path as ReplaceEntityAction, filled with the first hot service.
                    viewModel.fetchLatestConversation(ForwardDataHandlerB(prompt, viewModel))
                }
            }
        },
    )
}

/**
 * Stateless layout for the whole chat page. It holds no state and forwards every event upward. The
 * message list gets weight 1f, so it takes whatever height is left after the prompt list (when
 * shown) and the input row are measured. The send button is enabled only while assistantState is
 * IdleState, which blocks a second send while a reply or tool step is in progress.
 */
@Composable
fun ChatScreen(
    modifier: Modifier = Modifier,
    uiInfo: UiInfo,
    onBack: () -> Unit = {}, // 返回上一页
    scrollState: LazyListState,
    onTextChanged: (String) -> Unit = {}, //文本输入框变化
    onFocusChanged: (Boolean) -> Unit = {}, // 输入框聚焦变化
    onMessageSent: (String) -> Unit = {}, // 消息发送 回调
    onCopyContent: (String) -> Unit = {}, // 复制内容
    onShareContent: (String) -> Unit = {}, // 分享内容
    onToolCallCancelled: (List<ToolCall>) -> Unit = {}, // 取消工具调用 回调
    onToolCallConformed: (List<ToolCall>) -> Unit = {}, // 确认工具调用 回调
    onWeChat: () -> Unit = {}, // 添加好友
    onNextBatchPrompt: () -> Unit = {}, // 换一批提示词 回调
    onPrompt: (ToolAction) -> Unit = {}, // 提示词
) {
    // Wraps the body with the chat title resource and the back callback.
    layoutScreen(R.string.chat_title, onBack) {
        // The caller's modifier is applied to this Column, not to the outer wrapper.
        Column(
            modifier = modifier.fillMaxSize()
        ) {
            // message list section
            MessageList(
                modifier = Modifier.weight(1f),
                uiInfo = uiInfo,
                scrollState = scrollState,
                onCopyContent = onCopyContent,
                onShareContent = onShareContent,
                onToolCallCancelled = onToolCallCancelled,
                onToolCallConformed = onToolCallConformed,
                onWeChat = onWeChat,
            )

            // prompt list section
            if (uiInfo.messageList.size <= 1 && uiInfo.promptList.isNotEmpty()) {
                // Shown only when messageList has zero or one entries and there are prompts. With
                // one entry, adding another makes the size 2 and the prompt list disappears. An
                // empty promptList hides it at any size.
                PromptList(
                    modifier = Modifier.fillMaxWidth(),
                    uiInfo = uiInfo,
                    onPrompt = onPrompt,
                    onNextBatchPrompt = onNextBatchPrompt
                )
            }

            // user input section
            UserInput(
                modifier = Modifier
                    .fillMaxWidth()
                    .imePadding(),
                textFieldValue = uiInfo.textFieldValue,
                onTextChanged = onTextChanged,
                onTextFieldFocused = onFocusChanged,
                enabled = uiInfo.assistantState is AssistantState.IdleState,
                onSend = {
                    onMessageSent(it)
                }
            )
        }
    }
}

/**
 * Controlled input. The shown text always comes from textFieldValue, and each edit only reaches
 * the screen after onTextChanged updates state and a recomposition passes it back. Both the IME
 * Send action and the button send the current text unchanged (not trimmed), but only if it is not
 * blank. Whitespace-only input is ignored.
 */
@Composable
fun UserInput(
    modifier: Modifier = Modifier,
    textFieldValue: String,
    onTextChanged: (String) -> Unit = {},
    onTextFieldFocused: (Boolean) -> Unit,
    enabled: Boolean = true,
    onSend: (String) -> Unit = {},
) {
    // The button's height is fixed at 36.dp; the field can grow to three lines, and this Row keeps
    // both vertically centred.
    Row(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceContainerLowest)
            .padding(horizontal = Dimens.contentHorizontalPadding, vertical = Dimens.contentVerticalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Remembers the last focus state reported. onFocusChanged also fires when the modifier is
        // first attached, and starting from false means that first unfocused event is not
        // forwarded.
        var inputFocused by remember { mutableStateOf(false) }
        // A plain local recomputed on every recomposition. null keeps the button's default border.
        var border: BorderStroke? = null
        // enabled is not passed here, so the field stays editable in every assistant state. Only
        // the button reads enabled.
        TextField(
            value = textFieldValue,
            onValueChange = onTextChanged,
            modifier = Modifier
                .weight(1f)
                .onFocusChanged { state ->
                    // 只在聚焦状态变化时回调
                    if (inputFocused != state.isFocused) {
                        // Forwarded only on real transitions, so ChatRoute scrolls once per focus
                        // gain and not on every focus event.
                        onTextFieldFocused(state.isFocused)
                    }
                    // Updated after the comparison, so the next event is compared with this one.
                    inputFocused = state.isFocused
                },
            placeholder = {
                Text(text = "请输入您的问题")
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(onSend = {
                if (textFieldValue.isNotBlank()) {
                    // The same blank check as the button, so pressing the keyboard's Send key
                    // behaves like tapping Send for empty or whitespace-only text.
                    onSend(textFieldValue)
                }
            }),
            maxLines = 3,
            shape = RoundedCornerShape(10.dp),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = MaterialTheme.colorScheme.background,
                unfocusedContainerColor = MaterialTheme.colorScheme.background,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
            ),
        )
        // Gap between the text field and the send button.
        QXHorizontalSpaceMedium()
        // 不可发送时显示淡色描边
        if (!enabled) {
            // Assigned during composition before Button reads it, so the faint outline appears in
            // the same frame the button becomes disabled.
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.3f))
        }
        // The disabled colors use a transparent container with a faded primary content colour,
        // which together with the border above gives an outlined look while sending is blocked.
        Button(
            onClick = {
                if (textFieldValue.isNotBlank()) {
                    // Sends the raw text. Clearing the field is left to whatever handles onSend.
                    onSend(textFieldValue)
                }
            },
            modifier = Modifier.height(36.dp),
            enabled = enabled,
            colors = ButtonDefaults.buttonColors(
                disabledContainerColor = Color.Transparent,
                disabledContentColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f),
            ),
            border = border,
            contentPadding = PaddingValues(0.dp),
        ) {
            // Zero content padding and a fixed 36.dp height keep the button compact next to the
            // field.
            Text(text = "发送")
        }
    }
}

/**
 * Because of reverseLayout, the first item emitted is drawn at the bottom. The state indicator is
 * emitted first, then messages from the last index down to 0. Example: messages [U1, A1, U2] with
 * ProcessingState emit spinner, U2, A1, U1, which display top to bottom as U1, A1, U2, spinner.
 */
@Composable
fun MessageList(
    modifier: Modifier = Modifier,
    uiInfo: UiInfo,
    scrollState: LazyListState,
    onCopyContent: (String) -> Unit = {}, // 复制内容
    onShareContent: (String) -> Unit = {}, // 分享内容
    onToolCallCancelled: (List<ToolCall>) -> Unit = {}, // 取消工具调用 回调
    onToolCallConformed: (List<ToolCall>) -> Unit = {}, // 确认工具调用 回调
    onWeChat: () -> Unit = {}, // 添加好友
) {
    // The caller passes weight(1f), so this list fills the space left between the top of the page
    // and the prompt/input sections.
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.verticalMargin),
        state = scrollState,
        reverseLayout = true,
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top)
    ) {
        // 正在 处理/确认/调用
        when (uiInfo.assistantState) {
            is AssistantState.ProcessingState -> {
                // No key is given to any item here, so items are tracked by position in the list.
                item {
                    // assistantState is smart-cast by the when branch, so each indicator
                    // composable gets its exact state type.
                    Processing(uiInfo.assistantState)
                }
            }

            is AssistantState.ToolConfirmingState -> {
                item {
                    // The cancel and confirm lambdas are passed straight through. Each receives
                    // the state's full toolCalls list.
                    ToolConfirming(
                        assistantState = uiInfo.assistantState,
                        onCancel = onToolCallCancelled,
                        onConfirm = onToolCallConformed,
                    )
                }
            }

            is AssistantState.ToolCallingState -> {
                item {
                    // The same dots indicator as ToolGenerating, driven by ToolCallingState's
                    // message.
                    ToolCalling(uiInfo.assistantState)
                }
            }

            is AssistantState.ToolGeneratingState -> {
                item {
                    // Shown for ToolGeneratingState. Any other state, including IdleState, adds no
                    // indicator item.
                    ToolGenerating(uiInfo.assistantState)
                }
            }

            else -> {}
        }
        // 实际消息列表，倒序加入以配合 reverseLayout
        for (index in uiInfo.messageList.size - 1 downTo 0) {
            // The when covers each ChatMessage subtype. ToolCallRequestMessage entries add no
            // item, and a ToolResponseMessage adds one only when it is not hidden.
            when (val message = uiInfo.messageList[index]) {
                is ChatMessage.HintMessage -> {
                    item {
                        HintMessage(
                            message = message,
                        )
                    }
                }

                is ChatMessage.AssistantMessage -> {
                    item {
                        // Copy and share read message.content as captured in this composition, so
                        // a streaming answer is copied as it stood at the last recomposition.
                        AssistantMessage(
                            message = message,
                            onCopy = {
                                onCopyContent(message.content)
                            },
                            onShare = {
                                onShareContent(message.content)
                            },
                        )
                    }
                }

                is ChatMessage.UserMessage -> {
                    item {
                        UserMessage(
                            message = message,
                        )
                    }
                }

                is ChatMessage.HumanSupportMessage -> {
                    item {
                        // The first step copies a fixed account string through onCopyContent. The
                        // second step calls onWeChat, which ChatRoute turns into an intent that
                        // opens WeChat.
                        HumanSupportMessage(
                            message = message,
                            onCopyWeChat = onCopyContent,
                            onCopyOpenWeChat = onWeChat,
                        )
                    }
                }

                is ChatMessage.ToolResponseMessage -> {
                    // Hidden responses are skipped entirely rather than emitted as empty items, so
                    // they take no spacing in the list.
                    if (message.hideInMessageList.not()) {
                        item {
                            ToolResponseMessage(
                                message = message,
                            )
                        }
                    }
                }

                is ChatMessage.ToolCallRequestMessage -> {}
            }
        }
    }
}

/**
 * Card with a title row, a "next batch" link and one clickable row per ToolAction. The layout uses
 * a fresh Modifier for its outer Row, and what happens on tap is decided entirely by ChatRoute's
 * onPrompt, based on the action's subtype.
 */
@Composable
fun PromptList(
    modifier: Modifier = Modifier,
    uiInfo: UiInfo,
    onPrompt: ((ToolAction) -> Unit) = {},
    onNextBatchPrompt: () -> Unit = {},
) {
    // Horizontal and vertical margins set the card apart from the message list above and the input
    // row below.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalMargin, vertical = Dimens.verticalMargin)
    ) {
        // Rounded card on the lowest surface container colour, the same style as the assistant
        // bubbles.
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLowest,
        ) {
            Column(
                modifier = Modifier.padding(
                    horizontal = Dimens.contentHorizontalPadding,
                    vertical = Dimens.contentVerticalPadding
                )
            ) {
                // SpaceBetween pushes the title to the start and the next-batch link to the end.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.prompt_list_title),
                        color = LocalAppColors.current.textPrimary,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Text(
                        text = stringResource(R.string.prompt_next_batch),
                        modifier = Modifier
                            .clickable {
                                // Reaches the view model's rotatePromptTips through ChatRoute. The
                                // new promptList arrives with the next UiInfo.
                                onNextBatchPrompt()
                            }
                            .padding(vertical = Dimens.smallPadding),
                        color = MaterialTheme.colorScheme.secondary,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
                // Separates the header from the prompt rows.
                horizontalDivider(Modifier.padding(vertical = Dimens.smallPadding))
                // Every prompt is composed at once, in list order, in a plain Column rather than a
                // lazy list.
                for (prompt: ToolAction in uiInfo.promptList) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The whole row, arrow included, is the tap target. The ToolAction
                                // instance is passed as-is so ChatRoute can branch on its type.
                                onPrompt(prompt)
                            }
                            .padding(vertical = Dimens.smallPadding)
                    ) {
                        // weight(1f) lets long prompt text wrap while keeping the arrow pinned at
                        // the row's end.
                        Text(
                            text = prompt.prompt,
                            modifier = Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // Trailing arrow on each prompt row.
                        arrow()
                    }
                }
            }
        }
    }
}

/**
 * User bubble, pushed to the right edge by Arrangement.End and filled with the secondary colour to
 * set it apart from the assistant side.
 */
@Composable
fun UserMessage(
    message: ChatMessage.UserMessage,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalMargin),
        horizontalArrangement = Arrangement.End
    ) {
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.secondary,
        ) {
            Text(
                text = message.content,
                modifier = Modifier.padding(
                    horizontal = Dimens.contentHorizontalPadding,
                    vertical = Dimens.contentVerticalPadding
                ),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

/**
 * Left-aligned assistant bubble rendered as markdown. The AI disclaimer and the copy and share
 * icons appear only once message.streaming is false, so the actions never act on a half-received
 * answer.
 */
@Composable
fun AssistantMessage(
    message: ChatMessage.AssistantMessage,
    onCopy: () -> Unit = {},
    onShare: () -> Unit = {},
) {
    // Has no horizontal arrangement, so the bubble sits at the start edge, unlike the user bubble.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalMargin),
    ) {
        Column {
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.surfaceContainerLowest,
            ) {
                Column {
                    // The streaming flag is passed into markdown along with the content, so it can
                    // render partial text while the reply is still arriving.
                    markdown(
                        Modifier.padding(
                            horizontal = Dimens.contentHorizontalPadding,
                            vertical = Dimens.contentVerticalPadding
                        ),
                        message.content,
                        message.streaming,
                    )
                    // The disclaimer is added inside the bubble, under the answer, only after
                    // streaming ends.
                    if (!message.streaming) {
                        Text(
                            text = "本回答由 AI 生成，内容仅供参考，请仔细甄别。",
                            modifier = Modifier.padding(
                                horizontal = Dimens.contentHorizontalPadding,
                                vertical = Dimens.contentVerticalPadding
                            ),
                            color = LocalAppColors.current.textSecondary,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }
            // The action row sits outside the Surface, below the bubble, and appears at the same
            // moment as the disclaimer.
            if (!message.streaming) {
                Row {
                    Icon(
                        imageVector = Icons.Outlined.ContentCopy,
                        contentDescription = "copy",
                        modifier = Modifier
                            .clickable {
                                // The copy callback given by MessageList writes message.content to
                                // the clipboard.
                                onCopy()
                            }
                            .padding(horizontal = Dimens.horizontalMargin, vertical = Dimens.contentVerticalPadding),
                        tint = LocalAppColors.current.textPrimary,
                    )
                    // Calls onShare, which ChatRoute turns into a plain-text ACTION_SEND chooser.
                    Icon(
                        imageVector = Icons.Outlined.Share,
                        contentDescription = "copy",
                        modifier = Modifier
                            .clickable {
                                onShare()
                            }
                            .padding(horizontal = Dimens.horizontalMargin, vertical = Dimens.contentVerticalPadding),
                        tint = LocalAppColors.current.textPrimary,
                    )
                }
            }
        }
    }
}

/**
 * Left-aligned plain-text bubble styled like assistant bubbles but without markdown, disclaimer or
 * actions.
 */
@Composable
fun HintMessage(
    message: ChatMessage.HintMessage,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalMargin)
    ) {
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLowest,
        ) {
            Text(
                text = message.content,
                modifier = Modifier.padding(
                    horizontal = Dimens.contentHorizontalPadding,
                    vertical = Dimens.contentVerticalPadding
                ),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

/**
 * Shows a tool response's calling message with a status icon beside it: a check in the secondary
 * colour on success, or a warning in the error colour otherwise.
 */
@Composable
fun ToolResponseMessage(
    message: ChatMessage.ToolResponseMessage,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalMargin),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f, false) caps the bubble at the width left after the icon without forcing it to
        // fill. Short text stays compact and long text wraps instead of pushing the icon
        // off-screen.
        Surface(
            modifier = Modifier.weight(1f, false),
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLowest,
        ) {
            Text(
                text = message.callingMessage,
                modifier = Modifier.padding(
                    horizontal = Dimens.contentHorizontalPadding,
                    vertical = Dimens.contentVerticalPadding
                ),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Only the success flag chooses the icon. The text is the same either way.
        if (message.success) {
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = "copy",
                modifier = Modifier.padding(horizontal = Dimens.horizontalMargin),
                tint = MaterialTheme.colorScheme.secondary,
            )
        } else {
            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = "copy",
                modifier = Modifier.padding(horizontal = Dimens.horizontalMargin),
                tint = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/**
 * In-progress indicator for ToolCallingState: the state's message followed by animated dots,
 * repeating until the state changes and this item leaves the list.
 */
@Composable
fun ToolCalling(
    assistantState: AssistantState.ToolCallingState,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalMargin)
    ) {
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLowest,
        ) {
            // The label and the dots sit in one Row, so the dots follow the message text directly.
            Row(
                modifier = Modifier.padding(
                    horizontal = Dimens.contentHorizontalPadding,
                    vertical = Dimens.contentVerticalPadding
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 循环显示 0~3 个点
                val visibleDotsCount by rememberInfiniteTransition(label = "Dots Transition").animateValue(
                    initialValue = 0,
                    targetValue = 4,
                    typeConverter = Int.VectorConverter,
                    animationSpec = infiniteRepeatable(
                        animation = tween(durationMillis = 1000, easing = LinearEasing),
                        repeatMode = RepeatMode.Restart
                    ),
                    label = "Visible Dots Count"
                )
                // The message comes from the state and does not change while the animation runs.
                Text(
                    text = assistantState.message,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The fixed 40.dp width keeps the bubble the same size whether 0 or 3 dots are
                // shown, so the bubble doesn't jitter. The value runs linearly from 0 to 4 over
                // 1000 ms and is truncated to an Int: 0 up to 250 ms, 1 up to 500 ms, 2 up to 750
                // ms, 3 until the restart.
                Text(
                    text = ".".repeat(visibleDotsCount),
                    modifier = Modifier.width(40.dp),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}

/**
 * Shows a small spinner in a bubble while the state is ProcessingState. Nothing from the state is
 * displayed.
 */
@Composable
fun Processing(assistantState: AssistantState.ProcessingState) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalMargin)
    ) {
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLowest,
        ) {
            // 20.dp with a 2.dp stroke keeps the spinner about one text line tall inside the
            // bubble padding.
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(
                        horizontal = Dimens.contentHorizontalPadding,
                        vertical = Dimens.contentVerticalPadding
                    )
                    .size(20.dp),
                strokeWidth = 2.dp,
            )
        }
    }
}

/**
 * Same dots indicator as ToolCalling, but for ToolGeneratingState. Its own infinite transition
 * restarts from 0 whenever this item enters composition.
 */
@Composable
fun ToolGenerating(
    assistantState: AssistantState.ToolGeneratingState,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalMargin)
    ) {
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLowest,
        ) {
            // The same row layout as ToolCalling: the message, then a fixed-width dots slot.
            Row(
                modifier = Modifier.padding(
                    horizontal = Dimens.contentHorizontalPadding,
                    vertical = Dimens.contentVerticalPadding
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 循环显示 0~3 个点
                val visibleDotsCount by rememberInfiniteTransition(label = "Dots Transition").animateValue(
                    initialValue = 0,
                    targetValue = 4,
                    typeConverter = Int.VectorConverter,
                    animationSpec = infiniteRepeatable(
                        animation = tween(durationMillis = 1000, easing = LinearEasing),
                        repeatMode = RepeatMode.Restart
                    ),
                    label = "Visible Dots Count"
                )
                Text(
                    text = assistantState.message,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The same truncation applies: 0 to 3 dots in roughly 250 ms steps, with the 40.dp
                // slot keeping the width steady.
                Text(
                    text = ".".repeat(visibleDotsCount),
                    modifier = Modifier.width(40.dp),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}

/**
 * Confirmation card for pending tool calls. It lists each call's calling message and offers cancel
 * and confirm. Both buttons pass assistantState.toolCalls whole, so the view model decides per
 * call and this composable never filters or reorders them.
 */
@Composable
fun ToolConfirming(
    assistantState: AssistantState.ToolConfirmingState,
    onCancel: (List<ToolCall>) -> Unit = {},
    onConfirm: (List<ToolCall>) -> Unit = {},
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalMargin)
    ) {
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLowest,
        ) {
            Column(
                modifier = Modifier.padding(
                    horizontal = Dimens.contentHorizontalPadding,
                    vertical = Dimens.contentVerticalPadding
                )
            ) {
                Text(
                    text = stringResource(R.string.tool_confirm_title),
                    color = LocalAppColors.current.textPrimary,
                    style = MaterialTheme.typography.bodyLarge,
                )
                horizontalDivider(Modifier.padding(vertical = Dimens.smallPadding))
                // Iterates in the state's order, so the messages appear in the order the calls
                // were requested.
                for (toolCall in assistantState.toolCalls) {
                    // Tool calls whose proxyCall has no calling message are not listed, but they
                    // are still passed whole to onCancel and onConfirm.
                    if (toolCall.proxyCall.callingMessage.isNotEmpty()) {
                        Text(
                            text = toolCall.proxyCall.callingMessage,
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
                // Arrangement.End right-aligns the two buttons below the list.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.horizontalMargin),
                    horizontalArrangement = Arrangement.End
                ) {
                    // The outlined style marks cancel as the secondary action. It sends the same
                    // list that confirm would.
                    OutlinedButton(
                        onClick = {
                            onCancel(assistantState.toolCalls)
                        },
                        shape = RoundedCornerShape(16.dp),
                        contentPadding = PaddingValues(
                            Dimens.horizontalMargin,
                            Dimens.smallPadding,
                            Dimens.horizontalMargin,
                            Dimens.smallPadding
                        ),
                    ) {
                        Text(text = "取消")
                    }
                    // Small gap between the cancel and confirm buttons.
                    QXHorizontalSpaceSmall()
                    // Confirm is the filled, primary button. Both buttons stay tappable for as
                    // long as this state lasts, so repeated taps each invoke the callback.
                    Button(
                        onClick = {
                            onConfirm(assistantState.toolCalls)
                        },
                        shape = RoundedCornerShape(16.dp),
                        contentPadding = PaddingValues(
                            Dimens.horizontalMargin,
                            Dimens.smallPadding,
                            Dimens.horizontalMargin,
                            Dimens.smallPadding
                        ),
                    ) {
                        Text(text = "确认")
                    }
                }
            }
        }
    }
}

/**
 * Two-step human support card. The first button copies the account string through onCopyWeChat,
 * which ends in the clipboard. The second calls onCopyOpenWeChat, which ChatRoute turns into a
 * VIEW intent that opens WeChat.
 */
@Composable
fun HumanSupportMessage(
    message: ChatMessage.HumanSupportMessage,
    onCopyWeChat: (String) -> Unit = {},
    onCopyOpenWeChat: () -> Unit = {},
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalMargin)
    ) {
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLowest,
        ) {
            Column(
                modifier = Modifier.padding(
                    horizontal = Dimens.contentHorizontalPadding,
                    vertical = Dimens.contentVerticalPadding
                )
            ) {
                Text(
                    text = stringResource(R.string.human_support_title),
                    color = LocalAppColors.current.textPrimary,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // A divider plus a tiny spacer separate the card title from the numbered steps.
                horizontalDivider(Modifier.padding(vertical = Dimens.smallPadding))
                QXVerticalSpaceTiny()
                Text(
                    text = "第一步：",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Row(
                    modifier = Modifier.padding(vertical = Dimens.smallPadding),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets the instruction wrap while its button keeps its full width
                    // at the row's end.
                    Text(
                        text = "复制微信号【sample-helpdesk】",
                        modifier = Modifier.weight(1f),
                        color = LocalAppColors.current.textPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The copied string and the account shown in the label above are separate
                    // literals, so changing one means changing the other too.
                    QXOutlinedButton(
                        textResId = R.string.copy_wechat_text,
                        onClick = {
                            onCopyWeChat("sample-helpdesk")
                        }
                    )
                }
                QXVerticalSpaceTiny()
                Text(
                    text = "第二步：",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Row(
                    modifier = Modifier.padding(vertical = Dimens.smallPadding),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Same layout as step one: instruction text on the left, action button on the
                    // right.
                    Text(
                        text = "打开微信，添加朋友",
                        modifier = Modifier.weight(1f),
                        color = LocalAppColors.current.textPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // No argument is needed: the handler only opens WeChat, and the user pastes
                    // the account copied in step one.
                    QXOutlinedButton(
                        textResId = R.string.open_wechat_text,
                        onClick = onCopyOpenWeChat,
                    )
                }
            }
        }
    }
}
