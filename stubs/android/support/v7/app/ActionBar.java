// Stand-in for appcompat-v7's ActionBar: forwards to the framework ActionBar and its tabs, and
// hands tab events on with a support-v4 FragmentTransaction.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * This is a concrete class whose calls go straight to the framework ActionBar. In appcompat,
 * ActionBar and its Tab are abstract and implemented for each platform.
 */
@SuppressWarnings("deprecation")
public class ActionBar {
    public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

    private final FragmentActivity activity;
    private final android.app.ActionBar actionBar;

    ActionBar(FragmentActivity activity, android.app.ActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }

    public interface TabListener {
        void onTabSelected(Tab tab, FragmentTransaction ft);

        void onTabUnselected(Tab tab, FragmentTransaction ft);

        void onTabReselected(Tab tab, FragmentTransaction ft);
    }

    public class Tab implements android.app.ActionBar.TabListener {
        final android.app.ActionBar.Tab tab = actionBar.newTab().setTabListener(this);
        private TabListener listener;

        public Tab setText(CharSequence text) {
            tab.setText(text);
            return this;
        }

        public Tab setTabListener(TabListener listener) {
            this.listener = listener;
            return this;
        }

        public int getPosition() {
            return tab.getPosition();
        }

        @Override
        public void onTabSelected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ignored) {
            dispatch(0);
        }

        @Override
        public void onTabUnselected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ignored) {
            dispatch(1);
        }

        @Override
        public void onTabReselected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ignored) {
            dispatch(2);
        }

        /** Hands the event on with a support transaction, committed when the listener filled it. */
        private void dispatch(int event) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            if (event == 0)
                listener.onTabSelected(this, ft);
            else if (event == 1)
                listener.onTabUnselected(this, ft);
            else
                listener.onTabReselected(this, ft);
            if (!ft.isEmpty())
                ft.commit();
        }
    }

    public void setNavigationMode(int mode) {
        actionBar.setNavigationMode(mode);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        actionBar.addTab(tab.tab);
    }

    public int getTabCount() {
        return actionBar.getTabCount();
    }

    public void setSelectedNavigationItem(int position) {
        actionBar.setSelectedNavigationItem(position);
    }
}
