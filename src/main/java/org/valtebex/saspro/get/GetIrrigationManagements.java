/*
 * Fills the shared AppDelegate with two fixed irrigation-management choices, irrigated with id 1
 * and rainfed with id 2. Their names are localized from string resources, and the work runs
 * synchronously with no network access.
 */
package org.valtebex.saspro.get;

import android.content.Context;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.IrrigationManagement;
import org.valtebex.saspro.util.AppDelegate;

public class GetIrrigationManagements {

    AppDelegate appDelegate = AppDelegate.getInstance();
    Context context;

    public GetIrrigationManagements(){

    }
    //--------------------------------------------------------------------------------------------
    public void get(Context ctx) {
        context = ctx;

        IrrigationManagement irrigated = new IrrigationManagement();
        irrigated.setIrrigationMgmtId(1);
        irrigated.setName(context.getResources().getString(R.string.irrigated));

        IrrigationManagement rainfed = new IrrigationManagement();
        rainfed.setIrrigationMgmtId(2);
        rainfed.setName(context.getResources().getString(R.string.rainfed));

        // The list is replaced rather than appended to, so calling get again yields the same two
        // entries instead of duplicates.
        appDelegate.setIrrigationManagements(new ArrayList<IrrigationManagement>());
        appDelegate.getIrrigationManagements().add(irrigated);
        appDelegate.getIrrigationManagements().add(rainfed);
    }
}
