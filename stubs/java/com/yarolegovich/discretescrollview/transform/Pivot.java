package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview.transform), not served on Maven Central:
 * the point of an item view that ScaleTransformer scales around.
 */
public final class Pivot {
    private Pivot() {
    }

    public enum X {
        LEFT, CENTER, RIGHT;

        void setOn(View view) {
            view.setPivotX(this == LEFT ? 0 : this == RIGHT ? view.getWidth() : view.getWidth() * 0.5f);
        }
    }

    public enum Y {
        TOP, CENTER, BOTTOM;

        void setOn(View view) {
            view.setPivotY(this == TOP ? 0 : this == BOTTOM ? view.getHeight() : view.getHeight() * 0.5f);
        }
    }
}
