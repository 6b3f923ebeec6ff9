package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Hourly spray condition row: same members as ListItemForecastConditions (image and tag unused)
 * with its own type id; the tap effect is hidden by default.
 */
public class ListSprayCondition extends ListItemForecastConditions {
    {
        type = R.integer.list_spray_condition;
    }
}
