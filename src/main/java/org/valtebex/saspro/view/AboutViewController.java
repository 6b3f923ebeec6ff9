/*
 * Builds the about screen as one flat list: configureView styles the bars, registers the instance
 * and fetches organizations and contacts into AppDelegate, then setupList turns them into typed
 * Item rows. The adapter and the click listener both index the same items field, choosing a layout
 * or an action by each item's type. An action row is told apart from the terms row by whether it
 * carries an Organization. The static instance is set in configureView and cleared on up or on
 * destroy.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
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
import org.valtebex.saspro.get.GetContacts;
import org.valtebex.saspro.get.GetOrganizations;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemAction;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemContact;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.model.Contact;
import org.valtebex.saspro.model.Organization;
import org.valtebex.saspro.util.AppDelegate;

/**
 * About the app: the partner organizations, grouped by their type letter (R research, W weather
 * data, D data and development), each opening its website; the contacts, each opening an e-mail;
 * and the way to the terms of use.
 */
public class AboutViewController extends AppCompatActivity {

    /**
     * Static handle to the live screen for other code; onDestroy clears it only if it still points
     * here.
     */
    private static AboutViewController activityInstance;

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();

    ListView listView;
    ArrayAdapter adapter;
    /**
     * Read by position in both getView and onItemClick, so it must stay in step with the adapter's
     * list.
     */
    ArrayList<Item> items = new ArrayList<Item>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply the R.id.list ListView that configureView looks up.
        setContentView(R.layout.view_terms);
        configureView();
    }

    public void configureView(){
        mContext = this;
        activityInstance = this;

        ActionBar actionBar = getSupportActionBar();
        // Light status bar icons exist from API 23; below that, only the action bar turns white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        // Assumes the theme provides a support action bar; without one this throws
        // NullPointerException.
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);

        changeTitle(mContext.getString(R.string.title_about));

        // The main screen loads the organizations at start; both lists are local and quick.
        if (appDelegate.getOrganizations().size() == 0) {
            // Skipped when organizations are already loaded, so the list shows that earlier load.
            new GetOrganizations().get(mContext);
        }
        // Contacts are fetched on every open, unlike organizations; setupList, which runs next,
        // reads whatever these calls have stored in AppDelegate by then.
        new GetContacts().get(mContext);

        setupList();
    }

    /**
     * Organization rows are action rows carrying their Organization; the terms row carries none.
     */
    public void setupList(){
        // A fresh list each time, so rebuilding does not duplicate rows.
        items = new ArrayList<Item>();

        // Parallel arrays: titles[i] heads the section for types[i], so they must keep the same
        // length and order. Organizations whose type is none of these three letters appear
        // nowhere.
        String[] types = {"R", "W", "D"};
        int[] titles = {R.string.research, R.string.weather_data, R.string.development};

        // Each section header is added even when no organization has its type, and its
        // organizations follow in AppDelegate's order.
        for (int i = 0; i < types.length; i++) {
            ListItemSection section = new ListItemSection();
            section.setFirstText(mContext.getString(titles[i]).toUpperCase());
            // In getView this flag becomes setClickable(true), and a clickable row takes the touch
            // itself, so headers show no highlight and never reach onItemClick.
            section.setHideTapEffect(true);
            items.add(new Item(section, section.getType()));

            for (Organization organization : appDelegate.getOrganizations()) {
                if (types[i].equals(organization.getType())) {
                    ListItemAction organizationItem = new ListItemAction();
                    organizationItem.setFirstText(organization.getName());
                    // getView and onItemClick both cast any attached item to Organization, so only
                    // Organizations may be attached to action rows.
                    organizationItem.setItem(organization);
                    items.add(new Item(organizationItem, organizationItem.getType()));
                }
            }
        }

        ListItemSection contactsSection = new ListItemSection();
        contactsSection.setFirstText(mContext.getString(R.string.contacts).toUpperCase());
        contactsSection.setHideTapEffect(true);
        items.add(new Item(contactsSection, contactsSection.getType()));

        for (Contact contact : appDelegate.getContacts()) {
            ListItemContact contactItem = new ListItemContact();
            contactItem.setFirstText(contact.getName());
            contactItem.setSecondText(contact.getPosition());
            contactItem.setThirdText(contact.getOrganization());
            contactItem.setFourthText(contact.getDepartment());
            contactItem.setFifhtText(contact.getEmail());
            items.add(new Item(contactItem, contactItem.getType()));
        }

        // Grey spacer between the contacts and the terms row; it falls to getView's default
        // branch.
        ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        ListItemAction termsItem = new ListItemAction();
        termsItem.setFirstText(mContext.getString(R.string.terms_of_use));
        items.add(new Item(termsItem, termsItem.getType()));

        // The layout and text id given here are used only by ArrayAdapter's own getView, which
        // this override replaces; each call inflates a new row and ignores convertView.
        adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_section, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Item item = items.get(position);
                View rowView;

                switch (item.getType()) {
                    case R.integer.list_item_section: {
                        // Casts follow the type: every item's type must match the class of the
                        // object it wraps, or this throws ClassCastException.
                        ListItemSection listItem = (ListItemSection) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_section, null);
                        ((TextView) rowView.findViewById(R.id.text1)).setText(listItem.getFirstText());
                        rowView.setClickable(listItem.getHideTapEffect());
                        break;
                    }
                    case R.integer.list_item_action: {
                        ListItemAction listItem = (ListItemAction) item.getItem();
                        // A null item means the terms row, which gets the plain action layout.
                        if (listItem.getItem() != null) {
                            Organization organization = (Organization) listItem.getItem();
                            rowView = inflater.inflate(R.layout.list_item_organization, null);
                            ((ImageView) rowView.findViewById(R.id.image_layout)).setImageBitmap(organization.getImage());
                            ((TextView) rowView.findViewById(R.id.text2)).setText(organization.getWebsite());
                        } else {
                            rowView = inflater.inflate(R.layout.list_item_action, null);
                        }
                        ((TextView) rowView.findViewById(R.id.text1)).setText(listItem.getFirstText());
                        rowView.setClickable(listItem.getHideTapEffect());
                        break;
                    }
                    case R.integer.list_item_contact: {
                        ListItemContact listItem = (ListItemContact) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_contact, null);
                        ((TextView) rowView.findViewById(R.id.text1)).setText(listItem.getFirstText());
                        ((TextView) rowView.findViewById(R.id.text2)).setText(listItem.getSecondText());
                        ((TextView) rowView.findViewById(R.id.text3)).setText(listItem.getThirdText());
                        ((TextView) rowView.findViewById(R.id.text4)).setText(listItem.getFourthText());
                        ((TextView) rowView.findViewById(R.id.text5)).setText(listItem.getFifhtText());
                        rowView.setClickable(listItem.getHideTapEffect());
                        break;
                    }
                    default:
                        rowView = inflater.inflate(R.layout.list_item_blank_grey50, null);
                        // The spacer is always clickable, so tapping it does nothing.
                        rowView.setClickable(true);
                        break;
                }

                return rowView;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);

                switch (item.getType()) {
                    case R.integer.list_item_action: {
                        ListItemAction listItem = (ListItemAction) item.getItem();
                        if (listItem.getItem() != null) {
                            // Opens the organization's website with whatever app handles the URL;
                            // with none installed, startActivity throws ActivityNotFoundException.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(((Organization) listItem.getItem()).getWebsiteUrl())));
                        } else {
                            startActivity(new Intent(mContext, TermsViewController.class));
                        }
                        break;
                    }
                    case R.integer.list_item_contact: {
                        ListItemContact listItem = (ListItemContact) item.getItem();
                        // The fifth text, the e-mail address, is prefixed with mailto: so a mail
                        // app opens addressed to it. Sections and the spacer have no case and do
                        // nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + listItem.getFifhtText())));
                        break;
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes and clears the static instance at once rather than waiting for onDestroy.
            finish();
            setActivityInstance(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points here, so a newer screen registered by configureView is
        // not dropped by an older one's destroy.
        if (activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    public static AboutViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(AboutViewController activityInstance) {
        AboutViewController.activityInstance = activityInstance;
    }
}
