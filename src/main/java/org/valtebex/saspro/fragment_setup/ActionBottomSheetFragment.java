/*
 * Builds a bottom sheet from the bottom_sheet_action layout with an action row and a cancel row.
 * onCreateView labels the action row with the resource id from getActionText. Tapping it runs
 * action and then dismisses the sheet, while cancel only dismisses.
 */
package org.valtebex.saspro.fragment_setup;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.valtebex.saspro.R;
import org.valtebex.saspro.util.AppDelegate;

/**
 * A sheet with one action and a cancel row, both of which close the sheet. Subclasses give the
 * action's label and what it calls on the host screen.
 */
abstract class ActionBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Singleton fetched when each sheet instance is built; subclasses read shared selection state
     * from it, such as the selected field user.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    abstract int getActionText();

    /**
     * Runs before dismiss on each tap of the action row, so it runs while the sheet is still
     * shown.
     */
    abstract void action();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_action, container, false);

        TextView btnAction = view.findViewById(R.id.sheet_action);
        btnAction.setText(getActionText());
        btnAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                action();
                dismiss();
            }
        });

        TextView btnCancel = view.findViewById(R.id.sheet_cancel);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }
}
