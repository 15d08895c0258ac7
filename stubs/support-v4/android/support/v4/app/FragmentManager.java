// Stand-in for android.support.v4.app.FragmentManager (Android support library v4): wraps the framework FragmentManager.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class FragmentManager {
    private final android.app.FragmentManager mFragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Package-private here, unlike the support library's public method.
     */
    FragmentTransaction beginTransaction() {
        return mFragmentManager.beginTransaction();
    }

    boolean executePendingTransactions() {
        return mFragmentManager.executePendingTransactions();
    }
}
