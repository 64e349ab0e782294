package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Stand-in for BasePopup 2.x (razerdp.basepopup), not served on Maven Central: a popup built on
 * android.widget.PopupWindow. The constructor creates the content (onCreateContentView, then onViewCreated);
 * showPopupWindow shows it over the activity's window at the popup gravity with the show animation; dismiss
 * runs the dismiss animation and then closes the window (on the main thread, from any thread). A touch outside
 * the content dismisses it.
 */
public abstract class BasePopupWindow {
    private final Context context;
    private final View contentView;
    private final PopupWindow popupWindow;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int popupGravity = Gravity.CENTER;

    public BasePopupWindow(Context context) {
        this.context = context;
        contentView = onCreateContentView();
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        popupWindow = new PopupWindow(contentView,
                lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        onViewCreated(contentView);
    }

    public abstract View onCreateContentView();

    public void onViewCreated(View contentView) {
    }

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Moves the content vertically by fractions of its own height, e.g. -1 to 0 slides it in from above. */
    protected Animation getTranslateVerticalAnimation(float from, float to, int durationMs) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        animation.setDuration(durationMs);
        return animation;
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        popupGravity = gravity;
        return this;
    }

    /** The stand-in never blurs what lies behind the popup, so there is nothing to switch. */
    public BasePopupWindow setBlurBackgroundEnable(boolean enable) {
        return this;
    }

    /** Colour drawn behind the popup's content. */
    public BasePopupWindow setBackgroundColor(int color) {
        popupWindow.setBackgroundDrawable(new ColorDrawable(color));
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public void showPopupWindow() {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (!(c instanceof Activity) || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(((Activity) c).getWindow().getDecorView(), popupGravity, 0, 0);
        Animation show = onCreateShowAnimation();
        if (show != null) {
            contentView.startAnimation(show);
        }
    }

    public void dismiss() {
        mainHandler.post(() -> {
            if (!popupWindow.isShowing()) {
                return;
            }
            Animation animation = onCreateDismissAnimation();
            if (animation == null) {
                popupWindow.dismiss();
                return;
            }
            animation.setFillAfter(true);
            contentView.startAnimation(animation);
            mainHandler.postDelayed(() -> {
                contentView.clearAnimation();
                popupWindow.dismiss();
            }, animation.getDuration());
        });
    }
}
