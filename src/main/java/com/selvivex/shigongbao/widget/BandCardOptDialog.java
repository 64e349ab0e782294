/*
 * Offers two actions on a bank card in a bottom dialog built from the dialog_bankcard_option
 * layout, and reports the chosen one through OnSelectCallBack. The callback is read at click time,
 * so setChoiceListener can be chained before or after the views are wired. Every button closes the
 * dialog, with or without a listener.
 */
package com.selvivex.shigongbao.widget;

import android.content.Context;
import android.view.View;

import com.selvivex.library.base.BaseBottomDialog;
import com.selvivex.shigongbao.R;

public class BandCardOptDialog extends BaseBottomDialog {
    private OnSelectCallBack listener;

    public BandCardOptDialog(Context context) {
        super(context);
    }

    @Override
    public void initView(View view) {
        // The tvTakePhoto view triggers onSetDefault, and the dialog is dismissed even when no
        // listener is set.
        view.findViewById(R.id.tvTakePhoto).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSetDefault();
            }
            dismissDialog();
        });

        view.findViewById(R.id.tvChoiceFromGallery).setOnClickListener(v -> {
            if (listener != null){
                listener.onDelete();
            }
            dismissDialog();
        });

        view.findViewById(R.id.tvCancelChange).setOnClickListener(v -> {
            dismissDialog();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bankcard_option;
    }

    public BandCardOptDialog setChoiceListener(OnSelectCallBack listener) {
        this.listener = listener;
        return this;
    }

    public interface OnSelectCallBack{
        void onSetDefault();
        void onDelete();
    }

}
