package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.entity), not served on Maven
 * Central: a row that tells BaseMultiItemQuickAdapter which layout type it uses.
 */
public interface MultiItemEntity {
    int getItemType();
}
