package org.valtebex.saspro.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.ValidationReturn;
import org.valtebex.saspro.util.MessageMethods;

/**
 * The new field's form: the edit-field screen working on appDelegate's tempField, which
 * SelectLocationViewController filled with the drawn boundary. Next validates the name, station
 * and soil type and opens AddSeasonViewController, whose save posts the field and its season.
 */
public class AddFieldViewController extends EditFieldViewController {

    private static AddFieldViewController activityInstance;

    /**
     * Set once the season of this flow has been created, so the next load callback closes the
     * screen.
     */
    Boolean fieldSeasonSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited form reads and writes getFieldToEdit, so it is pointed at the tempField.
        appDelegate.setFieldToEdit(appDelegate.getTempField());
        // The inherited onCreate registers this screen as EditFieldViewController's instance. The
        // previous one is put back, so callbacks reach this screen only through its own
        // getActivityInstance.
        EditFieldViewController editField = EditFieldViewController.getActivityInstance();
        super.onCreate(savedInstanceState);
        EditFieldViewController.setActivityInstance(editField);
        setActivityInstance(this);

        changeTitle(mContext.getString(R.string.new_field));
    }

    /**
     * The same menu as the edit screen, with Next only: no delete and no field users yet.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_field, menu);
        mainMenu = menu;

        mainMenu.findItem(R.id.action_next).setTitle(mContext.getString(R.string.action_next));
        mainMenu.findItem(R.id.action_delete).setVisible(false);
        mainMenu.findItem(R.id.action_user).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setActivityInstance(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setActivityInstance(null);
    }

    /**
     * Next: the area is copied into the tempField as in the edit screen, then the season screen
     * opens when the field is valid.
     */
    @Override
    public void save() {
        appDelegate.getTempField().setArea(areaValue);

        ValidationReturn vr = validationMethods.validateField(appDelegate.getTempField());

        if (vr.getValid()) {
            Intent intent = new Intent(mContext, AddSeasonViewController.class);
            startActivity(intent);
        } else {
            MessageMethods.showMessage(mContext, vr.getMessage());
        }
    }

    public void fieldSeasonSet() {
        fieldSeasonSet = true;
    }

    public void fieldSeasonSetFailed() {
        fieldSeasonSet = false;
    }

    /**
     * As in AddSeasonViewController, the screen closes on the load that follows the new season:
     * the field seasons when the flow was not started from the menu, the fields otherwise.
     */
    @Override
    public void fieldSeasonLoaded() {
        if (!appDelegate.getFromMenu() && fieldSeasonSet) {
            fieldSeasonSet = false;
            finish();
            setActivityInstance(null);
        }
    }

    @Override
    public void fieldsLoaded() {
        if (appDelegate.getFromMenu() && fieldSeasonSet) {
            fieldSeasonSet = false;
            finish();
            setActivityInstance(null);
        }
    }

    public static AddFieldViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(AddFieldViewController activityInstance) {
        AddFieldViewController.activityInstance = activityInstance;
    }
}
