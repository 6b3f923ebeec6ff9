/*
 * Delete sheet whose action casts the host activity to EditSprayViewController and calls
 * deleteSprayEvent; any other host throws ClassCastException.
 */
package org.valtebex.saspro.fragment_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.view.EditSprayViewController;

public class DeleteSprayEventBottomSheetFragment extends ActionBottomSheetFragment {

    @Override
    int getActionText() {
        return R.string.delete;
    }

    @Override
    void action() {
        ((EditSprayViewController) getActivity()).deleteSprayEvent();
    }
}
