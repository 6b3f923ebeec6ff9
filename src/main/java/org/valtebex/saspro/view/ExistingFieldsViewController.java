/*
 * Shows the user's fields in a pull-to-refresh list and passes the tapped field to a location
 * screen, in one of two modes chosen by appDelegate.getFromMenu(). Outside menu mode the list is
 * built at once from the field-season lists already held in the shared AppDelegate, split into an
 * available section and an ongoing-season section. In menu mode every field is listed by name once
 * a fetch started through GetFields reports back. The activity publishes itself through a static
 * instance, and public methods such as fieldsLoaded, fieldsLoadedFailed, fieldSeasonLoaded and
 * fieldDeleted rebuild the list, start a refresh or report a connection error when invoked.
 * AppDelegate flags such as fromExistingField and addingFieldFromExistent are set on entry or
 * selection and cleared on exit.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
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

import org.valtebex.saspro.R;
import org.valtebex.saspro.fragment_setup.CustomView;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.get.GetFields;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemExistingField;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.model.MapAnnotation;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

/**
 * Row positions in items match list view positions one to one, so getView, the click listener and
 * the scroll helpers all index straight into that list.
 */
public class ExistingFieldsViewController extends AppCompatActivity{

    Menu mainMenu;
    ListView listView;
    TextView centerText;
    ProgressBar progress;
    CustomView customView;
    ArrayAdapter adapter;
    Context mContext;
    /**
     * Set in configureView and reset to null on back, on home, or when fieldSeasonLoaded closes
     * the screen; connectionError dereferences it, so it must be non-null whenever that method can
     * run.
     */
    static private ExistingFieldsViewController activityInstance;
    SwipeRefreshLayout swipeRefreshView;
    /**
     * Rows in display order: section headers, field rows and blank spacer rows. setupList replaces
     * it with a new list each time, while the adapter keeps the list it was created with, so
     * getView and the click listener read this field rather than the adapter's own list.
     */
    ArrayList<Item> items = new ArrayList<>();
    /**
     * True from refreshData until a load callback finishes; getData and fieldSeasonLoaded check it
     * so they do not turn the swipe spinner on when a pull already shows it.
     */
    Boolean refreshing = false;

    //Model
    AppDelegate appDelegate = AppDelegate.getInstance();

