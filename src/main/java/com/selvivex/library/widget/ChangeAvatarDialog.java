/*
 * Wires the three rows of the bottom-sheet layout: the two choices report to the stored listener,
 * and the cancel row only closes the sheet. Each click reads the listener field at tap time, so
 * any listener set before the tap is used.
 */
package com.selvivex.library.widget;

import android.content.Context;
import android.view.View;

import com.selvivex.library.R;
import com.selvivex.library.base.BaseBottomDialog;

/**
 * Bottom sheet to take a photo or pick one from the gallery; each choice calls the listener, if
 * one is set, then closes the dialog.
 */
public class ChangeAvatarDialog extends BaseBottomDialog {
    private IChoicePictureListener listener;

    public ChangeAvatarDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_change_avatar;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.tvTakePhoto).setOnClickListener(v -> {
            if (listener != null) {
                listener.onTakePhoto();
            }
            // Closes even when no listener is set, so a tap never leaves the sheet open.
            dismissDialog();
        });
        view.findViewById(R.id.tvChoiceFromGallery).setOnClickListener(v -> {
            if (listener != null) {
                listener.onChoiceFromGallery();
            }
            dismissDialog();
        });
        view.findViewById(R.id.tvCancelChange).setOnClickListener(v -> dismissDialog());
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ChangeAvatarDialog setChoiceListener(IChoicePictureListener listener) {
        this.listener = listener;
        return this;
    }

    public interface IChoicePictureListener {
        void onTakePhoto();

        void onChoiceFromGallery();
    }
}
