// Stand-in for android.support.v4.view.ViewPager (Android support library v4): one page container per
// fragment, only the current page shown; no swiping, no animation.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private List<FrameLayout> mPages = new ArrayList<>();
    private List<OnPageChangeListener> mListeners = new ArrayList<>();
    private int mCurItem = 0;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts each page's fragment into a page container of its own. The pager must already be in the
     * activity's content view.
     */
    public void setAdapter(FragmentPagerAdapter adapter) {
        removeAllViews();
        mPages.clear();
        mCurItem = 0;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            page.setVisibility(i == mCurItem ? View.VISIBLE : View.GONE);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mPages.add(page);
            adapter.instantiateItem(page, i);
        }
        adapter.finishUpdate(this);
    }

    public void setCurrentItem(int item) {
        // Out-of-range items are ignored here, whereas the support ViewPager clamps them to the
        // first or last page.
        if (item < 0 || item >= mPages.size() || item == mCurItem) {
            return;
        }
        mCurItem = item;
        for (int i = 0; i < mPages.size(); i++) {
            mPages.get(i).setVisibility(i == item ? View.VISIBLE : View.GONE);
        }
        for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * The limit is ignored, unlike the support ViewPager, which keeps only this many pages on each
     * side of the current one.
     */
    public void setOffscreenPageLimit(int limit) {
        // every page is kept
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
