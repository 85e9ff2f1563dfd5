/*
 * A ScrollView that allows a limited elastic pull past the top and reports the scroll direction.
 * onScrollChanged records the offset and sets bound to max when the view is at or above the top,
 * and to 0 otherwise. overScrollBy uses bound as the vertical overscroll limit, and releasing the
 * finger while above the top scrolls back to 0. Every change goes to an optional position
 * listener; moves larger than SCROLLLIMIT pixels also go to a direction listener.
 */
package com.ixronix.slide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.ixronix.myspark.util.StringUtil;

@SuppressLint("NewApi")
public class YLZScrollView extends ScrollView {
    /**
     * This is the minimum change in pixels between two offsets before a direction is reported.
     * Smaller moves report nothing.
     */
    private static final int SCROLLLIMIT = 10;
    public static final int SCROLL_UP = 0x1;
    public static final int SCROLL_DOWN = 0x10;
    private ScrollPositionListener mScroll;
    private ScrollListener mListener;
    /**
     * The largest overscroll allowed at the top, taken from StringUtil.dip2px with 70.
     */
    private int max;
    private int bound = 0;
    private Context context;
    /**
     * The last vertical offset, which is negative while the view is pulled above the top.
     */
    int y;

    public YLZScrollView(Context context) {
        super(context);
        this.context = context;
        initBound(70);
    }

    public YLZScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBound(70);
    }

    public YLZScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBound(70);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        // ScrollView springs back during a fling only when clampedY is true. Forcing false leaves
        // the offset where it lands, and onTouchEvent handles the return.
        super.onOverScrolled(scrollX, scrollY, clampedX, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // On release, an offset above the top (y < 0) is animated back to 0.
                if (y < 0)
                    smoothScrollTo(0, 0);
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this.y = t;
        // Overscroll is allowed only while at or above the top. For example, t = 0 gives max and t
        // = 5 gives 0.
        if (t > 0) {
            bound = 0;
        } else {
            bound = max;
        }
        if (mScroll != null)
            mScroll.scrollposition(l, t, oldl, oldt);
        Log.v("onScrollChanged--->", t + "   " + oldt);
        // An offset that drops by more than SCROLLLIMIT counts as SCROLL_DOWN: oldt 100 and t 85
        // give 15 > 10. Each direction event calls both listener overloads in turn.
        if (oldt - t > SCROLLLIMIT) {
            if (mListener != null) {
                mListener.scrollOritention(SCROLL_DOWN);
                mListener.scrollOritention(SCROLL_DOWN, l, t, oldl, oldt);
            }

        } else if (t - oldt > SCROLLLIMIT) {
            if (mListener != null) {
                mListener.scrollOritention(SCROLL_UP);
                mListener.scrollOritention(SCROLL_UP, l, t, oldl, oldt);
            }

        }
    }

    private void initBound(int bound) {
        max = StringUtil.dip2px(context, bound);
    }


    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        // The caller's maxOverScrollY is replaced by bound, so the pull limit follows the last
        // onScrollChanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, bound, isTouchEvent);
    }

    public void setScrollListener(ScrollListener l) {
        mListener = l;
    }

    public void setScrollPositionListener(ScrollPositionListener sl) {
        mScroll = sl;
    }

    public interface ScrollListener {
        public void scrollOritention(int orientation);

        public void scrollOritention(int orientation, int left, int top,
                                     int oldLeft, int oldTop);
    }

    public interface ScrollPositionListener {
        public void scrollposition(int left, int top, int oldLeft, int oldTop);
    }
}
