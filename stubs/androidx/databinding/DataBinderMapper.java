// Stand-in for androidx.databinding.DataBinderMapper of the data binding runtime (not served):
// maps a layout id and its inflated root view to the binding class of that layout.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** The binding for a view inflated from layoutId, or null if this mapper does not know it. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);
}
