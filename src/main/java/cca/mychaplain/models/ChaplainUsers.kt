/*
 * Gson-mapped chaplain entry for lists, with UI flags for selection and replacement, an optional
 * location, and a one-letter avatar abbreviation taken from the name.
 */
package cca.mychaplain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.annotations.PrimaryKey

class ChaplainUsers(@SerializedName("id")
                    @PrimaryKey var id: Int,
                    @SerializedName("fullName") var fullName: String?,
                    @SerializedName("image") var image: String,
                    @SerializedName("messageEnabled") var messageEnabled: Boolean) {

    /**
     * These flags have no serialized name and only track list state.
     */
    var isSelected: Boolean = false
    var isReplaceChaplain: Boolean = false
    @Expose(serialize = true, deserialize = true)
    @SerializedName("location") var location: Location? = null

    /**
     * Trims the name, splits it on single spaces and uppercases the first part.
     */
    fun getAbbreviation(): String {
        var result = ""
        fullName?.let {
            if (it.isNotEmpty()) {
                val nameParts = it.trim().split(" ")
                if (nameParts.isNotEmpty() && nameParts[0].isNotEmpty())
                    result += nameParts[0].toUpperCase()
            }
        }

        // Keeps only the first letter, so " john smith" gives "J"; a null or blank name gives "".
        return if (result.isNotEmpty()) result.substring(0, 1) else ""
    }
}
