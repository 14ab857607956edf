/*
 * Read-only category record with integer id, count and parent id, all defaulting to zero, plus
 * nullable text fields.
 */
package cca.mychaplain.models

import java.io.Serializable

class ResourceCategory : Serializable {
    val id: Int = 0
    val count: Int = 0
    val description: String? = null
    val link: String? = null
    val name: String? = null
    val slug: String? = null
    val taxonomy: String? = null
    val parent: Int = 0
}
