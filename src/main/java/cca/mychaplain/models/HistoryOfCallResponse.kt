/*
 * Gson reads a JSON object whose items array holds call history entries, each mapped onto the
 * nested view model. Every entry field is nullable and stays null when its key is absent. Each
 * entry carries names, ids and image URLs for both caller and receiver, a numeric call type and a
 * date kept as a string.
 */
package cca.mychaplain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HistoryOfCallResponse {

    @Expose
    @SerializedName("items")
    var items: List<HistoryOfCallResponseViewModel>? = ArrayList()

    class HistoryOfCallResponseViewModel {

        @Expose
        @SerializedName("callType")
        var callType: Int? = null
        @Expose
        @SerializedName("callerId")
        var callerId: Int? = null
        @Expose
        @SerializedName("callerFullName")
        var callerFullName: String? = null
        @Expose
        @SerializedName("callerImageUrl")
        var callerImageUrl: String? = null
        @Expose
        @SerializedName("callDate")
        var callDate: String? = null
        @Expose
        @SerializedName("receiverFullName")
        var receiverFullName: String? = null
        @Expose
        @SerializedName("receiverId")
        var receiverId: Int? = null
        @Expose
        @SerializedName("receiverImageUrl")
        var receiverImageUrl: String? = null
        // Paging details, canLoadMore and loadMoreId, arrive on each entry rather than on the
        // outer object.
        @Expose
        @SerializedName("canLoadMore")
        var canLoadMore: Boolean? = null
        @Expose
        @SerializedName("loadMoreId")
        var loadMoreId: Int? = null
        @Expose
        @SerializedName("id")
        var id: Int? = null

    }

}
