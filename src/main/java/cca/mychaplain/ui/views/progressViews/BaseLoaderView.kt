/*
 * Shows and hides a centered circular spinner and a covering view, both found by id in a layout
 * that a subclass inflates into itself. Subclasses must inflate first and then call instantiate,
 * which looks up both views, tints the spinner and sizes it from the loaderWidth and loaderHeight
 * attributes. If instantiate runs before inflation, both lookups yield null and every safe call
 * here silently does nothing.
 */
package cca.mychaplain.ui.views.progressViews

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import cca.mychaplain.R
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.toDp
import cca.mychaplain.extension.toPx
import cca.mychaplain.extension.visible
import com.github.rahatarmanahmed.cpv.CircularProgressView

abstract class BaseLoaderView : RelativeLayout {

    private var alphaView: RelativeLayout? = null
    private var rotateImage: CircularProgressView? = null

    /**
     * Fallback spinner size in pixels, kept for each dimension whose attribute is absent.
     */
    private val defaultValue = 50.toPx
    private var rotateImageWidth = defaultValue
    private var rotateImageHeight = defaultValue
    /**
     * Kotlin runs property initializers after the superclass constructor, so context is already
     * set here.
     */
    private val rotateColor = ContextCompat.getColor(context, R.color.red)
    private val hideHandler = Handler()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrSet: AttributeSet?) : super(context, attrSet)
    constructor(context: Context, attrSet: AttributeSet?, defStyle: Int) : super(context, attrSet, defStyle)

    /**
     * Hiding runs 150 ms later via a Handler on the Looper of the thread that made the view;
     * showing takes effect at once and cancels a pending hide.
     */
    fun showProgressBar(show: Boolean) {
        if (show) {
            // Drops every pending hide, so a hide requested just before this show cannot blank the
            // spinner afterwards.
            hideHandler.removeCallbacksAndMessages(null)
            rotateImage?.visible()
            alphaView?.visible()
            rotateImage?.startAnimation()
        } else {
            hideHandler.postDelayed({
                rotateImage?.stopAnimation()
                rotateImage?.gone()
                alphaView?.gone()
            }, 150L)
        }
    }

    fun instantiate(attrs: AttributeSet? = null) {
        rotateImage = findViewById(R.id.rotate_image)
        rotateImage?.setColor(rotateColor)

        alphaView = findViewById(R.id.alpha_view)

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.RelativeViewWithLoader, 0, 0)
        try {
            // Rotate image width (dp)
            if (typedArray.hasValue(R.styleable.RelativeViewWithLoader_loaderWidth)) {
                // The attribute is a dp integer converted to pixels, so a loaderWidth of 40
                // becomes 40.toPx.
                rotateImageWidth = typedArray.getInteger(R.styleable.RelativeViewWithLoader_loaderWidth, defaultValue.toDp).toPx
            }

            // Rotate image height (dp)
            if (typedArray.hasValue(R.styleable.RelativeViewWithLoader_loaderHeight)) {
                rotateImageHeight = typedArray.getInteger(R.styleable.RelativeViewWithLoader_loaderHeight, defaultValue.toDp).toPx
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle()
        }

        // New params replace whatever the inflated layout gave the spinner, so the XML size is
        // overridden by the attribute or default values.
        RelativeLayout.LayoutParams(rotateImageWidth, rotateImageHeight).also { lp ->
            lp.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE)
            rotateImage?.layoutParams = lp
        }
    }
}
