/*
 * Shows the terms of use as a single list row in an activity that offers only a back-to-previous
 * action. configureView styles the action bar, and setupList puts the terms text into a one-item
 * list. The static activityInstance is set on creation and cleared on both exit paths, so other
 * code can tell whether the screen is open.
 */
package org.valtebex.saspro.view;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemTermsOfUse;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;

public class TermsViewController extends AppCompatActivity {
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    /**
     * Set in configureView and reset to null by the home action and by back, so it refers only to
     * a screen that is still open.
     */
    static private TermsViewController activityInstance;
    ArrayList<Item> items = new ArrayList<>();
    ArrayAdapter adapter;
    View footerView;
    TextView footerLabel;
    Menu mainMenu;
    ListView listView;
    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_terms);
        configureView();
    }

    @SuppressLint("InlinedApi")
    public void configureView() {
        mContext = this;
        // The static reference is registered before the list is built, and it stays set until the
        // user leaves through home or back.
        activityInstance = this;
        ActionBar actionBar = getSupportActionBar();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);

        listView = (ListView) findViewById(R.id.list);

        changeTitle(mContext.getString(R.string.terms_of_use));
        setupList();
    }

    /**
     * Builds a list with exactly one item holding the terms text; the adapter draws it with the
     * terms layout.
     */
    public void setupList() {
        items = new ArrayList<>();

        ListItemTermsOfUse listItemTermsOfUse = new ListItemTermsOfUse();
        listItemTermsOfUse.setFirstText(mContext.getString(R.string.terms_of_use_text));

        items.add(new Item(listItemTermsOfUse, listItemTermsOfUse.getType()));

        adapter = new ArrayAdapter(mContext, R.layout.list_item_terms_of_use, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v;

                Item item = items.get(position);
                if (item.getType() == R.integer.list_item_terms_of_use) {
                    ListItemTermsOfUse listItemTermsOfUse2 = (ListItemTermsOfUse) item.getItem();
                    v = inflater.inflate(R.layout.list_item_terms_of_use, null);
                    TextView firstTextView = (TextView) v.findViewById(R.id.main_label);
                    firstTextView.setText(listItemTermsOfUse2.getFirstText());
                } else {
                    v = inflater.inflate(R.layout.list_item_blank_grey50, null);
                    v.setClickable(true);
                }

                return v;
            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_terms, menu);

        mainMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                setActivityInstance(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setActivityInstance(null);
    }

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    public static TermsViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(TermsViewController activityInstance) {
        TermsViewController.activityInstance = activityInstance;

    }
}
