/*
 * Shows the fields of the selected season as a grouped list, loads and reloads the data behind it,
 * and opens field screens when a row is tapped or a notification arrives. configureView starts the
 * load through getData, which fires a set of Get loaders at once. When fieldSeasonsLoaded runs,
 * setupList rebuilds the rows, and the screen scrolls to any field that is waiting to be shown.
 * Selection and flow flags live in the shared AppDelegate singleton, so this screen and the
 * screens it opens see the same state. The static activityInstance must be set before
 * setNavTitleLoading and the update timer use it. The menu is disabled while a load runs and
 * enabled again by updateSubtitle or on failure.
 */
package org.valtebex.saspro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.valtebex.saspro.R;
import org.valtebex.saspro.fragment_setup.BottomSheetFragment;
import org.valtebex.saspro.fragment_setup.CustomView;
import org.valtebex.saspro.get.GetCommodities;
import org.valtebex.saspro.get.GetDiseases;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.get.GetFields;
import org.valtebex.saspro.get.GetOrganizations;
import org.valtebex.saspro.get.GetProducts;
import org.valtebex.saspro.get.GetSoilTypes;
import org.valtebex.saspro.get.GetUser;
import org.valtebex.saspro.get.GetWeather;
import org.valtebex.saspro.get.GetWeatherLimits;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemField;
import org.valtebex.saspro.list_setup.ListItemLastUpdateSection;
import org.valtebex.saspro.list_setup.ListItemSectionFields;
import org.valtebex.saspro.model.ActionGroup;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.model.SprayEvent;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

/**
 * The activity holds the list rows, the adapter and the load state. Its public no-argument methods
 * update the screen after data changes and mostly end in setupList or a reload through refresh.
 */
public class FieldsViewController extends AppCompatActivity {

    /**
     * Set to this in configureView and used for strings, system services and starting activities.
     */
    Context mContext;

    /**
     * Shared state: the user, the selected season, field and action group, the last update text,
     * and the flags that steer scrolling and notification handling.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Static handle to the live screen; configureView sets it and the Home action clears it.
     * setNavTitleLoading and the minute timer reach the activity through it.
     */
    private static FieldsViewController activityInstance;
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();

    ListView listView;
    Menu mainMenu;

    SwipeRefreshLayout swipeRefreshView;
    ProgressBar progress;
    TextView centerText;
    private static final String PREF_DARK_THEME = "dark_theme";
    private static final String PREFS_NAME = "prefs";

    /**
     * Rebuilt by setupList. getView and the click listener read rows by position from this field,
     * while the adapter counts its own list, so both must hold the same rows in the same order.
     */
    ArrayList<Item> items = new ArrayList<>();
    /**
     * Created on the first setupList call that finds no adapter on the list; later calls clear and
     * refill it.
     */
    ArrayAdapter adapter;
    /**
     * Replaced for every field row that getView inflates.
     */
    CustomView customView;

    /**
     * True from a pull gesture until setupList runs or the load fails.
     */
    Boolean isRefreshing = false;
    /**
     * Drives the once-a-minute refresh of the "updated" label; at most one is kept in this field.
     */
    Timer lastUpdateTimer;
    /**
     * Written only by haveNetworkConnection, which resets both flags on each call.
     */
    boolean haveConnectedWifi = false;
    boolean haveConnectedMobile = false;

    DateMethods dateMethods;
    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    MapMethods mapMethods;
    /**
     * The last built "updated …" text, also copied into appDelegate for the header row.
     */
    String lastUpdateString = "";
    MessageMethods messageMethods;
    /**
     * The most recent intent delivered to onNewIntent.
     */
    Intent intentFields;
    /**
     * Spinner dialog shown while a notification-driven field season load runs; fieldSeasonsLoaded
     * or scrollFromNotification dismisses it.
     */
    ProgressDialog pg;
    /**
     * False while a load is pending. Taps on the title or subtitle open the seasons screen only
     * once it is true.
     */
    Boolean loaded = false;

