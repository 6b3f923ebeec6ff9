/*
 * Lets the user edit one field season held in the shared AppDelegate: its nursery, its variety,
 * its planting date and its expected end date, with save and delete in the menu. Start-up runs
 * getData, initializeData and setupList in that order, so the season to edit is set before any row
 * is built from it. Row taps open date pickers or selection screens. Public methods such as
 * nurseryLoaded, varietyLoaded and setNewTime write results into the season or redraw the list,
 * and other classes can reach them through the static instance. A save sends the field first and
 * then, in fieldEdited, the season. Success flags and failure handlers then decide whether the
 * screen closes or turns its menu back on.
 */
package org.valtebex.saspro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.delete.DeleteFieldSeason;
import org.valtebex.saspro.edit.EditField;
import org.valtebex.saspro.edit.EditFieldSeason;
import org.valtebex.saspro.fragment_setup.DeleteSeasonBottomSheetFragment;
import org.valtebex.saspro.get.GetIrrigationManagements;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemInputText;
import org.valtebex.saspro.list_setup.ListItemOptionActionEditHarverstDate;
import org.valtebex.saspro.list_setup.ListItemOptionActionEditPlantingDate;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemSelectNursery;
import org.valtebex.saspro.list_setup.ListItemSelectVariety;
import org.valtebex.saspro.list_setup.ListItemStepper;
import org.valtebex.saspro.list_setup.ListItemTextOption;
import org.valtebex.saspro.model.ActionGroup;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.MapAnnotation;
import org.valtebex.saspro.model.Season;
import org.valtebex.saspro.model.ValidationReturn;
import org.valtebex.saspro.set.SetFieldSeason;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.PickerMethods;
import org.valtebex.saspro.util.ValidationMethods;

public class EditSeasonViewController extends AppCompatActivity {

    /**
     * Static handle so other classes can reach the live screen. It is cleared to null whenever the
     * screen finishes from here or is destroyed.
     */
    private static EditSeasonViewController activityInstance;

    /**
     * Shared singleton that holds the season being edited, the current nursery, variety and
     * commodity selections and the date format. Methods here read and write the season through it
     * rather than through fields of this class.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    /**
     * Rows for the list, rebuilt by setupList. getView and onItemClick index this field by
     * position, so it must always hold the same rows in the same order as the adapter.
     */
    ArrayList<Item> items = new ArrayList<>();
    DescriptionMethods descriptionMethods;
    MessageMethods messageMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    ValidationMethods validationMethods;
    ArrayAdapter adapter;
    TextView centerText;
    ListView listView;
    TextView topText;
    Bitmap ImageBit;
    ProgressBar progress;
    ProgressDialog pg;
    SearchView searchView;
    MenuItem searchMenuItem;
    Boolean searching;
    DeleteSeasonBottomSheetFragment bottomSheetFragment;
    /**
     * These two flags record that an edit or a delete went through. fieldSeasonLoaded or
     * fieldsLoaded clears both, depending on appDelegate.getFromMenu(), and each failure handler
     * resets its own flag to false.
     */
    Boolean fieldSeasonEdited = false;
    Boolean fieldSeasonDeleted = false;

