/*
 * Same loader setup as RelativeViewWithLoader but inflating
 * transparent_relative_layout_with_loader; each constructor inflates before calling instantiate,
 * since the base class looks up its child views by id and gets null if they are not yet present.
 */
package cca.mychaplain.ui.views.progressViews

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import cca.mychaplain.R

class TransparentRelativeViewWithLoader : BaseLoaderView {
  constructor(context: Context) : super(context) {
    RelativeLayout.inflate(context, R.layout.transparent_relative_layout_with_loader, this)
    instantiate()
  }

  constructor(context: Context, attrSet: AttributeSet?) : super(context, attrSet) {
    RelativeLayout.inflate(context, R.layout.transparent_relative_layout_with_loader, this)
    instantiate(attrSet)
  }

  constructor(context: Context, attrSet: AttributeSet?, defStyle: Int) : super(context, attrSet, defStyle) {
    RelativeLayout.inflate(context, R.layout.transparent_relative_layout_with_loader, this)
    instantiate(attrSet)
  }
}
