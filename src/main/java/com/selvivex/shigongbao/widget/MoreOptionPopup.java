/*
 * Shows a popup with bottom gravity whose one handled entry opens BankCardActivity and then closes
 * the popup. Its content comes from dialog_wallet_more, and showing and dismissing use mirrored
 * vertical translate animations lasting 200 ms.
 */
package com.selvivex.shigongbao.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.selvivex.library.utils.ActivityUtils;
import com.selvivex.library.widget.RxClick;
import com.selvivex.shigongbao.R;
import com.selvivex.shigongbao.module.wallet.BankCardActivity;

import razerdp.basepopup.BasePopupWindow;

public class MoreOptionPopup extends BasePopupWindow {

    public MoreOptionPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
    }

    @Override
    public void onViewCreated(View view) {
        TextView bankcardEntry = view.findViewById(R.id.tvBankCardEntry);
        // The entry is looked up by id and wired only if the inflated layout contains it.
        if (bankcardEntry != null) {
            RxClick.clicks(bankcardEntry, consumer -> {
                Bundle bundle = new Bundle();
                // BankCardActivity receives the value 1 under the key enterFrom, and dismiss runs
                // after the start call so the popup closes as the new screen opens.
                bundle.putInt("enterFrom", 1);
                ActivityUtils.Companion.startActivity(view.getContext(), BankCardActivity.class, bundle);
                dismiss();
            });
        }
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
        return createPopupById(R.layout.dialog_wallet_more);
    }
}
