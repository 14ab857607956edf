package cca.mychaplain.ui.fragments

import cca.mychaplain.ui.activities.message.CustomGroupChannel

/**
 * True for rows of the same chat (same channel url) as the given row.
 */
class SameChannelPredicate(private val channel: CustomGroupChannel) : (CustomGroupChannel) -> Boolean {
    override fun invoke(other: CustomGroupChannel): Boolean = other.data?.url == channel.data?.url
}
