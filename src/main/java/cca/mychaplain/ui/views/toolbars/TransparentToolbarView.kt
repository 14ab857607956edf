/*
 * Same as ToolbarView but inflating toolbar_transparent_view; the instantiate call after inflation
 * binds toolbar, since the one made by the base constructor runs while the view has no children
 * yet.
 */
package cca.mychaplain.ui.views.toolbars

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import cca.mychaplain.R

class TransparentToolbarView : BaseToolbarView {
  constructor(context: Context) : super(context) {
    RelativeLayout.inflate(context, R.layout.toolbar_transparent_view, this)
    instantiate()
  }

  constructor(context: Context, attrSet: AttributeSet?) : super(context, attrSet) {
    RelativeLayout.inflate(context, R.layout.toolbar_transparent_view, this)
    instantiate(attrSet)
  }

  constructor(context: Context, attrSet: AttributeSet?, defStyle: Int) : super(context, attrSet, defStyle) {
    RelativeLayout.inflate(context, R.layout.toolbar_transparent_view, this)
    instantiate(attrSet)
  }
}
