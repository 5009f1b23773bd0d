package com.fenlera.numoney.tool;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field whose text is hidden as it is typed, as IntegrasiWhitelabel's PIN.
 */
public class PasswordView extends EditText {

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }
}
