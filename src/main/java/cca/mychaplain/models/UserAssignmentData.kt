/*
 * Read-only set of a nullable company, location and chaplain profile, set only by reflective
 * deserialization.
 */
package cca.mychaplain.models

class UserAssignmentData {
    val company: Company? = null
    val location: Location? = null
    val chaplain: ChaplainProfile? = null
    
}
