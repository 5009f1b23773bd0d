package com.scottyab.showhidepasswordedittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the ShowHidePasswordEditText library view, which no registry serves: a plain
 * EditText that hides its text as a password. The screens only use EditText's own members.
 */
public class ShowHidePasswordEditText extends EditText {

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
