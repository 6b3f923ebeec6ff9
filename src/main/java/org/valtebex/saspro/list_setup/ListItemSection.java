package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Section header row: same members as ListItemAction (only firstText is used) with its own type id;
 * the tap effect is hidden by default.
 */
public class ListItemSection extends ListItemAction {
    {
        type = R.integer.list_item_section;
        hideTapEffect = true;
    }
}
