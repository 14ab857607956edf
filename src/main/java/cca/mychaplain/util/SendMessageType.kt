package cca.mychaplain.util

/**
 * The "type" extra of SendMessagesActivity; none is 0, which stands for a missing extra.
 */
enum class SendMessageType(val value: Int) {
    SendToChaplain(1),
    SendToReplacingChaplain(2),
    SendToList(3)
}
