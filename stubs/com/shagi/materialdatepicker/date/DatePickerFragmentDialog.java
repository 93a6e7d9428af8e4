// Stand-in for the material date picker library (com.shagi.materialdatepicker), which no registry
// serves: a DialogFragment that shows the platform's DatePickerDialog, opening on the given date
// (today without one), limited to the latest date set, and hands the chosen date to its listener
// (month from 0, as Calendar counts).
package com.shagi.materialdatepicker.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragmentDialog extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private Long maxDate;

    public static DatePickerFragmentDialog newInstance(OnDateSetListener listener) {
        Calendar today = Calendar.getInstance();
        return newInstance(listener, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    public static DatePickerFragmentDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerFragmentDialog dialog = new DatePickerFragmentDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setMaxDate(long maxDateMillis) {
        maxDate = maxDateMillis;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (picker, chosenYear, chosenMonth, chosenDay) -> {
            year = chosenYear;
            month = chosenMonth;
            day = chosenDay;
            if (listener != null) {
                listener.onDateSet(this, chosenYear, chosenMonth, chosenDay);
            }
        }, year, month, day);
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        return dialog;
    }
}
