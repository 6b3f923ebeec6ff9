/*
 * The screen reads the selected product from appDelegate and lists its rate, unit and a delete
 * action as tagged rows, and each tap goes to a number prompt, a unit prompt or removal. The
 * prompts answer through inputDataValueSet and productRateUnitSet. Each of these calls ownProduct
 * before writing the dose, then rebuilds this list and the open spray forms' product rows. The
 * static activityInstance is how those callbacks find the screen: configureView sets it, and up,
 * back and delete clear it.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemAction;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;

/**
 * Sets the applied rate and its unit of the product held in appDelegate.getProductSelected(), one
 * of the spray form's selected products, or takes that product off the form. Each change is
 * written into the form's own copy of the product (the one it was handed may be the catalog's)
 * and the open spray form rebuilds its product rows at once (productUpdated, productRemoved);
 * leaving the screen tells it the product is set (productSet).
 */
public class SelectProductRateViewController extends AppCompatActivity {

    /**
     * Static handle that the prompt callbacks and the spray forms' flow use to reach the open
     * screen; it is null once the screen is left by up, back or delete.
     */
    private static SelectProductRateViewController activityInstance;

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    MessageMethods messageMethods;
    DescriptionMethods descriptionMethods;

    ListView listView;
    ArrayAdapter adapter;
    ArrayList<Item> items = new ArrayList<Item>();

