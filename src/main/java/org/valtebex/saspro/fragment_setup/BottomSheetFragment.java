/*
 * Presents a bottom sheet with two choices. Each choice sets flags on the shared AppDelegate,
 * starts an activity and closes the sheet: adding a new field opens SelectLocationViewController,
 * and picking an existing field opens ExistingFieldsViewController.
 */
package org.valtebex.saspro.fragment_setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.valtebex.saspro.R;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.view.ExistingFieldsViewController;
import org.valtebex.saspro.view.SelectLocationViewController;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    private View view;
    Context mContext;
    private static BottomSheetFragment activityInstance;
    /**
     * The static headerItem and activityInstance are never read or written inside this class.
     */
    private static String headerItem;
    AppDelegate appDelegate = AppDelegate.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bottom_sheet_layout, container, false);

        TextView btnNewField = view.findViewById(R.id.new_field);
        btnNewField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The flags are set before startActivity so the location screen reads the
                // new-field mode when it opens.
                appDelegate.setAddingNewField(true);
                appDelegate.setAddingFieldFromExistent(false);
                startActivity(new Intent(getActivity(), SelectLocationViewController.class));
                // Dismissing after startActivity closes the sheet so it is not left showing on
                // return.
                dismiss();
            }
        });

        TextView btnExistingFields = view.findViewById(R.id.existent_field);
        btnExistingFields.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The existing-field path clears both the from-menu and the new-field flags, so
                // the next screen does not act on modes left over from an earlier choice.
                appDelegate.setFromMenu(false);
                appDelegate.setAddingNewField(false);
                startActivity(new Intent(getActivity(), ExistingFieldsViewController.class));
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
