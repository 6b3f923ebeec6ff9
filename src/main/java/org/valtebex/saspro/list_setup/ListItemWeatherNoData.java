package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Same members as ListItemAction (only firstText is used) with its own type id; the tap effect is
 * shown by default.
 */
public class ListItemWeatherNoData extends ListItemAction {
    {
        type = R.integer.list_item_weather_no_data;
    }
}
