/*
 * A dialog that offers contact methods built from ids 1 to 4, with the current choice passed to
 * its adapter. The caller builds it with configSelectConnectionTypeDialog, attaches a listener
 * with setListener, then calls show. Tapping an item reports it to the listener and closes the
 * dialog, while the cancel button closes it without reporting anything.
 */
package cca.mychaplain.ui.activities.history

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cca.mychaplain.R
import cca.mychaplain.ui.adapters.SelectConnectionTypeAdapter
import cca.mychaplain.ui.helpers.ContactMethod

class SelectConnectionTypeDialog : DialogFragment(), SelectConnectionTypeAdapter.OnSelectConnectionTypeListener {

    /**
     * This is read from the fragment arguments in onCreate, and it is null when no filter is
     * active.
     */
    private var selectedType: ContactMethod? = null
    /**
     * The listener is set by setListener or taken from the host on attach. It is cleared on detach
     * so the dialog does not hold the activity afterwards.
     */
    private var listener: SelectConnectionTypeListener? = null
    private var adapter: SelectConnectionTypeAdapter? = null

    interface SelectConnectionTypeListener {
        fun onConnectionTypeSelect(type: ContactMethod)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        //Remove title bar
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        //Remove default background
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        //Set input mode
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        //Cancel behaviour
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(false)

        return inflater.inflate(R.layout.dialog_select_connection_type, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate, ahead of the dialog being built, so the dialog
        // uses the app theme.
        setStyle(STYLE_NORMAL, R.style.AppDialogTheme)
        super.onCreate(savedInstanceState)
        // The nullable cast yields null when the argument was stored as null.
        selectedType = arguments?.getSerializable("selectedType") as ContactMethod?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val items = mutableListOf<ContactMethod>()

        // Because until excludes its upper bound, this produces ids 1, 2, 3 and 4, giving four
        // entries.
        for (i in 1 until 5) {
            items.add(ContactMethod.fromInt(i))
        }

        adapter = SelectConnectionTypeAdapter(
            items,
            selectedType,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false)
        // The adapter receives the selected type, so the active filter can be shown against its
        // row.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            dismiss()
        }
    }

    fun setListener(listener: SelectConnectionTypeListener): SelectConnectionTypeDialog {
        this.listener = listener
        return this
    }

    /**
     * A listener already given through setListener is kept. Otherwise the context is used only if
     * it implements the interface, and if not, taps just close the dialog.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A dialog recreated with its activity, e.g. after a rotation, reports to that activity.
        listener = listener ?: context as? SelectConnectionTypeListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The fixed TAG identifies this dialog in the fragment manager.
     */
    fun show(manager: FragmentManager) {
        super.show(manager,
            TAG
        )
    }

    /**
     * The choice is reported before the dialog is dismissed. With no listener attached, the dialog
     * only closes.
     */
    override fun onItemClick(item: ContactMethod) {
        listener?.onConnectionTypeSelect(item)
        dismiss()
    }

    companion object {

        const val TAG =
            "ConnectionType::dialog::"

        /**
         * The returned dialog still needs setListener and show from the caller.
         */
        fun configSelectConnectionTypeDialog(
            selectedType: ContactMethod?
        ): SelectConnectionTypeDialog {
            val dialog = SelectConnectionTypeDialog()
            // selectedType travels in the fragment arguments, so a recreated dialog still marks it.
            dialog.arguments = Bundle().apply { putSerializable("selectedType", selectedType) }
            return dialog
        }
    }
}