    /**
     * Null until onCreateOptionsMenu runs, so enableMenuButtons and disableMenuButton check it
     * before touching its first two items.
     */
    Menu mainMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before configureView, which looks up the list, text and progress
        // views by id.
        setContentView(R.layout.view_edit_season);
        configureView();
    }

    public void configureView() {
        mContext = this;
        activityInstance = this;
        ActionBar actionBar = getSupportActionBar();
        // Light status-bar icons need API 23, so on older devices only the action bar is turned
        // white.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(
                    ContextCompat.getColor(mContext, R.color.White));
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(2f);
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        messageMethods = new MessageMethods(mContext);
        dateMethods = new DateMethods(mContext);
        validationMethods = new ValidationMethods(mContext);

        listView = (ListView) findViewById(R.id.list);
        centerText = (TextView) findViewById(R.id.center_text);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        topText = (TextView) findViewById(R.id.top_bar_text);
        topText.setText(mContext.getResources().getString(R.string.edit_season_information));
        topText.setVisibility(View.VISIBLE);
        changeTitle(mContext.getString(R.string.action_edit_season));
        // initializeData sets fieldSeasonToEdit, and setupList dereferences it for its very first
        // row, so setupList must run after it.
        getData();
        initializeData();
        setupList();
    }

    /**
     * Builds nine rows in fixed order: nursery header (0), nursery (1), variety header (2),
     * variety (3), planting header (4), planting date (5), end header (6), end date (7) and grey
     * spacer (8). It then either creates the adapter or refills it. Nothing else here redraws the
     * row texts, so nurseryLoaded, varietyLoaded, varietyDeleted and varietyEdited each call it
     * again.
     */
    public void setupList() {
        progress.setVisibility(View.GONE);
        // A new list replaces the field on each run, so on later runs the adapter's own backing
        // list, the first one passed to it, is refilled below rather than shared.
        items = new ArrayList<Item>();

        ListItemSection listItemSectionNursery = new ListItemSection();
        listItemSectionNursery.setFirstText(mContext.getString(R.string.nursery).toUpperCase());
        listItemSectionNursery.setHideTapEffect(true);
        Item itemNurserysection = new Item(listItemSectionNursery, listItemSectionNursery.getType());
        items.add(itemNurserysection);

        ListItemSelectNursery listItemSelectNursery = new ListItemSelectNursery();
        // The row shows the nursery name when one is set and otherwise a prompt. getView makes the
        // same null check to choose the text colour.
        if (appDelegate.getFieldSeasonToEdit().getNursery() != null) {
            listItemSelectNursery.setFirstText(appDelegate.getFieldSeasonToEdit().getNursery().getName());
        } else {
            listItemSelectNursery.setFirstText(mContext.getString(R.string.select_nursery));
        }
        Item item = new Item(listItemSelectNursery, listItemSelectNursery.getType());
        items.add(item);

        ListItemSection listItemSectionVariety = new ListItemSection();
        listItemSectionVariety.setFirstText(mContext.getString(R.string.variety).toUpperCase());
        listItemSectionVariety.setHideTapEffect(true);
        Item itemSectionVariety = new Item(listItemSectionVariety, listItemSectionVariety.getType());
        items.add(itemSectionVariety);

        ListItemSelectVariety listItemSelectVariety = new ListItemSelectVariety();
        if (appDelegate.getFieldSeasonToEdit().getVariety() != null) {
            listItemSelectVariety.setFirstText(appDelegate.getFieldSeasonToEdit().getVariety().getName());
        } else {
            listItemSelectVariety.setFirstText(mContext.getString(R.string.select_variety));
        }

        Item itemVariety = new Item(listItemSelectVariety, listItemSelectVariety.getType());
        items.add(itemVariety);

        ListItemSection listItemSectionPlantingDate = new ListItemSection();
        listItemSectionPlantingDate.setFirstText(mContext.getString(R.string.planting_start_date).toUpperCase());
        listItemSectionPlantingDate.setHideTapEffect(true);
        Item itemSectionPlantingDate = new Item(listItemSectionPlantingDate, listItemSectionPlantingDate.getType());
        items.add(itemSectionPlantingDate);

        ListItemOptionActionEditPlantingDate listItemOptionActionEditPlantingDate = new ListItemOptionActionEditPlantingDate();
        listItemOptionActionEditPlantingDate.setFirstText(dateMethods.dateToString(appDelegate.getFieldSeasonToEdit().getPlantingDate(), appDelegate.getDateFormatDayMonthYear()));
        listItemOptionActionEditPlantingDate.setTag(0);
        Item itemSelectPlantingDate = new Item(listItemOptionActionEditPlantingDate, listItemOptionActionEditPlantingDate.getType());
        items.add(itemSelectPlantingDate);

        ListItemSection listItemSectionHarvestDate = new ListItemSection();
        // Unlike the other three headers, this one is not upper-cased.
        listItemSectionHarvestDate.setFirstText(mContext.getString(R.string.expected_season_end));
        listItemSectionHarvestDate.setHideTapEffect(true);
        Item itemSectionectHarvestDate = new Item(listItemSectionHarvestDate, listItemSectionHarvestDate.getType());
        items.add(itemSectionectHarvestDate);

        ListItemOptionActionEditHarverstDate listItemOptionActionEditHarverstDate = new ListItemOptionActionEditHarverstDate();
        // The end date must fall after the planting date. When it is earlier or equal, the
        // season's own end date is replaced by datePlusDays(plantingDate, 1) before any row shows
        // it, and that change stays on the shared season even if the user never saves.
        if (appDelegate.getFieldSeasonToEdit().getHarvestDate().before(appDelegate.getFieldSeasonToEdit().getPlantingDate())
                || appDelegate.getFieldSeasonToEdit().getHarvestDate().equals(appDelegate.getFieldSeasonToEdit().getPlantingDate())) {
            appDelegate.getFieldSeasonToEdit().setHarvestDate(dateMethods.datePlusDays(appDelegate.getFieldSeasonToEdit().getPlantingDate(), 1));
        }
        // getView prefers this selected end date over the row's text, so the end-date row shows
        // the value just checked, including any replacement made above.
        appDelegate.setEditHarvestDateSelected(appDelegate.getFieldSeasonToEdit().getHarvestDate());
        listItemOptionActionEditHarverstDate.setFirstText(dateMethods.dateToString(appDelegate.getFieldSeasonToEdit().getHarvestDate(), appDelegate.getDateFormatDayMonthYear()));
        listItemOptionActionEditHarverstDate.setTag(0);
        Item itemSelectHarvestDate = new Item(listItemOptionActionEditHarverstDate, listItemOptionActionEditHarverstDate.getType());
        items.add(itemSelectHarvestDate);

        ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
        Item itemBlankGrey50 = new Item(listItemBlankGrey50, listItemBlankGrey50.getType());
        items.add(itemBlankGrey50);

        // The adapter is created only on the first run. Later runs keep it and swap its contents
        // in the else branch.
        if (listView.getAdapter() == null) {
            // The layout and text id passed here only serve ArrayAdapter's default view, which the
            // getView override below always replaces.
            adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_section, R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Each call inflates a fresh row for the item's type and ignores convertView,
                    // so no row state carries over between positions.
                    LayoutInflater mInflater = (LayoutInflater)
                            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = null;
                    Item item = items.get(position);
                    // Rows are dispatched on the integer resource id stored as each item's type.
                    switch (item.getType()) {
                        case R.integer.list_item_input_text:
                            ListItemInputText listItemInputText = (ListItemInputText) item.getItem();
                            v = mInflater.inflate(R.layout.list_item_input_text, null);
                            TextView textInputText = (TextView) v.findViewById(R.id.main_text);
                            textInputText.setHint(listItemInputText.getSecondText());
                            int tag = listItemInputText.getTag();
                            textInputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                            break;
                        case R.integer.list_item_option_action_edit_harvest_date:
                            ListItemOptionActionEditHarverstDate listItemOptionActionEditHarverstDate = (ListItemOptionActionEditHarverstDate) item.getItem();
                            v = mInflater.inflate(R.layout.list_item_option_action_edit_harvest_date, null);
                            TextView textViewActionHarvestDate = (TextView) v.findViewById(R.id.main_label);
                            // A non-null selected end date is drawn in black. Otherwise the row
                            // falls back to its stored text and its clickable flag comes from
                            // getHideTapEffect.
                            if (appDelegate.getEditHarvestDateSelected() != null) {
                                textViewActionHarvestDate.setTextColor(Color.BLACK);
                                textViewActionHarvestDate.setText(dateMethods.dateToString(appDelegate.getEditHarvestDateSelected(), appDelegate.getDateFormatDayMonthYear()));
                            } else {
                                textViewActionHarvestDate.setText(listItemOptionActionEditHarverstDate.getFirstText());
                                v.setClickable(listItemOptionActionEditHarverstDate.getHideTapEffect());
                            }
                            break;
                        case R.integer.list_item_option_action_edit_planting_date:
                            ListItemOptionActionEditPlantingDate listItemOptionActionEditPlantingDate = (ListItemOptionActionEditPlantingDate) item.getItem();
                            v = mInflater.inflate(R.layout.list_item_option_action_edit_planting_date, null);
                            TextView textViewActionPlantingDate = (TextView) v.findViewById(R.id.main_label);
                            // This class never sets the selected planting date. Until other code
                            // does, the row shows the text setupList built from the season's
                            // planting date.
                            if (appDelegate.getEditPlantingDateSelected() != null) {
                                textViewActionPlantingDate.setTextColor(Color.BLACK);
                                textViewActionPlantingDate.setText(dateMethods.dateToString(appDelegate.getEditPlantingDateSelected(), appDelegate.getDateFormatDayMonthYear()));
                            } else {
                                textViewActionPlantingDate.setText(listItemOptionActionEditPlantingDate.getFirstText());
                                v.setClickable(listItemOptionActionEditPlantingDate.getHideTapEffect());
                            }
                            break;
                        case R.integer.list_item_section:
                            ListItemSection listItemSection = (ListItemSection) item.getItem();
                            v = mInflater.inflate(R.layout.list_item_section, null);
                            TextView textSection = (TextView) v.findViewById(R.id.text1);
                            textSection.setText(listItemSection.getFirstText());
                            v.setClickable(listItemSection.getHideTapEffect());
                            break;
                        case R.integer.list_item_select_nursery:
                            ListItemSelectNursery listItemSelectNursery = (ListItemSelectNursery) item.getItem();
                            v = mInflater.inflate(R.layout.list_item_select_nursery, null);
                            TextView textViewNursery = (TextView) v.findViewById(R.id.main_text);
                            // Both branches show the same text; only the colour differs, light
                            // grey for the prompt when no nursery is set and black for a chosen
                            // nursery.
                            if (appDelegate.getFieldSeasonToEdit().getNursery() == null) {
                                textViewNursery.setText(listItemSelectNursery.getFirstText());
                                textViewNursery.setTextColor(mContext.getResources().getColor(R.color.iOSLightGray));
                            } else {
                                textViewNursery.setText(listItemSelectNursery.getFirstText());
                                textViewNursery.setTextColor(mContext.getResources().getColor(R.color.Black));
                            }
                            v.setClickable(listItemSelectNursery.getHideTapEffect());
                            break;
                        case R.integer.list_item_select_variety:
                            ListItemSelectVariety listItemSelectVariety = (ListItemSelectVariety) item.getItem();
                            v = mInflater.inflate(R.layout.list_item_select_variety, null);
                            TextView textViewSelectVariety = (TextView) v.findViewById(R.id.main_text);
                            if (appDelegate.getFieldSeasonToEdit().getVariety() == null) {
                                textViewSelectVariety.setText(listItemSelectVariety.getFirstText());
                                textViewSelectVariety.setTextColor(mContext.getResources().getColor(R.color.iOSLightGray));
                            } else {
                                textViewSelectVariety.setText(listItemSelectVariety.getFirstText());
                                textViewSelectVariety.setTextColor(mContext.getResources().getColor(R.color.Black));
                            }
                            // A TextView shows its hint only while its text is empty.
                            textViewSelectVariety.setHint(mContext.getString(R.string.select_variety));
                            v.setClickable(listItemSelectVariety.getHideTapEffect());
                            break;
                        case R.integer.list_item_stepper:
                            ListItemStepper listItemStepper = (ListItemStepper) item.getItem();
                            v = mInflater.inflate(R.layout.list_item_stepper, null);
                            TextView textMainLabel = (TextView) v.findViewById(R.id.main_label);
                            textMainLabel.setText(listItemStepper.getFirstText());
                            v.setClickable(listItemStepper.getHideTapEffect());
                            break;
                        case R.integer.list_item_text_option:
                            ListItemTextOption listItemTextOptions = (ListItemTextOption) item.getItem();
                            v = mInflater.inflate(R.layout.list_item_text_option, null);
                            TextView main_label = (TextView) v.findViewById(R.id.main_label);
                            TextView second_label = (TextView) v.findViewById(R.id.second_label);
                            ImageView imageView = (ImageView) v.findViewById(R.id.disclosure_indicator);
                            main_label.setText(listItemTextOptions.getFirstText());
                            second_label.setText(listItemTextOptions.getSecondText());
                            v.setClickable(listItemTextOptions.getHideTapEffect());
                            break;
                        // Any type not listed above also lands here and is cast to
                        // ListItemBlankGrey50, so only that row type may reach this branch.
                        case R.integer.list_item_blank_grey50:
                        default:
                            ListItemBlankGrey50 listItemBlankGrey50 = (ListItemBlankGrey50) item.getItem();
                            v = mInflater.inflate(R.layout.list_item_blank_grey50, null);
                            v.setClickable(listItemBlankGrey50.getHideTapEffect());
                            break;
                    }
                    return v;
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }

        // Set again on every setupList run; each call replaces the previous listener, so only one
        // is ever active.
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        Item item = items.get(position);
                        Intent intent;
                        // Header and spacer rows have no case, so tapping them does nothing.
                        switch (item.getType()) {
                            case R.integer.list_item_option_action_edit_harvest_date:
                                // Only a field admin may change a date. Other users get a denial
                                // message and the picker never opens.
                                if (appDelegate.getFieldSelected().getAdmin()) {
                                    new PickerMethods.DatePickerEditHarvestDateFragment().show(getFragmentManager(), "datePickerHarvestDate");
                                } else {
                                    MessageMethods.showMessageActionDenied(mContext, mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                                }
                                break;
                            case R.integer.list_item_option_action_edit_planting_date:
                                if (appDelegate.getFieldSelected().getAdmin()) {
                                    new PickerMethods.DatePickerEditPlantingDateFragment().show(getFragmentManager(), "datePickerPlantingDate");
                                } else {
                                    MessageMethods.showMessageActionDenied(mContext, mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                                }
                                break;
                            // Any user may open the nursery and variety screens. nurseryLoaded and
                            // varietyLoaded are the methods here that write a chosen value into
                            // the season and rebuild the rows.
                            case R.integer.list_item_select_nursery:
                                ListItemSelectNursery listItemSelectNursery = (ListItemSelectNursery) item.getItem();
                                intent = new Intent(mContext, SelectNurseryViewController.class);
                                startActivity(intent);
                                break;
                            case R.integer.list_item_select_variety:
                                ListItemSelectVariety listItemSelectVariety = (ListItemSelectVariety) item.getItem();
                                intent = new Intent(mContext, SelectVarietyViewController.class);
                                startActivity(intent);
                                break;
                        }
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_season, menu);
        // Kept so save and delete can be switched off while a request is in flight.
        mainMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Closing from the home button also clears the static handle, so outside code no
                // longer calls into a finishing screen.
                finish();
                setActivityInstance(null);
                return true;
            case R.id.action_delete:
                // Both delete and save are limited to field admins; the check is made again for
                // each tap.
                if (appDelegate.getFieldSelected().getAdmin()) {
                    showBottomSheetDialog();
                } else {
                    MessageMethods.showMessageActionDenied(mContext, mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                }
                return true;
            case R.id.action_save:
                if (appDelegate.getFieldSelected().getAdmin()) {
                    save();
                } else {
                    MessageMethods.showMessageActionDenied(mContext, mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Second stage of a save, after save has sent the field through EditField. It points the
     * selected field at the edited one, rebuilds the season name from its planting and end dates,
     * and sends the season through EditFieldSeason.
     */
    public void fieldEdited() {
        appDelegate.setFieldSelected(appDelegate.getFieldToEdit());
        appDelegate.getFieldSeasonToEdit().setName(descriptionMethods.setSeasonName(appDelegate.getFieldSeasonToEdit().getPlantingDate(), appDelegate.getFieldSeasonToEdit().getHarvestDate()));
        new EditFieldSeason().edit(mContext, appDelegate.getFieldSeasonToEdit());
    }

    /**
     * Only records success. Closing waits for fieldSeasonLoaded, so the saving dialog stays up
     * until then.
     */
    public void fieldSeasonEdited() {
        fieldSeasonEdited = true;
    }

    /**
     * Undoes the in-flight state so the user can retry: it resets the flag, dismisses the dialog
     * if any, and turns the menu items back on. The connection error shows only while this window
     * is on screen.
     */
    public void fieldSeasonEditFailed() {
        fieldSeasonEdited = false;
        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }
        enableMenuButtons();
        if (EditSeasonViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Closes the screen only when the edit was not started from the menu and an edit or delete has
     * succeeded. The flags are cleared first, so a second call does nothing.
     */
    public void fieldSeasonLoaded() {
        if (!appDelegate.getFromMenu()) {
            if (fieldSeasonEdited || fieldSeasonDeleted) {
                fieldSeasonEdited = false;
                fieldSeasonDeleted = false;
                if (pg != null) {
                    pg.dismiss();
                    pg.cancel();
                }
                finish();
                EditSeasonViewController.setActivityInstance(null);
            }
        }
    }

    /**
     * A null variety selection leaves the season's variety as it was; the list is rebuilt either
     * way so the variety row's text follows the season.
     */
    public void varietyLoaded() {
        if (appDelegate.getVarietySelected() != null) {
            appDelegate.getFieldSeasonToEdit().setVariety(appDelegate.getVarietySelected());
        }
        setupList();
    }

    /**
     * Same rule as varietyLoaded: a null nursery selection keeps the season's nursery, and the
     * rows are rebuilt.
     */
    public void nurseryLoaded() {
        if (appDelegate.getNurserySelected() != null) {
            appDelegate.getFieldSeasonToEdit().setNursery(appDelegate.getNurserySelected());
        }
        setupList();
    }

    /**
     * Clears the nursery and variety selections so the next screen does not inherit them.
     */
    public void fieldSeasonDeleted() {
        fieldSeasonDeleted = true;
        appDelegate.setNurserySelected(null);
        appDelegate.setVarietySelected(null);
        // Expects the selected season's actions to be non-empty with an ActionGroup at index 0.
        // When that group lists exactly one field season, the season selection is cleared as well.
        if (((ActionGroup) appDelegate.getSeasonSelected().getActions().get(0)).getFieldSeasons().size() == 1) {
            appDelegate.setSeasonSelected(null);
        }
    }

    /**
     * Counterpart of fieldSeasonLoaded for edits started from the menu: it clears the success
     * flags but leaves the screen open.
     */
    public void fieldsLoaded() {
        if (appDelegate.getFromMenu()) {
            if (fieldSeasonEdited || fieldSeasonDeleted) {
                fieldSeasonEdited = false;
                fieldSeasonDeleted = false;
            }
        }
    }

    /**
     * Failure path for a delete. It resets the delete flag and restores the dialog and menu state
     * the same way fieldSeasonEditFailed does.
     */
    public void fieldSeasonDeletedFailed() {
        fieldSeasonDeleted = false;
        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }
        enableMenuButtons();
        if (EditSeasonViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Failure while sending the field, the first stage of a save. It resets the edit flag, since
     * the season stage never started, and restores the screen for a retry.
     */
    public void fieldEditFailed() {
        fieldSeasonEdited = false;
        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }
        enableMenuButtons();
        if (EditSeasonViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    public void save() {
        // The menu is disabled before anything else so a second tap cannot start a second save;
        // each exit path below either turns it back on or leads to a handler that does.
        disableMenuButton();
        // Writes the current selections into the season before validating. A null nursery or
        // variety selection therefore clears that value on the season.
        appDelegate.getFieldSeasonToEdit().setCommodity(appDelegate.getCommoditySelected());
        appDelegate.getFieldSeasonToEdit().setVariety(appDelegate.getVarietySelected());
        appDelegate.getFieldSeasonToEdit().setNursery(appDelegate.getNurserySelected());
        appDelegate.getFieldSeasonToEdit().setField(appDelegate.getFieldToEdit());
        ValidationReturn vr = validationMethods.validateFieldSeason(appDelegate.getFieldSeasonToEdit());
        // Only a valid season is sent. An invalid one turns the menu back on and shows the
        // validator's own message, and no dialog is opened.
        if (vr.getValid()) {
            pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.saving));
            pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pg.show();
            new EditField().edit(mContext, appDelegate.getFieldToEdit());
        } else {
            enableMenuButtons();
            MessageMethods.showMessage(mContext, vr.getMessage());
        }
    }

    /**
     * Called from configureView and from every onResume. Selections made on other screens survive
     * a resume only if they were already written into the season, as nurseryLoaded and
     * varietyLoaded do.
     */
    public void initializeData() {
        appDelegate.setFieldSeasonToEdit(appDelegate.getFieldSeasonSelected());
        // The variety selection is overwritten only when the season has a variety, while the
        // nursery selection is always set, even to null.
        if (appDelegate.getFieldSeasonToEdit().getVariety() != null) {
            appDelegate.setVarietySelected(appDelegate.getFieldSeasonToEdit().getVariety());
        }
        appDelegate.setNurserySelected(appDelegate.getFieldSeasonToEdit().getNursery());
    }

    public void getData() {
        // Starts a fetch of irrigation managements. refreshData starts the same fetch.
        new GetIrrigationManagements().get(mContext);
    }

    /**
     * The delete request keeps the menu off and a spinner up until fieldSeasonLoaded closes the
     * screen or fieldSeasonDeletedFailed restores it.
     */
    public void deleteFieldSeason() {
        disableMenuButton();
        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.deleting));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by the user, so only the success or failure handlers
        // close it.
        pg.setCancelable(false);
        pg.show();
        new DeleteFieldSeason().delete(mContext, appDelegate.getFieldSeasonToEdit(), false);
    }

    public void varietyDeleted() {
        setupList();
    }

    public void varietyEdited() {
        setupList();
    }

    public void showBottomSheetDialog() {
        // Dismissing any earlier sheet first keeps at most one delete sheet open.
        if (bottomSheetFragment != null) {
            bottomSheetFragment.dismiss();
        }
        bottomSheetFragment = new DeleteSeasonBottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    public void fieldSeasonSet() {
        // Replaces the selected season with a new one named from the string resource, a space and
        // the new field season's name.
        appDelegate.setSeasonSelected(new Season());
        appDelegate.getSeasonSelected().setName(mContext.getString(R.string.season) + " " + appDelegate.getNewFieldSeason().getName());

        // Both this method and setFieldSeason consume the addingNewField flag, and whichever runs
        // first with it set clears it.
        if (appDelegate.getAddingNewField()) {
            appDelegate.setAddingNewField(false);
            // The new field's index is the current field count: with three fields it gets 3 and
            // the list grows to four. With no user or farm it gets 0. With no field list it also
            // gets 0, and an empty list is installed so the add below has a list to append to.
            Integer index = 0;
            if (appDelegate.getUser_2() != null && appDelegate.getUser_2().getFarm() != null) {
                if (appDelegate.getUser_2().getFarm().getFields() != null) {
                    index = appDelegate.getUser_2().getFarm().getFields().size();
                } else {
                    appDelegate.getUser_2().getFarm().setFields(new ArrayList<Field>());
                }
            }
            appDelegate.getTempField().setIndex(index);

            if (appDelegate.getUser_2() != null && appDelegate.getUser_2().getFarm() != null && appDelegate.getUser_2().getFarm().getFields() != null) {
                appDelegate.getUser_2().getFarm().getFields().add(appDelegate.getTempField());
            }

            // Expects FieldsViewController to have a live instance here; its fieldSeasonSet below
            // is called whether or not a field was added.
            FieldsViewController.getActivityInstance().fieldSet();
        }

        FieldsViewController.getActivityInstance().fieldSeasonSet();
        // Any add-field or location screens still open are finished and their static handles
        // cleared.
        if (AddFieldViewController.getActivityInstance() != null) {
            AddFieldViewController.getActivityInstance().finish();
            AddFieldViewController.setActivityInstance(null);
        }
        if (SelectLocationViewController.getActivityInstance() != null) {
            SelectLocationViewController.getActivityInstance().finish();
            SelectLocationViewController.setActivityInstance(null);
        }
    }


    public void setFieldSeason() {
        // The selected field becomes the temp field before the branch below, so the else branch
        // also attaches the temp field to the new season.
        appDelegate.setFieldSelected(appDelegate.getTempField());
        // The name is derived from the planting and end dates by the same helper fieldEdited uses.
        appDelegate.getNewFieldSeason().setName(descriptionMethods.setSeasonName(appDelegate.getNewFieldSeason().getPlantingDate(), appDelegate.getNewFieldSeason().getHarvestDate()));
        appDelegate.getNewFieldSeason().setIrrigatioManagement(appDelegate.getNewFieldSeason().getIrrigatioManagement());
        appDelegate.getNewFieldSeason().setCommodity(appDelegate.getCommoditySelected());
        appDelegate.getNewFieldSeason().setVariety(appDelegate.getVarietySelected());

        if (appDelegate.getAddingNewField()) {
            appDelegate.setAddingNewField(false);
            appDelegate.getTempField().setTitle(appDelegate.getTempField().getName());
            // A newly added field gets its title from its name and type 2 before it is attached.
            appDelegate.getTempField().setType(2);
            appDelegate.getNewFieldSeason().setField(appDelegate.getTempField());
        } else {
            appDelegate.getNewFieldSeason().setField(appDelegate.getFieldSelected());
        }
        new SetFieldSeason().set(mContext, appDelegate.getNewFieldSeason());
    }

    /**
     * Returns true when either polygon is null, the vertex counts differ, or any vertex differs in
     * latitude or longitude by exact comparison. Returns false only for two non-null polygons with
     * equal points in the same order. For example, [(1,2),(3,4)] against [(3,4),(1,2)] is true,
     * and two empty polygons give false.
     */
    public Boolean fieldAnnotationsChanged(Field oldField, Field editedField) {
        if (editedField.getPolygon() != null && oldField.getPolygon() != null) {
            if (editedField.getPolygon().size() == oldField.getPolygon().size()) {
                // j advances with i, so vertices are compared position by position and never
                // searched for.
                Integer j = 0;
                for (Integer i = 0; i < editedField.getPolygon().size(); i++) {
                    MapAnnotation newAnnotation = (MapAnnotation) editedField.getPolygon().get(i);
                    MapAnnotation oldAnnotation = (MapAnnotation) oldField.getPolygon().get(j);
                    if (newAnnotation.getCoordinate().latitude != oldAnnotation.getCoordinate().latitude ||
                            newAnnotation.getCoordinate().longitude != oldAnnotation.getCoordinate().longitude) {
                        return true;
                    }
                    j++;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    public void refreshData() {
        getData();
    }

    public void changeTitle(String titile) {
        getSupportActionBar().setTitle(titile);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    @Override
    protected void onDestroy() {
        // The handle is cleared only if it still points at this screen, so a newer instance that
        // set it is left registered.
        if (activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    public static EditSeasonViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(EditSeasonViewController activity) {
        activityInstance = activity;
    }

    public void setNewTime() {
        // Redraws existing rows without rebuilding them, so the date rows re-read the selected
        // dates from appDelegate.
        adapter.notifyDataSetChanged();
    }

    public void enableMenuButtons() {
        // Assumes menu_edit_season has at least two items; both are switched together.
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(true);
            mainMenu.getItem(1).setEnabled(true);
        }
    }

    public void disableMenuButton() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
            mainMenu.getItem(1).setEnabled(false);
        }
    }

    /**
     * Shared with other classes so that a dialog they set is the one the failure and success
     * handlers dismiss.
     */
    public ProgressDialog getPg() {
        return pg;
    }

    public void setPg(ProgressDialog pg) {
        this.pg = pg;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this runs after onCreate, so initializeData runs twice, and setupList has
        // already created the adapter. Only a redraw follows, not setupList, so row texts built
        // earlier such as the nursery name are not rebuilt here.
        initializeData();
        adapter.notifyDataSetChanged();
    }
}
