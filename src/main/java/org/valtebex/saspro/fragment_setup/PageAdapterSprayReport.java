/*
 * Feeds the spray report tabs to a pager, building a new fragment for each request; TabPageAdapter
 * sets the count.
 */
package org.valtebex.saspro.fragment_setup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Tab 0 is SpecificFieldSprayReportFragment, tab 1 AllFieldsSprayReportFragment.
 */
public class PageAdapterSprayReport extends TabPageAdapter {

    public PageAdapterSprayReport(FragmentManager fm, int tabCount) {
        super(fm, tabCount);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 all give the all-fields report.
        return position == 0 ? new SpecificFieldSprayReportFragment() : new AllFieldsSprayReportFragment();
    }
}
