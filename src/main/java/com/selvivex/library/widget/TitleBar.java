/*
 * A custom title bar that inflates its own layout, applies title, right text, right image, back
 * icon and elevation from XML attributes, and routes clicks to listeners. The back area finishes
 * the top activity from ActivityStackManager unless a back listener is set; the right text only
 * forwards to its listener if one exists. Because the click lambdas read the listener fields when
 * a click happens, listeners can be set at any time after construction. Child views are looked up
 * only in init, which the attribute constructors call, and several setters return the bar so calls
 * can be chained.
 */
package com.selvivex.library.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivex.library.R;
import com.selvivex.library.manager.ActivityStackManager;

/**
 * Title Bar
 */

public class TitleBar extends FrameLayout {
    private TextView tvTitle, tvRight;
    private ImageView ivBack, ivRight;
    private FrameLayout layoutTitle;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's views directly inside the bar, so the
        // lookups below search its own children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_titlebar, this);

        FrameLayout closePage = view.findViewById(R.id.fl_close_page);
        layoutTitle = view.findViewById(R.id.layoutTitle);
        ivBack = view.findViewById(R.id.iv_close_page);
        tvTitle = view.findViewById(R.id.tv_page_title);
        tvRight = view.findViewById(R.id.tv_page_right_opt);
        ivRight = view.findViewById(R.id.bar_option);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.titleBar);
        String title = ta.getString(R.styleable.titleBar_title);
        String rightTxt = ta.getString(R.styleable.titleBar_rightOptString);
        // -1 marks an absent resource reference and is checked before any image is replaced, so
        // the layout's own drawable stays when the attribute is missing.
        int backId = ta.getResourceId(R.styleable.titleBar_backImageRes, -1);

        int rightImg = ta.getResourceId(R.styleable.titleBar_rightImageRes, -1);
        if (rightImg != -1) {
            ivRight.setImageResource(rightImg);
            ivRight.setVisibility(VISIBLE);
        }

        boolean isShowBack = ta.getBoolean(R.styleable.titleBar_isShowBack, true);
        boolean isShowBottomDivider = ta.getBoolean(R.styleable.titleBar_isShowBottomDivider, true);
        // The TypedArray is recycled only after every attribute has been read, because it cannot
        // be read from once recycled.
        ta.recycle();

        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (tvRight != null && !TextUtils.isEmpty(rightTxt)) {
            tvRight.setText(rightTxt);
        }

        if (!isShowBottomDivider) {
            // Turning the divider off zeroes the title layout's elevation; otherwise the elevation
            // defined in the layout stays.
            layoutTitle.setElevation(0);
        }
        if (closePage != null && backId != -1) {
            ivBack.setImageResource(backId);
        }

        if (closePage != null && !isShowBack) {
            // INVISIBLE hides the back area but keeps its space, so the title does not shift;
            // hideOrShowBackButton uses GONE on the icon instead.
            closePage.setVisibility(INVISIBLE);
        }

        if (closePage != null) {
            RxClick.clicks(closePage, it -> {
                // With no back listener, the bar closes whatever activity ActivityStackManager
                // reports on top, and does nothing if there is none.
                if (onBackClickListener == null) {
                    Activity activity = ActivityStackManager.getAppManager().getTopActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                } else
                    onBackClickListener.onClick();
            });
        }

        if (tvRight != null) {
            RxClick.clicks(tvRight, it -> {
                if (onRightTxtClickListener != null)
                    onRightTxtClickListener.onClick();
            });
        }
    }

    private OnViewClickListener onBackClickListener;
    private OnViewClickListener onRightTxtClickListener;

    /**
     * 设置标题
     */
    public TitleBar setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    /**
     * 设置右侧文字
     */
    public TitleBar setRightText(String rightText) {
        tvRight.setText(rightText);
        return this;
    }

    /**
     * 设置返回点击监听
     */
    public TitleBar setBackClickListener(OnViewClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
        return this;
    }

    /**
     * 隐藏和显示返回按钮
     */
    public TitleBar hideOrShowBackButton(boolean isShow) {
        if (isShow) {
            ivBack.setVisibility(VISIBLE);
        } else {
            // Only the back icon is hidden; the surrounding close area keeps its click handler and
            // still responds.
            ivBack.setVisibility(GONE);
        }
        return this;
    }


    public void setOnRightTxtClickListener(OnViewClickListener onRightTxtClickListener) {
        this.onRightTxtClickListener = onRightTxtClickListener;
    }

    public void setOnRightImageViewClickListener(OnClickListener listener){
        // The right image uses a plain click listener rather than RxClick, replacing any listener
        // set before.
        this.ivRight.setOnClickListener(listener);
    }

    public interface OnViewClickListener {
        void onClick();
    }

    public void setTitleBarElevation(float elevation) {
        layoutTitle.setElevation(elevation);
    }

    public void setRightTextColor(int color) {
        tvRight.setTextColor(color);
    }
}
