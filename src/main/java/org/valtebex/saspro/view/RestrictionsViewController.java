/*
 * Shows the spray restrictions of the field season selected in AppDelegate as a list, with one
 * section header for each spray action that has restrictions. configureView sets up the action
 * bar, helper objects and views, then calls setupList. setupList rebuilds items from the selected
 * season and attaches a new ArrayAdapter whose getView inflates a layout for each item type. A
 * swipe runs refreshData, which starts GetFieldSeasons; fieldSeasonsLoaded and
 * fieldSeasonsLoadFailed stop the spinner and either rebuild the list or show a connection
 * message. The static activityInstance is set in configureView, cleared on destroy or home, and
 * exposed through getActivityInstance.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemField;
import org.valtebex.saspro.list_setup.ListItemRestriction;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.model.ActionSprayRestriction;
import org.valtebex.saspro.model.SprayRestriction;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

/**
 * Activity that keeps all list state in instance fields. setupList replaces items, and both the
 * adapter's getView and the click listener index into that same list by position, so all three
 * must see one list.
 */
public class RestrictionsViewController extends AppCompatActivity {
    /**
     * Shared singleton that supplies the selected field season, the short hour date format and the
     * badge colors. configureView and setupList call methods on getFieldSeasonSelected() directly,
     * so a null selection throws a NullPointerException there.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();

    //region Controls
    private static RestrictionsViewController activityInstance;
    ProgressBar progress;
    TextView centerText;
    ListView listView;
    /**
     * Replaced on every setupList call by a new anonymous ArrayAdapter built over the current
     * items list.
     */
    ArrayAdapter adapter;
    Menu mainMenu;
    Context mContext;
    /**
     * Rows in display order: a section header for each action with restrictions, one restriction
     * row per restriction, and a single blank spacer at the end. setupList assigns a new list
     * rather than clearing this one.
     */
    ArrayList<Item> items = new ArrayList<>();
    /**
     * While true, onOptionsItemSelected skips its own handling, so Up does not finish the screen.
     */
    boolean gettingData;
    boolean gettingUser;
    SwipeRefreshLayout swipeRefreshView;
    Boolean isRefreshing = false;
    //endregion

    //region Local Variables
    User user;
    /**
     * The four helper objects are created in configureView with this activity as context and stay
     * null until then; setupList and getView depend on them.
     */
    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;
    MessageMethods messageMethods;
    //endregion

    //region Network Variables
    boolean haveConnectedWifi = false;
    /**
     * Both network flags are overwritten on every haveNetworkConnection call, so they only reflect
     * the most recent check.
     */
    boolean haveConnectedMobile = false;
    //endregion

