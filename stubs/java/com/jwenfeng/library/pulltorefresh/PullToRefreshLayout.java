// Stand-in for the jwenfeng PullToRefresh library: a FrameLayout around one scrolling child.
// Dragging down while the child is at its top, or up while it is at its end
// (canScrollVertically), moves the child and, if released far enough, shows a spinner and calls
// refresh() / loadMore() until finishRefresh() / finishLoadMore().
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullToRefreshLayout extends FrameLayout {

    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private final int touchSlop;
    private final int trigger;     // release beyond this offset (px) to refresh / load
    private final int holdOffset;  // offset kept while the spinner runs
    /**
     * These are plain spinners, without the pull-state text and arrow that the library's own
     * header and footer views show, and nothing here lets a custom header or footer replace them.
     */
    private final ProgressBar header;
    private final ProgressBar footer;
    private BaseRefreshListener listener;
    private int state = IDLE;
    private float downY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (60 * density);
        holdOffset = (int) (56 * density);
        // Added before the inflated child, so they sit underneath it and show as it moves away.
        header = indicator(Gravity.TOP, (int) (40 * density), (int) (8 * density));
        footer = indicator(Gravity.BOTTOM, (int) (40 * density), (int) (8 * density));
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        if (state == REFRESHING) {
            reset();
        }
    }

    public void finishLoadMore() {
        if (state == LOADING) {
            reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                startPull(dy);
                if (state == PULL_DOWN) {
                    setOffset(Math.max(0f, dy) / 2f);
                } else if (state == PULL_UP) {
                    setOffset(Math.min(0f, dy) / 2f);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    /** Begins a pull if the move is past the slop and the child cannot scroll that way. */
    private boolean startPull(float dy) {
        if (state == PULL_DOWN || state == PULL_UP) {
            return true;
        }
        if (state != IDLE || Math.abs(dy) < touchSlop) {
            return false;
        }
        View content = content();
        if (dy > 0 && (content == null || !content.canScrollVertically(-1))) {
            state = PULL_DOWN;
            header.setVisibility(VISIBLE);
        } else if (dy < 0 && (content == null || !content.canScrollVertically(1))) {
            state = PULL_UP;
            footer.setVisibility(VISIBLE);
        } else {
            return false;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void release() {
        View content = content();
        float offset = content == null ? 0 : content.getTranslationY();
        if (state == PULL_DOWN && offset >= trigger && listener != null) {
            state = REFRESHING;
            moveTo(holdOffset);
            listener.refresh();
        } else if (state == PULL_UP && -offset >= trigger && listener != null) {
            state = LOADING;
            moveTo(-holdOffset);
            listener.loadMore();
        } else if (state == PULL_DOWN || state == PULL_UP) {
            reset();
        }
    }

    private void reset() {
        state = IDLE;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
        moveTo(0);
    }

    private void setOffset(float y) {
        View content = content();
        if (content != null) {
            float max = 3f * trigger;
            content.setTranslationY(Math.max(-max, Math.min(max, y)));
        }
    }

    private void moveTo(float y) {
        View content = content();
        if (content != null) {
            content.animate().translationY(y).setDuration(200).start();
        }
    }

    /** The wrapped child: the first one that is not a spinner. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private ProgressBar indicator(int gravity, int size, int margin) {
        ProgressBar bar = new ProgressBar(getContext());
        LayoutParams lp = new LayoutParams(size, size, gravity | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        bar.setVisibility(GONE);
        addView(bar, lp);
        return bar;
    }
}
