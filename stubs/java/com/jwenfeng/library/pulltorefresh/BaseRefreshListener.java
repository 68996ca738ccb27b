// Stand-in for the jwenfeng PullToRefresh library: what PullToRefreshLayout calls when a pull is released.
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    /** Pulled down at the top; end it with PullToRefreshLayout.finishRefresh(). */
    void refresh();

    /** Pulled up at the end; end it with PullToRefreshLayout.finishLoadMore(). */
    void loadMore();
}
