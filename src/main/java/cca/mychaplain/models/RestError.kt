/*
 * Gson fills message from either the message or the error_description key, and userNotValid from
 * user_not_valid. The constructor turns a null message into an empty string.
 */
package cca.mychaplain.models

import com.google.gson.annotations.SerializedName

class RestError(message: String?) {

    @SerializedName(value = "message", alternate = arrayOf("error_description"))
    var message: String = ""

    @SerializedName("user_not_valid")
    var userNotValid: Boolean = false

    init {
        this.message = message ?: ""
    }
}
