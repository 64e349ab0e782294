/*
 * Lays items out with a plain LinearLayoutManager and LinearSnapHelper instead of the library's
 * own layout manager, and offers only the settings and the listener type shown here.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), not served on Maven Central:
 * a RecyclerView on a LinearLayoutManager that keeps its current item centred and snaps to the item nearest the
 * centre after every scroll. A fling slower than the slide-on-fling threshold moves one item; a faster one may
 * move several. ScrollStateChangeListeners hear when a scroll leaves the current item (onScrollStart), while it
 * moves (onScroll) and the item it settles on (onScrollEnd); the item transformer is applied to every visible
 * item by its distance from the centre.
 */
public class DiscreteScrollView extends RecyclerView {
    private final LinearLayoutManager layoutManager;
    private final List<ScrollStateChangeListener> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int offscreenItems;
    private int flingThreshold = 2100;
    private int currentPosition;
    private boolean scrolling;

    private final LinearSnapHelper snapHelper = new LinearSnapHelper() {
        @Override
        public int findTargetSnapPosition(LayoutManager lm, int velocityX, int velocityY) {
            int target = super.findTargetSnapPosition(lm, velocityX, velocityY);
            int velocity = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL ? velocityX : velocityY;
            // A fling at or above the threshold goes wherever LinearSnapHelper's target lands,
            // possibly several items away, because this stub has no slide-on-fling switch; the
            // library moves one item per fling unless setSlideOnFling(true) is called. A slower
            // fling steps one item toward that target, or stays put when the target is the current
            // item.
            if (target != NO_POSITION && Math.abs(velocity) < flingThreshold) {
                target = currentPosition + Integer.signum(target - currentPosition);
            }
            return target;
        }
    };

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            protected void calculateExtraLayoutSpace(State state, int[] extraLayoutSpace) {
                super.calculateExtraLayoutSpace(state, extraLayoutSpace);
                View child = getChildCount() > 0 ? getChildAt(0) : null;
                int size = child == null ? 0 : getOrientation() == HORIZONTAL ? child.getWidth() : child.getHeight();
                extraLayoutSpace[0] = Math.max(extraLayoutSpace[0], offscreenItems * size);
                extraLayoutSpace[1] = Math.max(extraLayoutSpace[1], offscreenItems * size);
            }
        };
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation == DSVOrientation.HORIZONTAL
                ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
    }

    public void setOffscreenItems(int items) {
        offscreenItems = items;
        requestLayout();
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    public void setSlideOnFlingThreshold(int threshold) {
        flingThreshold = threshold;
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        listeners.add(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        currentPosition = position;
        super.scrollToPosition(position);
    }

    /** Signed distance, in item sizes, of the view's centre from this view's centre. */
    private float offsetFromCentre(View view) {
        boolean horizontal = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
        float size = horizontal ? view.getWidth() : view.getHeight();
        float centre = horizontal ? (view.getLeft() + view.getRight()) / 2f - getWidth() / 2f
                : (view.getTop() + view.getBottom()) / 2f - getHeight() / 2f;
        return size == 0 ? 0 : centre / size;
    }

    private void applyItemTransformer() {
        if (itemTransformer != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, offsetFromCentre(child))));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View current = layoutManager.findViewByPosition(currentPosition);
        if (current != null && getScrollState() == SCROLL_STATE_IDLE) {
            boolean horizontal = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
            int distance = Math.round(offsetFromCentre(current) * (horizontal ? current.getWidth() : current.getHeight()));
            if (distance != 0) {
                scrollBy(horizontal ? distance : 0, horizontal ? 0 : distance);
            }
        }
        applyItemTransformer();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            if (!scrolling) {
                scrolling = true;
                ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
                if (holder != null) {
                    for (ScrollStateChangeListener listener : new ArrayList<>(listeners)) {
                        listener.onScrollStart(holder, currentPosition);
                    }
                }
            }
            return;
        }
        View centre = snapHelper.findSnapView(layoutManager);
        if (!scrolling || centre == null) {
            scrolling = false;
            return;
        }
        int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, centre);
        if (distance[0] != 0 || distance[1] != 0) {
            // The snap helper now scrolls this item to the centre; the idle state after that reports it.
            return;
        }
        scrolling = false;
        currentPosition = getChildAdapterPosition(centre);
        ViewHolder holder = getChildViewHolder(centre);
        for (ScrollStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onScrollEnd(holder, currentPosition);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransformer();
        View current = layoutManager.findViewByPosition(currentPosition);
        if (!scrolling || current == null) {
            return;
        }
        float position = Math.max(-1f, Math.min(1f, offsetFromCentre(current)));
        int newPosition = position < 0 ? currentPosition + 1 : currentPosition - 1;
        ViewHolder newHolder = findViewHolderForAdapterPosition(newPosition);
        for (ScrollStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onScroll(position, currentPosition, newPosition, getChildViewHolder(current), newHolder);
        }
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }
}
