/*
 * Feeds the disease simulation tabs to a pager; TabPageAdapter sets the page count from the tab
 * count.
 */
package org.valtebex.saspro.fragment_setup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Tab 0 is AnthracnoseDiseaseSimulationFragment, tab 1 BotrytisDiseaseSimulationFragment.
 */
public class PageAdapterDiseaseSimulation extends TabPageAdapter {

    public PageAdapterDiseaseSimulation(FragmentManager fm, int tabCount) {
        super(fm, tabCount);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0, such as 2, yields a Botrytis page.
        return position == 0 ? new AnthracnoseDiseaseSimulationFragment() : new BotrytisDiseaseSimulationFragment();
    }
}
