/*
 * Gson reads a JSON items array into location entries, each a nullable pair of location id and
 * name. items starts empty and keeps that value when the key is missing.
 */
package cca.mychaplain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MyLocationResponse {

    @Expose
    @SerializedName("items")
    var items: List<LocationViewModel>? = ArrayList()

    class LocationViewModel {
        @Expose
        @SerializedName("locationId")
        var locationId: Int? = null
        @Expose
        @SerializedName("locationName")
        var locationName: String? = null

    }
}
