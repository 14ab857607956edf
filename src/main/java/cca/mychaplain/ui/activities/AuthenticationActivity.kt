/*
 * Hosts the login screen by placing LoginFragment in `R.id.container`. It exposes its progress
 * overlay and toolbar so the fragment can drive them. When started with the "isSignOut" extra, it
 * first deletes the stored user, clears the app token and wipes Pref.
 */
package cca.mychaplain.ui.activities

import android.os.Bundle
import android.view.MenuItem
import cca.mychaplain.R
import cca.mychaplain.database.UserRepository
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.visible
import cca.mychaplain.networking.XAppToken
import cca.mychaplain.services.Pref
import cca.mychaplain.ui.fragments.LoginFragment
import cca.mychaplain.ui.views.progressViews.TransparentRelativeViewWithLoader
import kotlinx.android.synthetic.main.activity_authentication.*

class AuthenticationActivity : BaseActivity() {

    fun getProgressBar(): TransparentRelativeViewWithLoader {
        return progress_bar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)

        // Cleanup runs before the fragment is added, so login starts with no stored user, token or
        // session preferences.
        val isSignOut = intent.getBooleanExtra("isSignOut", false)
        if (isSignOut) {
            val userRepository = UserRepository()
            userRepository.deleteAll()
            XAppToken.getSharedAppToken().clear()
            Pref.clear()
        }

        // On recreation the fragment manager restores the existing fragment, and adding it again
        // would stack a second LoginFragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, LoginFragment())
                    .commit()
        }
    }

    fun setupToolbar(show: Boolean) {
        if (show) {
            toolbar_view.visible()
            setup(toolbar_view, navigationIcon = R.drawable.ic_arrow_left_white_24_dp)
        } else {
            toolbar_view.gone()
        }
    }

    // Every menu item, including the toolbar's up arrow, is treated as back navigation.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
