/*
 * View extensions for throttled clicks, showing and hiding the soft keyboard, visibility
 * shortcuts, a text-change callback, and a watcher that enables a view only while every given
 * EditText is non-empty. disableIfNoInput attaches one shared watcher to each field and returns
 * it, so the caller can remove it later.
 */
package com.selvivex.shigongbao.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

/**
 * Replaces any existing click listener. Clicks within timeout ms (default 1000) of the last
 * accepted one are ignored.
 */
fun View.onClick(timeout: Long = 1000, onNext: (View) -> Unit) {
    setOnClickListener(ThrottleClickListener(timeout, onNext))
}

fun View.showSoftInput() {
    // Focus is requested first, because the input method shows only for a focused view.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideSoftInput() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(this.windowToken, 0) //强制隐藏键盘
}

/**
 * 清除输入框则无效
 */
fun View.disableIfNoInput(vararg edittext: EditText, ext: (() -> Boolean)? = null): TextWatcher {
    // The watcher reacts only after a text change, so the view's enabled state is left untouched
    // until the first edit in any field.
    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // ext is checked first: if it returns false, the view is disabled whatever the fields
            // hold, and a missing ext counts as true.
            var flag = ext?.invoke() ?: true
            if (flag) {
                flag = true
                edittext.forEach {
                    if (it.text.isNullOrEmpty()) {
                        flag = false
                    }
                }
            }
            // isEnabled here belongs to the receiver View, not to an EditText.
            isEnabled = flag
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    }
    edittext.forEach {
        it.addTextChangedListener(textWatcher)
    }
    return textWatcher
}

/**
 * Plain-function form of the extension; it passes no ext, so only the fields decide.
 */
fun disableIfNoInput(view: View, vararg edittext: EditText): TextWatcher = view.disableIfNoInput(*edittext)

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.visible(){
    visibility = View.VISIBLE
}

fun View.invisible(){
    visibility = View.INVISIBLE
}

fun View.gone(){
    visibility = View.GONE
}

fun View.notVisibility() {
    // Toggles the view: VISIBLE becomes GONE, while both INVISIBLE and GONE become VISIBLE.
    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
}

/**
 * 显示或隐藏View
 */
fun View.showView(display: Boolean) {
    visibility = if (display) View.VISIBLE else View.GONE
}

fun EditText.onTextChanged(afterChanged: ((CharSequence?) -> Unit)) {
    // Only afterTextChanged is forwarded. Each call adds another watcher, so repeated calls stack
    // callbacks.
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            afterChanged(s)
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun TextView.drawTopDrawable(drawable: Drawable?) {
    // Intrinsic bounds size the drawable to its own dimensions. The other three compound slots are
    // cleared at the same time.
    setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
}

fun TextView.drawLeftDrawable(drawable: Drawable?) {
    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
}
