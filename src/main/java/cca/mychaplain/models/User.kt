/*
 * Realm stores each user keyed by integer id, with company, location, roles, bookmarks, contact
 * details and status flags. The home, work and other phone fields are private. Their getters turn
 * null into an empty string, while their setters store null exactly as given. A profile image is
 * kept as PNG bytes: setImageBitmap compresses a Bitmap into imageData, and getImageBitmap decodes
 * those bytes back. The bitmap therefore round-trips through the stored bytes rather than being
 * held directly.
 */
package cca.mychaplain.models

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

import java.io.ByteArrayOutputStream

@RealmClass
open class User : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var company: Company? = null
    var location: Location? = null
    var roles: RealmList<Roles> = RealmList()
    var fullName: String? = null
    var preferredContactMethodId: Int = 0
    var email: String? = null
    /**
     * Gson maps the JSON key phone onto mobilePhone.
     */
    @SerializedName("phone")
    var mobilePhone: String? = null
    private var otherPhone: String? = null
    var chaplain: ChaplainProfile? = null
    var image: String? = null
    private var imageData: ByteArray? = null
    private var notificationsEnabled: Boolean = false
    var bookmarks: RealmList<Bookmark> = RealmList()
    var messageEnabled: Boolean = false
    var onVacation: Boolean = false
    var outOfOffice: Boolean = false
    private var homePhone: String? = null
    private var workPhone: String? = null

    /**
     * Returns an empty string for a null homePhone, so callers cannot tell an unset value from an
     * empty one.
     */
    fun getHomePhone(): String = homePhone ?: ""
    fun setHomePhone(homePhone: String?) {
        this.homePhone = homePhone
    }

    fun getOtherPhone(): String = otherPhone ?: ""
    fun setOtherPhone(otherPhone: String?) {
        this.otherPhone = otherPhone
    }

    fun getWorkPhone(): String = workPhone ?: ""
    fun setWorkPhone(workPhone: String?) {
        this.workPhone = workPhone
    }

    fun notificationsEnabled(): Boolean = notificationsEnabled
    fun setNotificationsEnabled(notificationsEnabled: Boolean) {
        this.notificationsEnabled = notificationsEnabled
    }

    /**
     * Appends without checking for duplicates; on a managed object this must run inside a Realm
     * write transaction.
     */
    fun addBookmark(bookmark: Bookmark) {
        bookmarks.add(bookmark)
    }

    /**
     * Returns null when no bytes are stored; otherwise it decodes all of them, and decoding itself
     * returns null if the bytes are not a valid image.
     */
    fun getImageBitmap(): Bitmap? {
        return if (imageData == null) {
            null
        } else BitmapFactory.decodeByteArray(imageData, 0, imageData!!.size)
    }

    /**
     * A null bitmap clears the stored bytes instead of leaving the old image.
     */
    fun setImageBitmap(image: Bitmap?) {
        if (image == null) {
            imageData = null
        } else {
            // Compression writes into an in-memory stream whose full contents become imageData.
            val stream = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream)
            imageData = stream.toByteArray()
        }
    }
}
