/*
 * Toolbar variant that inflates toolbar_view into itself in each constructor and then calls
 * instantiate again, which is what binds toolbar, because the base constructor's own call runs
 * before this inflation.
 */
package cca.mychaplain.ui.views.toolbars

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import cca.mychaplain.R

class ToolbarView : BaseToolbarView {
  constructor(context: Context) : super(context) {
    RelativeLayout.inflate(context, R.layout.toolbar_view, this)
    instantiate()
  }

  constructor(context: Context, attrSet: AttributeSet?) : super(context, attrSet) {
    RelativeLayout.inflate(context, R.layout.toolbar_view, this)
    instantiate(attrSet)
  }

  constructor(context: Context, attrSet: AttributeSet?, defStyle: Int) : super(context, attrSet, defStyle) {
    RelativeLayout.inflate(context, R.layout.toolbar_view, this)
    instantiate(attrSet)
  }
}
