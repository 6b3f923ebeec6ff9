package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Date or time picker row: same members as ListItemOptionAction with its own type id; the tap
 * effect is shown by default.
 */
public class ListItemOptionActionEditSprayEndTime extends ListItemOptionAction {
    {
        type = R.integer.list_item_option_action_edit_spray_end_time;
        hideTapEffect = false;
    }
}
