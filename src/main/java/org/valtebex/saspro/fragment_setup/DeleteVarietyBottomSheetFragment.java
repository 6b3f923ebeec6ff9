/*
 * Delete sheet whose action casts the host activity to EditVarietyViewController and calls
 * deleteVariety; any other host throws ClassCastException.
 */
package org.valtebex.saspro.fragment_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.view.EditVarietyViewController;

public class DeleteVarietyBottomSheetFragment extends ActionBottomSheetFragment {

    @Override
    int getActionText() {
        return R.string.delete;
    }

    @Override
    void action() {
        ((EditVarietyViewController) getActivity()).deleteVariety();
    }
}
