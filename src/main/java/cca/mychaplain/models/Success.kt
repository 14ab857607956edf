/*
 * Gson reads the success key into a nullable Boolean, which stays null when the key is missing.
 */
package cca.mychaplain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Success {

    @Expose
    @SerializedName("success")
    var success: Boolean? = null

}
