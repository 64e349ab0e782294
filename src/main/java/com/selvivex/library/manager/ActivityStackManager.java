package com.selvivex.library.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities in creation order; BaseActivity adds each in onCreate and removes it
 * in onDestroy.
 */
public class ActivityStackManager {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStackManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The most recently created activity still open, or null.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every open activity of the given class.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * After a password change the callers have just started the login screen, which is not created
     * yet, so every activity open now belongs to the old session and is finished.
     */
    public void finishActivityForModifyPassword() {
        finishAllActivity();
    }

    /**
     * Leaves the app: finishes every tracked activity and the calling one, which may not be tracked.
     */
    public void exitApplication(Context context) {
        finishAllActivity();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
