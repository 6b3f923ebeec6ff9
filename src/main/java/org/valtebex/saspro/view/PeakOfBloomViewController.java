/*
 * Lets the user say whether the selected field season is at peak of bloom and, if it is, how many
 * days of flowering remain, then saves that through a chain of calls. The list is rebuilt from the
 * peakOfBloomActive and peakOfBloomDays fields. Tapping the plus and minus buttons, holding them
 * (through RptUpdater) or typing a value in the input dialog all change peakOfBloomDays. Saving
 * runs SetPeakOfBloom; peakOfBloomSet then starts GenerateSprayRecommendation;
 * sprayRecommendationGenerated then starts GetFieldSeasons; fieldSeasonsLoaded closes the screen.
 * Each failure callback dismisses the progress dialog, re-enables the first menu item and may show
 * a connection error.
 */
package org.valtebex.saspro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemStepper;
import org.valtebex.saspro.list_setup.ListItemSwitch;
import org.valtebex.saspro.model.PeakOfBloom;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.set.GenerateSprayRecommendation;
import org.valtebex.saspro.set.SetPeakOfBloom;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

public class PeakOfBloomViewController extends AppCompatActivity {
    TextView centerText;
    Switch simpleSwitch;
    ListView listView;
    ProgressBar progress;
    ProgressDialog pg;
    Menu mainMenu;
    Context mContext;
    User user;
    /**
     * gettingData is set in getData and cleared only in fieldSeasonsLoadedFailed; while it is
     * true, onOptionsItemSelected handles neither home nor save.
     */
    boolean gettingData, gettingUser;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    MessageMethods messageMethods;
    DescriptionMethods descriptionMethods;
    /**
     * Set in configureView and cleared whenever the screen finishes. The switch listener rebuilds
     * the list through it, and the failure callbacks use its window to decide whether to show a
     * message.
     */
    private static PeakOfBloomViewController activityInstance;
    AppDelegate appDelegate = AppDelegate.getInstance();
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    ArrayList<Item> items = new ArrayList<>();
    Boolean isRefreshing = false;
    boolean haveConnectedWifi = false;
    boolean haveConnectedMobile = false;
    /**
     * The one value behind the stepper row, changed by the buttons, RptUpdater and
     * inputDataValueSet; save truncates it to whole days.
     */
    Double peakOfBloomDays = 0.0;
    Boolean peakOfBloomActive = false;
    ArrayAdapter adapter;
    /**
     * RptUpdater reposts on this handler every 50 ms while mAutoIncrement or mAutoDecrement is
     * set; releasing the button clears the flag and so ends the repetition.
     */
    Handler repeatUpdateHandler = new Handler();
    boolean mAutoIncrement = false;
    boolean mAutoDecrement = false;
    /**
     * Set by handleTouch from where the last touch landed on the stepper row; while true it stops
     * a row tap from opening the input dialog.
     */
    Boolean shouldCancelClick = false;
    /**
     * True only between a generated recommendation and the field-season reload that follows; it
     * tells fieldSeasonsLoaded to close the screen.
     */
    Boolean peakOfBloomSet = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_peak_of_bloom);
        configureView();
    }

    /**
     * Order matters: mContext must be set before the helpers and colours use it, and
     * initializeData must run before setupList because the list reads peakOfBloomActive and
     * peakOfBloomDays. Requires the app delegate's selected field and field season to be non-null,
     * since both are dereferenced.
     */
    public void configureView()
    {
        mContext = this;
        activityInstance = this;

        ActionBar mActionBar = getSupportActionBar();
        // The light status bar flag exists only from API 23, so older devices keep their default
        // status bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext,R.color.White));
        }
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext,R.color.White)));
        mActionBar.setDisplayHomeAsUpEnabled(true);

        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        messageMethods = new MessageMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);

        listView = (ListView) findViewById(R.id.list);
        listView = (ListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);

        changeTitle(mContext.getString(R.string.peak_of_bloom));
        changeSubtitle(appDelegate.getFieldSelected().getName());

        initializeData();

        descriptionMethods.setUnits();

        setupList();

    }

    /**
     * Builds a new item list and a new adapter on every call, so it can be run again to add or
     * remove rows. An inactive state gives 3 rows (section, switch, grey blank); an active state
     * gives 5, with a section and the stepper before the blank row.
     */
    public void setupList()
    {
        Item item;
        items = new ArrayList<>();


        ListItemSection section = new ListItemSection();
        section.setFirstText(mContext.getString(R.string.is_current_peak_of_bloom));
        section.setHideTapEffect(true);
        item = new Item(section,section.getType());
        items.add(item);

        final ListItemSwitch lis = new ListItemSwitch();
        lis.setFirstText(mContext.getString(R.string.peak_of_bloom));
        if(peakOfBloomActive)
        {
            lis.setChecked(true);
        }
        else
        {
            lis.setChecked(false);
        }
        item = new Item(lis,lis.getType());
        items.add(item);

        if(peakOfBloomActive)
        {
            section = new ListItemSection();
            section.setFirstText(mContext.getString(R.string.remaining_days_of_flowering));
            section.setHideTapEffect(true);
            item = new Item(section,section.getType());
            items.add(item);

            final ListItemStepper lis2 = new ListItemStepper();
            lis2.setFirstText(dateMethods.peakOfBloomDaysLeft(peakOfBloomDays));
            // The bounds come from the app delegate; the click handlers and RptUpdater later read
            // them back from the item.
            lis2.setMaximumValue(appDelegate.getPeakOfBloomMaximumValue());
            lis2.setMinimumValue(appDelegate.getPeakOfBloomMinimumValue());
            lis2.setValue(peakOfBloomDays);
            lis2.setStepValue(appDelegate.getPeakOfBloomStepValue());
            lis2.setDecimals("0");
            // Tag 0 marks this stepper as the one whose row tap opens the "PB" input dialog.
            lis2.setTag(0);
            item = new Item(lis2,lis2.getType());
            items.add(item);
        }


        ListItemBlankGrey50 lis4 = new ListItemBlankGrey50();
        item = new Item(lis4,lis4.getType());
        items.add(item);

        // Picks a layout by item type and inflates a new view on every call, ignoring the recycled
        // one. Listeners are therefore attached to the item fetched for that position on each
        // redraw.
        adapter = new ArrayAdapter<Item>(mContext,R.layout.list_item_switch,R.id.text1,items){
            @Override
            public View getView(int position,View view, ViewGroup parent)
            {
                LayoutInflater inflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Item item = items.get(position);

                switch(item.getType())
                {


                    case R.integer.list_item_stepper:
                    {
                        final ListItemStepper item1 = (ListItemStepper)item.getItem();
                        view = inflater.inflate(R.layout.list_item_stepper,null);
                        // Records where on the row the touch landed, so the row tap can be
                        // cancelled when it falls in the right-hand zone.
                        view.setOnTouchListener(handleTouch);
                        final TextView title = (TextView) view.findViewById(R.id.main_label);
                        final Button decrementValue = (Button) view.findViewById(R.id.minus_button);
                        final Button incrementValue = (Button) view.findViewById(R.id.plus_button);
                        // Pattern "0" prints no decimals, e.g. 4.0 becomes "4".
                        final DecimalFormat df = new DecimalFormat(item1.getDecimals());
                        // Holding the button starts auto-repeat from the item's current value
                        // toward its minimum; RptUpdater keeps stepping until mAutoDecrement is
                        // cleared.
                        decrementValue.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                mAutoDecrement = true;
                                repeatUpdateHandler.post( new RptUpdater(
                                        PeakOfBloomViewController.this,
                                        item1.getValue(),
                                        item1.getMinimumValue(),
                                        title,
                                        item1) );
                                return false;
                            }
                        });
                        // Clearing the flag on release or cancel is what stops the repetition;
                        // returning false leaves the event to the button's own click and
                        // long-click handling.
                        decrementValue.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                //Handle gesture motion events
                                if ((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                                        && mAutoDecrement){
                                    mAutoDecrement = false;
                                }
                                return false;
                            }
                        });
                        decrementValue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The strict comparison keeps days at or above the minimum: with a
                                // minimum of 0, a tap at 1 gives 0 and later taps do nothing.
                                if(peakOfBloomDays > item1.getMinimumValue() + 0.0)
                                {
                                    peakOfBloomDays = peakOfBloomDays - 1.0;
                                    item1.setValue(peakOfBloomDays);
                                    // Redraws all rows so the title shows the new count.
                                    peakOfBloomValueChanged();
                                }
                            }
                        });
                        incrementValue.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                mAutoIncrement = true;
                                repeatUpdateHandler.post( new RptUpdater(
                                        PeakOfBloomViewController.this,
                                        item1.getValue(),
                                        item1.getMaximumValue(),
                                        title,
                                        item1) );
                                return false;
                            }
                        });
                        incrementValue.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                //Handle gesture motion events
                                if ((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                                        && mAutoIncrement){
                                    mAutoIncrement = false;
                                }
                                return false;
                            }
                        });
                        incrementValue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Mirrors the minus button against the maximum: with a maximum of
                                // 10, a tap at 9 gives 10 and further taps do nothing.
                                if(peakOfBloomDays < item1.getMaximumValue() - 0.0)
                                {
                                    peakOfBloomDays = peakOfBloomDays + 1.0;
                                    item1.setValue(peakOfBloomDays);
                                    peakOfBloomValueChanged();
                                }
                            }
                        });
                        // Below 2 the label is singular: 1 shows "1 day", 0 shows "0 day", 2 shows
                        // "2 days".
                        if(peakOfBloomDays<2)
                        {
                            item1.setUnity("day");
                        }
                        else {
                            item1.setUnity("days");
                        }
                        title.setText(df.format(peakOfBloomDays) + " " + item1.getUnity());
                        view.setClickable(item1.getHideTapEffect());
                        break;
                    }

                    case R.integer.list_item_switch:
                    {
                        final ListItemSwitch item1 = (ListItemSwitch)item.getItem();
                        view = inflater.inflate(R.layout.list_item_switch,null);
                        // The field ends up holding whichever switch view was inflated last.
                        simpleSwitch = (Switch) view.findViewById(R.id.simpleSwitch);
                        simpleSwitch.setChecked(item1.getChecked());
                        simpleSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                // Toggling rebuilds the whole list through the static instance,
                                // adding or removing the stepper rows. peakOfBloomDays is kept, so
                                // the earlier count comes back when the switch is turned on again.
                                peakOfBloomActive =isChecked;
                                getActivityInstance().setupList();

                            }
                        });
                        simpleSwitch.setText(item1.getFirstText());
                        view.setClickable(item1.getHideTapEffect());
                        break;
                    }




                    case R.integer.list_item_section:
                    {
                        final ListItemSection item1 = (ListItemSection)item.getItem();

                        view = inflater.inflate(R.layout.list_item_section,null);
                        TextView listHeader = (TextView) view.findViewById(R.id.text1);
                        listHeader.setText(item1.getFirstText());
                        view.setClickable(item1.getHideTapEffect());

                        break;
                    }


                    default:
                    {
                        final ListItemBlankGrey50 item1 = (ListItemBlankGrey50)item.getItem();
                        view = inflater.inflate(R.layout.list_item_blank_grey50,null);
                        view.setClickable(item1.getHideTapEffect());
                        break;
                    }

                }

                return view;
            }
        };


        listView.setAdapter(adapter);

        // listening to single list item on click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Item item = items.get(position);
                switch(item.getType())
                {

                    case R.integer.list_item_stepper:
                    {
                        ListItemStepper item1 = (ListItemStepper)item.getItem();
                        // The dialog opens only for the tagged stepper, only while the window is
                        // shown, and only if the last touch was not in the right-hand zone
                        // handleTouch marks. The type "PB" is the same one inputDataValueSet
                        // handles.
                        if(item1.getTag() == 0 && activityInstance.getWindow().getDecorView().getRootView().isShown() && !shouldCancelClick)
                        {
                            messageMethods.inputDataMessage(mContext,"PB",null);
                        }

                        break;
                    }

                    case R.integer.list_item_switch: {
                        // A tap on the switch row flips only the model's checked flag; it neither
                        // changes peakOfBloomActive nor rebuilds the list.
                        ListItemSwitch item1 = (ListItemSwitch) item.getItem();
                        if(item1.getChecked()){
                            item1.setChecked(false);

                        }else{
                            item1.setChecked(true);

                        }

                        break;
                    }



                }


            }
        });
    }

    /**
     * Marks a touch as cancelling when it lies in the rightmost 100 scaled pixels of the row. For
     * example, with a width of 1080 and a scaledDensity of 3, any x above 780 sets
     * shouldCancelClick. It returns false so the row still handles the touch.
     */
    View.OnTouchListener handleTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            Float width = (float)v.getWidth();
            float scale = getResources().getDisplayMetrics().scaledDensity;
            shouldCancelClick = (x > width - 100 * scale);
            return false;
        }
    };

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_peak_of_bloom, menu);
        mainMenu = menu;
        return true;
    }

    /**
     * Home closes the screen and clears the static instance; save starts the save chain. While
     * gettingData is true, neither is acted on, and every path ends by returning the superclass
     * result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (!gettingData) {
            if (id == android.R.id.home) {
                finish();
                setActivityInstance(null);
                return true;
            }


            else if (id == R.id.action_save) {
                save();

            }

            else {
                super.onOptionsItemSelected(item);
            }

        }
        return super.onOptionsItemSelected(item);
    }




    public void changeTitle(String title){
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(title);

    }
    public void changeSubtitle(String subtitle){
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setSubtitle(subtitle);

    }


    public static PeakOfBloomViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(PeakOfBloomViewController activityInstance) {
        PeakOfBloomViewController.activityInstance = activityInstance;
    }



    /**
     * Resets both flags on each call, then checks every network by type name. It returns true if
     * any Wi-Fi or mobile network is connected.
     */
    private boolean haveNetworkConnection() {
        haveConnectedWifi = false;
        haveConnectedMobile = false;
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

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



//////////////////Get Data////////////////////////////////

    public void getData()
    {
        // Emptying the items and notifying the adapter blanks the list while the reload runs.
        gettingData = true;
        items.clear();
        adapter.notifyDataSetChanged();
        new GetFieldSeasons().get(mContext);
    }

    /**
     * Acts only at the end of a save chain. A reload that was not started by
     * sprayRecommendationGenerated leaves the screen as it is.
     */
    public void fieldSeasonsLoaded(){
        if(peakOfBloomSet)
        {
            peakOfBloomSet = false;
            if(pg!=null){
                pg.dismiss();
                pg.cancel();
            }

            // Refreshes the recommendation screen, if it is open, before this one closes, so it
            // shows the new recommendation.
            if(RecommendationViewController.getActivityInstance()!=null) {
                RecommendationViewController.getActivityInstance().refresh();
            }

            finish();
            setActivityInstance(null);
        }

    }

    /**
     * Rebuilds the list that getData emptied, using the current fields, so the user's choices are
     * still shown after the error.
     */
    public void fieldSeasonsLoadedFailed(){
        peakOfBloomSet = false;
        gettingData = false;
        setupList();
        if(pg!=null){
            pg.dismiss();
            pg.cancel();
        }

        enableMenuButtons();
        // The error is shown only while this screen's window is still displayed.
        if(activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

//////////////////////////////Set Peak of bloom//////////////////////////

    public void peakOfBloomSet(){
        // Once the peak of bloom is stored, the recommendation for the same selected field season
        // is regenerated before the data is reloaded.
        generateSprayRecommendation();

    }

    public void peakOfBloomSetFailed(){
        if(pg!=null){
            pg.dismiss();
            pg.cancel();
        }

        enableMenuButtons();
        if(activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    public void generateSprayRecommendation(){
        new GenerateSprayRecommendation().set(mContext, appDelegate.getFieldSeasonSelected());


    }

    public void sprayRecommendationGenerated(){
        // The flag must be set before getData so that fieldSeasonsLoaded knows to close the
        // screen.
        peakOfBloomSet = true;
        getData();

    }

    public void sprayRecommendationGenerateFailed(){
        peakOfBloomSet = false;
        if(pg!=null){
            pg.dismiss();
            pg.cancel();
        }

        enableMenuButtons();
        if(activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }



    /**
     * Plural only above 1, and the Double prints with a decimal: 1.0 gives "1.0" followed by the
     * singular string, 3.0 gives "3.0" followed by the plural string.
     */
    public String peakOfBloomDaysLeft(Double days){
        if(days>1)
        {
            return days + " " + mContext.getString(R.string.days);
        }
        else{
            return days + " " + mContext.getString(R.string.day);
        }

    }

    /**
     * Marks peak of bloom as inactive and redraws the rows, but does not rebuild the item list.
     * The stepper rows stay until setupList runs again.
     */
    public void peakOfBloomNotChecked(){

        peakOfBloomActive = false;

        adapter.notifyDataSetChanged();

    }

    ////////////////////save peak of bloom///////////////////////

    public void save(){
        // Disables the first menu item so a second save cannot start; the failure callbacks
        // re-enable it, and on success the screen closes.
        disableMenuButton();
        PeakOfBloom peakOfBloom = new PeakOfBloom();
        // The active flag is saved as it is, so turning the switch off still saves a record with
        // both dates filled in.
        peakOfBloom.setActive(peakOfBloomActive);
        peakOfBloom.setStartDate(new Date());
        // intValue truncates the count, e.g. 3.0 days passes 3 along with the current date.
        peakOfBloom.setEndDate(dateMethods.datePlusDaysCurrentDate(new Date(),peakOfBloomDays.intValue()));
        // ProgressDialog.show already displays the dialog; pg is kept so the callbacks can dismiss
        // it.
        pg= ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.saving));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pg.show();
        new SetPeakOfBloom().set(mContext,peakOfBloom);

    }

    @Override
    public void onBackPressed()
    {

        // Clearing the static instance makes getActivityInstance return null once the screen is
        // left.
        finish();
        setActivityInstance(null);

        super.onBackPressed();
    }

    /**
     * Clamps a typed value into the app delegate's range: with a maximum of 10, typing 25 gives
     * 10; with a minimum of 0, typing -3 gives 0. Other types change nothing, but the rows are
     * still redrawn.
     */
    public void inputDataValueSet(String type,Double value)
    {
        switch(type)
        {
            case "PB":
                peakOfBloomDays = value;
                if(peakOfBloomDays > appDelegate.getPeakOfBloomMaximumValue() )
                {
                    peakOfBloomDays = appDelegate.getPeakOfBloomMaximumValue();
                }
                else if(peakOfBloomDays < appDelegate.getPeakOfBloomMinimumValue() )
                {
                    peakOfBloomDays = appDelegate.getPeakOfBloomMinimumValue();
                }
                break;


        }
        adapter.notifyDataSetChanged();
    }

    /////////////////Initialize Data//////////////////////

    public void initializeData(){

        // With an active saved record, the remaining days are the difference between now and its
        // end date, turned into a Double by parsing its string form. An inactive or missing record
        // gives the default count and leaves the switch off, ignoring any saved dates.
        if (appDelegate.getFieldSeasonSelected().getPeakOfBloom() != null && appDelegate.getFieldSeasonSelected().getPeakOfBloom().getActive()) {

            peakOfBloomDays = Double.parseDouble(String.valueOf(dateMethods.differenceBetweenDates(new Date(), appDelegate.getFieldSeasonSelected().getPeakOfBloom().getEndDate())));

            peakOfBloomActive = appDelegate.getFieldSeasonSelected().getPeakOfBloom().getActive();


        } else {
            peakOfBloomDays = appDelegate.getPeakOfBloomDefaultValue();
            peakOfBloomActive = false;

        }

    }

    /**
     * The null check covers callbacks that arrive before onCreateOptionsMenu has stored the menu.
     */
    public void enableMenuButtons(){
        if(mainMenu!=null) {

            mainMenu.getItem(0).setEnabled(true);


        }
    }
    public void disableMenuButton(){
        if(mainMenu!=null) {
            mainMenu.getItem(0).setEnabled(false);

        }
    }

    public void peakOfBloomValueChanged()
    {
        adapter.notifyDataSetChanged();
    }


}
