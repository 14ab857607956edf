/*
 * Request body whose only field, callId, Gson writes under the key callId.
 */
package cca.mychaplain.ui.activities.tokbox.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StartCallRequest {
    @Expose
    @SerializedName("callId")
    var callId: Int? = null
}
