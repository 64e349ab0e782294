package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview.transform), not served on Maven Central:
 * changes an item view by its position relative to the centre (0 = centred, -1/1 = one item away or more).
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
