package cca.mychaplain.util

/**
 * Declaration order is the row order of the location filter list (it sorts by type) and matches
 * LocationListAdapter's view types 0..3.
 */
enum class LocationListType {
    DeselectActionView,
    DeselectItemView,
    SelectActionView,
    SelectItemView
}
