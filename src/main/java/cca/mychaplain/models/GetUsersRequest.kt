/*
 * Wraps a nullable list of nullable location filter strings in a private, read-only property.
 */
package cca.mychaplain.models

class GetUsersRequest(private val filterLocationList: List<String?>?)
