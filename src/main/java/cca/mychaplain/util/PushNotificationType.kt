package cca.mychaplain.util

/**
 * Kind of a shown push notification, passed as the "type" extra of its tap intent.
 */
enum class PushNotificationType(val value: Int) {
    Sendbird(0),
    MissedCall(1)
}
