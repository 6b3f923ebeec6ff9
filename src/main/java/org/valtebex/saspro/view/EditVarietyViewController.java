/*
 * Edits the name of the variety held as the edit copy in AppDelegate, and saves or deletes it
 * through EditVariety and DeleteVariety. configureView styles the action bar and builds a
 * three-row list whose text field writes each change straight into that edit copy. save validates
 * the name, disables the menu and sends the request. The public result methods then either
 * re-enable the menu and show a message, or fetch the varieties of the selected commodity again
 * with GetVarieties and close the screen. A static field exposes the live activity so those
 * results can reach it.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.delete.DeleteVariety;
import org.valtebex.saspro.edit.EditVariety;
import org.valtebex.saspro.fragment_setup.DeleteVarietyBottomSheetFragment;
import org.valtebex.saspro.get.GetVarieties;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemInputText;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.model.ValidationReturn;
import org.valtebex.saspro.model.Variety;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.ValidationMethods;

public class EditVarietyViewController extends AppCompatActivity {

    /**
     * The result methods read the window through this field, so it must still be set when they
     * run. It is cleared when the activity finishes or is destroyed.
     */
    private static EditVarietyViewController activityInstance;

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();

    //Methods
    ValidationMethods validationMethods;
    MessageMethods messageMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;

    //Listview Variables
    ListView listView;
    ArrayAdapter adapter;
    TextView centerText;
    TextView topText;
    ArrayList<Item> items = new ArrayList<Item>();

    //Image
    Bitmap ImageBit;

    Variety variety;

    //Main Menu
    Menu mainMenu;

    //Bottom Sheet delete
    DeleteVarietyBottomSheetFragment bottomSheetFragment;

    //Search
    SearchView searchView;
    MenuItem searchMenuItem;
    Boolean searching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_variety);
        configureView();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference only if it still points at this activity, so a newer
        // instance is not cut off from its results.
        if (activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    public void configureView(){

        mContext = this;

        activityInstance = this;

        ActionBar actionBar = getSupportActionBar();
        // Light status bar icons and a custom status bar colour need API 23 (M). Older versions
        // keep the theme defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(mContext, R.color.White)));

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(2f);

        //Methods

        descriptionMethods = new DescriptionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        validationMethods = new ValidationMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        validationMethods = new ValidationMethods(mContext);

        topText = (TextView) findViewById(R.id.top_bar_text);
        topText.setText(mContext.getString(R.string.edit_variety_information));
        topText.setVisibility(View.VISIBLE);

        bottomSheetFragment = new DeleteVarietyBottomSheetFragment();

        centerText = (TextView) findViewById(R.id.center_text);
        listView = (ListView) findViewById(R.id.list);

        variety = new Variety();

        //setting title
        changeTitle(mContext.getString(R.string.edit) + " " + descriptionMethods.capitalizeEachWord(mContext.getString(R.string.variety)));

        setupList();

    }

    /**
     * Rebuilds the rows: a NAME section header, the name input and a grey blank spacer. The first
     * call creates the adapter. Later calls reuse it, clearing and refilling it so the ListView
     * keeps the same adapter.
     */
    public void setupList(){

        int pos = 0;

        items = new ArrayList<Item>();

        ListItemSection listItemSection = new ListItemSection();
        listItemSection.setFirstText(mContext.getString(R.string.name).toUpperCase());
        listItemSection.setHideTapEffect(true);
        items.add(new Item(listItemSection, listItemSection.getType()));

        ListItemInputText listInputText = new ListItemInputText();
        listInputText.setSecondText(mContext.getString(R.string.type_variety_name));
        listInputText.setTag(pos);
        items.add(new Item(listInputText, listInputText.getType()));

        ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        if(listView.getAdapter() == null) {
            adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_section, R.id.text1, items) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    LayoutInflater inflater =
                            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    Item item = items.get(position);
                    int type = item.getType();

                    View rowView;

                    // Row types are compared against R.integer resource identifiers, so each
                    // Item's type must hold one of those identifiers.
                    switch (type) {

                        case R.integer.list_item_section:
                            ListItemSection listItemSection = (ListItemSection) item.getItem();
                            rowView = inflater.inflate(R.layout.list_item_section, null);
                            TextView text1 = (TextView) rowView.findViewById(R.id.text1);
                            text1.setText(listItemSection.getFirstText());
                            // When the flag is true the row is made clickable. It then consumes
                            // its own taps, and the ListView draws no selection highlight for it.
                            rowView.setClickable(listItemSection.getHideTapEffect());
                            break;
                        case R.integer.list_item_input_text:
                            ListItemInputText listItemInputText = (ListItemInputText) item.getItem();
                            rowView = inflater.inflate(R.layout.list_item_input_text, null);
                            final TextView text2 = (TextView) rowView.findViewById(R.id.main_text);
                            text2.setHint(listItemInputText.getSecondText());
                            // Plain text input, with the keyboard capitalising the first letter of
                            // each word.
                            text2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

                            // Pre-fills the field with the current name. This happens before the
                            // watcher is added, so filling the field does not write the same value
                            // back.
                            if(appDelegate.getVarietySelectedEdit().getName() != null){
                                text2.setText(appDelegate.getVarietySelectedEdit().getName());
                            }

                            // Every keystroke is copied into the AppDelegate edit copy at once, so
                            // save reads the name from there and not from the view.
                            text2.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    appDelegate.getVarietySelectedEdit().setName(text2.getText().toString());
                                }
                            });
                            break;
                        // Any type not matched above is drawn as the blank spacer, so its item
                        // must be a ListItemBlankGrey50.
                        case R.integer.list_item_blank_grey50:
                        default:
                            ListItemBlankGrey50 listItemBlankGrey50 = (ListItemBlankGrey50) item.getItem();
                            rowView = inflater.inflate(R.layout.list_item_blank_grey50, null);
                            rowView.setClickable(listItemBlankGrey50.getHideTapEffect());
                            break;
                    }

                    return rowView;
                }
            };

            listView.setAdapter(adapter);
        }else{
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_variety, menu);

        // Kept so enableMenuButtons and disableMenuButton can reach the items. Until this runs,
        // those two methods do nothing.
        mainMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        int id = item.getItemId();
        switch(id) {
            case R.id.action_save:
                save();
                return true;
            case R.id.action_delete:
                showBottomSheetDialog();
                return true;
            case android.R.id.home:
                // Finishing and then clearing the static reference means result methods arriving
                // later find no live screen through getActivityInstance.
                finish();
                setActivityInstance(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Success result for an edit: the edit copy becomes the selected variety, the variety list of
     * the selected commodity is fetched again, and the screen closes.
     */
    public void varietyEdited(){
        appDelegate.setVarietySelected(appDelegate.getVarietySelectedEdit());
        new GetVarieties().get(mContext, appDelegate.getCommoditySelected());
        finish();
        setActivityInstance(null);
    }

    /**
     * A failure re-enables the menu so the user can retry. The message appears only while the
     * window is still on screen, and the check goes through the static activityInstance, which
     * must be non-null here.
     */
    public void varietyEditFailed(){
        enableMenuButtons();
        if(activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    public void varietyAlreadyRegistered(){
        enableMenuButtons();
        if(activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.variety_already_registered));
        }
    }

    public void varietyDeleted(){
        enableMenuButtons();
        if(appDelegate.getVarietySelectedEdit() != null && appDelegate.getVarietySelectedEdit().getVarietyId() != null) {
            // If the deleted variety is the one currently selected, with the same non-null variety
            // ID, the selection is cleared so it no longer points at a removed variety.
            if (appDelegate.getVarietySelected() != null && appDelegate.getVarietySelected().getVarietyId() != null && appDelegate.getVarietySelected().getVarietyId().equals(appDelegate.getVarietySelectedEdit().getVarietyId())) {
                appDelegate.setVarietySelected(null);
            }
        }
        new GetVarieties().get(mContext, appDelegate.getCommoditySelected());
        finish();
        setActivityInstance(null);
    }

    public void varietyDeleteFailed(){
        enableMenuButtons();
        if(activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Disables the menu first so save and delete cannot be sent twice while a request runs. A
     * valid name is sent with type "User" and the selected commodity attached. An invalid one
     * shows the validation message and re-enables the menu at once.
     */
    public void save(){
        disableMenuButton();

        ValidationReturn vr = validationMethods.validateVarietyName(appDelegate.getVarietySelectedEdit());

        if(vr.getValid()) {
            appDelegate.getVarietySelectedEdit().setType("User");
            appDelegate.getVarietySelectedEdit().setCommodity(appDelegate.getCommoditySelected());
            new EditVariety().edit(mContext, appDelegate.getVarietySelectedEdit());
        }else{
            MessageMethods.showMessage(mContext, vr.getMessage());
            enableMenuButtons();
        }
    }

    /**
     * Nothing in this class calls it. It disables the menu and hands the edit copy to
     * DeleteVariety.
     */
    public void deleteVariety(){
        disableMenuButton();
        new DeleteVariety().delete(mContext, appDelegate.getVarietySelectedEdit());
    }

    /**
     * The fragment is created once in configureView and shown again each time the delete action is
     * chosen.
     */
    public void showBottomSheetDialog(){
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    /**
     * Reaches the first two items of menu_edit_variety by index, so the menu must hold at least
     * two items in that order. It does nothing before the menu exists.
     */
    public void enableMenuButtons(){
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(true);
            mainMenu.getItem(1).setEnabled(true);
        }
    }

    public void disableMenuButton(){
        if(mainMenu != null){
            //disable menu button
            mainMenu.getItem(0).setEnabled(false);
            mainMenu.getItem(1).setEnabled(false);
        }
    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle){
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns the live screen, or null once it has finished or been destroyed.
     */
    public static EditVarietyViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(EditVarietyViewController activityInstance) {
        EditVarietyViewController.activityInstance = activityInstance;
    }
}
