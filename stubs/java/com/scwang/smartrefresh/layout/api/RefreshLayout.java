package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api), not served on Maven Central:
 * the refresh layout as handed to OnRefreshListener and OnLoadMoreListener.
 */
public interface RefreshLayout {
}
