/*
 * Acts as a routing screen with no layout: it picks the first real screen and finishes itself.
 * Terms come first, using a stored flag that defaults to false. If the terms have been read but no
 * user is stored, login comes next. Otherwise TabActivity opens, and a video-call flag is carried
 * over from the launching intent.
 */
package cca.mychaplain.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import cca.mychaplain.database.UserRepository

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this

        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isReadedTerms",false)){
            startActivity(Intent(context, TermsActivity::class.java))

        } else if (UserRepository().getUser() == null) {

            startActivity(Intent(context, AuthenticationActivity::class.java))

        } else {

            val intent = Intent(context, TabActivity::class.java)

            if (getIntent().getExtras() != null) {
                // Only a true flag is forwarded, so when the flag is false or missing, TabActivity
                // gets no extra.
                val isVideoCall = getIntent().getExtras().getBoolean("VideoCall::", false)
                if (isVideoCall) {
                    intent.putExtra("VideoCall::", isVideoCall)
                }
            }
            startActivity(intent)
        }
        // Runs after every branch, so pressing back on the next screen does not return here.
        finish()
    }

}
