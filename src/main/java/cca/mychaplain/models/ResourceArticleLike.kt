/*
 * Gson maps has_like to hasLike, while id keeps its own name; they default to false and zero.
 */
package cca.mychaplain.models

import com.google.gson.annotations.SerializedName

class ResourceArticleLike {
    @SerializedName("has_like")
    var hasLike: Boolean = false
    var id: Int = 0
}