    //Utils
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    MessageMethods messageMethods;
    SavePreferencesMethods savePreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_existing_fields);
        configureView();
    }

    /**
     * Must run after setContentView, because every findViewById here reads the
     * view_existing_fields layout. It ends by loading data, so the views, utils and refresh
     * listener above must be ready before that call.
     */
    public void configureView() {

        //Inicializo Context
        mContext = this;
        // Published before any load starts, so code that reaches this screen through
        // getActivityInstance finds it.
        activityInstance = this;

        FirebaseApp.initializeApp(this);

        //Status bar color
        ActionBar actionBar = getSupportActionBar();

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23; it turns the status bar icons dark so they
        // stay visible against the white bar colour set next.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }

        //Color barra original
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Metodos de utils
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        messageMethods = new MessageMethods(mContext);

        listView = (ListView) findViewById(R.id.list);
        listView= (ListView) findViewById(R.id.list);
        centerText = (TextView) findViewById(R.id.center_text);
        progress = (ProgressBar) findViewById(R.id.progressBar);

        // Stays visible until initializeData hides it in selection mode, or a load callback or
        // setupList hides it in menu mode.
        progress.setVisibility(View.VISIBLE);

        //Change Title
        if(!appDelegate.getFromMenu()) {
            changeTitle(mContext.getString(R.string.select_field));
        }
        else {
            changeTitle(mContext.getString(R.string.fields));
        }

        //Busco mi SwipeRefresh
        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        // A pull goes through refreshData, which only fetches while FieldsViewController has a
        // live instance that is not refreshing itself.
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refreshData();
            }
        });

        // Runs before initializeData, which may call setupList straight away, and setupList
        // formats every area through this same descriptionMethods instance.
        descriptionMethods.setUnits();

        //Seteo booleano de existingFieldViewController
        appDelegate.setFromExistingField(true);

        //Loading data
        initializeData();

    }

    /**
     * Rebuilds items from AppDelegate and binds them to the list. Example in selection mode with a
     * season selected, 2 completed and 3 current fields: section, c0, c1, section, cur0, cur1,
     * cur2, blank, giving 8 rows where each field row keeps its index within its own source list.
     */
    public void setupList() {

        //Vacio mi items actual antes de popular.
        items = new ArrayList<>();

        if(!appDelegate.getFromMenu()) {

            // With completed-season fields present they fill the first section; otherwise
            // current-season fields take that place.
            if(appDelegate.getFieldsWithCompletedSeason().size() > 0) {

                // The header is added only when a season is selected; without one, the field rows
                // start the list with no title.
                if(appDelegate.getSeasonSelected() != null) {
                    //Agrego mi seccion de campos disponibles
                    ListItemSection listItemSectionStandard = new ListItemSection();
                    listItemSectionStandard.setFirstText(mContext.getString(R.string.available_fields).toUpperCase());
                    items.add(new Item(listItemSectionStandard, listItemSectionStandard.getType()));
                }

                // Rows here get tag 1 and an index into getFieldsWithCompletedSeason(), which the
                // click listener uses to find the same FieldSeason again.
                for (int i = 0; i < appDelegate.getFieldsWithCompletedSeason().size(); i++) {

                    Field field = appDelegate.getFieldsWithCompletedSeason().get(i).getField();

                    //***Voy llenando mi model y vistas de mi lista***

                    //ListItemExistingField
                    ListItemExistingField listItemExistingField = new ListItemExistingField();
                    //Seteo Campo
                    listItemExistingField.setFirstText(field.getName());

                    if(field.getSoilType() != null) {
                        // Second line reads "soil name • area" when a soil type is set, otherwise
                        // just the formatted area.
                        listItemExistingField.setSecondText(field.getSoilType().getName() + " • " + descriptionMethods.setDescriptionArea(field.getArea(), ""));
                    }
                    else {
                        listItemExistingField.setSecondText(descriptionMethods.setDescriptionArea(field.getArea(), ""));
                    }

                    // Tag 1 marks rows of the first section; it is also stored on the Field so the
                    // model carries the same section mark.
                    listItemExistingField.setTag(1);
                    field.setTag(listItemExistingField.getTag());

                    //Seteo mi field en el item
                    listItemExistingField.setField(field);

                    //Seteo campo indice
                    listItemExistingField.setIndex(i);

                    //k lo agrego a mi arraylist
                    items.add(new Item(listItemExistingField, listItemExistingField.getType()));

                }
            }
            else {

                // Reached only when no completed-season fields exist, so current-season fields are
                // shown under the available heading with tag 1; the click listener maps tag 1 back
                // to the current list in exactly this case.
                if(appDelegate.getSeasonSelected() != null) {
                    //Agrego mi seccion de campos disponibles
                    ListItemSection listItemSectionStandard = new ListItemSection();
                    listItemSectionStandard.setFirstText(mContext.getString(R.string.available_fields).toUpperCase());
                    items.add(new Item(listItemSectionStandard, listItemSectionStandard.getType()));
                }

                for (int i = 0; i < appDelegate.getFieldsWithCurrentSeason().size(); i++) {

                    FieldSeason fieldSeason = appDelegate.getFieldsWithCurrentSeason().get(i);
                    Field field = fieldSeason.getField();

                    //***Voy llenando mi model y vistas de mi lista***

                    //ListItemExistingField
                    ListItemExistingField listItemExistingField = new ListItemExistingField();
                    //Seteo Campo
                    listItemExistingField.setFirstText(field.getName());

                    if(field.getSoilType() != null) {
                        listItemExistingField.setSecondText(field.getSoilType().getName() + " • " + descriptionMethods.setDescriptionArea(field.getArea(), ""));
                    }
                    else {
                        listItemExistingField.setSecondText(descriptionMethods.setDescriptionArea(field.getArea(), ""));
                    }

                    // The third line appears only for seasons with a harvest date; getView hides
                    // it when no text was set.
                    Date harvestDate = fieldSeason.getHarvestDate();
                    if (harvestDate != null) {
                        listItemExistingField.setThirdText(mContext.getString(R.string.harvest_date_cell) + ": " + dateMethods.dateToString(harvestDate, appDelegate.getDateFormatWritten()));
                    }

                    listItemExistingField.setTag(1);
                    field.setTag(listItemExistingField.getTag());

                    //Seteo mi field en el item
                    listItemExistingField.setField(field);

                    //Seteo campo indice
                    listItemExistingField.setIndex(i);

                    //k lo agrego a mi arraylist
                    items.add(new Item(listItemExistingField, listItemExistingField.getType()));

                }
            }

            // Needs both lists non-empty, so each current-season field appears once in all cases:
            // in the loop above when no completed fields exist, or here under its own heading.
            if(appDelegate.getFieldsWithCompletedSeason().size() > 0 && appDelegate.getFieldsWithCurrentSeason().size() > 0) {

                //Agrego mi seccion de campos con temporadas en curso
                ListItemSection listItemSectionPrem = new ListItemSection();
                listItemSectionPrem.setFirstText(mContext.getString(R.string.fields_with_ongoing_seasons).toUpperCase());
                items.add(new Item(listItemSectionPrem, listItemSectionPrem.getType()));

                for (int i = 0; i < appDelegate.getFieldsWithCurrentSeason().size(); i++) {
                    FieldSeason fieldSeason = appDelegate.getFieldsWithCurrentSeason().get(i);
                    Field field = fieldSeason.getField();

                    //***Voy llenando mi model y vistas de mi lista***

                    //ListItemExistingField
                    ListItemExistingField listItemExistingField = new ListItemExistingField();
                    //Seteo Campo
                    listItemExistingField.setFirstText(field.getName());

                    if(field.getSoilType() != null) {
                        listItemExistingField.setSecondText(field.getSoilType().getName() + " • " + descriptionMethods.setDescriptionArea(field.getArea(), ""));
                    }
                    else {
                        listItemExistingField.setSecondText(descriptionMethods.setDescriptionArea(field.getArea(), ""));
                    }

                    Date harvestDate = fieldSeason.getHarvestDate();
                    if (harvestDate != null) {
                        listItemExistingField.setThirdText(mContext.getString(R.string.harvest_date_cell) + ": " + dateMethods.dateToString(harvestDate, appDelegate.getDateFormatWritten()));
                    }

                    // Tag 0 sends the click listener to getFieldsWithCurrentSeason() with this
                    // index.
                    listItemExistingField.setTag(0);
                    field.setTag(listItemExistingField.getTag());

                    //Seteo mi field en el item
                    listItemExistingField.setField(field);

                    //Seteo campo indice
                    listItemExistingField.setIndex(i);

                    //k lo agrego a mi arraylist
                    items.add(new Item(listItemExistingField, listItemExistingField.getType()));
                }

            }

        }
        else {

            //Ordeno mis Fields por nombre
            appDelegate.setFields(descriptionMethods.orderFieldsByName(appDelegate.getFields()));

            for (int i = 0; i < appDelegate.getFields().size(); i++) {
                Field field = appDelegate.getFields().get(i);

                //***Voy llenando mi model y vistas de mi lista***
                //Celda en blanco para cambiar "separador"
                ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
                items.add(new Item(listItemBlank, listItemBlank.getType()));

                //ListItemExistingField
                ListItemExistingField listItemExistingField = new ListItemExistingField();
                //Seteo Campo
                listItemExistingField.setFirstText(field.getName());

                if(field.getSoilType() != null) {
                    listItemExistingField.setSecondText(field.getSoilType().getName() + " • " + descriptionMethods.setDescriptionArea(field.getArea(), ""));
                }
                else {
                    listItemExistingField.setSecondText(descriptionMethods.setDescriptionArea(field.getArea(), ""));
                }

                // In menu mode the click listener ignores the tag and looks the field up in
                // getFields() by index.
                listItemExistingField.setTag(0);
                field.setTag(listItemExistingField.getTag());

                //Seteo mi field en el item
                listItemExistingField.setField(field);

                //Seteo campo indice
                listItemExistingField.setIndex(i);

                //k lo agrego a mi arraylist
                items.add(new Item(listItemExistingField, listItemExistingField.getType()));

            }
        }

        //Celda en blanco para cambiar "separador"
        ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
        // Added in every mode, so even an empty list holds one spacer row.
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        //Return k creo en el Activity que estoy.
        if (listView.getAdapter() == null) {

            // The layout and text id satisfy the ArrayAdapter constructor, but the getView
            // override below inflates its own layouts for every row type.
            adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_field, R.id.text1, items) {

                @RequiresApi(api = Build.VERSION_CODES.M)
                public View getView(int position, View convertView, ViewGroup parent) {

                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = null;
                    // Each call inflates a fresh view for the row at this position, chosen by the
                    // row's type id.
                    Item i = items.get(position);

                    switch (i.getType()) {

                        // Row types are R.integer resource ids, so each case compares against the
                        // value returned by the row's getType().
                        case R.integer.list_item_existing_field:

                            ListItemExistingField listItemExistingField = (ListItemExistingField) i.getItem();
                            v = inflater.inflate(R.layout.list_item_existing_field, null);

                            //Creo la vista del poligono del campo
                            customView = new CustomView(mContext, listItemExistingField.getField());

                            //Vistas de mi item
                            TextView textViewTitle = (TextView) v.findViewById(R.id.text1);
                            TextView textViewSubTitle = (TextView) v.findViewById(R.id.text2);
                            TextView textViewHarvestDate = (TextView) v.findViewById(R.id.text3);

                            //Agrego el poligono de la vista al list item
                            RelativeLayout fieldPolygon = (RelativeLayout) v.findViewById(R.id.fieldPolygon);
                            fieldPolygon.addView(customView);

                            //Asigno datos a las vistas
                            textViewTitle.setText(listItemExistingField.getFirstText());
                            textViewSubTitle.setText(listItemExistingField.getSecondText());

                            // A null or empty third text hides the harvest-date line with GONE, so
                            // the row takes no space for it.
                            if(listItemExistingField.getThirdText() != null && listItemExistingField.getThirdText().length() > 0 && !listItemExistingField.getThirdText().isEmpty()) {
                                textViewHarvestDate.setText(listItemExistingField.getThirdText());
                            }
                            else {
                                textViewHarvestDate.setVisibility(View.GONE);
                            }

                            break;

                        case R.integer.list_item_section:

                            ListItemSection listItemSection = (ListItemSection) i.getItem();
                            v = inflater.inflate(R.layout.list_item_section, null);
                            TextView textView = (TextView) v.findViewById(R.id.text1);
                            textView.setText(listItemSection.getFirstText());
                            // A clickable row view consumes its own touches, so getHideTapEffect
                            // decides whether the section header takes the tap itself.
                            v.setClickable(listItemSection.getHideTapEffect());
                            break;

                        default:
                            // Every type other than the two above is cast to ListItemBlankGrey50,
                            // so a new row type needs its own case before this default.
                            ListItemBlankGrey50 listItemCustomKeyboard = (ListItemBlankGrey50) i.getItem();
                            v = inflater.inflate(R.layout.list_item_blank_grey50, null);
                            v.setClickable(listItemCustomKeyboard.getHideTapEffect());
                            break;
                    }
                    return v;
                }
            };

            // The spinner and swipe indicator are stopped here because this is where the first
            // load of rows ends.
            progress.setVisibility(View.GONE);
            swipeRefreshView.setRefreshing(false);
            listView.setAdapter(adapter);

        }
        else {
            // Copies the new rows into the list the adapter was built on; notifyDataSetChanged
            // then redraws with them.
            adapter.clear();
            adapter.addAll(items);
            progress.setVisibility(View.GONE);
            swipeRefreshView.setRefreshing(false);
            adapter.notifyDataSetChanged();
        }

        //Event onListItemClick
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                Item item = items.get(position);

                // Section and spacer rows fall through and do nothing.
                if (item.getType() == R.integer.list_item_existing_field) {

                    ListItemExistingField listItemExistingField = (ListItemExistingField) item.getItem();

                    if(!appDelegate.getFromMenu()) {

                        // Marks that the next screen edits a copy of an existing field rather than
                        // a brand new one.
                        appDelegate.setAddingNewField(false);
                        appDelegate.setAddingFieldFromExistent(true);

                        //Si es un registro de title Disponibles
                        if(listItemExistingField.getTag().equals(1)) {

                            //Si no tengo ningun registro de Disponibles, quiere decir que todo mi arreglo es de Premium, si tengo disponibles, todos mis registros son de disponibles.
                            if(appDelegate.getFieldsWithCompletedSeason().size() > 0) {

                                // Completed fields exist, so this row's index points into
                                // getFieldsWithCompletedSeason().
                                FieldSeason fieldSeason = appDelegate.getFieldsWithCompletedSeason().get(listItemExistingField.getIndex());
                                appDelegate.setFieldSelected(fieldSeason.getField());
                            }
                            else {
                                // No completed fields, so tag-1 rows were built from the
                                // current-season list in the else branch of setupList.
                                FieldSeason fieldSeason = appDelegate.getFieldsWithCurrentSeason().get(listItemExistingField.getIndex());
                                appDelegate.setFieldSelected(fieldSeason.getField());

                            }


                        }
                        //Voy a un registro de title Premium
                        else {
                            // Tag 0 rows come only from the ongoing section, built from
                            // getFieldsWithCurrentSeason().
                            FieldSeason fieldSeason = appDelegate.getFieldsWithCurrentSeason().get(listItemExistingField.getIndex());
                            appDelegate.setFieldSelected(fieldSeason.getField());

                        }

                        //Borro ultimo objeto de los puntos
                        removeLastPolygonObject();

                        // The temp field is filled from the selected field after
                        // removeLastPolygonObject has dropped any closing point, so it receives
                        // the polygon without that point.
                        appDelegate.setTempField(new Field());

                        appDelegate.getTempField().setFieldId(appDelegate.getFieldSelected().getFieldId());
                        appDelegate.getTempField().setName(appDelegate.getFieldSelected().getName());
                        appDelegate.getTempField().setArea(appDelegate.getFieldSelected().getArea());
                        appDelegate.getTempField().setSoilType(appDelegate.getFieldSelected().getSoilType());
                        appDelegate.getTempField().setStation(appDelegate.getFieldSelected().getStation());
                        appDelegate.getTempField().setCoordinate(appDelegate.getFieldSelected().getCoordinate());
                        appDelegate.getTempField().setPoints(appDelegate.getFieldSelected().getPoints());
                        appDelegate.getTempField().setPolygon(appDelegate.getFieldSelected().getPolygon());
                        appDelegate.getTempField().setIndex(appDelegate.getFieldSelected().getIndex());

                        Intent editField = new Intent(mContext, SelectLocationViewController.class);
                        mContext.startActivity(editField);
                    }
                    else {

                        // Menu-mode rows index getFields() directly, in the name order set by
                        // setupList.
                        appDelegate.setFieldSelected(appDelegate.getFields().get(listItemExistingField.getIndex()));

                        //Borro ultimo objeto de los puntos
                        removeLastPolygonObject();

                        Intent editField = new Intent(mContext, EditLocationViewController.class);
                        mContext.startActivity(editField);
                    }

                }

            }
        });
    }

    /**
     * getItem(0) assumes the add action is the first item of menu_existing_fields; it is hidden
     * while picking a field and shown from the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_existing_fields, menu);
        mainMenu = menu;

        if(!appDelegate.getFromMenu()) {
            //Oculto boton de plus de mi menu
            mainMenu.getItem(0).setVisible(false);
        }
        else {
            //Muestro boton de plus de mi menu
            mainMenu.getItem(0).setVisible(true);
        }

        return true;
    }

    //Event onButton(ActionBar) Clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Opens location selection without touching the addingNewField or
            // addingFieldFromExistent flags.
            case R.id.action_add_field:
                Intent addField = new Intent(mContext, SelectLocationViewController.class);
                mContext.startActivity(addField);
                return true;
            // Same reset as onBackPressed: clear both flags, close the screen and drop the static
            // instance.
            case android.R.id.home:

                appDelegate.setFromExistingField(false);
                appDelegate.setAddingFieldFromExistent(false);
                finish();
                setActivityInstance(null);
                return true;
            default:
                // Other items are passed to the superclass here and again by the return below.
                super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the spinner, shows the no-fields message only when getFields() is empty, then rebuilds
     * rows before scrolling, since the scroll targets a row position.
     */
    public void fieldsLoaded() {
        refreshing = false;
        progress.setVisibility(View.GONE);

        if(appDelegate.getFields().size() > 0) {
            centerText.setVisibility(View.GONE);
        }
        else {
            centerText.setText(mContext.getString(R.string.no_fields_registered));
            centerText.setVisibility(View.VISIBLE);
        }

        setupList();
        scrollViewToFieldIndex();
    }

    /**
     * Stops both indicators and leaves the message and toast to connectionError.
     */
    public void fieldsLoadedFailed() {
        refreshing = false;
        swipeRefreshView.setRefreshing(false);
        progress.setVisibility(View.GONE);
        connectionError();
    }

    public void fieldSeasonSet() {
        refreshData();
    }

    public void fieldEdited() {
        refreshData();
    }

    /**
     * While no field is being added from an existing one, the swipe spinner is started unless a
     * refresh already shows it. Otherwise the flag is cleared and the screen closes.
     */
    public void fieldSeasonLoaded() {

        if(!appDelegate.getAddingFieldFromExistent()) {
            if(!refreshing) {
                swipeRefreshView.setRefreshing(true);
            }
            refreshing = false;
        }
        else {
            appDelegate.setAddingFieldFromExistent(false);
            finish();
            setActivityInstance(null);
        }
    }

    /**
     * Stops the swipe indicator but leaves the progress bar to connectionError.
     */
    public void fieldSeasonLoadFailed() {
        refreshing = false;
        swipeRefreshView.setRefreshing(false);
        connectionError();
    }

    public void fieldDeleted() {
        refreshData();
    }

    /**
     * With no fields loaded the centre text tells the user to pull to refresh; with fields it
     * stays hidden so the list remains visible.
     */
    public void connectionError() {
        progress.setVisibility(View.GONE);

        if(appDelegate.getFields().size() > 0) {
            centerText.setVisibility(View.GONE);
        }
        else {
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
            centerText.setVisibility(View.VISIBLE);
        }

        // The message is shown only while this window's root view is on screen.
        if(activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Marks a refresh in progress and fetches only while FieldsViewController has a live instance
     * that is not refreshing; with no such instance nothing is fetched and refreshing stays true.
     */
    public void refreshData() {

        refreshing = true;

        if(FieldsViewController.getActivityInstance() != null) {
            if (!FieldsViewController.getActivityInstance().swipeRefreshView.isRefreshing()) {
                getData();
            }
        }

    }

    /**
     * Selection mode builds rows from lists already in AppDelegate with no fetch; menu mode always
     * fetches, and only differs in hiding the centre text when the field list is empty.
     */
    public void initializeData() {

        if(!appDelegate.getFromMenu()) {
            progress.setVisibility(View.GONE);
            setupList();
        }
        else {
            if(appDelegate.getFields().size() == 0) {
                centerText.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                getFields();
            }
            else {
                progress.setVisibility(View.VISIBLE);
                getFields();
            }
        }
    }

    /**
     * Drops the last polygon point when it repeats the first one exactly. Example: A, B, C, A
     * becomes A, B, C; A, B, C is left unchanged; a one-point polygon becomes empty, since its
     * only point is both first and last. Needs a selected field with a non-null polygon.
     */
    public void removeLastPolygonObject() {

        Integer counter = 0;

        // The size is read again on each pass, so after a removal counter exceeds the new size and
        // the loop ends; at most one point is removed.
        for (int i = 0; i < appDelegate.getFieldSelected().getPolygon().size(); i++) {
            MapAnnotation mapAnnotation = appDelegate.getFieldSelected().getPolygon().get(i);
            if (appDelegate.getFieldSelected().getPolygon().size() == counter + 1) {
                MapAnnotation firstMapAnnotation = appDelegate.getFieldSelected().getPolygon().get(0);
                // Coordinates are compared with exact double equality, so a closing point that
                // differs in any digit is kept.
                if (mapAnnotation.getCoordinate().latitude == firstMapAnnotation.getCoordinate().latitude && mapAnnotation.getCoordinate().longitude == firstMapAnnotation.getCoordinate().longitude) {
                    appDelegate.getFieldSelected().getPolygon().remove(appDelegate.getFieldSelected().getPolygon().size() - 1);
                }
            }
            counter++;
        }

    }

    public void getFields() {
        new GetFields().get(mContext);
    }

    /**
     * When called from refreshData, refreshing is already true and the spinner, already shown by
     * the pull, is not set again; other callers turn it on here before GetFieldSeasons starts.
     */
    public void getData() {

        if(!refreshing) {
            swipeRefreshView.setRefreshing(true);
        }

        new GetFieldSeasons().get(mContext);
    }

    /**
     * Turns an adapter position into a child index among the visible rows. Example: first visible
     * 10, position 12 gives child 2; a position outside the visible range gives null.
     */
    public static View getChildAtPosition(final AdapterView view, final int position) {

        final int index = position - view.getFirstVisiblePosition();
        View childView = null;

        if(index >= 0 && index < view.getChildCount()) {
            childView = view.getChildAt(index);
        }

        return childView;
    }

    /**
     * Returns early when the target row is visible and already at the top, or below the top while
     * the list cannot scroll further down. Otherwise a smooth scroll is posted and, once scrolling
     * goes idle, the row is selected and checked.
     */
    public static void smoothScrollToPosition(final AbsListView view, final int position){
        final View child = getChildAtPosition(view, position);
        if((child != null) && ((child.getTop() == 0) || (child.getTop() > 0 && !view.canScrollVertically(1)))) {
            return;
        }
        // A one-shot listener: it removes itself at the first idle state, then posts a
        // setSelection that places the target row exactly where the smooth scroll ended.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.requestFocusFromTouch();
                            view.setSelection(position);
                            view.setItemChecked(position, true);
                        }
                    });
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        // Posted to the Handler of the current thread's Looper so the scroll runs after the
        // pending layout pass has placed the rows.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.requestFocusFromTouch();
                view.smoothScrollToPositionFromTop(position, 0);
                view.setItemChecked(position, true);
            }
        });

    }

    /**
     * Scrolls at most once per fieldSetMenu value, and never while a field is being added from an
     * existing one.
     */
    public void scrollViewToFieldIndex() {

        if(!appDelegate.getAddingFieldFromExistent()) {
            if(appDelegate.getFieldSetMenu() != null) {
                if(!appDelegate.getFieldSetMenuAlreadyScrolled()) {
                    // Set before scrolling, so a later fieldsLoaded does not scroll to the same
                    // field again.
                    appDelegate.setFieldSetMenuAlreadyScrolled(true);
                    listView.requestFocusFromTouch();
                    // The field's own index is passed as the list position.
                    smoothScrollToPosition(listView, appDelegate.getFieldSetMenu().getIndex());

                    //Cuando hago el scroll, pongo los demas campos en null.
                    appDelegate.setFieldSetMenu(null);
                    appDelegate.setNewFieldSeason(null);
                }
            }
        }
    }

    /**
     * Clears the same flags and static instance as the home button before the superclass back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        appDelegate.setFromExistingField(false);
        appDelegate.setAddingFieldFromExistent(false);
        finish();
        setActivityInstance(null);
        super.onBackPressed();
    }

    public void changeTitle(String value) {
        getSupportActionBar().setTitle(value);
    }

    public void changeSubtitle(String value) {
        getSupportActionBar().setSubtitle(value);
    }

    public static ExistingFieldsViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(ExistingFieldsViewController activityInstance) {
        ExistingFieldsViewController.activityInstance = activityInstance;
    }

}
