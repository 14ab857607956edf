package cca.mychaplain.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class ResourceArticle : Serializable {
    val id: Int = 0
    val title: Rendered? = null
    val content: Rendered? = null
    val excerpt: Rendered? = null
    val guid: Rendered? = null
    @SerializedName("date_gmt")
    val dateGmt: Date? = null
    /**
     * A non-empty first entry is loaded instead of the content; Gson keeps the empty default when
     * the key is missing.
     */
    @SerializedName("external_article_link")
    val externalArticleLink: Array<String> = arrayOf()
    /**
     * Set on the device to pick the large row layout; never part of the JSON.
     */
    @Transient
    var showAsMainTitle: Boolean = false
}
