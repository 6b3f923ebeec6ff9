package org.valtebex.saspro.list_setup;

import org.valtebex.saspro.R;

/**
 * Spray report row of one field: same members as ListItemSprayReportAllFields (the fifth text
 * unused) with its own type id; the tap effect is shown by default.
 */
public class ListItemSprayReport extends ListItemSprayReportAllFields {
    {
        type = R.integer.list_item_spray_report;
    }
}
