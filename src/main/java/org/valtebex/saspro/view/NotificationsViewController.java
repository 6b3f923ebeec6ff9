/*
 * Shows the notifications held in the shared AppDelegate store as one list of rows grouped by
 * section, with a footer that gives the total count. configureView builds the screen and starts
 * the first fetch through GetNotifications. The public methods notificationsLoaded,
 * notificationsFailed, noNotifications and connectionError then update the spinner, the swipe
 * indicator, the center message and the list. onResume fetches again on every later return to the
 * screen, and pull-to-refresh fetches through refreshData. A static reference to the live screen
 * is kept so other code can reach it, and it is cleared when that screen goes away.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetNotifications;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemNotificationSubtitle;
import org.valtebex.saspro.list_setup.ListItemNotificationTitle;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.model.NotificationSection;
import org.valtebex.saspro.model.Notifications;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;

public class NotificationsViewController extends AppCompatActivity {

    /**
     * Shared store whose section list is the only source of rows here; the list is rebuilt from it
     * on each load rather than copied.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    /**
     * Rows in display order; setupList replaces this list on each load, and the adapter's getView
     * reads this field, not its own copy.
     */
    ArrayList<Item> items = new ArrayList<>();
    ArrayAdapter adapter ;
    MessageMethods messageMethods;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    Menu mainMenu;
    View footerView;
    TextView footerLabel;
    ListView listView;
    ProgressBar progress;
    TextView centerText;
    DateMethods dateMethods;
    SwipeRefreshLayout swipeRefreshView;

    /**
     * True only during a pull-to-refresh, so getData leaves the center spinner hidden while the
     * swipe indicator already shows progress.
     */
    Boolean isRefreshing = false;
    /**
     * onCreate already fetched once, so the first onResume after it must not fetch a second time.
     */
    Boolean firstLoad = true;

    /**
     * Set in configureView and cleared on home, or in onDestroy, so callers can reach the screen
     * that is showing.
     */
    private static NotificationsViewController activityInstance;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_notifications);
        configureView();
    }

    @Override
    protected void onResume (){
        super.onResume();
        // Trace: onCreate fetches once, then the first onResume only flips firstLoad to false. A
        // later return to the screen resets isRefreshing and fetches again, so the spinner can
        // show if the store is still empty.
        if(!firstLoad) {
            isRefreshing = false;
            getData();
        }
        firstLoad = false;
    }

    @Override
    protected void onDestroy (){
        // Clear only if the static still points at this activity, so an older instance being
        // destroyed cannot wipe a newer one.
        if(activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    public void configureView()
    {
        mContext = this;
        // Published before getData runs, so the result methods can already reach this screen when
        // the fetch reports back.
        activityInstance = this;
        FirebaseApp.initializeApp(this);

        ActionBar mActionBar = getSupportActionBar();
        // The light status bar flag needs API 23; with it the status bar icons turn dark and stay
        // visible on the white bar.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext,R.color.White));
        }
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext,R.color.White)));
        mActionBar.setDisplayHomeAsUpEnabled(true);

        messageMethods = new MessageMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);

        descriptionMethods.setUnits();

        LayoutInflater inflaterbottom = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once and added before any adapter is set; setTotalLabelValues
        // later fills in its text.
        footerView = inflaterbottom.inflate(R.layout.list_item_text_bottom, null, false);
        footerView.setBackgroundColor(mContext.getResources().getColor(R.color.grey_50));

        footerLabel = (TextView) footerView.findViewById(R.id.main_label);
        footerLabel.setTextSize(14);
        footerLabel.setTextColor(Color.GRAY);
        footerLabel.setBackgroundColor(mContext.getResources().getColor(R.color.grey_50));
        footerLabel.setTypeface(null, Typeface.NORMAL);

        listView = (ListView) findViewById(R.id.list);

        listView.addFooterView(footerView);

        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);
        // The spinner stays up until a result method hides it.
        progress.setVisibility(View.VISIBLE);

        changeTitle(mContext.getString(R.string.notifications));

        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view) ;

        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }


        });

        getData();
    }

    public void setupList (){

        // A fresh list on each call, so a reload does not append rows to the previous ones.
        items = new ArrayList<>();

        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);

        // Each section adds a header row, a title row with the field name, then one row per
        // notification. Example: two sections with 3 and 1 notifications give 2 + 2 + 3 + 1 = 8
        // rows above the footer.
        for(int i=0; i<appDelegate.getSectionNotifications().size();i++)
        {
            NotificationSection sectionNotification = appDelegate.getSectionNotifications().get(i);

            ListItemSection itemSection = new ListItemSection ();

            // With no date, or with shouldShowDate false, the header row is still added but gets
            // no text.
            if(sectionNotification.getDate() != null)
            {
                if(sectionNotification.getShouldShowDate())
                {
                    if(DateUtils.isToday(sectionNotification.getDate().getTime()))
                    {
                        itemSection.setFirstText(mContext.getString(R.string.today).toUpperCase());
                    }
                    else if(DateUtils.isToday(sectionNotification.getDate().getTime() + DateUtils.DAY_IN_MILLIS))
                    {
                        itemSection.setFirstText( mContext.getString(R.string.yesterday).toUpperCase());
                    }
                    else
                    {
                        itemSection.setFirstText(dateMethods.dateToString(sectionNotification.getDate(),appDelegate.getDateFormatDayMonthYear()).toUpperCase());
                    }
                }

            }

            // Marks the header so its row view is made clickable in getView, which lets the row
            // take the touch so the list shows no press highlight.
            itemSection.setHideTapEffect(true);

            items.add(new Item(itemSection, itemSection.getType()));

            ListItemNotificationTitle itemTitle = new ListItemNotificationTitle ();

            itemTitle.setFirstText(sectionNotification.getField().getName());

            items.add(new Item(itemTitle, itemTitle.getType()));

            for(int n=0; n<sectionNotification.getNotifications().size(); n++)
            {

                Notifications notification = (Notifications) sectionNotification.getNotifications().get(n);

                ListItemNotificationSubtitle itemSubTitle = new ListItemNotificationSubtitle ();

                itemSubTitle.setFirstText(notification.getMessage());
                // Only the time goes on each notification row, because its section header already
                // carries the day.
                itemSubTitle.setSecondText(dateMethods.dateToString(notification.getDate(),appDelegate.getDateFormatHourShort()));

                items.add(new Item(itemSubTitle, itemSubTitle.getType()));
            }
        }

        // The layout and text ids passed here are not used to build rows, because getView is
        // overridden and picks a layout from each Item's type.
        adapter = new ArrayAdapter<Item>(mContext,R.layout.list_item_section, R.id.text1, items){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Item currentItem = (Item) items.get(position);

                View view = null;

                // Each call inflates a fresh row for the type stored with the item; any type not
                // listed here gets a blank row.
                switch (currentItem.getType())
                {
                    case R.integer.list_item_notification_title:
                        final ListItemNotificationTitle listItemNotificationTitle = (ListItemNotificationTitle) currentItem.getItem();

                        view = inflater.inflate(R.layout.list_item_notification_title, null);

                        TextView textViewTitle = (TextView) view.findViewById(R.id.main_label);

                        textViewTitle.setText(listItemNotificationTitle.getFirstText());

                        // The title row uses the same clickable flag as the header, so the list's
                        // press highlight is suppressed only when the flag is true.
                        view.setClickable(listItemNotificationTitle.getHideTapEffect());

                        // Drawing any real row hides the empty or error message behind the list.
                        centerText.setVisibility(View.GONE);
                        break;

                    case R.integer.list_item_section:
                        final ListItemSection listItemSection = (ListItemSection) currentItem.getItem();

                        view = inflater.inflate(R.layout.list_item_section, null);

                        TextView textView = (TextView) view.findViewById(R.id.text1);

                        textView.setText(listItemSection.getFirstText());

                        view.setClickable(listItemSection.getHideTapEffect());

                        centerText.setVisibility(View.GONE);
                        break;

                    case R.integer.list_item_notification_subtitle:
                        final ListItemNotificationSubtitle listItemNotificationSubtitle = (ListItemNotificationSubtitle) currentItem.getItem();

                        view = inflater.inflate(R.layout.list_item_notification_subtitle, null);

                        TextView textViewNotificationSubTitle = (TextView) view.findViewById(R.id.main_label);
                        TextView textViewNotificationSubDate = (TextView) view.findViewById(R.id.second_label);

                        textViewNotificationSubTitle.setText(listItemNotificationSubtitle.getFirstText());
                        textViewNotificationSubDate.setText(listItemNotificationSubtitle.getSecondText());

                        view.setClickable(listItemNotificationSubtitle.getHideTapEffect());

                        centerText.setVisibility(View.GONE);
                        break;

                    default:

                        view = inflater.inflate(R.layout.list_item_blank, null);
                        // Blank rows are always made clickable, so they show no press highlight.
                        view.setClickable(true);
                        break;
                }
                return view;
            }
        };

        progress.setVisibility(View.GONE);

        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notifications, menu);
        mainMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){

        int id = item.getItemId();
        int homId = android.R.id.home;

        // Up in the action bar closes the screen and drops the static reference at once.
        if(id == (homId)){
            finish();
            setActivityInstance(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops both progress indicators, sets the footer count, then rebuilds the list from the
     * store.
     */
    public void notificationsLoaded ()
    {
        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);
        centerText.setVisibility(View.GONE);

        setTotalLabelValues();
        setupList();
    }

    public void notificationsFailed()
    {
        // With nothing cached the screen shows a connection error. With older data still in the
        // store, those rows stay and the text only asks for a pull to refresh.
        if(appDelegate.getSectionNotifications().size()==0)
        {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.connection_error));
        }
        else
        {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
        }

        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);

        // The message is shown only while this window is on screen, so a failure that arrives
        // after the user has left shows nothing.
        if(activityInstance.getWindow().getDecorView().getRootView().isShown())
        {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    /**
     * Stops both progress indicators and shows the no-recent-notifications text in place of the
     * list.
     */
    public void noNotifications()
    {
        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);
        centerText.setVisibility(View.VISIBLE);
        centerText.setText(mContext.getString(R.string.no_recent_notifications));
    }

    public void getData()
    {

        // The footer stays hidden during a load; setTotalLabelValues shows it again once data
        // arrives.
        footerLabel.setVisibility(View.GONE);

        // The center spinner shows only when there is nothing to display yet and the load is not a
        // pull-to-refresh.
        if(appDelegate.getSectionNotifications().size()==0)
        {

            if(!isRefreshing)
            {
                centerText.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        }


        // The fetch is handed to GetNotifications with this context. This method does not change
        // the list itself.
        GetNotifications getNotifications = new GetNotifications();
        getNotifications.get(mContext);
    }

    public void refreshData()
    {
        // Set before getData so the center spinner is skipped; onResume resets it to false.
        isRefreshing = true;
        getData();
    }

    /**
     * Shows a connection error, then swaps the text for the pull-to-refresh hint when older data
     * is still in the store.
     */
    public void connectionError()
    {
        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);
        centerText.setVisibility(View.VISIBLE);
        centerText.setText(mContext.getString(R.string.connection_error));

        if(appDelegate.getSectionNotifications().size()>0)
        {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
        }


        if(activityInstance.getWindow().getDecorView().getRootView().isShown())
        {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    public void setTotalLabelValues()
    {
        // Adds up the notification counts over all sections. Example: sections of 3 and 1 give 4,
        // shown as "4 " followed by the plural label; 0 and 1 use their own strings.
        Integer total = 0;


        for(int i=0; i<appDelegate.getSectionNotifications().size(); i++)
        {
            total = total + appDelegate.getSectionNotifications().get(i).getNotifications().size();
        }

        switch (total) {
            case 0:
                footerLabel.setVisibility(View.VISIBLE);
                footerLabel.setText(mContext.getString(R.string.no_notifications_were_found));
                break;

            case 1:
                footerLabel.setVisibility(View.VISIBLE);
                footerLabel.setText(mContext.getString(R.string.one_notification_listed));
                break;

            default:
                footerLabel.setVisibility(View.VISIBLE);
                footerLabel.setText(total + " " + mContext.getString(R.string.notifications_listed));
                break;
        }

    }

    public void changeTitle(String title)
    {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle)
    {
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns null when no notifications screen is showing, so callers must check for it.
     */
    public static NotificationsViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(NotificationsViewController activityInstance) {
        NotificationsViewController.activityInstance = activityInstance;
    }

}
