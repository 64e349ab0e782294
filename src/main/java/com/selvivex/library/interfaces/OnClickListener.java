package com.selvivex.library.interfaces;

import android.view.View;

/**
 * Click callback for {@link com.selvivex.library.widget.RxClick}.
 */
public interface OnClickListener {
    void onClick(View v);
}
