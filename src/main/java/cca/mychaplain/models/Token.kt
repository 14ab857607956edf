/*
 * Receives the bearer token from the sign-in reply's access_token key.
 */
package cca.mychaplain.models

import com.google.gson.annotations.SerializedName

class Token {
    @SerializedName("access_token")
    var accessToken: String? = null
}
