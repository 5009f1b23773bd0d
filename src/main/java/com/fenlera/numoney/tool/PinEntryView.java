package com.fenlera.numoney.tool;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The 6-digit transaction PIN field of the confirm screens: digits only, hidden as typed.
 */
public class PinEntryView extends EditText {

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }
}
