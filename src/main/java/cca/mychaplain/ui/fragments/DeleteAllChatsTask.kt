/*
 * Leaves every listed chat through DeleteChatTask.
 */
package cca.mychaplain.ui.fragments

/**
 * Deletes every listed chat.
 */
class DeleteAllChatsTask(private val fragment: MessageFragment) : Runnable {
    override fun run() {
        // Rows without a channel are skipped and repeated urls are collapsed, so each chat is
        // deleted once.
        for (url in fragment.groupChannels.mapNotNull { it.data?.url }.distinct()) {
            DeleteChatTask(fragment, url).run()
        }
    }
}