    //region Initialization methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_restrictions);
        // Runs after setContentView because configureView looks up the list, spinner, text and
        // refresh views in this layout with findViewById.
        configureView();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points at this screen, so a newer instance
        // that already replaced it is left registered.
        if (activityInstance == this) {
            activityInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Runs once from onCreate. The order matters: helpers are created before setupList uses them,
     * and the title and subtitle are set before the list is built.
     */
    public void configureView() {
        mContext = this;
        // The static reference lets getActivityInstance reach the live screen. It is cleared when
        // the user leaves through home or the screen is destroyed.
        activityInstance = this;
        FirebaseApp.initializeApp(this);

        ActionBar actionbar = getSupportActionBar();
        // The light status bar flag needs API 23 (M), so both window changes run only from M on.
        // On older versions only the action bar background becomes white.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        actionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        // Shows the Up arrow; tapping it reaches onOptionsItemSelected as android.R.id.home.
        actionbar.setDisplayHomeAsUpEnabled(true);


        // These helpers must exist before setupList, which uses descriptionMethods and dateMethods
        // to build row texts and conversionMethods in getView to size the badge.
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        messageMethods = new MessageMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);


        listView = (ListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.list);
        centerText = (TextView) findViewById(R.id.center_text);


        // The spinner shows only briefly. setupList builds the list synchronously from data
        // already held by appDelegate and hides the spinner again before returning.
        progress.setVisibility(View.VISIBLE);

        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        // Pulling down starts a reload. The swipe spinner keeps turning until fieldSeasonsLoaded
        // or fieldSeasonsLoadFailed calls setRefreshing(false).
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });


        changeTitle(mContext.getString(R.string.restrictions));
        // The subtitle is the name of the field behind the selected season. A null field throws
        // here, before the list is built.
        changeSubtitle(appDelegate.getFieldSeasonSelected().getField().getName());

        // Runs before setupList, which builds every value description through this same
        // descriptionMethods instance.
        descriptionMethods.setUnits();

        setupList();
    }
    //endregion

    //region Field Season Methods
    public void setupList() {
        // Starts from a fresh list on each call, and a new adapter is built on it below, so rows
        // from an earlier build are not carried over.
        items = new ArrayList<>();
        // Both overlays are hidden first; centerText is shown again only in the branch where there
        // are no restrictions.
        centerText.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        //SELF SPRAY RESTRICTIONS
        //Verify if has self restrictions
        if (appDelegate.getFieldSeasonSelected().getSprayRestrictions().size() > 0) {
            // Actions are visited in the order getSprayRestrictionActions returns them. Each
            // action adds its header followed by one row for each of its restrictions.
            for (int k = 0; k < appDelegate.getFieldSeasonSelected().getSprayRestrictionActions().size(); k++) {
                ActionSprayRestriction sprayRestrictionAction = appDelegate.getFieldSeasonSelected().getSprayRestrictionActions().get(k);

                //Add a section for the action only if it has restrictions
                if (sprayRestrictionAction.getSprayRestrictions().size() > 0) {
                    ListItemSection section = new ListItemSection();
                    // The header text is the action's date, formatted by sprayActionSectionDays.
                    section.setFirstText(descriptionMethods.sprayActionSectionDays(sprayRestrictionAction.getDate()));
                    // getView passes this flag to setClickable, so the header row takes taps
                    // itself and is not highlighted as a list selection.
                    section.setHideTapEffect(true);

                    items.add(new Item(section, section.getType()));
                }


                // Each restriction becomes one ListItemRestriction. Its first text is a bold group
                // label, the second is the remarks or a default message, the third is a value
                // description, and the fourth is the badge label.
                for (int i = 0; i < sprayRestrictionAction.getSprayRestrictions().size(); i++) {
                    SprayRestriction selfRestriction = sprayRestrictionAction.getSprayRestrictions().get(i);
                    ListItemRestriction listItemRestriction = new ListItemRestriction();


                    // Dispatch goes by type, then condition, then threshold or unit. If no case
                    // matches, the row is still added below with no texts set, and getView hides
                    // every one of its labels.
                    switch (selfRestriction.getRestriction().getType()) {
                        case "Spray":
                            switch (selfRestriction.getRestriction().getCondition()) {
                                case "Consecutive":
                                    //Maximum Consecutive Spray-Days
                                    switch (selfRestriction.getRestriction().getThreshold()) {
                                        // Only the "max" threshold fills the row; any other
                                        // threshold leaves it without texts.
                                        case "max":

                                            // The label is the group string, a space and the group
                                            // code, made bold across its whole length. The same
                                            // label is built in every case below.
                                            String consecutiveGroupText = mContext.getString(R.string.group) + " " + selfRestriction.getGroup().getCode();
                                            SpannableString consecutiveGroupTextS = new SpannableString(consecutiveGroupText);
                                            consecutiveGroupTextS.setSpan(new StyleSpan(Typeface.BOLD), 0, consecutiveGroupText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            SpannableStringBuilder consecutiveBuilder = new SpannableStringBuilder();
                                            consecutiveBuilder.append(consecutiveGroupTextS);
                                            listItemRestriction.setFirstText(consecutiveBuilder);

                                            // Non-blank remarks are used as given. Null, empty or
                                            // whitespace-only remarks fall back to a default
                                            // message that names the group code and ends with the
                                            // fungicide word and a period.
                                            if (selfRestriction.getRestriction().getRemarks() != null && !selfRestriction.getRestriction().getRemarks().trim().isEmpty()) {
                                                listItemRestriction.setSecondText(selfRestriction.getRestriction().getRemarks());
                                            } else {
                                                listItemRestriction.setSecondText(mContext.getString(R.string.maximum_consecutive_spray_has_been_reached) + " " + selfRestriction.getGroup().getCode() + " " + mContext.getString(R.string.fungicide) + ".");
                                            }

                                            // The value is read from the SprayRestriction itself,
                                            // not from its Restriction as the Period cases do, and
                                            // is formatted as a consecutive-application
                                            // description.
                                            listItemRestriction.setThirdText(descriptionMethods.setDescriptionConsecutiveApplication(selfRestriction.getValue(), ""));
                                            // getView matches this literal "Spray" to color the
                                            // badge red. The other cases take their badge label
                                            // from string resources and get gray instead.
                                            listItemRestriction.setFourthText("Spray");
                                            listItemRestriction.setSprayRestriction(selfRestriction);
                                            break;
                                    }
                                    break;

                                case "Season":
                                    //Maximum Total Spray-Days
                                    switch (selfRestriction.getRestriction().getThreshold()) {
                                        case "max":

                                            String seasonGroupText = mContext.getString(R.string.group) + " " + selfRestriction.getGroup().getCode();
                                            SpannableString seasonGroupTextS = new SpannableString(seasonGroupText);
                                            seasonGroupTextS.setSpan(new StyleSpan(Typeface.BOLD), 0, seasonGroupText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            SpannableStringBuilder seasonBuilder = new SpannableStringBuilder();
                                            seasonBuilder.append(seasonGroupTextS);
                                            listItemRestriction.setFirstText(seasonBuilder);

                                            if (selfRestriction.getRestriction().getRemarks() != null && !selfRestriction.getRestriction().getRemarks().trim().isEmpty()) {
                                                listItemRestriction.setSecondText(selfRestriction.getRestriction().getRemarks());
                                            } else {
                                                listItemRestriction.setSecondText(mContext.getString(R.string.maximum_total_spray_applications_season_has_been_reached) + " " + selfRestriction.getGroup().getCode() + " " + mContext.getString(R.string.fungicide) + ".");
                                            }

                                            // Same structure as the consecutive case, but with the
                                            // season-total default message and the plain
                                            // application description.
                                            listItemRestriction.setThirdText(descriptionMethods.setDescriptionApplication(selfRestriction.getValue(), ""));
                                            listItemRestriction.setFourthText("Spray");
                                            listItemRestriction.setSprayRestriction(selfRestriction);
                                            break;
                                    }
                                    break;
                                // A note gets no third text, so its result line is hidden. Remarks
                                // are copied whenever they are non-null, with no blank check and
                                // no default message; an empty string leaves the remarks label
                                // hidden.
                                case "Note":
                                    String groupText = mContext.getString(R.string.group) + " " + selfRestriction.getGroup().getCode();
                                    SpannableString groupTextS = new SpannableString(groupText);
                                    groupTextS.setSpan(new StyleSpan(Typeface.BOLD), 0, groupText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    SpannableStringBuilder noteBuilder = new SpannableStringBuilder();
                                    noteBuilder.append(groupTextS);
                                    listItemRestriction.setFirstText(noteBuilder);


                                    if (selfRestriction.getRestriction().getRemarks() != null) {
                                        listItemRestriction.setSecondText(selfRestriction.getRestriction().getRemarks());
                                    }

                                    listItemRestriction.setFourthText(mContext.getString(R.string.note));
                                    listItemRestriction.setSprayRestriction(selfRestriction);
                                    break;
                            }
                            break;
                        // Period restrictions show a minimum waiting time. The third text is
                        // chosen by the restriction's unit.
                        case "Period":
                            switch (selfRestriction.getRestriction().getCondition()) {
                                case "Application":
                                    String applicationGroupText = mContext.getString(R.string.group) + " " + selfRestriction.getGroup().getCode();
                                    SpannableString applicationGroupTextS = new SpannableString(applicationGroupText);
                                    applicationGroupTextS.setSpan(new StyleSpan(Typeface.BOLD), 0, applicationGroupText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    SpannableStringBuilder applicationBuilder = new SpannableStringBuilder();
                                    applicationBuilder.append(applicationGroupTextS);
                                    listItemRestriction.setFirstText(applicationBuilder);


                                    if (selfRestriction.getRestriction().getRemarks() != null && !selfRestriction.getRestriction().getRemarks().trim().isEmpty()) {
                                        listItemRestriction.setSecondText(selfRestriction.getRestriction().getRemarks());
                                    } else {
                                        // The fallback is a fixed resource string with no group
                                        // code, unlike the Spray defaults above.
                                        listItemRestriction.setSecondText(mContext.getString(R.string.minimum_period_for_applications));
                                    }

                                    // This badge label comes from a resource, so getView colors
                                    // the badge gray.
                                    listItemRestriction.setFourthText(mContext.getString(R.string.Application));
                                    listItemRestriction.setSprayRestriction(selfRestriction);
                                    // Only "hrs" and "day" set the third text. Any other unit
                                    // leaves it null, and getView then hides the result line if
                                    // it has no text.
                                    switch (selfRestriction.getRestriction().getUnit()) {
                                        case "hrs":

                                            listItemRestriction.setThirdText(descriptionMethods.setDescriptionHours(selfRestriction.getRestriction().getValue(), ""));
                                            break;
                                        case "day":

                                            listItemRestriction.setThirdText(descriptionMethods.setDescriptionDays(selfRestriction.getRestriction().getValue(), ""));
                                            break;
                                    }
                                    break;
                                case "Harvest":
                                    String harvestGroupText = mContext.getString(R.string.group) + " " + selfRestriction.getGroup().getCode();
                                    SpannableString harvestGroupTextS = new SpannableString(harvestGroupText);
                                    harvestGroupTextS.setSpan(new StyleSpan(Typeface.BOLD), 0, harvestGroupText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    SpannableStringBuilder harvestBuilder = new SpannableStringBuilder();
                                    harvestBuilder.append(harvestGroupTextS);
                                    listItemRestriction.setFirstText(harvestBuilder);


                                    if (selfRestriction.getRestriction().getRemarks() != null && !selfRestriction.getRestriction().getRemarks().trim().isEmpty()) {
                                        listItemRestriction.setSecondText(selfRestriction.getRestriction().getRemarks());
                                    } else {
                                        // Same as the Application case except for the default
                                        // message and badge label.
                                        listItemRestriction.setSecondText(mContext.getString(R.string.minimum_period_for_harvest));
                                    }

                                    listItemRestriction.setFourthText(mContext.getString(R.string.harvest));
                                    listItemRestriction.setSprayRestriction(selfRestriction);
                                    switch (selfRestriction.getRestriction().getUnit()) {
                                        case "hrs":

                                            listItemRestriction.setThirdText(descriptionMethods.setDescriptionHours(selfRestriction.getRestriction().getValue(), ""));
                                            break;
                                        case "day":

                                            listItemRestriction.setThirdText(descriptionMethods.setDescriptionDays(selfRestriction.getRestriction().getValue(), ""));
                                            break;
                                    }
                                    break;

                                // Reentry is the only case that also adds the restriction's date
                                // to the first text, and only when the unit is hours.
                                case "Reentry":
                                    String reengryGroupText = mContext.getString(R.string.group) + " " + selfRestriction.getGroup().getCode();
                                    SpannableString spanReengryGroupTextS = new SpannableString(reengryGroupText);
                                    spanReengryGroupTextS.setSpan(new StyleSpan(Typeface.BOLD), 0, reengryGroupText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    SpannableStringBuilder reengryBuilder = new SpannableStringBuilder();
                                    reengryBuilder.append(spanReengryGroupTextS);
                                    listItemRestriction.setFirstText(reengryBuilder);


                                    if (selfRestriction.getRestriction().getRemarks() != null && !selfRestriction.getRestriction().getRemarks().trim().isEmpty()) {
                                        listItemRestriction.setSecondText(selfRestriction.getRestriction().getRemarks());
                                    } else {
                                        listItemRestriction.setSecondText(mContext.getString(R.string.minimum_period_for_field_reentry));
                                    }

                                    listItemRestriction.setFourthText(mContext.getString(R.string.Reentry));
                                    listItemRestriction.setSprayRestriction(selfRestriction);
                                    switch (selfRestriction.getRestriction().getUnit()) {
                                        case "hrs":
                                            // Turning the first text into a plain String drops its
                                            // bold span, so it is made bold again below. The
                                            // result is the group label, a normal-weight " • "
                                            // separator, and the date in the app's short hour
                                            // format.
                                            String spanDate = "" + listItemRestriction.getFirstText();
                                            String spanDateTime = " • " + dateMethods.dateToString(selfRestriction.getDate(), appDelegate.getDateFormatHourShort());

                                            SpannableString spanDateTextS = new SpannableString(spanDate);
                                            SpannableString spanDateTextTimeS = new SpannableString(spanDateTime);
                                            spanDateTextS.setSpan(new StyleSpan(Typeface.BOLD), 0, spanDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            spanDateTextTimeS.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanDateTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            SpannableStringBuilder builderDate = new SpannableStringBuilder();

                                            builderDate.append(spanDateTextS);
                                            builderDate.append(spanDateTextTimeS);

                                            listItemRestriction.setFirstText(builderDate);

                                            listItemRestriction.setThirdText(descriptionMethods.setDescriptionHours(selfRestriction.getRestriction().getValue(), ""));
                                            break;
                                        // For days the first text keeps the plain group label with
                                        // no date.
                                        case "day":

                                            listItemRestriction.setThirdText(descriptionMethods.setDescriptionDays(selfRestriction.getRestriction().getValue(), ""));
                                            break;
                                    }
                                    break;
                                // Planting has no value or unit handling, so no third text is set.
                                // Remarks are copied only when non-null, as in Note.
                                case "Planting":

                                    String plantingGroupText = mContext.getString(R.string.group) + " " + selfRestriction.getGroup().getCode();
                                    SpannableString plantingGroupTextS = new SpannableString(plantingGroupText);
                                    plantingGroupTextS.setSpan(new StyleSpan(Typeface.BOLD), 0, plantingGroupText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    SpannableStringBuilder plantingBuilder = new SpannableStringBuilder();
                                    plantingBuilder.append(plantingGroupTextS);
                                    listItemRestriction.setFirstText(plantingBuilder);

                                    if (selfRestriction.getRestriction().getRemarks() != null) {
                                        listItemRestriction.setSecondText(selfRestriction.getRestriction().getRemarks());
                                    }

                                    listItemRestriction.setFourthText(mContext.getString(R.string.planting));
                                    listItemRestriction.setSprayRestriction(selfRestriction);
                                    break;

                            }
                            break;
                    }

                    // Every restriction row is marked this way and appended after its action's
                    // header, including rows whose type combination matched no case.
                    listItemRestriction.setHideTapEffect(true);
                    items.add(new Item(listItemRestriction, listItemRestriction.getType()));
                }
            }


            // A single blank spacer closes the list after all actions. It is added only in this
            // non-empty branch.
            ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();

            items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));

        } else {
            // With no restrictions, items stays empty and only this message is shown. The adapter
            // below is still created and attached over the empty list.
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.this_field_has_no_spray_restrictions));
        }


        // The layout and text id passed here are not used to build rows: getView inflates its own
        // layout for each item type and reads items directly.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_field, R.id.text1, items) {


            // Each call inflates a new row and ignores convertView, so visibility changes on one
            // row are never carried over to another item.
            @RequiresApi(api = android.os.Build.VERSION_CODES.M)
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The position indexes items, which is the same list this adapter was built on in
                // setupList.
                final Item item = (Item) items.get(position);
                View viewRow = null;

                // Switches on the type id stored with each Item. Section and restriction ids have
                // their own layouts; any other id, here the blank spacer, goes to default.
                switch (item.getType()) {
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) item.getItem();

                        viewRow = inflater.inflate(R.layout.list_item_section, null);

                        TextView row_label = (TextView) viewRow
                                .findViewById(R.id.text1);
                        row_label.setText(listItemSection.getFirstText());
                        // Sections are built with hideTapEffect true, so the row becomes clickable
                        // and handles the tap itself instead of handing it to the ListView's item
                        // click listener.
                        viewRow.setClickable(listItemSection.getHideTapEffect());

                        break;

                    case R.integer.list_item_restriction:
                        final ListItemRestriction listItemRestriction = (ListItemRestriction) item.getItem();

                        viewRow = inflater.inflate(R.layout.list_item_restriction, null);

                        //region TextViews
                        final TextView txtDescription = (TextView) viewRow.findViewById(R.id.text1);
                        final TextView txtRemarks = (TextView) viewRow.findViewById(R.id.text2);
                        final TextView txtResult = (TextView) viewRow.findViewById(R.id.text3);
                        View circle = (View) viewRow.findViewById(R.id.rightView);
                        TextView txtCircle = (TextView) viewRow.findViewById(R.id.rightViewText);
                        final TextView txtAction6 = (TextView) viewRow.findViewById(R.id.text6);
                        //endregion TextViews

                        GradientDrawable shape = new GradientDrawable();
                        shape.setShape(GradientDrawable.RECTANGLE);
                        // The badge background is a rectangle with a 50dp corner radius, converted
                        // to pixels, which rounds its ends.
                        shape.setCornerRadius(conversionMethods.convertDiptoPixel(50));

                        // The badge color follows the fourth text: the literal "Spray" gives the
                        // app's default red, any other label gives gray, and a null label leaves
                        // the shape with no color set.
                        if (listItemRestriction.getFourthText() != null) {
                            switch (listItemRestriction.getFourthText()) {
                                case "Spray":
                                    shape.setColor(appDelegate.getDefaultRedColor());
                                    break;

                                default:
                                    shape.setColor(appDelegate.getGrayColor());
                                    break;
                            }
                        }


                        circle.setBackground(shape);

                        //region Text labels
                        txtDescription.setText(listItemRestriction.getFirstText());
                        // A null second text is shown as an empty string and then hidden by the
                        // empty checks below.
                        txtRemarks.setText(listItemRestriction.getSecondText());

                        // The result line is made visible only when there is text. Otherwise it
                        // is hidden below if it has no text.
                        if ((listItemRestriction.getThirdText() != null && !listItemRestriction.getThirdText().isEmpty() && listItemRestriction.getThirdText().length() > 0)) {
                            txtResult.setVisibility(View.VISIBLE);
                            txtResult.setText(listItemRestriction.getThirdText());
                        }

                        // The badge shows the same fourth text that chose its color above.
                        txtCircle.setText(listItemRestriction.getFourthText());


                        // setupList never sets a sixth text, so for rows built there this label
                        // ends up hidden by the checks below.
                        if ((listItemRestriction.getSixthText() != null && !listItemRestriction.getSixthText().isEmpty() && listItemRestriction.getSixthText().length() > 0)) {
                            txtAction6.setVisibility(View.VISIBLE);
                            txtAction6.setText(listItemRestriction.getSixthText());

                        }

                        // Any label whose text is still empty is set to GONE so it leaves no blank
                        // space. Because setText(null) shows an empty string, every text setupList
                        // left null ends up hidden.
                        if (txtDescription.getText().length() == 0) {
                            txtDescription.setVisibility(View.GONE);
                        }
                        if (txtRemarks.getText().length() == 0) {
                            txtRemarks.setVisibility(View.GONE);
                        }
                        if (txtResult.getText().length() == 0) {
                            txtResult.setVisibility(View.GONE);
                        }
                        if (txtCircle.getText().length() == 0) {
                            txtCircle.setVisibility(View.GONE);
                        }
                        if (txtAction6.getText().length() == 0) {
                            txtAction6.setVisibility(View.GONE);
                        }


                        //endregion label
                        viewRow.setClickable(listItemRestriction.getHideTapEffect());

                        break;


                    default:
                        // Any type id that is neither a section nor a restriction is cast to the
                        // blank spacer. Only spacer rows can reach this branch from setupList.
                        final ListItemBlankGrey50 listItemBlankGrey50 = (ListItemBlankGrey50) item.getItem();

                        viewRow = inflater.inflate(R.layout.list_item_blank_grey50, null);


                        // Makes the spacer row clickable or not according to its hideTapEffect
                        // flag.
                        viewRow.setClickable(listItemBlankGrey50.getHideTapEffect());

                        break;
                }


                return viewRow;
            }
        };


        // Assign adapter to ListView
        progress.setVisibility(View.GONE);
        // Setting the new adapter replaces the one from any earlier setupList call, so the list
        // redraws from the new items.
        listView.setAdapter(adapter);

        // ListView Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the tapped item from items by position, the same list the adapter shows.
                Item item = (Item) items.get(position);


                // Only rows of the field type have a case. setupList adds no such rows, so taps on
                // the rows built here do nothing.
                switch (item.getType()) {
                    case R.integer.list_item_field:
                        ListItemField listItemField = (ListItemField) item.getItem();


                        // Opens RecommendationViewController with a plain intent that carries no
                        // extras.
                        Intent nextScreen = new Intent(mContext, RecommendationViewController.class);
                        startActivity(nextScreen);


                        break;
                }
            }

        });

    }
    //endregion Field Season Methods


    //region Menu Methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_restrictions, menu);
        // Returning true makes the inflated restrictions menu visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are handled here only while gettingData is false; during a load, Up falls
        // through to the superclass.
        int id = item.getItemId();



        if (!gettingData) {
            switch (id){
                case android.R.id.home:
                    // Clearing the static reference right after finish means getActivityInstance
                    // returns null before onDestroy runs.
                    finish();
                    RestrictionsViewController.setActivityInstance(null);
                    return true;
            }

            super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Loading and message methods
    public void fieldSeasonsLoaded() {
        // Stops the swipe spinner, then rebuilds every row, header and badge from the field season
        // now held by appDelegate.
        swipeRefreshView.setRefreshing(false);
        setupList();
    }

    public void fieldSeasonsLoadFailed() {
        swipeRefreshView.setRefreshing(false);
        // The connection error is shown only when the root view of the registered instance is
        // currently shown, so a screen in the background gets no message.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    public void changeTitle (String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle (String subtitle) {
        // Used by configureView to show the selected field's name under the title.
        getSupportActionBar().setSubtitle(subtitle);
    }


    /**
     * Returns null after home or onDestroy has cleared the reference, so callers need a null
     * check.
     */
    public static RestrictionsViewController getActivityInstance(){
        return activityInstance;
    }

    public static void setActivityInstance(RestrictionsViewController instance){
        activityInstance = instance;
    }
//endregion

    //region Network Methods
    private boolean haveNetworkConnection() {
        // Both flags are reset first, so a call where no network is connected returns false
        // instead of an earlier true.
        haveConnectedWifi = false;
        haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Walks every network the ConnectivityManager reports and compares type names without
        // regard to case. For example, a connected WIFI entry with a disconnected MOBILE entry
        // returns true.
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
            }
        }
        // True when at least one WIFI or MOBILE network is connected; other network types are
        // ignored.
        return haveConnectedWifi || haveConnectedMobile;
    }
    //endregion

    //region Data Methods
    public void getData() {
        // Nothing here updates the list or the spinner; those changes are made in
        // fieldSeasonsLoaded and fieldSeasonsLoadFailed.
        new GetFieldSeasons().get(mContext);

    }

    public void refreshData() {
        // Called from the swipe listener; it only forwards to getData.
        getData();
    }
    //endregion
}
