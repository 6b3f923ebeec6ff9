package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Same members as ListItemAction (only firstText is used) with its own type id (the
 * list_observation row of the spray screen); the tap effect is hidden by default.
 */
public class ListItemObservation extends ListItemAction {
    {
        type = R.integer.list_observation;
        hideTapEffect = true;
    }
}
