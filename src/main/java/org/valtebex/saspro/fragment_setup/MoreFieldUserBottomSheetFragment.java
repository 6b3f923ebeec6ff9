/*
 * Sheet labelled with the send_email string whose action calls moreFieldUser on the host, which
 * must be a FieldUsersViewController.
 */
package org.valtebex.saspro.fragment_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.view.FieldUsersViewController;

public class MoreFieldUserBottomSheetFragment extends ActionBottomSheetFragment {

    @Override
    int getActionText() {
        return R.string.send_email;
    }

    @Override
    void action() {
        ((FieldUsersViewController) getActivity()).moreFieldUser();
    }
}
