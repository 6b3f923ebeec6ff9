package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Toggle row: same members as ListItemDiseaseSymptomsSwitch with its own type id; the tap effect is
 * shown by default.
 */
public class ListItemSwitch extends ListItemDiseaseSymptomsSwitch {
    {
        type = R.integer.list_item_switch;
    }
}
