/*
 * Shows the spray-recommended products for the selected field season as a list grouped by disease,
 * and lets the user add products to or remove them from a shared selection. Data comes from the
 * AppDelegate singleton: initializeData turns its disease recommendations into recommendedProducts
 * and collects spray-restricted group codes, setAllItems or setItems flattens those into Item
 * rows, and setupList builds the adapter that draws the rows and handles taps. Each selection
 * change is pushed to AllProductsFragment and SelectProductsViewController through their static
 * instance accessors. Views are looked up in onActivityCreated, so the list methods work only
 * after onCreateView and onActivityCreated have both run.
 */
package org.valtebex.saspro.fragment_setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetProducts;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListSelectProducts;
import org.valtebex.saspro.model.ActionProductRecommended;
import org.valtebex.saspro.model.DiseaseRecommendation;
import org.valtebex.saspro.model.Group;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.Recommended;
import org.valtebex.saspro.model.SprayRestriction;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.view.ProductDetailViewController;
import org.valtebex.saspro.view.SelectProductsViewController;

public class RecommendedProductsFragment extends Fragment {

    private View view;

    ProgressBar progress;
    SwipeRefreshLayout swipeRefreshView;

    /**
     * Static handle to the most recently created instance, set in onCreateView and read by other
     * screens through getActivityInstance; nothing in this class clears it.
     */
    private static RecommendedProductsFragment activityInstance;

    /**
     * Shared singleton that supplies the cached products, fields, selected field season, the
     * current selection and the edit-mode flag that this fragment reads.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    private ListView listView;
    TextView centerText;

    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    MessageMethods messageMethods;
    DateMethods dateMethods = new DateMethods(this.mContext);
    ArrayAdapter adapter;
    /**
     * Backing list for the adapter. Every rebuild replaces it with a fresh list, and setupList
     * then wraps that new list in a new adapter.
     */
    ArrayList<Item> items = new ArrayList<>();
    /**
     * One entry per disease section, plus a second entry for that disease's mixed products. It is
     * filled by initializeData and read when rows are built.
     */
    ArrayList<ActionProductRecommended> recommendedProducts = new ArrayList<>();
    /**
     * Codes of groups under a "Spray" restriction, without duplicates and re-sorted after each
     * insert. They are inserted into the restriction warning text.
     */
    ArrayList<String> restrictedGroups = new ArrayList<>();
    /**
     * Products the user has chosen. This same list object is handed to the other screens, so they
     * and this fragment share one list.
     */
    ArrayList<Product> productsSelected = new ArrayList<>();
    Boolean showAll = false;
    /**
     * Last restricted product the user tapped, passed along with the warning message.
     */
    Product restrictedProduct;

    /**
     * Taken from the container in onCreateView. connectionError later casts it to Activity.
     */
    Context mContext;

    /**
     * The label and badge fields below are reassigned each time a product row is built, so they
     * only point at views in the row inflated most recently.
     */
    TextView codeLabelA;
    TextView codeLabelB;
    TextView codeLabelC;
    TextView codeLabelD;
    TextView mobilityLabelA;
    TextView mobilityLabelB;
    View mobilityViewA;
    View mobilityViewB;
    View codeViewA;
    View codeViewB;
    View codeViewC;
    View codeViewD;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Rebuilds only when the tab is both visible and resumed. The hint can arrive before the
        // views exist, and isResumed keeps this branch from touching them at that point.
        if (isVisibleToUser && isResumed()) {
            SelectProductsViewController.getActivityInstance().updateTabLayout(recommendedProducts);
            setAllItems();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recommended_products_fragment, container, false);
        // The context comes from the parent container, not from getContext, and is kept for
        // inflating rows, reading resources and starting activities.
        mContext = container.getContext();
        activityInstance = this;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The helpers are built here, when getContext is available after attachment, rather than
        // in field initialisers.
        conversionMethods = new ConversionMethods(getContext());
        descriptionMethods = new DescriptionMethods(getContext());
        messageMethods = new MessageMethods(getContext());

        items = new ArrayList<>();

        centerText = view.findViewById(R.id.center_text);
        progress = view.findViewById(R.id.progressBar);
        listView = view.findViewById(R.id.list);

