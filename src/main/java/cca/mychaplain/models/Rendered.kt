/*
 * Holds one rendered string; it is a val with a null default, so only reflective deserialization
 * can give it a value.
 */
package cca.mychaplain.models

import java.io.Serializable

class Rendered : Serializable {
    val rendered: String? = null
}
