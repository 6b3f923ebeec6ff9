package org.valtebex.saspro.view;

import android.view.Menu;
import android.view.MenuItem;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetVarieties;
import org.valtebex.saspro.model.ValidationReturn;
import org.valtebex.saspro.model.Variety;
import org.valtebex.saspro.set.SetVariety;
import org.valtebex.saspro.util.MessageMethods;

/**
 * Creates a user variety of the selected commodity. It is the edit-variety form without delete:
 * the name typed into its input row goes to a new variety held as the app delegate's "selected
 * edit" variety, and save posts it with SetVariety. The results come back through varietySet,
 * varietyAlreadyRegistered and varietySetFailed, and a created variety reloads the variety list.
 */
public class AddVarietyViewController extends EditVarietyViewController {

    private static AddVarietyViewController activityInstance;

    @Override
    public void configureView(){
        // The inherited rows and save read the name from here, so the new variety is set first.
        appDelegate.setVarietySelectedEdit(new Variety());

        super.configureView();

        activityInstance = this;
        // SetVariety also answers "already registered" to the edit screen, so this screen is not
        // left registered there as well, or the message would show twice.
        EditVarietyViewController.setActivityInstance(null);

        topText.setText(mContext.getString(R.string.add_variety));
        changeTitle(mContext.getString(R.string.add_variety));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // A variety that does not exist yet cannot be deleted.
        menu.findItem(R.id.action_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            setActivityInstance(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Type and commodity are set as the edit screen sets them before it sends a variety.
     */
    @Override
    public void save(){
        disableMenuButton();

        ValidationReturn vr = validationMethods.validateVarietyName(appDelegate.getVarietySelectedEdit());

        if(vr.getValid()) {
            appDelegate.getVarietySelectedEdit().setType("User");
            appDelegate.getVarietySelectedEdit().setCommodity(appDelegate.getCommoditySelected());
            new SetVariety().set(mContext, appDelegate.getVarietySelectedEdit());
        }else{
            MessageMethods.showMessage(mContext, vr.getMessage());
            enableMenuButtons();
        }
    }

    public void varietySet(){
        new GetVarieties().get(mContext, appDelegate.getCommoditySelected());
        finish();
        setActivityInstance(null);
    }

    @Override
    public void varietyAlreadyRegistered(){
        enableMenuButtons();
        if(activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.variety_already_registered));
        }
    }

    public void varietySetFailed(){
        enableMenuButtons();
        if(activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    @Override
    protected void onDestroy() {
        if (activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    public static AddVarietyViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(AddVarietyViewController activityInstance) {
        AddVarietyViewController.activityInstance = activityInstance;
    }
}
