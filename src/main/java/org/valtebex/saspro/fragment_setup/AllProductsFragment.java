/*
 * Shows every product in the shared product cache as a selectable list and keeps the user's
 * product selection in step with RecommendedProductsFragment and SelectProductsViewController.
 * When the tab becomes visible, getData starts a product request if the cache is empty,
 * initializeData seeds the selection and builds the recommended groups and restricted group codes,
 * and setAllItems or setItems(query) turns the products into rows before setupList binds them. Row
 * clicks toggle a product in productsSelected and push the new list to both collaborators. A
 * static instance lets other classes call back into the fragment, for example productsLoaded after
 * a fetch.
 */
package org.valtebex.saspro.fragment_setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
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
import org.valtebex.saspro.model.SprayRecommendation;
import org.valtebex.saspro.model.SprayRestriction;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.view.ProductDetailViewController;
import org.valtebex.saspro.view.SelectProductsViewController;

/**
 * This class is used for show all products registered
 */
public class AllProductsFragment extends Fragment {
    /**
     * Shared delegate that holds the product cache, the selected field season, the edit flag and
     * the product handed to the detail screen.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    TextView centerText;
    ArrayAdapter adapter;
    Context mContext;
    private View view;
    /**
     * These badge views are reassigned on every getView call, so after a bind they point at the
     * views of the last product row built, not at any fixed row.
     */
    TextView codeLabelA, codeLabelB, codeLabelC, codeLabelD, mobilityLabelA, mobilityLabelB;
    View codeViewA,codeViewB,codeViewC,codeViewD, mobilityViewA, mobilityViewB;
    ConversionMethods conversionMethods;
    ProgressBar progress;
    Product restrictedProduct;
    DescriptionMethods descriptionMethods;
    MessageMethods messageMethods;
    /**
     * Rebuilt from scratch by initializeData; one entry per disease for its regular products and
     * one more for its mixed products, passed to the tab layout update.
     */
    ArrayList<ActionProductRecommended> recommendedProducts = new ArrayList<>();
    /**
     * Codes of product groups under a "Spray" restriction, kept without duplicates and reordered
     * by orderSprayRestrictionsByCode after each addition; they feed the restricted-product
     * message shown on click.
     */
    ArrayList<String> restrictedGroups = new ArrayList<>();
    /**
     * Current selection; every change is pushed to RecommendedProductsFragment and
     * SelectProductsViewController, and selection is matched by product id, not by object
     * identity.
     */
    ArrayList<Product> productsSelected = new ArrayList<>();
    /**
     * Set to true by initializeData only when no recommended group was built.
     */
    Boolean showAll = false;
    private ListView listView;
    SwipeRefreshLayout swipeRefreshView;
    /**
     * Static handle set in onCreateView so other classes can reach the live fragment through
     * getActivityInstance.
     */
    private static AllProductsFragment activityInstance;
    DateMethods dateMethods = new DateMethods(mContext);
    /**
     * Backing rows for the list; getView and the item click listener both read this field by
     * position, and setAllItems or setItems(query) replace it before setupList binds a new adapter
     * to it.
     */
    ArrayList<Item> items = new ArrayList<>();

