package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Input row: same members as ListItemOptionAction (secondText is the hint, tag tells which input it
 * is) with its own type id; the tap effect is hidden by default.
 */
public class ListItemInput extends ListItemOptionAction {
    {
        type = R.integer.list_item_input;
    }
}
