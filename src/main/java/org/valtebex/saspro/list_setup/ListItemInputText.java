package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Text input row: same members as ListItemOptionAction (firstText is the value, secondText the
 * hint) with its own type id; the tap effect is shown by default.
 */
public class ListItemInputText extends ListItemOptionAction {
    {
        type = R.integer.list_item_input_text;
        hideTapEffect = false;
    }
}
