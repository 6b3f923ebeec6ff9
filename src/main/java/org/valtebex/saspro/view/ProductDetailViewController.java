/*
 * Builds a read-only list of one product's details. configureView swaps the product selected in
 * appDelegate for the catalog product with the same id, titles the screen with its name and calls
 * setupList. setupList fills items with header and text rows through addSection and addRow and
 * binds them with an adapter that inflates one layout per row type. The running screen is kept in
 * a static field, cleared on Up or when this instance is destroyed.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemTextOption;
import org.valtebex.saspro.model.Dose;
import org.valtebex.saspro.model.Group;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.Recommended;
import org.valtebex.saspro.model.Restriction;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.DescriptionMethods;

/**
 * Shows what GetProducts read for the product held in appDelegate.getProductSelected(): name and
 * type, EPA code, rate, active ingredients, the diseases it is recommended for, its groups and its
 * restrictions. Read only.
 */
public class ProductDetailViewController extends AppCompatActivity {

    /**
     * Set in configureView and read through getActivityInstance; cleared on Up or in onDestroy of
     * this same instance.
     */
    private static ProductDetailViewController activityInstance;

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    DescriptionMethods descriptionMethods;

    ListView listView;
    ArrayAdapter adapter;
    ArrayList<Item> items = new ArrayList<Item>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_terms);
        configureView();
    }

    public void configureView(){
        mContext = this;
        activityInstance = this;

        // getSupportActionBar is used without a null check, so the theme must provide an action
        // bar; the status bar styling is guarded for API 23 as in the other screens.
        ActionBar actionBar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        descriptionMethods = new DescriptionMethods(mContext);

        listView = (ListView) findViewById(R.id.list);

        // The Recommended tab hands on the product as the recommendation holds it (name cut to its
        // first word, no rate): the catalog's product with the same id is shown.
        for (Product product : appDelegate.getProducts()) {
            // getProductSelected must not be null here. The loop does not stop at a match, so with
            // duplicate ids the last catalog entry wins. With no match, the product handed on is
            // kept unchanged.
            if (product.getProductId().equals(appDelegate.getProductSelected().getProductId())) {
                appDelegate.setProductSelected(product);
            }
        }

        // The title uses the name of the catalog product when one matched, otherwise the name of
        // the product handed on.
        changeTitle(appDelegate.getProductSelected().getName());

        setupList();
    }

    /**
     * One section per kind of detail; a kind the product has nothing of gets no section.
     */
    public void setupList(){
        // The name and EPA sections are always added; every other section depends on the product's
        // data.
        Product product = appDelegate.getProductSelected();

        items = new ArrayList<Item>();

        addSection(mContext.getString(R.string.name));
        // The product type is the second line under the name.
        addRow(product.getName(), product.getType());

        addSection(mContext.getString(R.string.epa));
        // A missing EPA code shows as an underscore, so the section never has an empty row.
        addRow(product.getCode() != null ? product.getCode() : "_", null);

        Dose dose = product.getDose();
        if (dose != null) {
            // The range is worked out as the rate dialog works it out.
            Double maxDoseValue = descriptionMethods.setDescriptionProductRateMaxValue(dose.getMax(), dose.getValue());
            Double minDoseValue = descriptionMethods.setDescriptionProductRateMinValue(dose.getMin(), dose.getValue());
            // The rate row shows the dose value with its unit, and below it the range in the form
            // (min-max unit), both numbers formatted with the general precision.
            addSection(mContext.getString(R.string.rate));
            addRow(descriptionMethods.setDescriptionProductRate(dose.getValue(), dose.getUnit(), ""),
                    "(" + descriptionMethods.setDescriptionDouble(minDoseValue, appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(maxDoseValue, appDelegate.getPrecisionFormatGeneral()) + " " + dose.getUnit() + ")");
        }

        if (product.getActiveIngredients() != null && product.getActiveIngredients().size() > 0) {
            addSection(mContext.getString(R.string.active_ingredients));
            addRow(descriptionMethods.setDescriptionActiveIngredients(product.getActiveIngredients()), null);
        }

        if (product.getRecommended() != null && product.getRecommended().size() > 0) {
            addSection(mContext.getString(R.string.recommended));
            for (Recommended recommended : product.getRecommended()) {
                // Each recommendation gives one row: the disease name, or empty text when it has
                // no disease, with its mobility below.
                addRow(recommended.getDisease() != null ? recommended.getDisease().getName() : "", recommended.getMobility());
            }
        }

        if (product.getGroup() != null && product.getGroup().size() > 0) {
            addSection(mContext.getString(R.string.Groups));
            for (Group group : product.getGroup()) {
                // Each row reads the group label followed by the code, with the source on the
                // second line.
                addRow(mContext.getString(R.string.group) + " " + group.getCode(), group.getSource());
            }
        }

        if (product.getRestrictions() != null && product.getRestrictions().size() > 0) {
            addSection(mContext.getString(R.string.restrictions));
            for (Restriction restriction : product.getRestrictions()) {
                // The limit joins threshold, value and unit and skips null parts. The trailing
                // space is trimmed, so a value of 12 alone gives "12 " trimmed to "12".
                String limit = (restriction.getThreshold() != null ? restriction.getThreshold() + " " : "")
                        + (restriction.getValue() != null ? restriction.getValue() + " " : "")
                        + (restriction.getUnit() != null ? restriction.getUnit() : "");
                // Remarks that are empty or only whitespace count as none; otherwise they go on a
                // new line under the limit.
                String remarks = restriction.getRemarks() != null && !restriction.getRemarks().trim().isEmpty() ? restriction.getRemarks() : null;
                addRow(restriction.getType() + " \u2022 " + restriction.getCondition(), remarks != null ? limit.trim() + "\n" + remarks : limit.trim());
            }
        }

        ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // As in the forecast screen, getView inflates a new row on every call by type id and
        // ignores convertView.
        adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_section, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Item item = items.get(position);
                View rowView;

                switch (item.getType()) {
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_section, null);
                        ((TextView) rowView.findViewById(R.id.text1)).setText(listItemSection.getFirstText());
                        // Section rows are clickable because addSection sets hideTapEffect, so
                        // they take no tap highlight.
                        rowView.setClickable(listItemSection.getHideTapEffect());
                        break;
                    case R.integer.list_item_text_option:
                        ListItemTextOption listItemTextOption = (ListItemTextOption) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_text_option, null);
                        ((TextView) rowView.findViewById(R.id.main_label)).setText(listItemTextOption.getFirstText());
                        ((TextView) rowView.findViewById(R.id.second_label)).setText(listItemTextOption.getSecondText());
                        // The disclosure arrow is hidden because detail rows open nothing.
                        rowView.findViewById(R.id.disclosure_indicator).setVisibility(View.GONE);
                        rowView.setClickable(listItemTextOption.getHideTapEffect());
                        break;
                    default:
                        rowView = inflater.inflate(R.layout.list_item_blank_grey50, null);
                        rowView.setClickable(true);
                        break;
                }

                return rowView;
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * Titles are upper-cased here, so callers pass the string resource as it is.
     */
    void addSection(String text){
        ListItemSection listItemSection = new ListItemSection();
        listItemSection.setFirstText(text.toUpperCase());
        listItemSection.setHideTapEffect(true);
        items.add(new Item(listItemSection, listItemSection.getType()));
    }

    /**
     * Detail rows are not tappable.
     */
    void addRow(String firstText, String secondText){
        ListItemTextOption listItemTextOption = new ListItemTextOption();
        listItemTextOption.setFirstText(firstText);
        listItemTextOption.setSecondText(secondText);
        // The true hideTapEffect makes the adapter mark these rows clickable, so taps on them are
        // neither highlighted nor passed on.
        listItemTextOption.setHideTapEffect(true);
        items.add(new Item(listItemTextOption, listItemTextOption.getType()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            setActivityInstance(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Only this instance clears the field, so a newer registered screen is left in place.
        if (activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public static ProductDetailViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(ProductDetailViewController activityInstance) {
        ProductDetailViewController.activityInstance = activityInstance;
    }
}
