package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Row of two buttons labelled by firstText and secondText: same members as ListItemOptionAction
 * with its own type id; the tap effect is hidden by default.
 */
public class ListItemSegmentedButton extends ListItemOptionAction {
    {
        type = R.integer.list_item_segmented_button;
    }
}
