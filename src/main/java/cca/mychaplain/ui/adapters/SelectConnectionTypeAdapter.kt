/*
 * Shows each contact method as one checkable row and reports taps to the listener. The checked row
 * is the one equal to selectedType, which is fixed at construction, so a tap does not move the
 * check mark by itself.
 */
package cca.mychaplain.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import cca.mychaplain.R
import cca.mychaplain.ui.helpers.ContactMethod

/**
 * Rows of the contact methods to filter by; the active one is checked.
 */
class SelectConnectionTypeAdapter(
    private val items: MutableList<ContactMethod>,
    private val selectedType: ContactMethod?,
    private val listener: OnSelectConnectionTypeListener
) : RecyclerView.Adapter<SelectConnectionTypeAdapter.ViewHolder>() {

    interface OnSelectConnectionTypeListener {
        fun onItemClick(item: ContactMethod)
    }

    class ViewHolder(val textView: CheckedTextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row's root is the CheckedTextView (connection_type) itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_connection_type, parent, false)
        return ViewHolder(view as CheckedTextView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The row text is the method's toString(), so its wording comes from ContactMethod.
        holder.textView.text = item.toString()
        // Compared by equality with selectedType; when selectedType is null, no row is checked.
        holder.textView.isChecked = item == selectedType
        holder.textView.setOnClickListener { listener.onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size
}
