/*
 * Builds both pickers from the start date kept in the arguments Bundle, which survives recreating
 * the fragment, while the callback field does not, leaving OK with no call.
 */
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the material date-range picker library's DatePickerDialog
 * (com.borax12.materialdaterangepicker), which no registry serves: a platform DialogFragment with
 * two date pickers, start and end, both opening on the date given to newInstance. OK reports the
 * start and the end to OnDateSetListener.onDateSet (months 0-based, as DatePicker gives them);
 * Batal closes it without a call.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    private OnDateSetListener callback;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        int year = args.getInt(KEY_YEAR);
        int month = args.getInt(KEY_MONTH);
        int day = args.getInt(KEY_DAY);

        final DatePicker start = newPicker(context, year, month, day);
        final DatePicker end = newPicker(context, year, month, day);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, 0);
        box.addView(label(context, "Tanggal Mulai"));
        box.addView(start);
        box.addView(label(context, "Tanggal Akhir"));
        box.addView(end);

        ScrollView scroll = new ScrollView(context);
        scroll.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new AlertDialog.Builder(context)
                .setTitle("Pilih Rentang Tanggal")
                .setView(scroll)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onDateSet(DatePickerDialog.this,
                                    start.getYear(), start.getMonth(), start.getDayOfMonth(),
                                    end.getYear(), end.getMonth(), end.getDayOfMonth());
                        }
                    }
                })
                .setNegativeButton("Batal", null)
                .create();
    }

    /**
     * A spinner-mode picker, so two fit in one dialog: from API 21 the platform Widget.DatePicker
     * style selects spinners; before that spinners are the only mode.
     */
    private static DatePicker newPicker(Context context, int year, int month, int day) {
        DatePicker picker = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new DatePicker(context, null, 0, android.R.style.Widget_DatePicker)
                : new DatePicker(context);
        picker.setCalendarViewShown(false);
        picker.init(year, month, day, null);
        return picker;
    }

    private static TextView label(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        return tv;
    }
}
