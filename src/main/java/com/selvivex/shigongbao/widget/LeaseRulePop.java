package com.selvivex.shigongbao.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selvivex.shigongbao.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Popup with the lease rules; the layout carries the general rule text, and updateMessage shows the tip of one
 * lease type instead.
 */
public class LeaseRulePop extends BasePopupWindow {

    public LeaseRulePop(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_lease_rule);
    }

    public LeaseRulePop updateMessage(String title, String content) {
        ((TextView) getContentView().findViewById(R.id.tvRuleTitle)).setText(title);
        ((TextView) getContentView().findViewById(R.id.tvRuleContent)).setText(content);
        return this;
    }
}