        swipeRefreshView = view.findViewById(R.id.refresh_view);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Only the visible tab loads data. getData starts a fetch if no products are cached. The
        // selection is then seeded from AppDelegate if it is empty, and initializeData must fill
        // recommendedProducts before the tab layout and setAllItems read it.
        if (getUserVisibleHint()) {
            getData();

            if (productsSelected == null || productsSelected.size() == 0) {
                productsSelected = new ArrayList<>(appDelegate.getProductsSelected());
            }

            initializeData();
            SelectProductsViewController.getActivityInstance().updateTabLayout(recommendedProducts);
            setAllItems();
        }
    }

    /**
     * Creates a new adapter over the current items list and attaches it, along with a tap handler,
     * to the ListView. It ends any refresh spinner and hides the progress bar.
     */
    public void setupList() {

        swipeRefreshView.setRefreshing(false);

        // Clearing the old adapter empties the list it wraps before it is replaced.
        if (adapter != null) {
            adapter.clear();
        }

        // getView inflates a new row for each call, picking the layout from the Item's type value.
        // Only product rows carry data bindings and listeners.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_field, R.id.text1, items) {

            @RequiresApi(api = 23)
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Get the data item for this position
                Item obj = items.get(position);
                View rowView = null;

                // The default case sits before the section case, but every case ends in break, so
                // the order has no effect. Any type other than the two named ones gets the blank
                // grey footer row.
                switch (obj.getType()) {

                    case R.integer.list_selected_product:
                    {
                        final ListSelectProducts listSelectProducts = (ListSelectProducts) obj.getItem();
                        rowView = inflater.inflate(R.layout.list_selected_product, null);
                        TextView textView1 = rowView.findViewById(R.id.text1);
                        TextView textView2 = rowView.findViewById(R.id.text2);
                        TextView textView3 = rowView.findViewById(R.id.text3);
                        TextView textView4 = rowView.findViewById(R.id.text4);
                        TextView textView5 = rowView.findViewById(R.id.text5);
                        View rightView = rowView.findViewById(R.id.rightView);
                        TextView rightViewText = rowView.findViewById(R.id.rightViewText);
                        ImageView disclosureIndicator = rowView.findViewById(R.id.disclosure_indicator);
                        ImageView info = rowView.findViewById(R.id.info);
                        info.setColorFilter(ContextCompat.getColor(mContext, R.color.Black));
                        disclosureIndicator.setColorFilter(ContextCompat.getColor(mContext, R.color.Black));

                        mobilityLabelA = rowView.findViewById(R.id.mobilityLabelA);
                        mobilityLabelB = rowView.findViewById(R.id.mobilityLabelB);
                        codeLabelA = rowView.findViewById(R.id.codeLabelA);
                        codeLabelB = rowView.findViewById(R.id.codeLabelB);
                        codeLabelC = rowView.findViewById(R.id.codeLabelC);
                        codeLabelD = rowView.findViewById(R.id.codeLabelD);
                        mobilityViewA = rowView.findViewById(R.id.mobilityViewA);
                        mobilityViewB = rowView.findViewById(R.id.mobilityViewB);
                        codeViewA = rowView.findViewById(R.id.codeViewA);
                        codeViewB = rowView.findViewById(R.id.codeViewB);
                        codeViewC = rowView.findViewById(R.id.codeViewC);
                        codeViewD = rowView.findViewById(R.id.codeViewD);

                        // One rounded grey background is shared by all group-code badges in this
                        // row. Mobility badges use shapeGroup, which has the same settings.
                        GradientDrawable shape = new GradientDrawable();
                        shape.setCornerRadius(conversionMethods.convertDiptoPixel(8));
                        shape.setColor(mContext.getResources().getColor(R.color.grey_400));

                        // All badges start hidden, and the loops below reveal only those backed by
                        // data.
                        mobilityViewA.setVisibility(View.GONE);
                        mobilityViewB.setVisibility(View.GONE);
                        codeViewA.setVisibility(View.GONE);
                        codeViewB.setVisibility(View.GONE);
                        codeViewC.setVisibility(View.GONE);
                        codeViewD.setVisibility(View.GONE);

                        GradientDrawable indicator = new GradientDrawable();
                        indicator.setShape(GradientDrawable.RECTANGLE);
                        indicator.setCornerRadius(conversionMethods.convertDiptoPixel(10));
                        indicator.setColor(appDelegate.getDefaultRedColor());
                        rightView.setBackground(indicator);

                        rightViewText.setText(mContext.getString(R.string.spray_restriction).toUpperCase());
                        textView1.setText(listSelectProducts.getFirstText());
                        textView2.setText(listSelectProducts.getSecondText());
                        textView3.setText(listSelectProducts.getThirdText());
                        textView4.setText(listSelectProducts.getFourthText());
                        textView5.setText(listSelectProducts.getFifthText());

                        final Product product = listSelectProducts.getProduct();

                        // Outside edit mode, the restriction flag is recomputed and stored on the
                        // Product itself. onItemClick later reads that stored flag, so a tap
                        // relies on the row having been drawn first. In edit mode the flag is not
                        // recomputed here, and the red badge stays hidden.
                        if (!appDelegate.getSelectProductFromEdit()){
                            product.setRestricted(setSprayProductRestriction(product));

                            if (product.getRestricted()) {
                                rightView.setVisibility(View.VISIBLE);
                            }
                        }

                        GradientDrawable shapeGroup = new GradientDrawable();
                        shapeGroup.setCornerRadius(conversionMethods.convertDiptoPixel(8));
                        shapeGroup.setColor(mContext.getResources().getColor(R.color.grey_400));
                        // Holds the first recommendation's mobility, so a second badge appears
                        // only when the value differs. Example: with mobilities X and X, only
                        // badge A shows. With NA and Y, A stays hidden, mobility stays empty, and
                        // B shows Y.
                        String mobility = "";

                        // Only the first two recommendations are examined. Entries from index 2 on
                        // never produce a badge.
                        for (int i = 0; i < product.getRecommended().size(); i++) {
                            Recommended recommended = product.getRecommended().get(i);

                            switch (i) {
                                case 0:
                                    if (!recommended.getMobility().equals("NA")) {
                                        mobility = recommended.getMobility();
                                        mobilityViewA.setVisibility(View.VISIBLE);
                                        mobilityViewA.setBackground(shapeGroup);
                                        mobilityLabelA.setText(recommended.getMobility().toUpperCase());
                                    }
                                    break;
                                case 1:
                                    if (!recommended.getMobility().equals(mobility) && !recommended.getMobility().equals("NA")) {
                                        mobilityViewB.setVisibility(View.VISIBLE);
                                        mobilityViewB.setBackground(shapeGroup);
                                        mobilityLabelB.setText(recommended.getMobility().toUpperCase());
                                    }
                                    break;
                            }
                        }

                        // Up to four group codes are shown, upper-cased, in order. A product with
                        // five groups shows the first four.
                        if (product.getGroup() != null) {
                            for (int i = 0; i < product.getGroup().size(); i++) {
                                Group group = product.getGroup().get(i);

                                switch (i) {
                                    case 0:
                                        codeViewA.setVisibility(View.VISIBLE);
                                        codeViewA.setBackground(shape);
                                        codeLabelA.setText(group.getCode().toUpperCase());
                                        break;
                                    case 1:
                                        codeViewB.setVisibility(View.VISIBLE);
                                        codeViewB.setBackground(shape);
                                        codeLabelB.setText(group.getCode().toUpperCase());
                                        break;
                                    case 2:
                                        codeViewC.setVisibility(View.VISIBLE);
                                        codeViewC.setBackground(shape);
                                        codeLabelC.setText(group.getCode().toUpperCase());
                                        break;
                                    case 3:
                                        codeViewD.setVisibility(View.VISIBLE);
                                        codeViewD.setBackground(shape);
                                        codeLabelD.setText(group.getCode().toUpperCase());
                                        break;
                                }
                            }
                        }

                        // The detail screen reads the product from AppDelegate, so it is stored
                        // there before the activity starts.
                        info.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                appDelegate.setProductSelected(listSelectProducts.getProduct());
                                Intent i = new Intent(mContext, ProductDetailViewController.class);
                                mContext.startActivity(i);
                            }
                        });

                        // The disclosure indicator shows only when the product's id is already in
                        // productsSelected, which marks the row as selected.
                        if (isProductAlreadySelected(product) < 0) {
                            disclosureIndicator.setVisibility(View.GONE);
                        } else {
                            disclosureIndicator.setVisibility(View.VISIBLE);
                        }

                        // A clickable row view takes the touch itself, so the ListView's
                        // onItemClick does not fire for that row. Section headers (hideTapEffect
                        // true) and the footer (always clickable) therefore ignore taps.
                        rowView.setClickable(listSelectProducts.getHideTapEffect());
                        break;
                    }

                    default:
                    {
                        // The footer row is made clickable so that tapping it does nothing.
                        rowView = inflater.inflate(R.layout.list_item_blank_grey50, null);
                        rowView.setClickable(true);
                        break;
                    }

                    case R.integer.list_item_section:
                    {
                        ListItemSection listItemSection = (ListItemSection) obj.getItem();

                        rowView = inflater.inflate(R.layout.list_item_section, null);
                        TextView textView = rowView.findViewById(R.id.text1);
                        textView.setText(listItemSection.getFirstText());
                        rowView.setClickable(listItemSection.getHideTapEffect());
                        break;
                    }
                }
                return rowView;
            }
        };

        progress.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Only product rows react. A tap toggles the product in productsSelected, then pushes the
        // list to the other screens and redraws the indicators.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Item obj = items.get(position);

                switch (obj.getType()) {

                    case R.integer.list_selected_product:
                    {
                        final ListSelectProducts listSelectProducts = (ListSelectProducts) obj.getItem();
                        final Product product = listSelectProducts.getProduct();

                        // This is the index of the first selected product with the same id, or -1
                        // when the product is not selected.
                        final Integer productAlreadySelected = isProductAlreadySelected(product);

                        if (productAlreadySelected < 0) {

                            // In edit mode, products are added without the restriction check.
                            if (!appDelegate.getSelectProductFromEdit()) {
                                if (product.getRestricted()) {

                                    // A restricted product is not added here. A message is shown
                                    // that combines the restriction text, built from
                                    // restrictedGroups, with the select prompt, and the product is
                                    // passed with it.
                                    restrictedProduct = product;

                                    MessageMethods.showMessageRestrictedProduct(mContext, descriptionMethods.setDescriptionSprayProductRestricted(messageMethods.getSprayProductRestrictedMessage(), restrictedGroups)
                                            + ". " + messageMethods.getSelectThisProductMessage(), restrictedProduct);

                                } else {
                                    // Every screen gets the same list reference.
                                    // notifyDataSetChanged redraws the rows so the disclosure
                                    // indicators update.
                                    productsSelected.add(product);
                                    AllProductsFragment.getActivityInstance().updateProductsSelected(productsSelected);
                                    SelectProductsViewController.getActivityInstance().updateProductsSelected(productsSelected);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                productsSelected.add(product);
                                AllProductsFragment.getActivityInstance().updateProductsSelected(productsSelected);
                                SelectProductsViewController.getActivityInstance().updateProductsSelected(productsSelected);
                                adapter.notifyDataSetChanged();
                            }

                        } else {

                            // Removes the entry that matched by product id. This need not be the
                            // same object as the tapped row's product.
                            productsSelected.remove(productsSelected.get(productAlreadySelected));
                            AllProductsFragment.getActivityInstance().updateProductsSelected(productsSelected);
                            SelectProductsViewController.getActivityInstance().updateProductsSelected(productsSelected);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Takes effect only on the visible tab. It stops both spinners, rebuilds the rows and applies
     * the current selection again, which also triggers a redraw.
     */
    public void productsLoaded() {

        if (getUserVisibleHint()) {
            progress.setVisibility(View.GONE);

            swipeRefreshView.setRefreshing(false);
            setAllItems();
            updateProductsSelected(productsSelected);
        }
    }

    /**
     * On failure the visible tab clears the current rows, stops the spinners, and shows the
     * empty-state text and an error message.
     */
    public void productsLoadFailed() {

        if (getUserVisibleHint()) {
            swipeRefreshView.setRefreshing(false);

            progress.setVisibility(View.GONE);

            if (adapter != null) {
                adapter.clear();
            }

            connectionError();

        }
    }

    /**
     * Adds the product without the restriction check that onItemClick applies, then propagates the
     * list like a normal selection. It only acts while the tab is visible.
     */
    public void restrictedProductSelected(Product product) {
        if (this.getUserVisibleHint()) {
            productsSelected.add(product);
            AllProductsFragment.getActivityInstance().updateProductsSelected(productsSelected);
            SelectProductsViewController.getActivityInstance().updateProductsSelected(productsSelected);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The pull-to-refresh hint appears only when AppDelegate has no fields. If any fields exist,
     * the center text is hidden.
     */
    public void connectionError() {

        if (appDelegate.getFields().size() > 0) {
            centerText.setVisibility(View.GONE);
        } else {
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
            centerText.setVisibility(View.VISIBLE);
        }

        // The dialog is skipped while the activity is finishing, because showing a dialog on a
        // finishing window can fail.
        if (!((Activity) mContext).isFinishing()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * A swipe refresh does the same work as the initial load. When products are already cached,
     * that work only stops the spinner.
     */
    public void refreshData() {
        getData();
    }

    /**
     * Builds recommendedProducts from the season's disease recommendations. Each disease gives up
     * to two sections: one for its regular products and one for its mixed products, the second
     * labelled with the disease name plus the mixed string. Null products are skipped. Example: a
     * disease with 2 regular products and 0 mixed products gives one section of 2. Both lists are
     * appended to and never cleared first, so each call adds its entries again.
     */
    public void initializeData() {

        if (appDelegate.getFieldSeasonSelected().getSprayRecommendation() != null) {
            for (int i = 0; i < appDelegate.getFieldSeasonSelected().getSprayRecommendation().getDiseases().size(); i++) {
                DiseaseRecommendation diseaseRecommendation = appDelegate.getFieldSeasonSelected().getSprayRecommendation().getDiseases().get(i);

                if (diseaseRecommendation != null) {
                    if (diseaseRecommendation.getrProducts().size() > 0) {

                        ActionProductRecommended recommendedProduct = new ActionProductRecommended();
                        recommendedProduct.setDescr(diseaseRecommendation.getDisease().getName());

                        for (int j = 0; j < diseaseRecommendation.getrProducts().size(); j++) {
                            Product product = diseaseRecommendation.getrProducts().get(j);

                            if (product != null) {
                                recommendedProduct.getProducts().add(product);
                            }
                        }

                        recommendedProducts.add(recommendedProduct);
                    }
                    if (diseaseRecommendation.getmProducts().size() > 0) {

                        ActionProductRecommended recommendedProduct = new ActionProductRecommended();
                        recommendedProduct.setDescr(diseaseRecommendation.getDisease().getName() + " " + mContext.getString(R.string.mixed));

                        for (int j = 0; j < diseaseRecommendation.getmProducts().size(); j++) {
                            Product product = diseaseRecommendation.getmProducts().get(j);

                            if (product != null) {
                                recommendedProduct.getProducts().add(product);
                            }
                        }

                        recommendedProducts.add(recommendedProduct);
                    }
                }
            }
        }

        // showAll is true exactly when no recommended section was built.
        showAll = (recommendedProducts.size() > 0) ? false : true;

        // Collects each distinct group code whose restriction type is the literal "Spray". The
        // list is sorted again after every insert.
        for (int i = 0; i < appDelegate.getFieldSeasonSelected().getSprayRestrictions().size(); i++) {
            SprayRestriction sprayRestriction = appDelegate.getFieldSeasonSelected().getSprayRestrictions().get(i);

            if (sprayRestriction.getRestriction().getType().equals("Spray")) {

                if (isGroupAlreadyInArray(sprayRestriction.getGroup().getCode()) < 0) {
                    restrictedGroups.add(sprayRestriction.getGroup().getCode());
                    restrictedGroups = descriptionMethods.orderSprayRestrictionsByCode(restrictedGroups);
                }
            }
        }
    }

    /**
     * Products already cached in AppDelegate mean there is nothing to fetch, so only the spinners
     * stop. Otherwise a GetProducts request starts, and this method does not wait for it.
     */
    public void getData() {
        if (appDelegate.getProducts().size() > 0) {
            swipeRefreshView.setRefreshing(false);
            progress.setVisibility(View.GONE);
        } else {
            new GetProducts().get(mContext);
        }
    }

    /**
     * Returns the index of the last entry equal to code, or -1. Because inserts are guarded by
     * this check, the list holds each code at most once.
     */
    public Integer isGroupAlreadyInArray(String code) {

        Integer found = -1;

        for (int i = 0; i < restrictedGroups.size(); i++) {
            String c = restrictedGroups.get(i);

            if (c.equals(code)) {
                found = i;
            }
        }

        return found;
    }

    /**
     * Returns the index of the first selected product whose id equals the given product's id, or
     * -1. Comparison uses equals on the ids, not object identity.
     */
    public Integer isProductAlreadySelected(Product product) {

        Integer found = -1;

        for (int i = 0; i < productsSelected.size(); i++) {
            Product p = productsSelected.get(i);

            if (product.getProductId().equals(p.getProductId())) {
                found = i;
                break;
            }
        }

        return found;
    }

    /**
     * Rebuilds the full grouped list: a section header per recommendation, then one row per
     * product, then a blank footer. Example: sections of 3 and 1 products give 1+3+1+1+1 = 7
     * items. With no sections, the empty-state message shows and no items are added.
     */
    public void setAllItems() {
        if (adapter != null) {
            adapter.clear();
        }

        items.clear();

        swipeRefreshView.setRefreshing(false);
        // A fresh list is made so that the adapter created in setupList does not share the list
        // the old adapter wrapped.
        items = new ArrayList<>();

        if (recommendedProducts.size() > 0) {
            centerText.setVisibility(View.GONE);

            for (int i = 0; i < recommendedProducts.size(); i++) {
                ActionProductRecommended actionProductRecommended = recommendedProducts.get(i);

                ListItemSection section = new ListItemSection();
                section.setFirstText(actionProductRecommended.getDescr().toUpperCase());
                section.setHideTapEffect(true);
                items.add(new Item(section, section.getType()));

                for (int j = 0; j < actionProductRecommended.getProducts().size(); j++) {
                    Product product = actionProductRecommended.getProducts().get(j);

                    ListSelectProducts listSelectProducts = new ListSelectProducts();
                    listSelectProducts.setFirstText(product.getName());

                    // Products without a code show the label followed by an underscore.
                    if (product.getCode() != null) {
                        listSelectProducts.setThirdText(mContext.getString(R.string.epa) + " " + product.getCode());
                    } else {
                        listSelectProducts.setThirdText(mContext.getString(R.string.epa) + " _");
                    }

                    // When the dose is null, the second text is never set, and the row shows
                    // whatever ListSelectProducts holds by default.
                    if (product.getDose() != null) {
                        if (product.getDose().getValue() != null) {
                            listSelectProducts.setSecondText(descriptionMethods.setDescriptionProductRate(product.getDose().getValue(), product.getDose().getUnit(), ""));
                        } else {
                            listSelectProducts.setSecondText("");
                        }
                    }

                    // The product is attached to the row only when its recommendation list is
                    // non-null. getView reads getProduct from every product row.
                    if (product.getRecommended() != null) {
                        listSelectProducts.setFourthText(descriptionMethods.setDescriptionProductsDisease(product.getRecommended()));
                        listSelectProducts.setProduct(product);
                    }

                    if (product.getActiveIngredients().size() != 0) {
                        listSelectProducts.setFifthText(descriptionMethods.setDescriptionActiveIngredients(product.getActiveIngredients()));
                    }

                    items.add(new Item(listSelectProducts, listSelectProducts.getType()));
                }
            }

            // The footer is always added after the sections, even when they hold no products.
            ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
            items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));

        } else {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.no_recommended_products_registered_for_this_field));
        }

        setupList();
    }

    /**
     * Search variant: a flat list with no section headers, keeping a product if its name or
     * active-ingredient text contains the search text ignoring case, or if its code contains it
     * exactly as typed. An empty search matches every product. Example: "abc" matches a product
     * named "ABC 200".
     */
    public void setItems(String search) {
        if (adapter != null) {
            adapter.clear();
        }

        items.clear();
        items = new ArrayList<>();

        if (recommendedProducts.size() > 0) {
            centerText.setVisibility(View.GONE);

            for (int i = 0; i < recommendedProducts.size(); i++) {
                ActionProductRecommended actionProductRecommended = recommendedProducts.get(i);

                for (int j = 0; j < actionProductRecommended.getProducts().size(); j++) {
                    Product product = actionProductRecommended.getProducts().get(j);

                    ListSelectProducts listSelectProducts = new ListSelectProducts();
                    listSelectProducts.setFirstText(product.getName());

                    if (product.getCode() != null) {
                        listSelectProducts.setThirdText(mContext.getString(R.string.epa) + " " + product.getCode());
                    } else {
                        listSelectProducts.setThirdText(mContext.getString(R.string.epa) + " _");
                    }

                    if (product.getDose() != null) {
                        if (product.getDose().getValue() != null) {
                            listSelectProducts.setSecondText(descriptionMethods.setDescriptionProductRate(product.getDose().getValue(), product.getDose().getUnit(), ""));
                        } else {
                            listSelectProducts.setSecondText("");
                        }
                    }

                    if (product.getRecommended() != null) {
                        listSelectProducts.setFourthText(descriptionMethods.setDescriptionProductsDisease(product.getRecommended()));
                        listSelectProducts.setProduct(product);
                    }

                    if (product.getActiveIngredients().size() != 0) {
                        listSelectProducts.setFifthText(descriptionMethods.setDescriptionActiveIngredients(product.getActiveIngredients()));
                    }

                    // The ingredient text is built again here for matching, even when the product
                    // has no ingredients and the fifth text was left unset.
                    String activeIngredients = descriptionMethods.setDescriptionActiveIngredients(product.getActiveIngredients());

                    if (product.getName().toLowerCase().contains(search.toLowerCase())) {
                        items.add(new Item(listSelectProducts, listSelectProducts.getType()));
                    } else if (product.getCode() != null && product.getCode().contains(search)) {
                        items.add(new Item(listSelectProducts, listSelectProducts.getType()));
                    } else if (activeIngredients.toLowerCase().contains(search.toLowerCase())) {
                        items.add(new Item(listSelectProducts, listSelectProducts.getType()));
                    }
                }
            }

            // The footer row is added even when no product matched.
            ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
            items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));

        } else {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.no_recommended_products_registered_for_this_field));
        }

        setupList();
    }

    /**
     * Returns true as soon as any of the product's group codes equals the group code of a
     * restriction whose type matches the spray string resource. Restrictions with no restriction
     * object are skipped. Example: a restriction on group "3" and product groups "7" and "3" give
     * true.
     */
    public Boolean setSprayProductRestriction(Product product) {

        for (int i = 0; i < appDelegate.getFieldSeasonSelected().getSprayRestrictions().size(); i++) {
            SprayRestriction sr = appDelegate.getFieldSeasonSelected().getSprayRestrictions().get(i);

            if (sr.getRestriction() != null) {
                if (sr.getRestriction().getType().equals(mContext.getString(R.string.spray))) {
                    for (int j = 0; j < product.getGroup().size(); j++) {

                        if (product.getGroup().get(j).getCode().equals(sr.getGroup().getCode())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Takes the caller's list itself, not a copy, so later changes here also change the caller's
     * list. The first assignment is overwritten at once.
     */
    public void updateProductsSelected(ArrayList<Product> products) {
        this.productsSelected = new ArrayList<>();
        this.productsSelected = products;

        // The adapter may not exist yet if no rows have been built, so the redraw is skipped in
        // that case.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static RecommendedProductsFragment getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(RecommendedProductsFragment activityInstance) {
        RecommendedProductsFragment.activityInstance = activityInstance;
    }

    /**
     * Returns the live selection list, and callers that change it change this fragment's state.
     */
    public ArrayList<Product> getProductsSelected() {
        return productsSelected;
    }

    public void setProductsSelected(ArrayList<Product> productsSelected) {
        this.productsSelected = productsSelected;
    }

    /**
     * Returns the current backing list. A rebuild replaces it, so a reference held earlier goes
     * stale.
     */
    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    /**
     * Returns the live section list that initializeData fills.
     */
    public ArrayList<ActionProductRecommended> getRecommendedProducts() {
        return recommendedProducts;
    }

    public void setRecommendedProducts(ArrayList<ActionProductRecommended> recommendedProducts) {
        this.recommendedProducts = recommendedProducts;
    }

}