    /**
     * Runs the load sequence only when the tab is both shown and resumed; before resume the views
     * do not exist yet, and onActivityCreated runs the same sequence itself when the hint is
     * already set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            // The order matters: initializeData must build recommendedProducts before the tab
            // layout is updated with it, and setAllItems runs last so rows reflect the selection
            // just seeded.
            getData();
            initializeData();
            SelectProductsViewController.getActivityInstance().updateTabLayout(recommendedProducts);
            setAllItems();
        }
    }

    //region ABSTRACT METHODS
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.all_products_fragment, container, false);
        // The container's context is kept for inflation, resources and starting activities;
        // connectionError later casts it to an Activity.
        mContext = container.getContext();
        // Registers this fragment as the static instance so callbacks from other classes reach the
        // current one.
        AllProductsFragment.setActivityInstance(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper objects are created here, before any rows are built, because getView and the
        // description texts depend on them.
        conversionMethods = new ConversionMethods(getContext());
        descriptionMethods = new DescriptionMethods(getContext());
        messageMethods = new MessageMethods(getContext());
        // Starts with an empty row list so the adapter built later has a list to wrap even if no
        // products are loaded.
        items = new ArrayList<>();
        centerText = (TextView)view.findViewById(R.id.center_text);
        progress = (ProgressBar) view.findViewById(R.id.progressBar);
        listView = (ListView) view.findViewById(R.id.list);
        swipeRefreshView = (SwipeRefreshLayout)view.findViewById(R.id.refresh_view);
        // A pull-to-refresh only re-requests products when the cache is empty; otherwise getData
        // just stops the spinner.
        swipeRefreshView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData();
                    }
                }
        );

        // Covers the case where the tab was already visible when the activity was created, so
        // setUserVisibleHint will not trigger the load.
        if(getUserVisibleHint()) {
            getData();
            initializeData();
            SelectProductsViewController.getActivityInstance().updateTabLayout(recommendedProducts);
            setAllItems();
        }
    }
    //endregion

    //region LIST METHODS

    /**
     * This method is used for set all items on list
     */
    public void setupList() {
        swipeRefreshView.setRefreshing(false);

        // Each call inflates a new view and ignores convertView, so every row is built fresh from
        // its Item; the item type, compared against R.integer resource ids used as tags, chooses
        // section, product or blank spacer layout.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_field, R.id.text1, items) {

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Item item = items.get(position);
                View view;

                switch (item.getType()) {
                    case R.integer.list_item_section:
                        ListItemSection section = (ListItemSection) item.getItem();
                        view = inflater.inflate(R.layout.list_item_section, null);
                        TextView textView = (TextView) view.findViewById(R.id.text1);
                        textView.setText(section.getFirstText());
                        // A clickable row view takes the touch itself, so the list's item click
                        // listener does not fire for that row.
                        view.setClickable(section.getHideTapEffect());
                        break;

                    case R.integer.list_selected_product:
                        final ListSelectProducts listSelectProducts = (ListSelectProducts) item.getItem();
                        view = inflater.inflate(R.layout.list_selected_product, null);
                        TextView textViewPro = (TextView)view.findViewById(R.id.text1);
                        TextView textViewPro2 = (TextView)view.findViewById(R.id.text2);
                        TextView textViewPro3 = (TextView)view.findViewById(R.id.text3);
                        TextView textViewPro4 = (TextView)view.findViewById(R.id.text4);
                        TextView textViewPro5 = (TextView)view.findViewById(R.id.text5);
                        final View rightView = (View) view.findViewById(R.id.rightView);
                        TextView rightViewText = (TextView) view.findViewById(R.id.rightViewText);
                        ImageView imageView = (ImageView)view.findViewById(R.id.disclosure_indicator);
                        ImageView infoImage = (ImageView)view.findViewById(R.id.info);

                        // Both icons are tinted black through a color filter so they share the
                        // text color regardless of their source drawable.
                        infoImage.setColorFilter(ContextCompat.getColor(mContext,R.color.Black));
                        imageView.setColorFilter(ContextCompat.getColor(mContext,R.color.Black));

                        mobilityLabelA = (TextView) view.findViewById(R.id.mobilityLabelA);
                        mobilityLabelB = (TextView) view.findViewById(R.id.mobilityLabelB);
                        codeLabelA = (TextView) view.findViewById(R.id.codeLabelA);
                        codeLabelB = (TextView) view.findViewById(R.id.codeLabelB);
                        codeLabelC = (TextView) view.findViewById(R.id.codeLabelC);
                        codeLabelD = (TextView) view.findViewById(R.id.codeLabelD);
                        mobilityViewA = (View) view.findViewById(R.id.mobilityViewA);
                        mobilityViewB = (View) view.findViewById(R.id.mobilityViewB);
                        codeViewA = (View) view.findViewById(R.id.codeViewA);
                        codeViewB = (View) view.findViewById(R.id.codeViewB);
                        codeViewC = (View) view.findViewById(R.id.codeViewC);
                        codeViewD = (View) view.findViewById(R.id.codeViewD);

                        // Grey rounded background shared by the group code badges.
                        GradientDrawable gdDefault = new GradientDrawable();
                        gdDefault.setCornerRadius(conversionMethods.convertDiptoPixel(8));
                        gdDefault.setColor(mContext.getResources().getColor(R.color.grey_400));

                        // All six badges start hidden; the loops below reveal only those backed by
                        // data on this product.
                        mobilityViewA.setVisibility(View.GONE);
                        mobilityViewB.setVisibility(View.GONE);
                        codeViewA.setVisibility(View.GONE);
                        codeViewB.setVisibility(View.GONE);
                        codeViewC.setVisibility(View.GONE);
                        codeViewD.setVisibility(View.GONE);

                        // Red rounded badge labelled with the upper-cased spray restriction text;
                        // it is made visible only for restricted products.
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setShape(GradientDrawable.RECTANGLE);
                        drawable.setCornerRadius(conversionMethods.convertDiptoPixel(10));
                        drawable.setColor(appDelegate.getDefaultRedColor());
                        rightView.setBackground(drawable);
                        rightViewText.setText(mContext.getString(R.string.spray_restriction).toUpperCase());
                        textViewPro.setText(listSelectProducts.getFirstText());
                        // Trimming means a second line holding only spaces still counts as empty
                        // and the view is not made visible for it.
                        if(!listSelectProducts.getSecondText().trim().isEmpty()) {
                            textViewPro2.setVisibility(View.VISIBLE);
                        }
                        textViewPro2.setText(listSelectProducts.getSecondText());
                        textViewPro3.setText(listSelectProducts.getThirdText());
                        textViewPro4.setText(listSelectProducts.getFourthText());
                        textViewPro5.setText(listSelectProducts.getFifthText());

                        final Product product = listSelectProducts.getProduct();

                        // Outside edit mode the restriction flag is recomputed and stored on the
                        // product at each bind, and the click listener later reads that stored
                        // flag to decide whether to warn instead of selecting.
                        if(!appDelegate.getSelectProductFromEdit()) {
                            product.setRestricted(setSprayProductRestriction(product));
                            if(product.getRestricted()) {
                                rightView.setVisibility(View.VISIBLE);
                            }
                        }

                        GradientDrawable gd = new GradientDrawable();
                        gd.setCornerRadius(conversionMethods.convertDiptoPixel(8));
                        gd.setColor(mContext.getResources().getColor(R.color.grey_400));

                        // Remembers the first shown mobility so a second identical value is not
                        // shown twice.
                        String mobilityReference = "";

                        // Only the first two recommended entries are shown; later entries match no
                        // case and are skipped. For example, mobilities ["Systemic", "Systemic"]
                        // show one badge, while ["NA", "Contact"] leave the reference empty and
                        // show only the second badge.
                        for (int j = 0; j < product.getRecommended().size(); j++) {
                            Recommended recommended = product.getRecommended().get(j);
                            switch (j) {
                                case 0:
                                    if (!recommended.getMobility().equals("NA")) {
                                        mobilityReference = recommended.getMobility();
                                        mobilityViewA.setVisibility(View.VISIBLE);
                                        mobilityViewA.setBackground(gd);
                                        mobilityLabelA.setText(recommended.getMobility().toUpperCase());
                                    }

                                    break;
                                case 1:

                                    if (!recommended.getMobility().equals(mobilityReference) && !recommended.getMobility().equals("NA")) {
                                        mobilityViewB.setVisibility(View.VISIBLE);
                                        mobilityViewB.setBackground(gd);
                                        mobilityLabelB.setText(recommended.getMobility().toUpperCase());
                                    }

                                    break;
                            }

                        }

                        // Up to four group codes fill badges A to D in list order; a fifth or
                        // later group matches no case and is not shown.
                        if(product.getGroup() != null) {
                            for (int j = 0; j < product.getGroup().size(); j++) {
                                Group g = product.getGroup().get(j);
                                switch (j) {
                                    case 0:
                                        codeViewA.setVisibility(View.VISIBLE);
                                        codeViewA.setBackground(gdDefault);
                                        codeLabelA.setText(g.getCode().toUpperCase());
                                        break;
                                    case 1:
                                        codeViewB.setVisibility(View.VISIBLE);
                                        codeViewB.setBackground(gdDefault);
                                        codeLabelB.setText(g.getCode().toUpperCase());
                                        break;
                                    case 2:
                                        codeViewC.setVisibility(View.VISIBLE);
                                        codeViewC.setBackground(gdDefault);
                                        codeLabelC.setText(g.getCode().toUpperCase());
                                        break;
                                    case 3:
                                        codeViewD.setVisibility(View.VISIBLE);
                                        codeViewD.setBackground(gdDefault);
                                        codeLabelD.setText(g.getCode().toUpperCase());
                                        break;
                                }
                            }
                        }

                        // The info icon opens the detail screen for this row's product by placing
                        // it on the shared delegate before starting the activity.
                        infoImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                appDelegate.setProductSelected(listSelectProducts.getProduct());
                                Intent intent = new Intent(mContext, ProductDetailViewController.class);
                                mContext.startActivity(intent);
                            }
                        });

                        // The disclosure indicator doubles as the selected mark: it is shown only
                        // when a product with the same id is in productsSelected, so
                        // notifyDataSetChanged after a toggle updates it.
                        if (isProductAlreadySelected(product) < 0) {
                            imageView.setVisibility(View.GONE);
                        }else{
                            imageView.setVisibility(View.VISIBLE);
                        }
                        // Product rows are clickable only when their item asks to hide the tap
                        // effect, which also stops the item click from firing for them.
                        view.setClickable(listSelectProducts.getHideTapEffect());
                        break;

                    default:
                        // Any other item type, including the trailing spacer, gets a blank grey
                        // row that consumes its own clicks.
                        view = inflater.inflate(R.layout.list_item_blank_grey50, null);
                        view.setClickable(true);
                        break;
                }

                return view;
            }

        };

        // The progress bar is hidden once an adapter is in place, whether or not it has rows.
        progress.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        // Only product rows react; a click toggles the product in the selection by id and then
        // pushes the new list to both collaborators and redraws the rows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);

                if (item.getType() == R.integer.list_selected_product) {
                    final Product product = ((ListSelectProducts) item.getItem()).getProduct();
                    Integer index = isProductAlreadySelected(product);

                    // Not selected yet: outside edit mode a restricted product raises a warning
                    // with the sorted restricted group codes instead of being added, and
                    // restrictedProductSelected performs the add when it is called; in edit mode
                    // the product is added directly.
                    if(index < 0) {
                        if(!appDelegate.getSelectProductFromEdit()) {
                            if(product.getRestricted()) {
                                restrictedProduct = product;
                                MessageMethods.showMessageRestrictedProduct(mContext, descriptionMethods.setDescriptionSprayProductRestricted(messageMethods.getSprayProductRestrictedMessage(), restrictedGroups) + ". " + messageMethods.getSelectThisProductMessage(), restrictedProduct);
                            } else {
                                productsSelected.add(product);
                                RecommendedProductsFragment.getActivityInstance().updateProductsSelected((productsSelected));
                                SelectProductsViewController.getActivityInstance().updateProductsSelected(productsSelected);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else{
                            productsSelected.add(product);
                            RecommendedProductsFragment.getActivityInstance().updateProductsSelected((productsSelected));
                            SelectProductsViewController.getActivityInstance().updateProductsSelected(productsSelected);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else{
                        // Already selected: removes the element found at the matching index, which
                        // is the stored instance, not necessarily the row's own product object.
                        productsSelected.remove(productsSelected.get(index));
                        RecommendedProductsFragment.getActivityInstance().updateProductsSelected((productsSelected));
                        SelectProductsViewController.getActivityInstance().updateProductsSelected(productsSelected);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    //endregion


    //region UTILITY METHODS
    public void productsLoaded(){
        if(getUserVisibleHint()) {
            progress.setVisibility(View.GONE);
            swipeRefreshView.setRefreshing(false);
            setAllItems();
            updateProductsSelected(productsSelected);
        }
    }

    /**
     * Called when product loading fails; while visible it stops both loaders, empties the current
     * rows and reports the error.
     */
    public void productsLoadFailed() {
        if(getUserVisibleHint()) {
            swipeRefreshView.setRefreshing(false);
            progress.setVisibility(View.GONE);

            if (adapter != null) {
                // Clearing the adapter also empties the items list it wraps, so the list shows no
                // rows afterwards.
                adapter.clear();
            }

            connectionError();
        }
    }

    /**
     * Shows the pull-to-refresh hint only when the delegate holds no fields, and shows the error
     * message unless the hosting activity is already finishing.
     */
    public void connectionError() {
        if (appDelegate.getFields().size() > 0) {
            centerText.setVisibility(View.GONE);
        } else {
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
            centerText.setVisibility(View.VISIBLE);
        }

        if (!((Activity) mContext).isFinishing()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Adds a product after the restricted-product warning and syncs the selection the same way a
     * normal row click does, but only while this tab is visible.
     */
    public void restrictedProductSelected(Product p) {
        if (getUserVisibleHint()) {
            productsSelected.add(p);
            RecommendedProductsFragment.getActivityInstance().updateProductsSelected((productsSelected));
            SelectProductsViewController.getActivityInstance().updateProductsSelected(productsSelected);
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshData() {
        getData();
    }

    public void initializeData() {
        // The selection is seeded only when empty, so a selection made on this tab survives
        // repeated calls; it is copied from RecommendedProductsFragment when that fragment exists,
        // otherwise from the delegate.
        if(productsSelected == null || productsSelected.size() == 0) {
            if(RecommendedProductsFragment.getActivityInstance() != null){
                productsSelected = new ArrayList<>(RecommendedProductsFragment.getActivityInstance().productsSelected);
            }
            else{
                productsSelected = new ArrayList<>(appDelegate.getProductsSelected());
            }
        }

        recommendedProducts = new ArrayList<>();

        // Each disease can yield up to two groups: one named after the disease for its regular
        // products and one with the mixed suffix for its mixed products. For example, a disease
        // with two regular products and one mixed product adds two groups; a disease whose lists
        // are both empty adds none. Null products are skipped.
        SprayRecommendation spray = appDelegate.getFieldSeasonSelected().getSprayRecommendation();

        if(spray != null) {
            for (int i = 0; i < spray.getDiseases().size(); i++) {
                DiseaseRecommendation d = spray.getDiseases().get(i);

                if (d != null) {
                    if (d.getrProducts().size() > 0) {
                        ActionProductRecommended actionProductRecommended = new ActionProductRecommended();
                        actionProductRecommended.setDescr(d.getDisease().getName());
                        for (int k = 0; k < d.getrProducts().size(); k++) {
                            Product mP = d.getrProducts().get(k);
                            if (mP != null) {
                                actionProductRecommended.getProducts().add(mP);
                            }
                        }
                        recommendedProducts.add(actionProductRecommended);
                    }

                    if (d.getmProducts().size() > 0) {
                        ActionProductRecommended actionProductRecommended = new ActionProductRecommended();
                        actionProductRecommended.setDescr(d.getDisease().getName() + " " + mContext.getString(R.string.mixed));
                        for (int k = 0; k < d.getmProducts().size(); k++) {
                            Product mP = d.getmProducts().get(k);
                            if (mP != null) {
                                actionProductRecommended.getProducts().add(mP);
                            }
                        }
                        recommendedProducts.add(actionProductRecommended);
                    }
                }
            }
        }

        if(recommendedProducts.size() > 0) {
            showAll = false;
        }
        else{
            showAll = true;
        }

        // Only restrictions whose type is the literal "Spray" contribute; a code is added once,
        // and the list is not cleared here, so repeated calls only add codes not yet present.
        for(int i = 0; i < appDelegate.getFieldSeasonSelected().getSprayRestrictions().size(); i++) {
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
     * Uses the cached products when there are any and only stops the loaders; with an empty cache
     * it starts a product request through GetProducts.
     */
    public void getData() {
        if(appDelegate.getProducts().size() > 0) {
            swipeRefreshView.setRefreshing(false);
            progress.setVisibility(View.GONE);
        }
        else {
            GetProducts getProducts = new GetProducts();
            getProducts.get(mContext);
        }
    }

    /**
     * Scans the whole list without stopping, so it returns the last matching index, or -1 when the
     * code is absent; since codes are added only when absent, there is at most one match.
     */
    public Integer isGroupAlreadyInArray(String code) {
        Integer index = -1;

        for(int i = 0; i < restrictedGroups.size(); i++) {
            if(restrictedGroups.get(i).equals(code)) {
                index = i;
            }
        }

        return index;
    }

    /**
     * Matches by product id and stops at the first hit, returning its index or -1; the argument
     * product must have a non-null id because equals is called on it.
     */
    public Integer isProductAlreadySelected(Product product) {
        Integer index = -1;

        for(int i = 0; i < productsSelected.size(); i++) {
            Product p = productsSelected.get(i);

            if(product.getProductId().equals(p.getProductId())) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Builds one product row per cached product, in cache order, followed by a single blank spacer
     * row; for example, three products give four items. With an empty cache it shows the
     * no-products text and binds an empty list.
     */
    public void setAllItems() {
        if(adapter != null) {
            adapter.clear();
        }

        items = new ArrayList<>();

        swipeRefreshView.setRefreshing(false);

        if (appDelegate.getProducts().size() > 0) {
            centerText.setVisibility(View.GONE);
            for(int i = 0; i < appDelegate.getProducts().size(); i++){
                Product product = appDelegate.getProducts().get(i);
                ListSelectProducts listSelectProducts = new ListSelectProducts();
                listSelectProducts.setFirstText(product.getName());
                // A product without a code still gets the label followed by an underscore
                // placeholder.
                if(product.getCode() != null){
                    listSelectProducts.setThirdText(mContext.getString(R.string.epa) + " " + product.getCode());
                }
                else{
                    listSelectProducts.setThirdText(mContext.getString(R.string.epa) + " " + "_");
                }
                // The rate line is filled only when a dose exists, and set to empty when the dose
                // has no value.
                if(product.getDose() != null) {
                    if(product.getDose().getValue() != null) {
                        listSelectProducts.setSecondText(descriptionMethods.setDescriptionProductRate(product.getDose().getValue(),product.getDose().getUnit(),""));
                    }
                    else{
                        listSelectProducts.setSecondText("");
                    }
                }
                // The product itself is attached to the row only when it has recommendations;
                // getView and the click listener read it from the row.
                if(product.getRecommended() != null) {
                    listSelectProducts.setFourthText(descriptionMethods.setDescriptionProductsDisease(product.getRecommended()));
                    listSelectProducts.setProduct(product);
                }
                if(product.getActiveIngredients().size() != 0){
                    listSelectProducts.setFifthText(descriptionMethods.setDescriptionActiveIngredients(product.getActiveIngredients()));
                }
                items.add(new Item(listSelectProducts, listSelectProducts.getType()));
            }

            ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
            items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));
        } else                   {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.no_products_registered));
        }
        setupList();
    }

    /**
     * Same row building as setAllItems, but a product is kept only when it matches the query, and
     * the trailing spacer is added even when nothing matches.
     */
    public void setItems(String query) {
        if(adapter != null) {
            adapter.clear();
        }
        items = new ArrayList<>();

        if (appDelegate.getProducts().size() > 0) {
            centerText.setVisibility(View.GONE);
            for(int i = 0; i < appDelegate.getProducts().size(); i++){
                Product product = appDelegate.getProducts().get(i);
                ListSelectProducts listSelectProducts = new ListSelectProducts();
                listSelectProducts.setFirstText(product.getName());
                if(product.getCode() != null){
                    listSelectProducts.setThirdText(mContext.getString(R.string.epa) + " " + product.getCode());
                }
                else{
                    listSelectProducts.setThirdText(mContext.getString(R.string.epa) + " " + "_");
                }
                if(product.getDose() != null) {
                    if(product.getDose().getValue() != null) {
                        listSelectProducts.setSecondText(descriptionMethods.setDescriptionProductRate(product.getDose().getValue(),product.getDose().getUnit(),""));
                    }
                    else{
                        listSelectProducts.setSecondText("");
                    }
                }
                if(product.getRecommended() != null) {
                    listSelectProducts.setFourthText(descriptionMethods.setDescriptionProductsDisease(product.getRecommended()));
                    listSelectProducts.setProduct(product);
                }
                if(product.getActiveIngredients().size() != 0){
                    listSelectProducts.setFifthText(descriptionMethods.setDescriptionActiveIngredients(product.getActiveIngredients()));
                }
                String listActivIngr = descriptionMethods.setDescriptionActiveIngredients(product.getActiveIngredients());

                // Matching order: the name is checked case-insensitively first; failing that, a
                // product with a code is checked only against that code, case-sensitively, and
                // only a product without a code is checked against its active ingredient text. For
                // example, query "abc" keeps a product named "xABCx", but a product with code
                // "123" whose ingredients mention "abc" is dropped. An empty query keeps every
                // product.
                if(product.getName().toLowerCase().contains(query.toLowerCase())){
                    items.add(new Item(listSelectProducts, listSelectProducts.getType()));
                }
                else if(product.getCode() != null) {
                    if (product.getCode().contains(query)) {
                        items.add(new Item(listSelectProducts, listSelectProducts.getType()));
                    }
                }else{
                    if (listActivIngr.toLowerCase().contains(query.toLowerCase())) {
                        items.add(new Item(listSelectProducts, listSelectProducts.getType()));
                    }
                }
            }

            ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
            items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));
        }
        else                   {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.no_products_registered));
        }
        setupList();
    }

    /**
     * Returns true when any of the product's group codes equals the group code of any restriction
     * whose type matches the spray string resource; restrictions without a restriction object are
     * skipped. The break leaves only the group loop, and the flag never returns to false once set.
     * For example, groups ["3", "7"] against a spray restriction on group "7" give true.
     */
    public Boolean setSprayProductRestriction(Product product) {
        Boolean restricted = false;

        for(int i = 0; i < appDelegate.getFieldSeasonSelected().getSprayRestrictions().size(); i++) {
            SprayRestriction sp = appDelegate.getFieldSeasonSelected().getSprayRestrictions().get(i);
            if(sp.getRestriction() != null) {
                if (sp.getRestriction().getType().equals(mContext.getString(R.string.spray))) {
                    for (int j = 0; j < product.getGroup().size(); j++) {
                        Group group = product.getGroup().get(j);

                        if (group.getCode().equals(sp.getGroup().getCode())) {
                            restricted = true;
                            break;
                        }
                    }
                }
            }
        }

        return restricted;
    }

    /**
     * Keeps its own copy of the given list, so later changes to the caller's list do not change
     * this selection; the rows are redrawn when an adapter exists.
     */
    public void updateProductsSelected(ArrayList<Product> products) {
        productsSelected = new ArrayList<>();
        productsSelected = new ArrayList<>(products);

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    //endregion

    //region GETTERS/SETTERS
    public static AllProductsFragment getActivityInstance()
    {
        return activityInstance;
    }

    public static void setActivityInstance(AllProductsFragment aProductsFragment)
    {
        activityInstance = aProductsFragment;
    }

    public ArrayList<Product> getProductsSelected() {
        // Returns a copy, so callers cannot change the selection through the returned list.
        return new ArrayList<>(productsSelected);
    }

    public void setProductsSelected(ArrayList<Product> productsSelected) {
        // Stores the given list itself rather than a copy, so later changes made by the caller
        // show up here.
        this.productsSelected = productsSelected;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        // Replaces the list that getView and the click listener read by position, while the
        // adapter keeps the list it was built with until setupList runs again.
        this.items = items;
    }

    //endregion
}
