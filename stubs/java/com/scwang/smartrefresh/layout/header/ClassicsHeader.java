package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.header), not served on Maven Central:
 * the header above the content that shows the pull / release / refreshing state and, if enabled, the time of
 * the last finished refresh. SmartRefreshLayout drives it through its package-level state methods.
 */
public class ClassicsHeader extends LinearLayout {
    private final TextView title;
    private final TextView lastTime;
    private boolean enableLastTime = true;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        title = new TextView(context);
        title.setText("下拉可以刷新");
        addView(title);
        lastTime = new TextView(context);
        lastTime.setVisibility(GONE);
        addView(lastTime);
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        lastTime.setVisibility(enable && lastTime.length() > 0 ? VISIBLE : GONE);
        return this;
    }

    /** Shows whether letting go now would start a refresh. */
    public void onPulling(boolean releaseToRefresh) {
        title.setText(releaseToRefresh ? "释放立即刷新" : "下拉可以刷新");
    }

    public void onRefreshing() {
        title.setText("正在刷新...");
    }

    public void onFinish() {
        title.setText("刷新完成");
        lastTime.setText("上次更新 " + new SimpleDateFormat("M-d HH:mm", Locale.CHINA).format(new Date()));
        lastTime.setVisibility(enableLastTime ? VISIBLE : GONE);
    }
}
