/*
 * Wraps a Toolbar found by id in an AppBarLayout and sets its title, title color and a navigation
 * icon with click callback in one setup call. Until instantiate binds toolbar, every setter is a
 * no-op.
 */
package cca.mychaplain.ui.views.toolbars

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import cca.mychaplain.R
import com.google.android.material.appbar.AppBarLayout

abstract class BaseToolbarView : AppBarLayout {

    var toolbar: Toolbar? = null

    /**
     * These run instantiate before any subclass has inflated its layout, so toolbar is bound only
     * by the subclass's later call.
     */
    constructor(context: Context) : super(context) { instantiate() }
    constructor(context: Context, attrSet: AttributeSet?) : super(context, attrSet) { instantiate(attrSet) }
    constructor(context: Context, attrSet: AttributeSet?, defStyle: Int) : super(context, attrSet, defStyle) { instantiate(attrSet) }

    fun instantiate(attrs: AttributeSet? = null) {
        toolbar = findViewById(R.id.toolbar)
    }

    /**
     * Title is always set, so the default clears it to empty; color and icon apply only when
     * non-null, and callback is wired only with an icon.
     */
    fun setup(text: String? = "", @ColorRes color: Int? = null, @DrawableRes navigationIcon: Int? = null, callback: (() -> Unit)? = null) {
        toolbar?.title = text

        color?.let {
            toolbar?.setTitleTextColor(ContextCompat.getColor(context, it))
        }
        navigationIcon?.let {
            setNavigationIcon(it, callback)
        }
    }

    fun setCustomNavigation(@DrawableRes icon: Int?, callback: (() -> Unit)? = null) {
        icon?.let {
            toolbar?.navigationIcon = ContextCompat.getDrawable(context, it)
            // A null callback still replaces any earlier listener; a null icon leaves icon and
            // listener unchanged.
            toolbar?.setNavigationOnClickListener { _ -> callback?.invoke() }
        }
    }

    private fun setNavigationIcon(@DrawableRes navigationIcon: Int?, navigationListener: (() -> Unit)? = null) {
        navigationIcon?.let {
            toolbar?.navigationIcon = ContextCompat.getDrawable(context, it)
            toolbar?.setNavigationOnClickListener { _ -> navigationListener?.invoke() }
        }
    }
}
