// Stand-in for android.support.v4.app.FragmentPagerAdapter (Android support library v4).
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Adds the fragment of the given page into its container view.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    /**
     * Commits the pending page changes and runs them at once.
     */
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commit();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }
}
