package cca.mychaplain.util

/**
 * Row types of the chat list, sorted by value: each header just before its items, chaplains
 * before members. 0 is left for rows without a type (the load-more row).
 */
enum class GroupChannelType(val value: Int) {
    ChaplainHeader(1),
    ChaplainItem(2),
    MemberHeader(3),
    MemberItem(4)
}
