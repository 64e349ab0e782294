/*
 * Shows one loading dialog over the current activity when GlobalLoading asks, after this service
 * registers itself as its listener on creation. The dialog and its animation live in static
 * fields, and show builds a dialog only when none exists. Cancel dismisses it, stops the animation
 * and clears the field, as destruction does for a dialog still showing.
 */
package com.selvivex.shigongbao.widget.loading;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selvivex.library.utils.ScreenUtils;
import com.selvivex.shigongbao.App;
import com.selvivex.shigongbao.R;

public class GlobalLoadingService extends Service implements
        GlobalLoadingListener {

    private static Dialog dialog;
    private static AnimationDrawable animationDrawable;

    /**
     * Until this runs, GlobalLoading has no listener and its show and dismiss calls are ignored.
     */
    public void onCreate() {
        super.onCreate();
        GlobalLoading.getInstances().setListener(this);
    }

    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
            animationDrawable.stop();
        }
    }

    @Override
    public void show() {
        showDialog();
    }

    @Override
    public void cancel() {
        // A dialog no longer showing (its activity closed) is dropped too, so the next show works.
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            dialog = null;
            animationDrawable.stop();
        }
    }

    private void showDialog() {
        if (dialog == null) {
            // Without a live current activity no dialog is built, and the request is dropped
            // rather than queued.
            if (App.getCurrentActivity() != null && !App.getCurrentActivity().isDestroyed()) {

                dialog = new Dialog(App.getCurrentActivity(), R.style.transparentDialog);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_global_loading, null, false);

                ImageView loadingImage = view.findViewById(R.id.myloading_image_id);
                // The layout's image must hold an AnimationDrawable, or this cast fails.
                animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
                animationDrawable.start();

                dialog.setContentView(view);
                //这里才是关键
                dialog.setCancelable(false);
                // With both flags off, neither back presses nor outside touches close the dialog;
                // it closes only through cancel or service destruction.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    // Width becomes a third of the screen, for example 1080 pixels gives 360; if
                    // the width reads 0 the default is kept.
                    if (ScreenUtils.getScreenWidth(App.getCurrentActivity()) != 0) {
                        params.width = ScreenUtils.getScreenWidth(App.getCurrentActivity()) / 3;
                    }
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    if (dialog != null) {
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setAttributes(params);
                        }
                    }
                }
            }

        }
    }


    /**
     * Returning null means no client can bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
