/*
 * Describes one past request: id, text, creation date string, contact method, request type and
 * chaplain. All fields are read-only with defaults, so values arrive only through reflective
 * deserialization. Java serialization also requires the nested types to be serializable.
 */
package cca.mychaplain.models

import cca.mychaplain.ui.helpers.ContactMethod
import cca.mychaplain.ui.helpers.RequestType

import java.io.Serializable

class RequestHistory : Serializable {
    val id: Int = 0
    val requestText: String? = null
    val createdDate: String? = null
    val contactMethod: ContactMethod? = null
    val requestType: RequestType? = null
    val chaplain: Chaplain? = null
}
