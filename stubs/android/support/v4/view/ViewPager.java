/*
 * Stand-in for the support library's ViewPager (com.android.support:support-v4), which no registry
 * reachable here serves. A small working pager: it keeps the current page and its neighbours
 * built through the adapter, lays the pages side by side and scrolls to the current one, and
 * moves one page on a horizontal swipe, reporting the states dragging (1), settling (2), the
 * selection, then idle (0), as Android's pager does.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static class ItemInfo {
        final Object object;
        final int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    private final ArrayList<ItemInfo> items = new ArrayList<>();
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private final int swipeDistance;
    private PagerAdapter adapter;
    private int curItem;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean firstLayout = true;
    private boolean dragging;
    private float downX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        swipeDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.setPager(null);
            for (ItemInfo ii : items) {
                adapter.destroyItem(this, ii.position, ii.object);
            }
            items.clear();
        }
        adapter = newAdapter;
        curItem = 0;
        scrollTo(0, 0);
        firstLayout = true;
        if (adapter != null) {
            adapter.setPager(this);
            populate();
        }
        requestLayout();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Clamped to the pages. Before the first layout that follows setAdapter, the page is only
     * selected, and reported when it differs from the current one; after it, the pager settles
     * on the page.
     */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = clamp(item);
        if (firstLayout) {
            boolean changed = item != curItem;
            curItem = item;
            populate();
            if (changed) {
                dispatchSelected(item);
            }
            requestLayout();
        } else {
            settleTo(item);
        }
    }

    void dataSetChanged() {
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            // Acts only on POSITION_NONE. A page whose getItemPosition returns a new index keeps
            // its old position here, whereas the support library's pager moves it.
            if (adapter.getItemPosition(ii.object) == PagerAdapter.POSITION_NONE) {
                adapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        curItem = clamp(curItem);
        populate();
        requestLayout();
    }

    /** The nearest position that the adapter has. */
    private int clamp(int item) {
        return Math.max(0, Math.min(item, adapter.getCount() - 1));
    }

    /**
     * Never calls the adapter's startUpdate, setPrimaryItem or finishUpdate, which the support
     * library's pager calls around each population.
     */
    private void populate() {
        int count = adapter.getCount();
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position >= count || Math.abs(ii.position - curItem) > 1) {
                adapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        for (int position = Math.max(0, curItem - 1); position <= Math.min(count - 1, curItem + 1); position++) {
            if (infoForPosition(position) == null) {
                Object object = adapter.instantiateItem(this, position);
                if (object != null) {
                    items.add(new ItemInfo(object, position));
                }
            }
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Jumps at once with scrollTo and returns to idle within the same call, with no
     * onPageScrolled. The support library's pager animates the scroll and reports idle when it
     * ends.
     */
    private void settleTo(int item) {
        boolean changed = item != curItem;
        setScrollState(SCROLL_STATE_SETTLING);
        curItem = item;
        populate();
        scrollTo(item * getWidth(), 0);
        requestLayout();
        if (changed) {
            dispatchSelected(item);
        }
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void dispatchSelected(int item) {
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
    }

    private void startDrag() {
        dragging = true;
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            startDrag();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    scrollTo(curItem * getWidth() - (int) dx, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int target = curItem;
                    // Decides by distance alone, whereas the support library's pager also weighs
                    // fling velocity and how far the page has moved.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > swipeDistance) {
                        target += dx > 0 ? -1 : 1;
                    }
                    settleTo(clamp(target));
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            for (ItemInfo ii : items) {
                if (adapter.isViewFromObject(child, ii.object)) {
                    child.layout(ii.position * width, 0, (ii.position + 1) * width, b - t);
                }
            }
        }
        if (!dragging) {
            scrollTo(curItem * width, 0);
        }
        firstLayout = false;
    }
}
