package com.yarolegovich.discretescrollview;

/**
 * Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), not served on Maven Central:
 * the direction in which DiscreteScrollView lays out and scrolls its items.
 */
public enum DSVOrientation {
    HORIZONTAL,
    VERTICAL
}
