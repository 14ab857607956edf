/*
 * Keeps a static reference to the running application so other code can get a Context, and sets up
 * the app's libraries and local database when the process starts. It also tracks whether the
 * process is in the foreground in Pref, using process-wide lifecycle events. The companion helpers
 * reopen the authentication screen in a fresh task. Order in onCreate matters: instance is set
 * first and Pref is initialised before any flag is written.
 */
package cca.mychaplain

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import cca.mychaplain.services.Pref
import cca.mychaplain.ui.activities.AuthenticationActivity
import com.crashlytics.android.Crashlytics
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.google.firebase.FirebaseApp
import com.sendbird.android.SendBird
import io.fabric.sdk.android.Fabric
import io.realm.DynamicRealm
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration

class App : Application(), LifecycleObserver {

    companion object {
        /**
         * Null until onCreate assigns it, so context, getApplicationName and the screen helpers do
         * nothing or return null before then.
         */
        var instance: App? = null
        val context: Context?
            get() {
                return instance
            }

        fun getApplicationName(): String? {
            // Turns the label resource of the application info into a string; with no context the
            // chain yields null and the function returns null.
            return context?.applicationInfo?.labelRes.let {
                if (it != null) {
                    return context?.getString(it)
                }
                return null
            }
        }

        fun showLogin() {
            val intent = Intent(context, AuthenticationActivity::class.java)
            // NEW_TASK is required because the application context is not an Activity; CLEAR_TASK
            // removes every screen so authentication becomes the only one left.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context?.startActivity(intent)
        }

        fun logout() {
            val intent = Intent(context, AuthenticationActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // Same start as showLogin, plus isSignOut=true so the authentication screen can tell a
            // sign-out from a plain login prompt.
            intent.putExtra("isSignOut", true)
            context?.startActivity(intent)
        }
    }

    override fun onCreate() {
        // Assigned before super.onCreate so anything reached during setup can already use
        // App.context.
        instance = this
        super.onCreate()
        Pref.init(this)
        // Starts as true until the process lifecycle delivers ON_START and onAppForegrounded
        // clears it.
        Pref.isAppInBackground = true
        // ProcessLifecycleOwner reports start and stop for the whole process, so the handlers
        // below fire when the app as a whole enters or leaves the foreground, not for each
        // activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        FirebaseApp.initializeApp(this)

        SendBird.init("YOUR_SENDBIRD_APP_ID", this)
        val config = ImagePipelineConfig.newBuilder(applicationContext)
            .setDownsampleEnabled(true)
            .build()
        Fresco.initialize(applicationContext, config)
        Fabric.with(this, Crashlytics())
        configureRealm()
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // Runs in attachBaseContext so secondary dex files are loaded before onCreate touches any
        // class in them.
        MultiDex.install(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        Pref.isAppInBackground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        Pref.isAppInBackground = false
    }

    private fun configureRealm() {
        Realm.init(this)
        // A store on disk with a version below 7 is handed to CustomRealmMigration on open; a
        // model change needs both this number and the migration raised together.
        val realmConfiguration = RealmConfiguration.Builder()
            .schemaVersion(7)
            .migration(CustomRealmMigration())
            .build()
        Realm.setDefaultConfiguration(realmConfiguration)
    }

    class CustomRealmMigration : RealmMigration {
        /**
         * Each step checks hasField first, so it does not throw on a store that already has the
         * change. For example, a version 5 store gains the nullable Integer locationId and the
         * image string on Chaplain. On ChaplainProfile it gains locationId and replacingChaplainId
         * and loses replacingChaplainIds. Int::class.javaObjectType makes those fields nullable
         * Integer rather than required int.
         */
        override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
            val schema = realm.schema

            // Any older store gets the fields that it lacks and loses the old list field.
            if (oldVersion < 7L) {
                schema.get("Chaplain")?.apply { if (!hasField("locationId")) addField("locationId", Int::class.javaObjectType) }
                    ?.apply { if (!hasField("image")) addField("image", String::class.java) }
                schema.get("ChaplainProfile")?.apply { if (!hasField("locationId")) addField("locationId", Int::class.javaObjectType) }
                    ?.apply { if (!hasField("replacingChaplainId")) addField("replacingChaplainId", String::class.java) }
                    ?.apply { if (hasField("replacingChaplainIds")) removeField("replacingChaplainIds") }
            }
        }
    }
}
