/*
 * Displays a popup for an incoming message, showing an avatar and a nickname. It slides in
 * vertically and removes itself two seconds after setData is called. onViewCreated caches the two
 * views and setData fills them, so setData must follow view creation for the content to appear.
 * The timed dismiss runs either way.
 */
package com.selvivex.shigongbao.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivex.library.utils.GlideUtils;
import com.selvivex.shigongbao.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;

import java.util.concurrent.TimeUnit;

import razerdp.basepopup.BasePopupWindow;

/**
 * 收到新消息弹窗
 */

public class NewMessagePopup extends BasePopupWindow {
    private ImageView ivNewMsgAvatar;
    private TextView tvNewMsgNickName;

    public NewMessagePopup(Context context) {
        super(context);
    }

    @Override
    public void onViewCreated(View view) {
        ivNewMsgAvatar = view.findViewById(R.id.ivNewMsgAvatar);
        tvNewMsgNickName = view.findViewById(R.id.tvNewMsgNickName);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return getTranslateVerticalAnimation(-1, 0, 200);
    }


    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, -1, 200);
    }


    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_new_message);
    }

    public void setData(Context context, String avatarUrl, String nickName) {
        if (tvNewMsgNickName != null) {
            // A null or empty nickname leaves whatever text the view already shows.
            if (nickName != null && !nickName.isEmpty()) {
                tvNewMsgNickName.setText(nickName);
            }
        }

        if (ivNewMsgAvatar != null) {
            // GlideUtils loads the avatar URL into the image view, with ease_default_avatar passed
            // as the default drawable.
            GlideUtils.load(context, avatarUrl, ivNewMsgAvatar, R.drawable.ease_default_avatar);
        }
        // Observable.timer emits one value after 2000 ms and then completes. observeOn moves the
        // callbacks to the main thread, so the dismiss in onComplete touches the popup on the UI
        // thread.
        Observable.timer(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        NewMessagePopup.this.dismiss();
                    }
                });
    }
}
