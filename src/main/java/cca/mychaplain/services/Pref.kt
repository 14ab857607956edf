/*
 * Holds the app's settings and session data in the default SharedPreferences behind typed
 * properties. `init` must run before any property is touched, because `preferences` is lateinit
 * and reading it earlier throws. Each key is a Pair of the stored name and the default that
 * getters return when the key is absent. Setters write through an editor and `apply()`, so a later
 * read sees the new value at once while the disk write finishes in the background. `clear` wipes
 * the login and profile keys and keeps the notification settings and counters.
 */
package cca.mychaplain.services

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object Pref {

    /**
     * Set only by `init`; every getter and setter below goes through it.
     */
    private lateinit var preferences: SharedPreferences
    private var context: Context? = null

    /**
     * Uses the default preferences file for the given context, so the same values are shared with
     * any other code that reads that default file.
     */
    fun init(context: Context) {
        this.context = context
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * The type of `second` picks the getter: String keys use getString, Boolean keys getBoolean
     * and Int keys getInt.
     */
    private val USER_ID = Pair("userId", "")
    private val NICKNAME = Pair("nickname", "")
    private val PROFILE_URL = Pair("profileUrl", "")
    private val CONNECTED = Pair("connected", "")
    private val NOTIFICATIONS_SHOW_PREVIEWS = Pair("notificationsShowPreviews", true)
    private val IS_APP_IN_BACKGROUND = Pair("isAppInBackground", true)
    private val FIRST = Pair("first", false)

    private val EMAIL = Pair("Email", "")
    private val PASSWORD = Pair("Password", "")

    private val NOTIFICATION_COUNT = Pair("NotificationCount", 0)

    /**
     * Until something stores a value, `notificationId` reads as 100.
     */
    private val NOTIFICATION_ID = Pair("CCA_NOTIFICATION_ID", 100)

    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    /**
     * Removes only the session and profile keys, so `notificationsShowPreviews`,
     * `isAppInBackground`, `notificationCount` and `notificationId` survive a sign-out.
     */
    fun clear() {
        val editor = preferences.edit()
        editor.remove(USER_ID.first)
        editor.remove(NICKNAME.first)
        editor.remove(PROFILE_URL.first)
        editor.remove(CONNECTED.first)
        editor.remove(CONNECTED.first)
        editor.remove(FIRST.first)
        editor.remove(EMAIL.first)
        editor.remove(PASSWORD.first)
        editor.apply()
        // The password is held in memory only, so removing its key does not reset it and it has to
        // be set back to its default here.
        password = PASSWORD.second
    }

    /**
     * Email is written to storage, while the password only replaces the in-memory value.
     */
    fun save(email: String?, password: String?) {
        val editor = preferences.edit()
        editor.putString(EMAIL.first, email)
        // The password is kept in memory only; one stored by an older version is removed.
        editor.remove(PASSWORD.first)
        editor.apply()
        this.password = password
    }

    /**
     * Passing null to putString removes the key, so the getter then returns the empty default.
     */
    var email: String?
        get() = preferences.getString(EMAIL.first, EMAIL.second)
        set(value) {
            val editor = preferences.edit()
            editor.putString(EMAIL.first, value)
            editor.apply()
        }

    /**
     * This value is lost when the process ends and comes back as the PASSWORD default after a
     * restart.
     */
    var password: String? = PASSWORD.second


    var userId: String?
        get() = preferences.getString(USER_ID.first, USER_ID.second)
        set(value) {
            val editor = preferences.edit()
            editor.putString(USER_ID.first, value)
            editor.apply()
        }

    var nickname: String?
        get() = preferences.getString(NICKNAME.first, NICKNAME.second)
        set(value) {
            val editor = preferences.edit()
            editor.putString(NICKNAME.first, value)
            editor.apply()
        }

    var profileUrl: String?
        get() = preferences.getString(PROFILE_URL.first, PROFILE_URL.second)
        set(value) {
            val editor = preferences.edit()
            editor.putString(PROFILE_URL.first, value)
            editor.apply()
        }

    var connected: String?
        get() = preferences.getString(CONNECTED.first, CONNECTED.second)
        set(value) {
            val editor = preferences.edit()
            editor.putString(CONNECTED.first, value)
            editor.apply()
        }

    /**
     * The getter never yields null, and a null assignment stores the default true.
     */
    var notificationsShowPreviews: Boolean?
        get() = preferences.getBoolean(NOTIFICATIONS_SHOW_PREVIEWS.first, NOTIFICATIONS_SHOW_PREVIEWS.second)
        set(value) {
            val editor = preferences.edit()
            editor.putBoolean(NOTIFICATIONS_SHOW_PREVIEWS.first, value ?: NOTIFICATIONS_SHOW_PREVIEWS.second)
            editor.apply()
        }

    /**
     * A null assignment stores true, the same value the getter returns when nothing is stored.
     */
    var isAppInBackground: Boolean?
        get() = preferences.getBoolean(IS_APP_IN_BACKGROUND.first, IS_APP_IN_BACKGROUND.second)
        set(value) {
            val editor = preferences.edit()
            editor.putBoolean(IS_APP_IN_BACKGROUND.first, value ?: IS_APP_IN_BACKGROUND.second)
            editor.apply()
        }

    /**
     * Reads as 0 until first written.
     */
    var notificationCount: Int
        get() = preferences.getInt(NOTIFICATION_COUNT.first, NOTIFICATION_COUNT.second)
        set(value) {
            val editor = preferences.edit()
            editor.putInt(NOTIFICATION_COUNT.first, value)
            editor.apply()
        }


    var notificationId: Int
        get() = preferences.getInt(NOTIFICATION_ID.first, NOTIFICATION_ID.second)
        set(value) {
            val editor = preferences.edit()
            editor.putInt(NOTIFICATION_ID.first, value)
            editor.apply()
        }
}
