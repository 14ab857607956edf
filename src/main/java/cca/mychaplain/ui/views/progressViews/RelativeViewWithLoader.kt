/*
 * Loader view whose constructors each inflate relative_layout_with_loader into itself and only
 * then call instantiate, so the spinner and covering view exist when looked up; the one-argument
 * form passes no attributes, keeping default sizes.
 */
package cca.mychaplain.ui.views.progressViews

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import cca.mychaplain.R

class RelativeViewWithLoader : BaseLoaderView {
    constructor(context: Context) : super(context) {
        RelativeLayout.inflate(context, R.layout.relative_layout_with_loader, this)
        instantiate()
    }

    constructor(context: Context, attrSet: AttributeSet?) : super(context, attrSet) {
        RelativeLayout.inflate(context, R.layout.relative_layout_with_loader, this)
        instantiate(attrSet)
    }

    constructor(context: Context, attrSet: AttributeSet?, defStyle: Int) : super(context, attrSet, defStyle) {
        RelativeLayout.inflate(context, R.layout.relative_layout_with_loader, this)
        instantiate(attrSet)
    }
}
