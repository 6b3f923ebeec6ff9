/*
 * Delete sheet that passes AppDelegate's selected field user to deleteFieldUser on the host, which
 * must be a FieldUsersViewController or the cast throws.
 */
package org.valtebex.saspro.fragment_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.view.FieldUsersViewController;

public class DeleteFieldUserBottomSheetFragment extends ActionBottomSheetFragment {

    @Override
    int getActionText() {
        return R.string.delete;
    }

    @Override
    void action() {
        ((FieldUsersViewController) getActivity()).deleteFieldUser(appDelegate.getFieldUserSelected());
    }
}
