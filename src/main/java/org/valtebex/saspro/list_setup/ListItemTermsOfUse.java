package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Same members as ListItemAction (only firstText is used) with its own type id; the tap effect is
 * hidden by default.
 */
public class ListItemTermsOfUse extends ListItemAction {
    {
        type = R.integer.list_item_terms_of_use;
        hideTapEffect = true;
    }
}
