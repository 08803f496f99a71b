/*
 * Runs an assistant chat screen. It logs in to obtain a chat server address and token, loads a
 * welcome hint and prompt tips, and streams model replies over server-sent events into an
 * in-memory message list. When the stream announces tool calls, they are either run at once or
 * held for user confirmation, routed by server kind. Each result is appended as a hidden tool
 * response, and the whole history is streamed again. Private state flows are merged into one UI
 * snapshot, and the server can ask for new messages to be synced after a reply.
 */
package com.draveto.auto.compose.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.callApi
import com.draveto.auto.ApiPaths
import dto.ToolCallListDto
import dto.ToolCallResultDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.chat.data.ChatRepository
import app.chat.data.GetChatServerData
import app.chat.data.ServerRepository
import app.chat.data.Message2
import app.chat.data.QueryHotData
import app.chat.data.SSEData
import app.chat.data.SSEStopMessage
import app.chat.data.ToolCall
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import network.response.NetworkResult
import org.json.JSONObject
import app.chat.preference.ChatPreferences

/**
 * Both repositories are called by path: businessRepository serves login, the latest-conversation
 * query and business tool calls, while chatRepository serves startup info, sync and chat tool
 * calls against baseUrl.
 */
class ChatViewModel(
    private val json: Json,
    private val businessRepository: ChatRepository,
    private val chatRepository: ServerRepository,
    private val chatPref: ChatPreferences,
    private val chatOkHttpClient: OkHttpClient,
) : ViewModel() {
    /**
     * UI 状态
     */
    sealed interface AssistantState {
        /**
         * The state sequence shown to the UI is: Processing during login or while waiting for a
         * reply, TalkingToLLM once reply text streams, ToolGenerating on tool_call_start,
         * ToolConfirming while awaiting the user, ToolCalling during execution, and Idle when
         * finished or failed.
         */
        data object IdleState : AssistantState {
            override fun toString(): String {
                return "IDLE"
            }
        }

        data class ProcessingState(val message: String) : AssistantState {
            override fun toString(): String {
                return "Processing(message=$message)"
            }
        }

        data object TalkingToLLMState : AssistantState {
            override fun toString(): String {
                return "TalkingToLLM"
            }
        }

        data class ToolGeneratingState(val message: String) : AssistantState {
            override fun toString(): String {
                return "ToolGenerating(message=$message)"
            }
        }

        data class ToolConfirmingState(val toolCalls: List<ToolCall>) : AssistantState {
            override fun toString(): String {
                return "ToolConfirming(toolCalls=$toolCalls)"
            }
        }

        data class ToolCallingState(val message: String) : AssistantState {
            override fun toString(): String {
                return "ToolCalling(message=$message)"
            }
        }

    }

    /**
     * Chat Message
     */
    sealed class ChatMessage(val timestamp: Long = System.currentTimeMillis() / 1000) {
        /**
         * Every subclass maps to Message2 with id -1, a role string, the visible content, an
         * extra-info payload and the epoch-second timestamp; the whole list is serialized this way
         * for completion and sync requests.
         */
        abstract fun toDto(): Message2

        data class UserMessage(val content: String) : ChatMessage() {
            override fun toDto(): Message2 {
                return Message2(
                    -1,
                    "user",
                    content,
                    "",
                    timestamp
                )
            }
        }

        data class HintMessage(val content: String) : ChatMessage() {
            override fun toDto(): Message2 {
                return Message2(
                    -1,
                    "hint",
                    content,
                    "",
                    timestamp
                )
            }
        }

        /**
         * Uses the "hint" role like HintMessage but leaves content empty and carries its data in
         * the extra-info slot.
         */
        data class HumanSupportMessage(val extraInfo: String) : ChatMessage() {
            override fun toDto(): Message2 {
                return Message2(
                    -1,
                    "hint",
                    "",
                    extraInfo,
                    timestamp
                )
            }
        }

        /**
         * streaming is true only while reply chunks are still arriving. Because copy() reruns the
         * base constructor, every copy gets a fresh timestamp.
         */
        data class AssistantMessage(val content: String, val streaming: Boolean = false) :
            ChatMessage() {
            override fun toDto(): Message2 {
                return Message2(
                    -1,
                    "assistant",
                    content,
                    "",
                    timestamp
                )
            }

            override fun toString(): String {
                return "AssistantMessage(content=$content, isStreaming=$streaming)"
            }
        }

        data class ToolCallRequestMessage(val extraInfo: String) : ChatMessage() {
            override fun toDto(): Message2 {
                return Message2(
                    -1,
                    "tool_requests",
                    "",
                    extraInfo,
                    timestamp
                )
            }
        }

        /**
         * hideInMessageList is carried from ToolCallResult; the entry always stays in the history
         * sent to the model, whatever the flag says.
         */
        data class ToolResponseMessage(
            val callingMessage: String,
            val success: Boolean,
            val extraInfo: String,
            val hideInMessageList: Boolean
        ) : ChatMessage() {
            override fun toDto(): Message2 {
                return Message2(
                    -1,
                    "tool_response",
                    callingMessage,
                    extraInfo,
                    timestamp
                )
            }
        }

    }

    /**
     * resultJsonString is usually a JSON body, but the unknown-server and human-support paths put
     * plain text here.
     */
    data class ToolCallResult(
        val success: Boolean,
        val resultJsonString: String,
        val hideInMessageList: Boolean = false
    )

    /**
     * The replace variants keep the ReplaceExtraInfo decoded from the startup prompt's extraInfo
     * JSON and expose it only through toDto().
     */
    sealed class ToolAction(val prompt: String) {
        class NormalAction(prompt: String) : ToolAction(prompt)

        class ReplacePlateNumAction(
            prompt: String,
            private val extraInfo: ReplaceExtraInfo,
        ) : ToolAction(prompt) {
            fun toDto(): ReplaceExtraInfo {
                return extraInfo
            }
        }

        class ReplaceEntityAction(
            prompt: String,
            private val extraInfo: ReplaceExtraInfo,
        ) : ToolAction(prompt) {
            fun toDto(): ReplaceExtraInfo {
                return extraInfo
            }
        }

        class ReplaceServiceAction(
            prompt: String,
            private val extraInfo: ReplaceExtraInfo,
        ) : ToolAction(prompt) {
            fun toDto(): ReplaceExtraInfo {
                return extraInfo
            }
        }
    }

    /**
     * Immutable snapshot built by uiState; promptList holds only the current window of tips, not
     * the full list.
     */
    data class UiInfo(
        val messageList: List<ChatMessage> = emptyList(),
        val promptList: List<ToolAction> = emptyList(),
        val textFieldValue: String = "",
        val assistantState: AssistantState = AssistantState.IdleState,
    )

    /**
     * startIndex marks where the visible window of batchSize tips begins; rotatePromptTips
     * advances it.
     */
    data class PromptTips(
        val list: List<ToolAction> = emptyList(),
        val batchSize: Int = 3,
        val startIndex: Int = 0,
    )

    class SessionItem

    @Serializable
    data class ReplaceExtraInfo(
        val template: String = "",
        val keyword: String = ""
    )

    companion object

    /**
     * Starts in Processing so the UI shows login progress before the init coroutine has done
     * anything.
     */
    private val assistantState = MutableStateFlow<AssistantState>(
        AssistantState.ProcessingState("正在登陆中")
    )

    /**
     * Every update copies the list, changes the copy and assigns it back, so the flow emits a new
     * list instead of mutating one already collected.
     */
    private val messageList = MutableStateFlow<List<ChatMessage>>(listOf())
    private val inputText = MutableStateFlow("")
    /**
     * Epoch seconds of the last message the server confirmed; -1 means nothing has been synced, so
     * the first sync sends every message.
     */
    private val lastSyncTimestamp = MutableStateFlow(-1L)
    /**
     * Stays -1 until a sync response supplies an id, and is sent back unchanged on the next sync.
     */
    private val conversationId = MutableStateFlow(-1L)
    /**
     * Empty until login succeeds; completion, sync, startup and chat-tool URLs are built by
     * prefixing it.
     */
    private val baseUrl = MutableStateFlow("")

    private val promptTips = MutableStateFlow(PromptTips())

    /**
     * The state stays on the login progress message until login fails or startup info arrives. If
     * startup info has no data or throws, the state is still set back to idle.
     */
    init {
        viewModelScope.launch {
            val response = callApi {
                businessRepository.getChatServer()
            }
            if (response is NetworkResult.Success<*>) {
                // The generic Success result is cast to GetChatServerData; the token is saved
                // before loadStartupInfo so later chat calls can use it.
                val server = response.data as GetChatServerData
                baseUrl.value = server.serverUrl
                chatPref.saveToken(server.token)
                loadStartupInfo()
            } else {
                // On login failure a hint is appended and the state goes to Idle; no startup info
                // is loaded and baseUrl stays empty.
                messageList.value.toMutableList().also {
                    it.add(ChatMessage.HintMessage("登录失败，请稍后再试"))
                    messageList.value = it
                }
                assistantState.value = AssistantState.IdleState
            }
        }
    }

    /**
     * Eagerly started, so the snapshot tracks all four flows from construction even with no
     * collectors. It must be declared after those flows, which Kotlin initializes in textual
     * order.
     */
    val uiState = combine(
        messageList,
        promptTips,
        inputText,
        assistantState
    ) { messageList, promptTips, inputText, assistantState ->
        UiInfo(
            messageList = messageList,
            promptList = if (promptTips.list.size <= promptTips.batchSize) {
                // When the tip list fits in one batch, all of it is shown.
                promptTips.list
            } else {
                // Wraps around the list: with 5 tips, batchSize 3 and startIndex 3, indices 3, 4
                // and 0 are shown.
                List(promptTips.batchSize) { i ->
                    promptTips.list[(promptTips.startIndex + i) % promptTips.list.size]
                }
            },
            textFieldValue = inputText,
            assistantState = assistantState
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, UiInfo())

    /**
     * Moves the window one batch forward modulo the list size: 5 tips, batch 3, start 3 gives (3 +
     * 3) % 5 = 1.
     */
    fun rotatePromptTips() {
        promptTips.value.let { old ->
            promptTips.value = old.copy(
                startIndex = (old.startIndex + old.batchSize) % old.list.size
            )
        }
    }

    /**
     * Blank input is ignored entirely; otherwise the field is cleared and the state set at once,
     * before the coroutine runs.
     */
    fun sendMessage(content: String) {
        if (content.isBlank()) return

        inputText.value = ""
        assistantState.value = AssistantState.ProcessingState("AI思考中")
        viewModelScope.launch {
            messageList.value.toMutableList().also {
                it.add(ChatMessage.UserMessage(content))
                messageList.value = it
            }

            // The user message must be in messageList before this call, because streamCompletion
            // serializes the current list as the request.
            streamCompletion()
        }
    }

    fun setInputText(textValue: String) {
        this.inputText.value = textValue
    }

    /**
     * Appends one hidden failed ToolResponseMessage per call, keyed by that call's id and name,
     * then a visible assistant note. The model thus sees an answer for every requested call, but
     * no new completion is started here.
     */
    fun cancelToolCalls(toolCalls: List<ToolCall>) {
        viewModelScope.launch {
            messageList.value.toMutableList().also { list ->
                toolCalls.forEach {
                    val dto = ToolCallResultDto(it.id, it.name, "用户取消执行")
                    list.add(
                        ChatMessage.ToolResponseMessage(
                            callingMessage = it.proxyCall.callingMessage,
                            success = false,
                            extraInfo = json.encodeToString(dto),
                            hideInMessageList = true
                        )
                    )
                }
                list.add(ChatMessage.AssistantMessage("已取消执行"))
                messageList.value = list
            }

            assistantState.value = AssistantState.IdleState
        }
    }

    /**
     * Runs the calls held in ToolConfirmingState; the UI passes the list it received from that
     * state.
     */
    fun confirmToolCalls(toolCalls: List<ToolCall>) {
        processToolCalls(toolCalls)
    }

    /**
     * Requests one entry; the callback runs only on success, and any error is swallowed with no UI
     * change.
     */
    fun fetchLatestConversation(onSuccess: (QueryHotData) -> Unit) {
        viewModelScope.launch {
            try {
                onSuccess(businessRepository.queryHot(mapOf("max_count" to "1")))
            } catch (ignore: Throwable) {
                // do nothing
            }
        }
    }

    /**
     * Both builders return success=false with status_code 901, differing only in the key: business
     * tools use "desc", chat tools use "error_message".
     */
    private fun buildDescResult(desc: String): ToolCallResult {
        return ToolCallResult(
            false,
            JSONObject()
                .put("status_code", 901)
                .put("desc", desc)
                .toString()
        )
    }

    private fun buildErrorResult(errorMessage: String): ToolCallResult {
        return ToolCallResult(
            false,
            JSONObject()
                .put("status_code", 901)
                .put("error_message", errorMessage)
                .toString()
        )
    }

    /**
     * Calls run one after another in a single coroutine. Each result is appended as soon as it is
     * ready, and then a new completion is streamed so the model can summarize the results.
     */
    private fun processToolCalls(toolCalls: List<ToolCall>) {
        viewModelScope.launch {
            toolCalls.forEach {
                assistantState.value = AssistantState.ToolCallingState(it.proxyCall.callingMessage)
                // Server kinds "business", "chat" and "app" are routed to their handlers; any
                // other value becomes a failed result carrying plain text.
                val result = when (it.proxyCall.server) {
                    "business" -> callBusinessApi(it)
                    "chat" -> callChatApi(it)
                    "app" -> handleHumanSupport(it)
                    else -> ToolCallResult(
                        false,
                        "未知服务器${it.proxyCall.server}"
                    )
                }
                // The DTO ties the result to the originating call through its id and name, with
                // the raw result string as content.
                messageList.value.toMutableList().also { list ->
                    list.add(
                        ChatMessage.ToolResponseMessage(
                            callingMessage = it.proxyCall.callingMessage,
                            success = result.success,
                            extraInfo = json.encodeToString(
                                ToolCallResultDto(
                                    id = it.id,
                                    name = it.name,
                                    content = result.resultJsonString
                                )
                            ),
                            hideInMessageList = result.hideInMessageList
                        )
                    )
                    messageList.value = list
                }
            }

            // Reached only after every call has a response in the list, so the follow-up
            // completion includes all of them.
            assistantState.value = AssistantState.ToolCallingState("正在汇总数据")
            streamCompletion()
        }
    }

    /**
     * Not suspending: for get_human_support it also appends a HumanSupportMessage with empty extra
     * info, and any other name just returns "success". Both cases report success and are hidden.
     */
    private fun handleHumanSupport(toolCall: ToolCall): ToolCallResult {
        val result = if (toolCall.name == "get_human_support") {
            messageList.value.toMutableList().also { list ->
                list.add(ChatMessage.HumanSupportMessage(""))
                messageList.value = list
            }
            "请用户添加客服微信【helpdesk-example】"
        } else "success"

        return ToolCallResult(
            success = true,
            resultJsonString = result,
            hideInMessageList = true
        )
    }

    /**
     * A non-2xx status, an empty body, a non-JSON body (JSONObject throws) or a network error each
     * become a failed desc result instead of an exception.
     */
    private suspend fun callBusinessApi(toolCall: ToolCall): ToolCallResult {
        try {
            val response = businessRepository.postToUrl(
                ApiPaths.preServerUrl + toolCall.proxyCall.path,
                toolCall.proxyCall.parseArguments(),
            )
            if (!response.isSuccessful) {
                return buildDescResult("API请求错误")
            }
            val content = response.body()?.string()
            if (content == null || content.isBlank()) return buildDescResult("API没有返回数据")

            // Success means the body's status_code equals 200; optInt gives 0 when the key is
            // absent, which counts as failure. The body is passed on unchanged either way.
            return ToolCallResult(
                JSONObject(content).optInt("status_code") == 200,
                content
            )
        } catch (ignore: Throwable) {
            return buildDescResult("网络请求异常")
        }
    }

    /**
     * Same flow as callBusinessApi, but the URL is built from the chat server's baseUrl and
     * failures use the error_message key.
     */
    private suspend fun callChatApi(toolCall: ToolCall): ToolCallResult {
        try {
            val response = chatRepository.fetchHot(
                baseUrl.value + toolCall.proxyCall.path,
                toolCall.proxyCall.parseArguments(),
            )
            if (!response.isSuccessful) {
                return buildErrorResult("API请求错误")
            }
            val content = response.body()?.string()
            if (content == null || content.isBlank()) return buildErrorResult("API没有返回数据")

            return ToolCallResult(
                JSONObject(content).optInt("status_code") == 200,
                content
            )
        } catch (ignore: Throwable) {
            return buildErrorResult("网络请求异常")
        }
    }

    /**
     * The welcome hint is appended before the prompt types are parsed. If any extraInfo fails to
     * decode, the hint stays, the tips keep their old value and the finally still sets Idle.
     */
    private fun loadStartupInfo() {
        viewModelScope.launch {
            try {
                val response = chatRepository.fetchRecords(
                    "${baseUrl.value}/api/llm/v1/get_startup_info/",
                    mapOf(
                        "project_id" to ApiPaths.defaultLevel.toString()
                    )
                )
                response.data?.let { data ->
                    messageList.value.toMutableList().also { list ->
                        list.add(ChatMessage.HintMessage(data.welcomeMessage))
                        messageList.value = list
                    }

                    // Unrecognized prompt types are dropped, so the tip list can be shorter than
                    // what the server sent.
                    val promptList = data.promptList.mapNotNull {
                        when (it.type) {
                            "normal" -> ToolAction.NormalAction(it.prompt)
                            "replace_plate_num" -> ToolAction.ReplacePlateNumAction(
                                prompt = it.prompt,
                                extraInfo = json.decodeFromString(it.extraInfo)
                            )

                            "replace_entity" -> ToolAction.ReplaceEntityAction(
                                prompt = it.prompt,
                                extraInfo = json.decodeFromString(it.extraInfo)
                            )

                            "replace_service" -> ToolAction.ReplaceServiceAction(
                                prompt = it.prompt,
                                extraInfo = json.decodeFromString(it.extraInfo)
                            )

                            else -> null
                        }
                    }
                    // startIndex is reset to 0 so the first batch is shown from the start of the
                    // new list.
                    promptTips.value = PromptTips(
                        list = promptList,
                        batchSize = data.promptBatchSize,
                        startIndex = 0
                    )

                    // Idle is set inside the data branch, after the welcome hint and tips are
                    // in place; the finally below also covers missing data or a failure.
                    assistantState.value = AssistantState.IdleState
                }
            } catch (ignore: Throwable) {
                // do nothing
            } finally {
                assistantState.value = AssistantState.IdleState
            }
        }
    }

    /**
     * Creates the reply bubble with streaming=true and switches the state to TalkingToLLM on the
     * first visible chunk.
     */
    private fun startStreamingReply(content: String) {
        messageList.value.toMutableList().also { list ->
            list.add(ChatMessage.AssistantMessage(content, true))
            messageList.value = list
            assistantState.value = AssistantState.TalkingToLLMState
        }
    }

    /**
     * Assumes the last entry is the streaming reply. If it is any other message, only the copy is
     * changed and the flow keeps its old value.
     */
    private fun finishStreamingMessage() {
        messageList.value.toMutableList().also { list ->
            list.removeAt(list.lastIndex).also {
                if (it is ChatMessage.AssistantMessage) {
                    list.add(it.copy(streaming = false))
                    messageList.value = list
                }
            }
        }
    }

    /**
     * Replaces the last assistant message with the full accumulated text, not just the newest
     * chunk; a non-assistant last entry leaves the list unchanged.
     */
    private fun updateStreamingMessage(content: String) {
        messageList.value.toMutableList().also { list ->
            list.removeAt(list.lastIndex).also {
                if (it is ChatMessage.AssistantMessage) {
                    list.add(it.copy(content = content))
                    messageList.value = list
                }
            }
        }
    }

    /**
     * Decodes the JSON array of calls and records it as a ToolCallRequestMessage before deciding
     * how to run them.
     */
    private fun handleToolRequests(content: String) {
        val tools = json.decodeFromString(ListSerializer(ToolCall.Companion.serializer()), content)
        val dto = ToolCallListDto(tools)
        messageList.value.toMutableList().also { list ->
            list.add(ChatMessage.ToolCallRequestMessage(json.encodeToString(dto)))
            messageList.value = list
        }
        // If any call needs confirmation, the whole list waits in ToolConfirmingState and none
        // run. The return leaves handleToolRequests itself because forEach is inline.
        tools.forEach {
            if (it.proxyCall.needConfirm) {
                assistantState.value = AssistantState.ToolConfirmingState(tools)
                return
            }
        }
        processToolCalls(tools)
    }

    /**
     * Only messages whose timestamp is strictly greater than the last synced one are sent; the
     * server's reply advances the cursor and sets the conversation id.
     */
    private fun syncMessages() {
        viewModelScope.launch {
            try {
                val lastSync = lastSyncTimestamp.value
                val list = messageList.value.toMutableList()
                    .filter { it.timestamp > lastSync }

                // Nothing newer than the cursor means no request at all.
                if (list.isEmpty()) return@launch

                val response = chatRepository.fetchDetails(
                    "${baseUrl.value}/api/llm/v1/sync_message/",
                    mapOf(
                        "project_id" to "1",
                        "conversation_id" to conversationId.value.toString(),
                        "last_sync_message_ts" to lastSync.toString(),
                        "message_list" to json.encodeToString(ListSerializer(Message2.Companion.serializer()), list.map { it.toDto() })
                    )
                )
                // If the response has no data, the cursor and conversation id stay as they were,
                // so the same messages are offered again next time.
                response.data?.let {
                    conversationId.value = it.conversationId
                    lastSyncTimestamp.value = it.lastSyncMessageTimestamp
                }
            } catch (ignore: Throwable) {
                // do nothing
            }
        }
    }

    /**
     * Posts the entire history as a form field and reads the reply as an event stream. The
     * listener's callbacks are called by OkHttp outside viewModelScope.
     */
    private fun streamCompletion() {
        val message = json.encodeToString(ListSerializer(Message2.Companion.serializer()), messageList.value.map { it.toDto() })
        val req = FormBody.Builder()
            .add("project_id", "1")
            .add("message_list", message)
            .build()
        val request = Request.Builder()
            .url("${baseUrl.value}/api/llm/v1/completion_stream/")
            .post(req)
            .header("Accept", "text/event-stream")
            .build()

        // A new builder per request, so each completion, including the one after tool calls,
        // starts a fresh reply bubble.
        val stringBuilder = StringBuilder()
        val factory = EventSources.createFactory(chatOkHttpClient)
        factory.newEventSource(request, object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                // Called when the connection is established
            }

            override fun onClosed(eventSource: EventSource) {
                // Called when the connection is closed
            }

            override fun onEvent(
                eventSource: EventSource,
                id: String?,
                type: String?,
                data: String
            ) {
                // Typed events are handled and return early; events with any other type, or none,
                // are treated as reply text chunks.
                when (type) {
                    "tool_call_start" -> {
                        val sseData = json.decodeFromString(SSEData.Companion.serializer(), data)
                        assistantState.value = AssistantState.ToolGeneratingState(sseData.content)
                        return
                    }

                    "tool_call_done" -> {
                        val sseData = json.decodeFromString(SSEData.Companion.serializer(), data)
                        handleToolRequests(sseData.content)
                        return
                    }

                    "stop" -> {
                        // Closes the current reply, syncs only if the stop payload asks for it,
                        // and returns to Idle.
                        val sseData = json.decodeFromString(SSEData.Companion.serializer(), data)
                        finishStreamingMessage()
                        val stopData = json.decodeFromString(SSEStopMessage.Companion.serializer(), sseData.content)
                        if (stopData.syncMessage) {
                            syncMessages()
                        }
                        assistantState.value = AssistantState.IdleState
                        return
                    }
                }

                // Blank chunks before any text are skipped and never appended, so no empty bubble
                // appears; for example, chunks "", "Hel" and "lo" give a start with "Hel", then an
                // update with "Hello".
                val sseData = json.decodeFromString(SSEData.Companion.serializer(), data)
                if (sseData.content.isBlank() && stringBuilder.isBlank()) {
                    return
                }

                // Checked before appending, so the first non-blank chunk creates the message and
                // later ones update it.
                val wasEmpty = stringBuilder.isBlank()
                stringBuilder.append(sseData.content).let {
                    val currentReplyContent = stringBuilder.toString()
                    if (wasEmpty) {
                        startStreamingReply(currentReplyContent)
                    } else {
                        updateStreamingMessage(currentReplyContent)
                    }
                }
            }

            // A failed or dropped stream only resets the state to Idle; no message is added, and a
            // reply already streaming keeps streaming=true.
            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                assistantState.value = AssistantState.IdleState
            }
        })
    }
}
