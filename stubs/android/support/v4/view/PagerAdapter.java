/*
 * Stand-in for the support library's PagerAdapter (com.android.support:support-v4), which no
 * registry reachable here serves: only the members that the app calls or overrides.
 */
package android.support.v4.view;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private ViewPager pager;

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /** Makes the pager rebuild the pages whose getItemPosition is POSITION_NONE. */
    public void notifyDataSetChanged() {
        // Only the attached pager hears it; unlike the library, no observers are notified.
        if (pager != null) {
            pager.dataSetChanged();
        }
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    void setPager(ViewPager pager) {
        this.pager = pager;
    }
}
