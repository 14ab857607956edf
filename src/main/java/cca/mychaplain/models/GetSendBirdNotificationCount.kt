/*
 * Holds an optional list of channel URL strings, fixed once at construction and exposed read-only.
 */
package cca.mychaplain.models

class GetSendBirdNotificationCount(channelUrls: List<String>?) {

    val channelUrls: List<String>?

    init {
        this.channelUrls = channelUrls
    }

}