    /**
     * The currently shown add-field sheet, kept so a second tap can dismiss it before a new one
     * opens.
     */
    BottomSheetFragment bottomSheetFragment;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_fields);

        configureView();

    }

    @Nullable
    public static TextView findTextViewWithText(@Nullable View view, String text) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().toString().equals(text)) {
                return textView;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView textView = findTextViewWithText(((ViewGroup) view).getChildAt(i), text);
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * Sets up the activity in a fixed order: the static instance, the action bar, the helpers, the
     * views and the refresh listener, then the title, then the login check or the first load.
     */
    public void configureView() {
        mContext = this;

        // Must come before setNavTitleLoading, which dereferences getActivityInstance when it
        // searches the decor view.
        activityInstance = this;
        FirebaseApp.initializeApp(mContext);

        ActionBar actionBar = getSupportActionBar();

        //white status bar with dark icons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int color = ContextCompat.getColor(mContext, R.color.White);

            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(color);

        }

        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // The helpers take the context and are used for dates, units, dimensions and messages by
        // the code below.
        dateMethods = new DateMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        messageMethods = new MessageMethods(mContext);
        mapMethods = new MapMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);

        listView = (ListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);
        // Visible until setupList or fieldSeasonsLoadedFailed hides it.
        progress.setVisibility(View.VISIBLE);

        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);

        //configure pull to refresh
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        setNavTitleLoading();

        //no logged user: show login, otherwise load data
        if (appDelegate.getUser_2().getUserId() == null) {
            Intent intent = new Intent(mContext, LoginViewController.class);
            mContext.startActivity(intent);
        } else {
            getData(0);
        }

        descriptionMethods.setUnits();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }


    /**
     * Builds the rows as follows: one "last update" header, then for each action group a section
     * header followed by one row per field season, then a blank trailing row. With no season, or a
     * season whose actions are null or empty, no rows are built and the center prompt is shown.
     * Example: groups with 3 and 0 field seasons give header + section + 3 fields + blank = 6
     * rows. The empty group adds no section header.
     */
    public void setupList() {

        // updateSubtitle also re-enables the menu that getData disabled.
        updateSubtitle();

        // Clears the flag from a pull gesture so the next refresh call may show the spinner
        // itself.
        isRefreshing = false;

        items = new ArrayList<>();
        swipeRefreshView.setRefreshing(false);

        //SELECTED SEASON
        if (appDelegate.getSeasonSelected() != null) {

            if (appDelegate.getSeasonSelected().getActions() != null && appDelegate.getSeasonSelected().getActions().size() > 0) {
                centerText.setVisibility(View.GONE);
                // Runs before the header row is added, so appDelegate's last update string is
                // current when the row reads it.
                setLastUpdateLabel();

                //SECTION UPDATED
                ListItemLastUpdateSection lastUpdate = new ListItemLastUpdateSection();
                lastUpdate.setFirstText(appDelegate.getLastUpdateString());
                items.add(new Item(lastUpdate, lastUpdate.getType()));

                for (int i = 0; i < appDelegate.getSeasonSelected().getActions().size(); i++) {
                    ActionGroup actionGroup = appDelegate.getSeasonSelected().getActions().get(i);
                    //SECTION FIELD NAME
                    if (actionGroup.getFieldSeasons().size() > 0) {
                        ListItemSectionFields sectionField = new ListItemSectionFields();
                        sectionField.setFirstText(actionGroup.getDescr().toUpperCase());
                        items.add(new Item(sectionField, sectionField.getType()));
                    }
                    for (int j = 0; j < actionGroup.getFieldSeasons().size(); j++) {
                        FieldSeason fieldSeason = actionGroup.getFieldSeasons().get(j);
                        Field field = fieldSeason.getField();
                        String lastSprayDate = "";

                        // Only the first spray event is described. An empty list or a null first
                        // entry leaves the third line as "", which getView treats as absent.
                        if (fieldSeason.getSprayEvents().size() > 0) {
                            if (fieldSeason.getSprayEvents().get(0) != null) {
                                SprayEvent sprayEvent = fieldSeason.getSprayEvents().get(0);
                                lastSprayDate = descriptionMethods.setDescriptionLatestSpray(sprayEvent.getStartDate());
                            }
                        }

                        ListItemField fieldItem = new ListItemField();
                        fieldItem.setFirstText(field.getName());

                        // The second line reads "variety • area" when a variety is set, and only
                        // the area otherwise.
                        if (fieldSeason.getVariety() != null) {
                            fieldItem.setSecondText(fieldSeason.getVariety().getName() + " • " + descriptionMethods.setDescriptionArea(field.getArea(), ""));
                        } else {
                            fieldItem.setSecondText(descriptionMethods.setDescriptionArea(field.getArea(), ""));
                        }

                        fieldItem.setThirdText(lastSprayDate);
                        fieldItem.setIndicatorViewColor(actionGroup.getColor());
                        fieldItem.setActionGroup(actionGroup);
                        fieldItem.setFieldSeason(fieldSeason);
                        fieldItem.setField(field);
                        fieldItem.setTag(1);
                        items.add(new Item(fieldItem, fieldItem.getType()));
                    }
                }

                //BLANK ITEM
                ListItemBlankGrey50 blank = new ListItemBlankGrey50();
                items.add(new Item(blank, blank.getType()));
            } else {
                centerText.setVisibility(View.VISIBLE);
                centerText.setText(mContext.getString(R.string.tap_to_add_field));
            }

        } else {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.tap_to_add_field));
        }

        // The first call creates the adapter over the current items list. Later calls reuse it, so
        // the row layouts and the click handling stay the same across reloads.
        if (listView.getAdapter() == null) {
            adapter = new ArrayAdapter(mContext, R.layout.view_fields, R.id.text1, items) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View view;
                    TextView text1;
                    TextView text2;
                    TextView text3;
                    View indicatorView;

                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    Item item = (Item) items.get(position);

                    switch (item.getType()) {
                        case R.integer.list_item_field:
                            final ListItemField listItem = (ListItemField) item.getItem();
                            view = inflater.inflate(R.layout.list_item_field, null);

                            // Built from the row's Field and placed in the fieldPolygon container
                            // of this row.
                            customView = new CustomView(mContext, listItem.getField());

                            text1 = (TextView) view.findViewById(R.id.text1);
                            text2 = (TextView) view.findViewById(R.id.text2);
                            text3 = (TextView) view.findViewById(R.id.text3);
                            indicatorView = (View) view.findViewById(R.id.indicatorField);

                            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.fieldPolygon);
                            relativeLayout.addView(customView);

                            // The round dot beside the field is drawn in the action group's color;
                            // the corner radius is 10 dp converted to pixels.
                            GradientDrawable shape = new GradientDrawable();
                            shape.setShape(GradientDrawable.OVAL);
                            shape.setCornerRadius(conversionMethods.convertDiptoPixel(10));
                            shape.setColor(listItem.getIndicatorViewColor());

                            indicatorView.setBackground(shape);

                            text1.setText(listItem.getFirstText());
                            text2.setText(listItem.getSecondText());

                            // text3 is made visible only for non-empty text; otherwise it keeps
                            // the visibility the layout gives it.
                            if (listItem.getThirdText() != null && !listItem.getThirdText().isEmpty() && listItem.getThirdText().length() > 0) {
                                text3.setVisibility(View.VISIBLE);
                                text3.setText(listItem.getThirdText());
                            }

                            break;

                        case R.integer.list_item_section_fields:
                            ListItemSectionFields listSection = (ListItemSectionFields) item.getItem();
                            view = inflater.inflate(R.layout.list_item_section_fields, null);

                            text1 = (TextView) view.findViewById(R.id.text1);

                            text1.setText(listSection.getFirstText());
                            // A row view that is itself clickable takes the touch, so the list's
                            // item click and selector do not fire for it. getHideTapEffect decides
                            // this for header rows.
                            view.setClickable(listSection.getHideTapEffect());

                            break;

                        case R.integer.list_item_blank_grey50:
                            ListItemBlankGrey50 blank = (ListItemBlankGrey50) item.getItem();
                            view = inflater.inflate(R.layout.list_item_blank_grey50, null);
                            view.setClickable(blank.getHideTapEffect());

                            break;

                        case R.integer.list_item_last_update_section:
                            ListItemLastUpdateSection listLastUpdate = (ListItemLastUpdateSection) item.getItem();
                            view = inflater.inflate(R.layout.list_item_last_update_section, null);

                            text1 = (TextView) view.findViewById(R.id.text1);

                            // Reads the shared string rather than the stored item text, so the
                            // timer's notifyDataSetChanged updates this header without rebuilding
                            // the rows.
                            text1.setText(appDelegate.getLastUpdateString());
                            view.setClickable(listLastUpdate.getHideTapEffect());

                            break;

                        // Any unknown type is cast as a blank row and shows the blank layout.
                        default:
                            ListItemBlankGrey50 blank2 = (ListItemBlankGrey50) item.getItem();
                            view = inflater.inflate(R.layout.list_item_blank_grey50, null);
                            view.setClickable(blank2.getHideTapEffect());

                            break;
                    }
                    return view;
                }
            };

            progress.setVisibility(View.GONE);

            listView.setAdapter(adapter);

        } else {
            // clear then addAll copies the new rows into the adapter's own list, which keeps its
            // count equal to the items field read by getView.
            adapter.clear();
            adapter.addAll(items);
            progress.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

        // Set again on every rebuild. Only field rows respond: the field, the field season and the
        // action group go into appDelegate before the recommendation screen opens to read them.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, final int position, long l) {
                Intent intent;
                Item item = items.get(position);

                if (item.getType() == R.integer.list_item_field) {
                    ListItemField field = (ListItemField) item.getItem();

                    appDelegate.setFieldSelected(field.getField());
                    appDelegate.setFieldSeasonSelected(field.getFieldSeason());
                    appDelegate.setActionSelected(field.getActionGroup());

                    intent = new Intent(mContext, RecommendationViewController.class);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fields, menu);

        mainMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Each branch opens another screen, except sign out, which asks for confirmation, and
        // Home, which finishes.
        switch (id) {
            case R.id.action_add_field:

                // With no fields from completed seasons there is nothing to copy from, so the flow
                // goes straight to picking a location for a new field. Otherwise the bottom sheet
                // offers the choice.
                if (appDelegate.getFieldsWithCompletedSeason().size() == 0) {
                    appDelegate.setAddingNewField(true);
                    appDelegate.setAddingFieldFromExistent(false);
                    Intent intent = new Intent(mContext, SelectLocationViewController.class);
                    mContext.startActivity(intent);
                } else {
                    showBottomSheetDialog();
                }
                break;

            case R.id.action_fields:

                // The flag lets scrollViewToFieldIndex keep a pending field set while returning
                // from the fields screen; onResume clears it again.
                appDelegate.setFromMenu(true);
                Intent intentFields = new Intent(mContext, ExistingFieldsViewController.class);
                mContext.startActivity(intentFields);

                break;

            case R.id.action_notifications:
                Intent intentNoti = new Intent(mContext, NotificationsViewController.class);
                mContext.startActivity(intentNoti);

                break;

            case R.id.action_forecast:
                Intent intentForecast = new Intent(mContext, ForecastViewController.class);
                mContext.startActivity(intentForecast);

                break;

            case R.id.action_seasons:
                Intent intentSeasons = new Intent(mContext, SeasonsViewController.class);
                mContext.startActivity(intentSeasons);

                break;

            case R.id.action_about:
                Intent intentAbout = new Intent(mContext, AboutViewController.class);
                mContext.startActivity(intentAbout);

                break;

            case R.id.action_sign_out:
                new MessageMethods(mContext);
                MessageMethods.showMessageLogout(mContext);

                break;

            // The static instance is cleared so later callbacks through getActivityInstance do not
            // reach the finished screen; returning true skips the superclass handling.
            case android.R.id.home:
                finish();
                setActivityInstance(null);

                return true;

            default:
                super.onOptionsItemSelected(item);

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showBottomSheetDialog() {
        // Dismissing the previous sheet first keeps at most one sheet on screen.
        if (bottomSheetFragment != null) {
            bottomSheetFragment.dismiss();
        }

        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    public void fieldSet() {
    }

    /**
     * Runs after a successful field season load. It stamps the update time, asks for the fields,
     * sets the prompt and menu state, rebuilds the rows, and then handles any pending notification
     * and field scroll.
     */
    public void fieldSeasonsLoaded() {
        loaded = true;
        appDelegate.setLastUpdatedDate(new Date());
        setLastUpdateLabel();

        // Starts the fields request after the field seasons are in; fieldsLoaded then derives the
        // current-season fields.
        GetFields getFields = new GetFields();
        getFields.get(mContext);

        if (appDelegate.getSeasons().size() > 0) {
            centerText.setVisibility(View.GONE);
        } else {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.tap_to_add_field));
        }

        // Item 1 is hidden while no season exists and shown otherwise.
        if (appDelegate.getSeasons().size() == 0) {
            if (mainMenu != null) {
                mainMenu.getItem(1).setVisible(false);
            }
        } else {
            if (mainMenu != null) {
                mainMenu.getItem(1).setVisible(true);
            }
        }

        // The rows must exist before either scroll step runs, since both scroll to list positions.
        setupList();
        scrollFromNotification();
        // In the notification case the dialog is left for scrollFromNotification to close.
        if (!appDelegate.getFromNotification() && pg != null) {
            pg.dismiss();
        }
        scrollViewToFieldIndex();
    }

    public void fieldSeasonEdited() {
        refresh();
    }

    /**
     * Shows an empty list with a pull-to-refresh prompt. loaded becomes true and the menu is
     * enabled again, so the user can retry.
     */
    public void fieldSeasonsLoadedFailed() {
        loaded = true;

        if (adapter != null) {
            adapter.clear();
        }

        items.clear();
        updateSubtitle();
        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);
        isRefreshing = false;
        centerText.setText(mContext.getString(R.string.pull_to_refresh));
        centerText.setVisibility(View.VISIBLE);
        enableMenuButtons();

        // The error message appears only when this window is on screen, so a failed background
        // load stays silent.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Clears the pending field set. If the deleted field (the selected one) was also the forecast
     * field, the forecast selection is dropped too, and then the data is reloaded.
     */
    public void fieldDeleted() {
        appDelegate.setFieldSet(null);
        appDelegate.setFieldSetAlreadyScrolled(true);

        if (appDelegate.getFieldSelectedForecast() != null) {
            if (appDelegate.getFieldSelected().getFieldId().equals(appDelegate.getFieldSelectedForecast().getFieldId())) {
                appDelegate.setForecastFromField(false);
                appDelegate.setFieldSelectedForecast(null);
                appDelegate.setStationSelectedForecast(null);
            }
        }

        refresh();
    }

    public void fieldSeasonSet() {
        centerText.setVisibility(View.GONE);
        refresh();
    }

    public void fieldSeasonDeleted() {
        refresh();
    }

    public void varietyDeleted() {
        refresh();
    }

    public void varietyEdited() {
        refresh();
    }

    /**
     * The disease request starts only after commodities have loaded.
     */
    public void commoditiesLoaded() {
        GetDiseases getDiseases = new GetDiseases();
        getDiseases.get(mContext);
    }

    public void commoditiesLoadedFailed() {

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Removes the user from the selected field, empties the list at once and reloads with the
     * swipe spinner.
     */
    public void fieldUserDeleted(User user) {
        appDelegate.getFieldSelected().getUsers().remove(user);
        items.clear();
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        getData(1);
    }

    public void fieldsLoaded() {
        // Run once the fields request completes.
        descriptionMethods.fieldsWithCurrentSeason();
    }

    public void fieldsLoadedFailed() {
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    public static FieldsViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(FieldsViewController activityInstance) {
        FieldsViewController.activityInstance = activityInstance;
    }

    /**
     * Loads the user again with the stored email and password; refreshData uses it when no user is
     * held.
     */
    public void getUser_2() {

        GetUser getUser = new GetUser();
        getUser.execute(new String[]{appDelegate.getUser_2().getEmail(), appDelegate.getUser_2().getPassword()});
    }

    /**
     * Resets both flags, then sets each one when a network of that type name is connected. The
     * result is true if either is connected.
     */
    private boolean haveNetworkConnection() {
        haveConnectedWifi = false;
        haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }


    /**
     * Handle show progress depending on "context"
     */
    public void getData(Integer progressContext) {
        //disable menu options until it finishes loading
        disableMenuButton();

        switch (progressContext) {
            case 0:
                break;

            case 1:
                if (!isRefreshing) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        swipeRefreshView.setRefreshing(true);
                    } else {
                        swipeRefreshView.setRefreshing(true);
                    }
                }
                break;

            default:
                break;
        }

        GetWeather getWeather = new GetWeather();
        getWeather.get(mContext);

        GetCommodities getCommodities = new GetCommodities();
        getCommodities.get(mContext);

        GetSoilTypes getSoilTypes = new GetSoilTypes();
        getSoilTypes.get(mContext);

        GetFieldSeasons getFieldSeasons = new GetFieldSeasons();
        getFieldSeasons.get(mContext);

        GetProducts getProducts = new GetProducts();
        getProducts.get(mContext);

        GetWeatherLimits getWeatherLimits = new GetWeatherLimits();
        getWeatherLimits.get(mContext);

        // A second limits loader fetches the default values through getDefault.
        GetWeatherLimits getDefaultValues = new GetWeatherLimits();
        getDefaultValues.getDefault(mContext);

        GetOrganizations getOrganizations = new GetOrganizations();
        getOrganizations.get(mContext);
    }


    /**
     * Every change callback reloads through here, using the swipe spinner context.
     */
    public void refresh() {
        getData(1);
    }


    /**
     * Runs for a pull gesture. loaded is reset so title taps are ignored until the load ends.
     * isRefreshing tells getData the spinner is already showing. Without a user, the user is
     * reloaded instead of the data.
     */
    public void refreshData() {
        loaded = false;
        setNavTitleLoading();
        isRefreshing = true;
        disableMenuButton();

        if (appDelegate.getUser_2() != null) {
            getData(1);
        } else {
            getUser_2();
        }
    }

    /**
     * Each call with a date cancels any pending run and schedules one run 60000 ms (one minute)
     * later, and that run schedules the next, so the label keeps ticking; with no date nothing is
     * scheduled. The TimerTask runs on the timer's own thread, so the label update is sent through
     * runOnUiThread before any view is touched.
     */
    public void setLastUpdateLabel() {
        if (appDelegate.getLastUpdatedDate() != null) {
            // Example: with R.string.updated as "Updated", the label is that word, a space, and
            // dateMethods' text for the stored date.
            lastUpdateString = mContext.getString(R.string.updated) + " " + dateMethods.updated(appDelegate.getLastUpdatedDate());

            // The string is stored in both cases. Only an existing adapter is told to redraw, so
            // the header row picks up the new text.
            if (adapter != null) {
                appDelegate.setLastUpdateString(lastUpdateString);
                adapter.notifyDataSetChanged();
            } else {
                appDelegate.setLastUpdateString(lastUpdateString);
            }

            // Cancelling the old timer keeps one pending tick per activity instead of stacking
            // them on each load.
            if (lastUpdateTimer != null) {
                lastUpdateTimer.cancel();
            }
            lastUpdateTimer = new Timer();
            int begin = 60000;
            lastUpdateTimer.schedule(new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //refresh the label again after a minute
                            FieldsViewController.getActivityInstance().setLastUpdateLabel();
                        }
                    });
                }
            }, begin);
        }
    }

    /**
     * Clears the saved login and forecast choices, empties the shared season and field data and
     * the list, wipes the PREFERENCE file, and then opens the login screen.
     */
    public void logout() {
        /* if user logs out of the app then:
       1. Delete hasLoginKey and forecast selection from shared preferences
       2. Clear seasons and fields
       3. Set password to null
       4. Clear listView
        */

        appDelegate.setLogout(true);
        appDelegate.setFieldSelectedForecast(null);
        appDelegate.setStationSelectedForecast(null);
        savePreferences.SavePreferencesBoolean("hasLoginKey", false, mContext);
        savePreferences.SavePreferencesString("forecastType", null, mContext);
        savePreferences.SavePreferencesString("forecastStation", null, mContext);
        savePreferences.SavePreferencesString("forecastType", null, mContext);

        // The actions are replaced with an empty list rather than left as they are, so a later
        // setupList on this season shows the empty prompt.
        if (appDelegate.getSeasonSelected() != null && appDelegate.getSeasonSelected().getActions() != null) {
            appDelegate.getSeasonSelected().setActions(new ArrayList<ActionGroup>());
        }
        appDelegate.setFieldsWithCurrentSeason(new ArrayList<FieldSeason>());
        appDelegate.setFieldsWithCompletedSeason(new ArrayList<FieldSeason>());
        appDelegate.setSeasonSelected(null);
        appDelegate.getUser_2().setPassword(null);

        if (adapter != null) {
            adapter.clear();
        }

        //delete activity data
        SharedPreferences settings = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();

        Intent intent = new Intent(mContext, LoginViewController.class);
        mContext.startActivity(intent);
    }

    /**
     * Puts the screen back into its loading look after the user loads: loading subtitle, spinner
     * shown and prompt hidden.
     */
    public void userLoaded() {
        setNavTitleLoading();
        centerText.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a selected season, since its name is read without a null check.
     */
    public void seasonChanged() {
        changeSubtitle(appDelegate.getSeasonSelected().getName());
        setupList();
    }

    public void questionnaireAnswered() {
        Intent i = new Intent(mContext, RecommendationViewController.class);
        startActivity(i);
    }

    /**
     * Looks through every action group of the selected season for a field season with the given
     * id. A match stores the selection and opens the questionnaire when peak of bloom or disease
     * symptoms must be asked, and the recommendation screen otherwise. With no selected season,
     * nothing happens.
     */
    public void openField(String fieldSet) {
        if (appDelegate.getSeasonSelected() != null) {

            for (int i = 0; i < appDelegate.getSeasonSelected().getActions().size(); i++) {
                ActionGroup actionGroup = appDelegate.getSeasonSelected().getActions().get(i);

                for (int j = 0; j < actionGroup.getFieldSeasons().size(); j++) {
                    FieldSeason fieldSeason = actionGroup.getFieldSeasons().get(j);
                    Field field = fieldSeason.getField();

                    if (fieldSeason.getFieldSeasonId().equals(fieldSet)) {

                        appDelegate.setFieldSelected(field);
                        appDelegate.setFieldSeasonSelected(fieldSeason);
                        appDelegate.setActionSelected(actionGroup);

                        if (appDelegate.getFieldSeasonSelected().getAskPeakOfBloom()) {
                            startActivity(new Intent(this.getBaseContext(), QuestionnaireViewController.class));
                        } else if (appDelegate.getFieldSeasonSelected().getAskDiseaseSymptoms()) {
                            startActivity(new Intent(this.getBaseContext(), QuestionnaireViewController.class));
                        } else {
                            startActivity(new Intent(this.getBaseContext(), RecommendationViewController.class));
                        }
                    }
                }
            }

        }
    }

    /**
     * Turns an adapter position into a child index among the visible views. Example: first visible
     * 10 and position 12 give child 2; a position not on screen gives null.
     */
    public static View getChildAtPosition(final AdapterView view, final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if (index >= 0 && index < view.getChildCount()) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    /**
     * Smooth-scrolls the list to a position and selects it once scrolling stops. The scroll is
     * skipped when the row is already at the top, or below the top while the list cannot scroll
     * further down.
     */
    public static void smoothScrollToPosition(final AbsListView view, final int position) {
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end
        if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {
            return;
        }

        // This replaces any scroll listener on the list; it removes itself at the first idle
        // state, so it fires once.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);

                    // Select the position once scrolling has stopped
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.requestFocusFromTouch();
                            view.setSelection(position);
                        }
                    });
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }
        });

        // Perform scrolling to position
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.requestFocusFromTouch();
                view.smoothScrollToPosition(position);
            }
        });

    }

    /**
     * Scrolls to appDelegate's pending field set once. For a new field, the scroll is immediate,
     * skipped at index 0, and the flags are cleared unless the user came from the menu. For a
     * field added from an existing one, the code waits 800 ms, scrolls, and after another 1000 ms
     * clears the field set and all adding flags.
     */
    public void scrollViewToFieldIndex() {
        if (!appDelegate.getAddingFieldFromExistent()) {
            if (appDelegate.getFieldSet() != null && !appDelegate.getFieldSetAlreadyScrolled()) {
                if (appDelegate.getFieldSet().getIndex() != 0) {
                    smoothScrollToPosition(listView, appDelegate.getFieldSet().getIndex());
                }

                if (!appDelegate.getFromMenu()) {
                    appDelegate.setFieldSetAlreadyScrolled(true);
                    appDelegate.setFieldSet(null);
                    appDelegate.setNewFieldSeason(null);
                }
            }

        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check is repeated after the delay, since the flags may have changed in
                    // the meantime.
                    if (appDelegate.getFieldSet() != null && !appDelegate.getFieldSetAlreadyScrolled()) {
                        FieldsViewController.smoothScrollToPosition(listView, appDelegate.getFieldSet().getIndex());

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                appDelegate.setFieldSetAlreadyScrolled(true);
                                appDelegate.setFieldSet(null);
                                appDelegate.setNewFieldSeason(null);
                                appDelegate.setAddingNewField(false);
                                appDelegate.setAddingFieldFromExistent(false);
                                appDelegate.setVarietySelected(null);
                            }
                        }, 1000);
                    }
                }
            }, 800);
        }
    }

    /**
     * Assumes the menu from R.menu.menu_fields has at least seven items; getItem fails for a
     * missing index. The first item's icon is tinted black to look active.
     */
    public void enableMenuButtons() {
        if (mainMenu != null) {

            Drawable drawable = mainMenu.getItem(0).getIcon();

            if (drawable != null) {
                // mutate gives this icon its own state, so the tint does not reach other users of
                // the same drawable.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.Black), PorterDuff.Mode.SRC_ATOP);
            }

            mainMenu.getItem(0).setEnabled(true);
            mainMenu.getItem(1).setEnabled(true);
            mainMenu.getItem(2).setEnabled(true);
            mainMenu.getItem(3).setEnabled(true);
            mainMenu.getItem(4).setEnabled(true);
            mainMenu.getItem(5).setEnabled(true);
            mainMenu.getItem(6).setEnabled(true);
        }
    }

    /**
     * Mirror of enableMenuButtons: the same seven items are disabled and the first icon is tinted
     * gray.
     */
    public void disableMenuButton() {
        if (mainMenu != null) {

            Drawable drawable = mainMenu.getItem(0).getIcon();

            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.undoRedoGray), PorterDuff.Mode.SRC_ATOP);
            }

            mainMenu.getItem(0).setEnabled(false);
            mainMenu.getItem(1).setEnabled(false);
            mainMenu.getItem(2).setEnabled(false);
            mainMenu.getItem(3).setEnabled(false);
            mainMenu.getItem(4).setEnabled(false);
            mainMenu.getItem(5).setEnabled(false);
            mainMenu.getItem(6).setEnabled(false);
        }
    }

    /**
     * Shows the selected season's name, or a no-seasons text, under the app name, and enables the
     * menu.
     */
    public void updateSubtitle() {
        changeTitle(mContext.getString(R.string.app_name));

        if (appDelegate.getSeasonSelected() != null) {
            changeSubtitle(appDelegate.getSeasonSelected().getName());
        } else {
            changeSubtitle(mContext.getString(R.string.no_seasons_registered));
        }

        enableMenuButtons();
    }

    /**
     * Sets the loading title and disables the menu, then finds the action bar's title and subtitle
     * TextViews by matching their text in the window. It makes both open the seasons screen, but
     * only while this screen is in front and a load has finished.
     */
    public void setNavTitleLoading() {
        changeTitle(mContext.getString(R.string.app_name));
        changeSubtitle(mContext.getString(R.string.loading));

        disableMenuButton();

        // The match is by text, so the first TextView in the window whose text equals the title is
        // the one given the listener.
        View v = findTextViewWithText(FieldsViewController.getActivityInstance().getWindow().getDecorView(), getSupportActionBar().getTitle().toString());
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appDelegate.getAppIsOnMainScreen() && loaded) {
                        Intent intent = new Intent(mContext, SeasonsViewController.class);
                        mContext.startActivity(intent);
                    }
                }
            });

        }

        v = findTextViewWithText(FieldsViewController.getActivityInstance().getWindow().getDecorView(), getSupportActionBar().getSubtitle().toString());
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appDelegate.getAppIsOnMainScreen() && loaded) {
                        Intent intent = new Intent(mContext, SeasonsViewController.class);
                        mContext.startActivity(intent);
                    }
                }
            });

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        intentFields = intent;

        if (intentFields.getStringExtra("code") != null) {
            String code = intentFields.getStringExtra("code");

            if (intentFields.getStringExtra("tag") != null) {
                String tag = intentFields.getStringExtra("tag");
                switch (tag) {
                    // Tag "N" leaves fromNotification unset, so fieldSeasonsLoaded dismisses the
                    // dialog and no field is opened.
                    case "N":
                        if (code != null) {
                            appDelegate.setFieldSeasonSelected(new FieldSeason());
                            appDelegate.getFieldSeasonSelected().setFieldSeasonId(code);
                            pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.loading));
                            pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            pg.show();

                            GetFieldSeasons getFieldSeasons = new GetFieldSeasons();
                            getFieldSeasons.get(mContext);
                        }
                        break;

                    case "D":
                        if (code != null) {
                            // Tag "D" sets fromNotification, so after the load
                            // scrollFromNotification closes the dialog, scrolls to the field and
                            // opens it.
                            appDelegate.setFromNotification(true);
                            appDelegate.setFieldSeasonSelected(new FieldSeason());
                            appDelegate.getFieldSeasonSelected().setFieldSeasonId(code);
                            pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.loading));
                            pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            pg.show();

                            GetFieldSeasons getFieldSeasons = new GetFieldSeasons();
                            getFieldSeasons.get(mContext);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Acts only while this screen is in front, and clears the flag first so it runs once per
     * notification. After 600 ms it scrolls to the field's index plus 2 (index 3 gives position
     * 5). After another 2000 ms it picks the action group at the field's group index in the
     * selected season and opens the recommendation screen.
     */
    public void scrollFromNotification() {
        if (appDelegate.getFromNotification()) {
            if (appDelegate.getAppIsOnMainScreen()) {
                appDelegate.setFromNotification(false);

                if (pg != null) {
                    pg.dismiss();
                    pg.cancel();
                }

                if (appDelegate.getFieldSeasonSelected() != null && appDelegate.getFieldSeasonSelected().getField() != null) {
                    appDelegate.setFieldSelected(appDelegate.getFieldSeasonSelected().getField());

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.requestFocusFromTouch();
                            smoothScrollToPosition(listView, appDelegate.getFieldSelected().getIndex() + 2);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    appDelegate.setActionSelected(appDelegate.getSeasonSelected().getActions().get(appDelegate.getFieldSelected().getActionGroup()));
                                    Intent intent = new Intent(mContext, RecommendationViewController.class);
                                    startActivity(intent);

                                }
                            }, 2000);
                        }
                    }, 600);
                }
            }
        }
    }

    /**
     * Starts the same flow as tag "D" in onNewIntent for the given field season id.
     */
    public void afterDetailCaseD(final String seasonId) {

        appDelegate.setFromNotification(true);
        appDelegate.setFieldSeasonSelected(new FieldSeason());
        appDelegate.getFieldSeasonSelected().setFieldSeasonId(seasonId);

        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.loading));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pg.show();

        GetFieldSeasons getFieldSeasons = new GetFieldSeasons();
        getFieldSeasons.get(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The main-screen flag gates title taps and notification scrolling; onPause clears it.
        appDelegate.setAppIsOnMainScreen(true);

        if (appDelegate.getFromMenu()) {
            appDelegate.setFromMenu(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appDelegate.setAppIsOnMainScreen(false);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the minute tick from calling back into a destroyed screen.
        if (lastUpdateTimer != null) {
            lastUpdateTimer.cancel();
        }
        super.onDestroy();
    }

}