    /**
     * The product being edited. After the first change it is the copy made by ownProduct, no
     * longer the object first read from appDelegate.
     */
    Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_terms);
        configureView();
    }

    public void configureView(){
        mContext = this;
        activityInstance = this;

        ActionBar actionBar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        messageMethods = new MessageMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);

        listView = (ListView) findViewById(R.id.list);

        // Must not be null: its name and dose are read below without checks.
        product = appDelegate.getProductSelected();

        changeTitle(product.getName());

        setupList();
    }

    /**
     * Rows: rate header and the rate (tag 0), unit header and the unit (tag 1), a spacer and the
     * remove action (tag 2).
     */
    public void setupList(){
        // Each call starts a new list and a new adapter, so setupList also serves as the refresh
        // after every change.
        items = new ArrayList<Item>();

        ListItemSection rateSection = new ListItemSection();
        rateSection.setFirstText(mContext.getString(R.string.rate).toUpperCase());
        rateSection.setHideTapEffect(true);
        items.add(new Item(rateSection, rateSection.getType()));

        ListItemAction rateAction = new ListItemAction();
        // The rate text is built from both the dose value and its unit, so a unit change alters
        // this row as well as the next one.
        rateAction.setFirstText(descriptionMethods.setDescriptionProductRate(product.getDose().getValue(), product.getDose().getUnit(), ""));
        rateAction.setTag(0);
        items.add(new Item(rateAction, rateAction.getType()));

        ListItemSection unitSection = new ListItemSection();
        unitSection.setFirstText(mContext.getString(R.string.product_rate_unit).toUpperCase());
        unitSection.setHideTapEffect(true);
        items.add(new Item(unitSection, unitSection.getType()));

        ListItemAction unitAction = new ListItemAction();
        unitAction.setFirstText(descriptionMethods.setProductUnitValue(product.getDose().getUnit()));
        unitAction.setTag(1);
        items.add(new Item(unitAction, unitAction.getType()));

        ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        ListItemAction removeAction = new ListItemAction();
        removeAction.setFirstText(mContext.getString(R.string.delete));
        removeAction.setTag(2);
        items.add(new Item(removeAction, removeAction.getType()));

        // Rows are drawn by Item type: section and action rows show their firstText, and any other
        // type is drawn as the grey spacer.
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
                        // A row whose hideTapEffect is true is made clickable itself, which in a
                        // ListView takes the tap and keeps it from the item listener below, so the
                        // section headers do nothing when tapped.
                        rowView.setClickable(listItemSection.getHideTapEffect());
                        break;
                    case R.integer.list_item_action:
                        ListItemAction listItemAction = (ListItemAction) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_action, null);
                        ((TextView) rowView.findViewById(R.id.text1)).setText(listItemAction.getFirstText());
                        rowView.setClickable(listItemAction.getHideTapEffect());
                        break;
                    default:
                        rowView = inflater.inflate(R.layout.list_item_blank_grey50, null);
                        // The spacer is always clickable, so tapping it reaches no handler.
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
                // Only action rows carry a tag; this check also limits the cast below to
                // ListItemAction rows.
                if (item.getType() != R.integer.list_item_action) {
                    return;
                }
                // Tags 0, 1 and 2 are the ones setupList gives to rate, unit and delete; any other
                // tag does nothing.
                switch (((ListItemAction) item.getItem()).getTag()) {
                    case 0:
                        // The answer comes back through inputDataValueSet with type "P".
                        messageMethods.inputDataMessage(mContext, "P", product);
                        break;
                    case 1:
                        // The answer comes back through productRateUnitSet.
                        MessageMethods.showMessageOtherRateUnitInput(mContext);
                        break;
                    case 2:
                        removeProduct();
                        break;
                }
            }
        });
    }

    public void inputDataValueSet(String type, Double value){
        // Answers of any other type are ignored here.
        if (type.equals("P")) {
            ownProduct();
            product.getDose().setValue(value);
            productUpdated();
        }
    }

    public void productRateUnitSet(String unit){
        // ownProduct runs on every change, so each edit makes a fresh copy that replaces the copy
        // from the previous edit in the same slot.
        ownProduct();
        product.getDose().setUnit(unit);
        productUpdated();
    }

    /**
     * Puts a copy of the product in its place among the selected products, so the rate set here
     * stays with this spray.
     */
    void ownProduct(){
        // Precondition: product must be among the selected products. indexOf returns -1 otherwise,
        // and set then throws IndexOutOfBoundsException.
        int index = appDelegate.getProductsSelected().indexOf(product);
        product = product.copy();
        appDelegate.getProductsSelected().set(index, product);
        // Keeps the selected product and its list entry the same object, which removeProduct
        // relies on.
        appDelegate.setProductSelected(product);
    }

    /**
     * The spray forms show the rate from texts made when their rows were built, so their product
     * rows are rebuilt.
     */
    public void productUpdated(){
        setupList();

        // Either spray form, both or neither may be open; each is told only if its static instance
        // is set.
        if (RegisterSprayViewController.getActivityInstance() != null) {
            RegisterSprayViewController.getActivityInstance().productUpdated();
        }
        if (EditSprayViewController.getActivityInstance() != null) {
            EditSprayViewController.getActivityInstance().productUpdated();
        }
    }

    public void productSet(){
        if (RegisterSprayViewController.getActivityInstance() != null) {
            RegisterSprayViewController.getActivityInstance().productSet();
        }
        if (EditSprayViewController.getActivityInstance() != null) {
            EditSprayViewController.getActivityInstance().productSet();
        }
    }

    /**
     * The selected product is the same object as its entry in the selected products, so it is
     * removed by reference.
     */
    public void removeProduct(){
        // The list is changed before the forms are told, so their rebuild no longer shows the
        // product.
        appDelegate.getProductsSelected().remove(product);

        if (RegisterSprayViewController.getActivityInstance() != null) {
            RegisterSprayViewController.getActivityInstance().productRemoved();
        }
        if (EditSprayViewController.getActivityInstance() != null) {
            EditSprayViewController.getActivityInstance().productRemoved();
        }

        // Removal closes the screen without productSet, since there is no product left to report.
        finish();
        setActivityInstance(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true stops the default up handling, because the screen has already
            // finished itself here.
            productSet();
            finish();
            setActivityInstance(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // productSet runs before super.onBackPressed finishes the activity, so the forms hear of
        // it while this screen still holds the product.
        productSet();
        super.onBackPressed();
        setActivityInstance(null);
    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public static SelectProductRateViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(SelectProductRateViewController activityInstance) {
        SelectProductRateViewController.activityInstance = activityInstance;
    }
}
