package cca.mychaplain.util

/**
 * Row types of the chat list, sorted by value: each header just before its items, chaplains
 * before members. The load-more row sorts after them all.
 */
enum class GroupChannelType(val value: Int) {
    ChaplainHeader(1),
    ChaplainItem(2),
    MemberHeader(3),
    MemberItem(4)
}
