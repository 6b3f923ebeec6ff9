/*
 * Delete sheet whose action casts the host activity to EditFieldViewController and calls
 * deleteField; any other host throws ClassCastException.
 */
package org.valtebex.saspro.fragment_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.view.EditFieldViewController;

public class DeleteFieldBottomSheetFragment extends ActionBottomSheetFragment {

    @Override
    int getActionText() {
        return R.string.delete;
    }

    @Override
    void action() {
        ((EditFieldViewController) getActivity()).deleteField();
    }
}
