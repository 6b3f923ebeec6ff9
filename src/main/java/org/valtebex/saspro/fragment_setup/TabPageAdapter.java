package org.valtebex.saspro.fragment_setup;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pager adapter whose page count is the tab count given at construction; subclasses give the page
 * for each tab position.
 */
abstract class TabPageAdapter extends FragmentStatePagerAdapter {

    private final int tabCount;

    TabPageAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
