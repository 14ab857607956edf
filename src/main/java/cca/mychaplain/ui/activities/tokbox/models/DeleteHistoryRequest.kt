/*
 * Request model holding a single nullable item id, fixed at construction.
 */
package cca.mychaplain.ui.activities.tokbox.models

class DeleteHistoryRequest(private val itemId: Int?)
