/*
 * Delete sheet whose action casts the host activity to EditSeasonViewController and calls
 * deleteFieldSeason; any other host throws ClassCastException.
 */
package org.valtebex.saspro.fragment_setup;

import org.valtebex.saspro.R;
import org.valtebex.saspro.view.EditSeasonViewController;

public class DeleteSeasonBottomSheetFragment extends ActionBottomSheetFragment {

    @Override
    int getActionText() {
        return R.string.delete;
    }

    @Override
    void action() {
        ((EditSeasonViewController) getActivity()).deleteFieldSeason();
    }
}
