/*
 * Holds one reassignable messageCount integer, with no range checks.
 */
package cca.mychaplain.ui.events

class UpdateUnreadMessagesEvent(var messageCount: Int)
