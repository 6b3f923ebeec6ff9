/*
 * Lists fields, sorted by name under one section header, and weather stations grouped by state,
 * each group under its own header, so the user can choose what the forecast is based on. Each
 * selectable row carries a tag: 0 for a field and 1 for a station. A tap records the choice in the
 * shared AppDelegate, setting the forecast-from-field flag and the selected field or station, and
 * saves it to preferences. The adapter is then refreshed so the check mark moves to the new row.
 * The screen stays open until the done or up button finishes it.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemSelect;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.State;
import org.valtebex.saspro.model.Weather;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

public class SelectFieldForecastViewController extends AppCompatActivity {

    private static SelectFieldForecastViewController activityInstance;

    Menu mainMenu;

    Context mContext;

    AppDelegate appDelegate;

    /**
     * Writes the chosen field or station id, plus its kind, to preferences on each selection.
     */
    SavePreferencesMethods savePreferencesMethods = new SavePreferencesMethods();

    DateMethods dateMethods;
    MessageMethods messageMethods;
    DescriptionMethods descriptionMethods;

    ListView listView;

    /**
     * Row models in display order; getView and the click handler both index into this list by
     * position.
     */
    ArrayList<Item> items;

    ArrayAdapter adapter;

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this instance, so a newer
        // instance's reference is not wiped.
        if (activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    public static SelectFieldForecastViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(SelectFieldForecastViewController activityInstance) {
        SelectFieldForecastViewController.activityInstance = activityInstance;
    }

    /**
     * Ciclo de vida
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = new ArrayList<Item>();

        setContentView(R.layout.view_select_forecast);

        mContext = this;
        // Exposes this instance through getActivityInstance until the screen finishes or is
        // destroyed.
        activityInstance = this;

        appDelegate = AppDelegate.getInstance();

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar actionBar = getSupportActionBar();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        descriptionMethods = new DescriptionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        messageMethods = new MessageMethods(mContext);

        listView = (ListView) this.findViewById(R.id.listview);

        setTitle(getResources().getString(R.string.select));

        setupList();
    }

    /**
     * Barra de navegação
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_field_forecast, menu);

        mainMenu = menu;

        return true;
    }

    /**
     * Barra de navegação: método chamado ao pressionar um botão da barra de navegação
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            // Selections are already stored and saved on each tap, so Done only closes the screen.
            case R.id.action_done:
                finish();
                setActivityInstance(null);
                return true;

            // The up arrow closes the screen the same way as Done, leaving the latest selection in
            // place.
            case android.R.id.home: {

                finish();
                setActivityInstance(null);

                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows come out as: a fields header and one row per field (only when there are fields), then
     * for each state a header and one row per station, then a trailing spacer. For example, fields
     * A and B plus one state with station X give six rows: header, A, B, header, X, spacer.
     */
    public void setupList() {

        items = new ArrayList<Item>();

        if (appDelegate.getFields().size() > 0) {

            // The sorted list is written back to AppDelegate so that getFields() indices line up
            // with row positions, which the click handler relies on when it looks up a field by
            // row id.
            appDelegate.setFields(descriptionMethods.orderFieldsByName(appDelegate.getFields()));

            ListItemSection itemSection = new ListItemSection();
            itemSection.setFirstText(mContext.getString(R.string.fields).toUpperCase());

            items.add(new Item(itemSection, itemSection.getType()));

            for (int i = 0; i < appDelegate.getFields().size(); i++) {
                Field field = appDelegate.getFields().get(i);

                ListItemSelect itemSelect = new ListItemSelect();
                itemSelect.setFirstText(field.getName());
                itemSelect.setField(field);
                // Tag 0 marks a field row; getView and the click handler branch on this tag.
                itemSelect.setTag(0);

                items.add(new Item(itemSelect, itemSelect.getType()));
            }
        }

        for (int i = 0; i < appDelegate.getStations().size(); i++) {
            State state = appDelegate.getStations().get(i);

            ListItemSection itemSection = new ListItemSection();
            // Each state gets its own header, made of the stations label and the state name in
            // upper case.
            itemSection.setFirstText(mContext.getString(R.string.stations).toUpperCase() + " " + state.getName().toUpperCase());

            items.add(new Item(itemSection, itemSection.getType()));

            for (int ii = 0; ii < state.getStations().size(); ii++) {
                Weather station = (Weather) state.getStations().get(ii);

                ListItemSelect itemSelect = new ListItemSelect();
                itemSelect.setFirstText(station.getName());
                itemSelect.setWeather(station);
                // Tag 1 marks a station row.
                itemSelect.setTag(1);

                items.add(new Item(itemSelect, itemSelect.getType()));
            }
        }

        // The trailing spacer is the only row left when there are no fields and no stations.
        ListItemBlankGrey50 item = new ListItemBlankGrey50();
        items.add(new Item(item, item.getType()));

        adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_section, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater theInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Item intemItem = items.get(position);
                int type = intemItem.getType();

                View theView = null;

                switch(type) {
                    case R.integer.list_item_section:
                        ListItemSection item = (ListItemSection) intemItem.getItem();
                        theView = theInflater.inflate(R.layout.list_item_section, null);
                        TextView txtView = (TextView) theView.findViewById(R.id.text1);
                        txtView.setText(item.getFirstText());

                        theView.setClickable(item.getHideTapEffect());

                        break;

                    case R.integer.list_item_select:
                        ListItemSelect item2 = (ListItemSelect) intemItem.getItem();
                        theView = theInflater.inflate(R.layout.list_item_select, null);

                        TextView mainLabel = (TextView) theView.findViewById(R.id.main_label);
                        ImageView checkImage = (ImageView) theView.findViewById(R.id.disclosure_indicator);

                        Field f = item2.getField();
                        Weather w = item2.getWeather();

                        // The check mark is hidden by default and shown only on the row matching
                        // the current selection.
                        checkImage.setVisibility(View.GONE);

                        // A field row is checked only if its id equals the selected field's id and
                        // the forecast is field-based. A station row needs the station id to match
                        // and the forecast to be station-based. So at most one kind of row shows a
                        // check mark at a time.
                        if (item2.getTag() == 0) {
                            if (appDelegate.getFieldSelectedForecast() != null && f.getFieldId().equals(appDelegate.getFieldSelectedForecast().getFieldId())) {
                                if (appDelegate.getForecastFromField()) {
                                    checkImage.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else {
                            if (appDelegate.getStationSelectedForecast() != null && w.getStationId().equals(appDelegate.getStationSelectedForecast().getStationId())) {
                                if (!appDelegate.getForecastFromField()) {
                                    checkImage.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        mainLabel.setText(item2.getFirstText());

                        theView.setClickable(item2.getHideTapEffect());

                        break;

                    // Anything that is neither a section nor a select row is rendered as a blank
                    // spacer.
                    default:
                        ListItemBlankGrey50 item3 = (ListItemBlankGrey50) intemItem.getItem();
                        theView = theInflater.inflate(R.layout.list_item_blank_grey50, null);
                        theView.setClickable(item3.getHideTapEffect());
                }

                return theView;
            } // end getView

        }; // end ArrayAdapter

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View clickedView, int position, long id) {
                Item object = items.get(position);
                int type = object.getType();

                // Section headers and the spacer ignore taps; only select rows change the
                // selection.
                if (type == R.integer.list_item_select) {
                    ListItemSelect itemSelected = (ListItemSelect) object.getItem();

                    switch (itemSelected.getTag()) {
                        case 0:
                            appDelegate.setForecastFromField(true);
                            // Row 0 is the fields section header, so field index is row id - 1
                            appDelegate.setFieldSelectedForecast(appDelegate.getFields().get((int) id - 1));
                            savePreferencesMethods.SavePreferencesString("forecastField", appDelegate.getFieldSelectedForecast().getFieldId(), mContext);
                            // "F" records that the forecast now comes from a field; the station
                            // branch stores "S".
                            savePreferencesMethods.SavePreferencesString("forecastType", "F", mContext);
                            break;

                        case 1:
                            appDelegate.setForecastFromField(false);
                            // A station is taken directly from the row model, so no index
                            // arithmetic is needed.
                            appDelegate.setStationSelectedForecast(itemSelected.getWeather());
                            savePreferencesMethods.SavePreferencesString("forecastStation", appDelegate.getStationSelectedForecast().getStationId(), mContext);
                            savePreferencesMethods.SavePreferencesString("forecastType", "S", mContext);
                            break;

                    }

                    // Redraws every row so the check mark moves to the new selection while the
                    // screen stays open.
                    adapter.notifyDataSetChanged();

                }
            }
        });

    }
}
