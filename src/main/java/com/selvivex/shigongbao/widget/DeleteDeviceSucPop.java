package com.selvivex.shigongbao.widget;

import android.content.Context;
import android.view.View;

import com.selvivex.shigongbao.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Popup telling that a device link was removed.
 */
public class DeleteDeviceSucPop extends BasePopupWindow {

    public DeleteDeviceSucPop(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_delete_device_suc);
    }
}
