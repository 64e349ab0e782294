/*
 * An edit text whose watcher compares the text length with the code length after each edit and
 * hands the text to the listener when they match. The length is looked up from the current input
 * filters on every edit, so filters set later in code also count.
 */
package com.selvivex.library.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A code input that reports the code once it reaches its full length: the layout's maxLength,
 * or 6 characters when none is set.
 */
public class AutoInputView extends AppCompatEditText {

    private static final int DEFAULT_LENGTH = 6;

    private InputListener inputListener;

    public AutoInputView(Context context) {
        this(context, null);
    }

    public AutoInputView(Context context, AttributeSet attrs) {
        // editTextStyle is passed as the default style attribute so the view is styled like a
        // normal edit text.
        super(context, attrs, android.R.attr.editTextStyle);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only exact equality fires. Each edit that brings the text to the full length
                // fires again, so deleting and retyping the last digit reports the code a second
                // time.
                if (inputListener != null && s.length() == codeLength()) {
                    inputListener.onInputCompleted(s.toString());
                }
            }
        });
    }

    private int codeLength() {
        for (InputFilter filter : getFilters()) {
            // The first LengthFilter found decides the length.
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return DEFAULT_LENGTH;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public interface InputListener {
        void onInputCompleted(String input);
    }
}
