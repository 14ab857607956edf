// Stand-in for SmoothDateRangePicker (com.leavjenn.smoothdaterangepicker), a date-range dialog:
// a platform DialogFragment with a start and an end DatePicker (the end no earlier than the start)
// that hands both dates to the listener on OK (months 0-11, as DatePicker gives them); Cancel,
// Back or a touch outside reach the OnCancelListener instead.
package com.leavjenn.smoothdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

public class SmoothDateRangePickerFragment extends DialogFragment {

    public interface OnDateRangeSetListener {
        void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart,
                            int yearEnd, int monthEnd, int dayEnd);
    }

    private OnDateRangeSetListener listener;
    private DialogInterface.OnCancelListener onCancelListener;
    private Integer accentColor;

    public static SmoothDateRangePickerFragment newInstance(OnDateRangeSetListener listener) {
        SmoothDateRangePickerFragment fragment = new SmoothDateRangePickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /** A color int for the dialog's buttons. */
    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Two platform DatePickers are laid out in an AlertDialog here. The library's picker draws
        // its own calendar views instead.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker start = new DatePicker(getActivity());
        final DatePicker end = new DatePicker(getActivity());
        TextView startLabel = new TextView(getActivity());
        startLabel.setText("Start date");
        TextView endLabel = new TextView(getActivity());
        endLabel.setText("End date");
        layout.addView(startLabel);
        layout.addView(start);
        layout.addView(endLabel);
        layout.addView(end);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);

        DatePicker.OnDateChangedListener keepEndAfterStart = (view, year, month, day) -> {
            Calendar min = Calendar.getInstance();
            min.clear();
            min.set(year, month, day);
            end.setMinDate(min.getTimeInMillis());
        };
        Calendar today = Calendar.getInstance();
        start.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                keepEndAfterStart);
        keepEndAfterStart.onDateChanged(start, start.getYear(), start.getMonth(), start.getDayOfMonth());

        return new AlertDialog.Builder(getActivity())
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDateRangeSet(this, start.getYear(), start.getMonth(), start.getDayOfMonth(),
                                end.getYear(), end.getMonth(), end.getDayOfMonth());
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (accentColor != null) {
            AlertDialog dialog = (AlertDialog) getDialog();
            // In this stub the accent color reaches only the two dialog buttons. The library's
            // picker also uses it in its own calendar views.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accentColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(accentColor);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) onCancelListener.onCancel(dialog);
    }
}
