/*
 * Gson reads a JSON items array of contacts into the nested view model. Each contact has a
 * nullable id, name, location id and name, image URL and messageEnabled flag. The list starts
 * empty and stays empty when the key is missing.
 */
package cca.mychaplain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MyContactResponse {

    @Expose
    @SerializedName("items")
    var items: List<ContactsViewModel>? = ArrayList()

    class ContactsViewModel {
        @Expose
        @SerializedName("id")
        var id: Int? = null
        @Expose
        @SerializedName("fullName")
        var fullName: String? = null
        @Expose
        @SerializedName("locationName")
        var locationName: String? = null
        @Expose
        @SerializedName("locationId")
        var locationId: Int? = null
        @Expose
        @SerializedName("imageUrl")
        var imageUrl: String? = null
        @Expose
        @SerializedName("messageEnabled")
        var messageEnabled: Boolean? = null

        // letter and the two view flags have no JSON annotations, so they are not tied to named
        // keys; they default to null and false until assigned.
        var letter: String? = null
        var isLetterView: Boolean = false
        var isDividerView: Boolean = false

    }

}
