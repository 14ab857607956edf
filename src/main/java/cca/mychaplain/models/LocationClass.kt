package cca.mychaplain.models

import cca.mychaplain.util.LocationListType

/**
 * A row of the location filter list: a header or a location.
 */
class LocationClass {
    var id: String? = null
    var name: String? = null
    var type: LocationListType? = null
    var isChecked: Boolean = false
    /**
     * Set on the last selected-location row only; the adapter reads it as isLastDeselectItemView.
     */
    var lastDeselectItemView: Boolean = false
    val isLastDeselectItemView: Boolean
        get() = lastDeselectItemView
}
