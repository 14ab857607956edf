/*
 * Payload sent over an event bus, tagged with an integer event type.
 */
package cca.mychaplain.models

/**
 * type holds an EventType value, not the enum itself, so receivers compare ints.
 */
class EventBusEvent(//Object to broadcast
        var obj: Any?, var type: Int) {

    /**
     * Each constant has a fixed number from 0 to 11 that goes into type.
     */
    enum class EventType(val value: Int) {
        DeclineUnacceptedVideoCallFromVideoCallActivity(0),
        DeclineUnacceptedVideoCallAnywhereExceptVideoCallActivity(1),
        ShowMissedCall(2),
        SendMissedCallEnqueue(3),
        AcceptCallEnqueue(4),
        UpdateNotificationViews(5),
        CloseChatDetailsFragment(6),
        UpdateTabChatCounter(7),
        ChatDeletedFromDetails(8),
        UpdateChatList(9),
        StartUpdateTabChatCounter(10),
        DeclineAcceptedVideoCallFromVideoChat(11);
    }
}
