/*
 * Gson-mapped reply to accepting a call; tokenBoxConfiguration stays null when the JSON lacks that
 * key.
 */
package cca.mychaplain.ui.activities.tokbox.models

import cca.mychaplain.models.TokenBoxConfiguration

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CallAcceptResponse {
    @Expose
    @SerializedName("tokenBoxConfiguration")
    var tokenBoxConfiguration: TokenBoxConfiguration? = null
}
