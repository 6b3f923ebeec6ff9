/*
 * Feeds the product selection tabs to a pager; the page count is the tab count given to
 * TabPageAdapter.
 */
package org.valtebex.saspro.fragment_setup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Tab 0 is RecommendedProductsFragment, tab 1 AllProductsFragment.
 */
public class PageAdapterSelectProduct extends TabPageAdapter {

    public PageAdapterSelectProduct(FragmentManager fm, int tabCount) {
        super(fm, tabCount);
    }

    @Override
    public Fragment getItem(int position) {
        // Every non-zero position gives an AllProductsFragment.
        return position == 0 ? new RecommendedProductsFragment() : new AllProductsFragment();
    }
}
