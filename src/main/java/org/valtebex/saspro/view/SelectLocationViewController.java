package org.valtebex.saspro.view;

import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.MapAnnotation;

/**
 * The map screen of the add-field flow. It is the edit-location screen working on appDelegate's
 * tempField: a new, empty field when a field is added, or the existing field that
 * ExistingFieldsViewController put there when a new season starts on it
 * (getAddingFieldFromExistent). Next goes on to AddFieldViewController for a new field and to
 * AddSeasonViewController for an existing one.
 */
public class SelectLocationViewController extends EditLocationViewController {

    private static SelectLocationViewController activityInstance;

    /**
     * Set once the season of this flow has been created, so the next load callback closes the
     * screen.
     */
    Boolean fieldSeasonSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited onCreate registers this screen as EditLocationViewController's instance.
        // The previous one is put back, so callbacks reach this screen only through its own
        // getActivityInstance.
        EditLocationViewController editLocation = EditLocationViewController.getActivityInstance();
        super.onCreate(savedInstanceState);
        EditLocationViewController.setActivityInstance(editLocation);
        setActivityInstance(this);

        if (appDelegate.getAddingFieldFromExistent()) {
            setTitle(appDelegate.getTempField().getName());
        } else {
            setTitle(getResources().getString(R.string.new_field));
        }
    }

    /**
     * The inherited taps, undo, redo and Next write to getFieldToEdit, which here is the
     * tempField. A new field is created by the user who draws it, so that user is its admin, and
     * it is the selected field for the admin checks until AddSeasonViewController saves it.
     */
    @Override
    public void initializeField() {
        if (!appDelegate.getAddingFieldFromExistent()) {
            appDelegate.setTempField(new Field());
            appDelegate.getTempField().setAdmin(true);
            appDelegate.getTempField().setPolygon(new ArrayList<MapAnnotation>());
            appDelegate.setFieldSelected(appDelegate.getTempField());
        }
        appDelegate.setFieldToEdit(appDelegate.getTempField());
    }

    /**
     * Loads the tempField's points. Unlike the edit screen nothing opens on top: the user draws or
     * confirms the boundary and taps Next.
     */
    @Override
    public void initializePoints() {
        for (int i = 0; i < appDelegate.getTempField().getPolygon().size(); i++) {
            MapAnnotation annotation = appDelegate.getTempField().getPolygon().get(i);
            annotation.setIndex(annotations.size());
            annotation.setTitle(this.getAnnotationTitle(annotation.getCoordinate()));
            annotations.add(annotation);
            addAnnotation(annotation);
        }
        initializeRegion();
    }

    @Override
    protected Class<?> nextScreen() {
        if (appDelegate.getAddingFieldFromExistent()) {
            return AddSeasonViewController.class;
        }
        return AddFieldViewController.class;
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

    public static SelectLocationViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(SelectLocationViewController activityInstance) {
        SelectLocationViewController.activityInstance = activityInstance;
    }
}
