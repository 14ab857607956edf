/*
 * Gson reads apiKey as a nullable Int and sessionId and token as nullable strings. Each stays null
 * until its matching JSON key arrives.
 */
package cca.mychaplain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TokenBoxConfiguration {

    @Expose
    @SerializedName("apiKey")
    var apiKey: Int? = null
    @Expose
    @SerializedName("sessionId")
    var sessionId: String? = null
    @Expose
    @SerializedName("token")
    var token: String? = null

}
