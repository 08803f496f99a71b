package dto

import app.chat.data.ToolCall
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * The result of one tool call, sent back to the model in a "tool_response" message.
 */
@Serializable
data class ToolCallResultDto(
    val id: String,
    val name: String,
    val content: String,
)

/**
 * The tool calls the model asked for, kept in a "tool_requests" message.
 */
@Serializable
data class ToolCallListDto(
    val tools: List<@Serializable(with = ToolCallSerializer::class) ToolCall>,
)

/**
 * ToolCall's own serializer, written in Java next to the class.
 */
private object ToolCallSerializer : KSerializer<ToolCall> by ToolCall.Companion.serializer()
