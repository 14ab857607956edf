/*
 * Shows a modal picker between all calls and missed calls only, and reports the choice through a
 * listener. A caller builds it with configSelectTypeDialog, attaches a listener with setListener,
 * then calls show. When the view is created, the preselected type is shown in bold. Tapping either
 * option or cancel closes the dialog, and every close reports the current selection, so cancel
 * returns the value the dialog was built with.
 */
package cca.mychaplain.ui.activities.tokbox

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cca.mychaplain.R
import cca.mychaplain.util.HistoryFilterType

class CallTypeDialog : DialogFragment() {

    /**
     * Starts as the value given to configSelectTypeDialog and changes only when an option row is
     * tapped.
     */
    private var selectedCallType: HistoryFilterType = HistoryFilterType.ShowAll

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is set up before inflating; outside taps are disabled so only the two rows
        // and the cancel button close the dialog.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_select_call_type, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme is in place when the dialog is built later.
        setStyle(STYLE_NORMAL, R.style.AppDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let {
            // Any type other than ShowAll highlights the missed row, so ShowMissed bolds
            // missed_type; styling is skipped when no context is attached.
            if (selectedCallType == HistoryFilterType.ShowAll) {
                requireView().findViewById<TextView>(R.id.all_type).setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.black
                    )
                )
                requireView().findViewById<TextView>(R.id.all_type)
                    .setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
            } else {
                requireView().findViewById<TextView>(R.id.missed_type).setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.black
                    )
                )
                requireView().findViewById<TextView>(R.id.missed_type)
                    .setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
            }
        }
        requireView().findViewById<TextView>(R.id.all_type).setOnClickListener {
            selectedCallType = HistoryFilterType.ShowAll
            closeDialog()
        }

        requireView().findViewById<TextView>(R.id.missed_type).setOnClickListener {
            selectedCallType = HistoryFilterType.ShowMissed
            closeDialog()
        }

        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            closeDialog()
        }
    }

    private fun closeDialog() {
        // The listener is called before dismissing; with no listener set, the selection is not
        // delivered anywhere.
        mListener?.onCallTypeSelect(selectedCallType)
        this@CallTypeDialog.dismiss()
    }

    /**
     * Interface to send back the selected call type when the dialog closes.
     *
     */
    interface CallTypeSelectListener {
        fun onCallTypeSelect(selectedCallType: HistoryFilterType)
    }

    /**
     * Shows the dialog under [TAG].
     *
     */
    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    private var mListener: CallTypeSelectListener? = null


    companion object {
        const val TAG = "select::type"

        /**
         * Factory that sets the preselected type directly on the new fragment instead of through
         * arguments.
         */
        fun configSelectTypeDialog(selectedCallType: HistoryFilterType): CallTypeDialog {
            val fragment = CallTypeDialog()
            fragment.selectedCallType = selectedCallType
            return fragment
        }
    }

    /**
     * Add Listener.
     *
     */
    fun setListener(listener: CallTypeSelectListener): CallTypeDialog {
        // Returns this so calls chain, e.g.
        // configSelectTypeDialog(type).setListener(l).show(manager).
        mListener = listener
        return this
    }
}
