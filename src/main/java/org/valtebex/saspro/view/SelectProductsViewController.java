/*
 * Runs the product-picking screen: a tab bar with Recommended and All products drives a pager that
 * cannot be swiped, and the two pages are reached through the static instances of
 * AllProductsFragment and RecommendedProductsFragment. configureView builds the action bar, tabs
 * and pager, then asks GetProducts for data only when AppDelegate holds no products. The search
 * box filters the All products page and cuts the tab bar to one tab while it is open; closing it
 * rebuilds the tabs from the fragments' state. save hands the visible page's selection to
 * AppDelegate and updates the open spray screen; save, home and back all clear the static
 * instances before finishing.
 */
package org.valtebex.saspro.view;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.fragment_setup.AllProductsFragment;
import org.valtebex.saspro.fragment_setup.CustomViewPager;
import org.valtebex.saspro.fragment_setup.PageAdapterSelectProduct;
import org.valtebex.saspro.fragment_setup.RecommendedProductsFragment;
import org.valtebex.saspro.get.GetProducts;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.model.ActionProductRecommended;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

/**
 * Screen for picking products, reached by other classes through the static getActivityInstance
 * rather than through a passed reference.
 */
public class SelectProductsViewController extends AppCompatActivity {

    Context mContext;
    Menu mainMenu;
    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    MessageMethods messageMethods;
    DateMethods dateMethods;
    AppDelegate appDelegate = AppDelegate.getInstance();
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    SwipeRefreshLayout swipeRefreshView;
    ArrayAdapter adapter;

    SearchView searchView;
    MenuItem searchMenuItem;
    ListView listView;
    TextView centerText;
    ProgressBar progress;
    ArrayList<Item> items = new ArrayList<>();

    /**
     * Filled from RecommendedProductsFragment when the tabs are rebuilt; an empty list means only
     * the All products tab is kept.
     */
    ArrayList<ActionProductRecommended> recommendedProducts = new ArrayList<>();
    ArrayList<String> restrictedGroups = new ArrayList<>();
    /**
     * This screen's copy of the current selection, pulled from whichever fragment is visible when
     * the tabs are updated.
     */
    ArrayList<Product> productsSelected = new ArrayList<>();

    TabLayout tabLayout;
    CustomViewPager viewPager;

    /**
     * Set to true whenever a product request is started from getData or refreshData.
     */
    Boolean isRefreshing = false;


    /**
     * Static, so it stays reachable from other classes until save, home or back sets it to null.
     */
    private static SelectProductsViewController activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_products);

        configureView();
    }

    public void configureView() {


        mContext = this;
        // Published before the tabs and data load, so code that runs later can reach this screen
        // through getActivityInstance.
        activityInstance = this;

        FirebaseApp.initializeApp(this);
        ActionBar actionBar = getSupportActionBar();

        // The light status bar flag exists only from API 23; it gives dark status icons that stay
        // readable on the white bar set next.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(2.0f);


        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        messageMethods = new MessageMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        descriptionMethods.setUnits();

        listView = (ListView) findViewById(R.id.list);
        listView = (ListView) findViewById(R.id.list);
        centerText = (TextView) findViewById(R.id.center_text);

        progress = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden at start; getData hides it again when products are already loaded.
        progress.setVisibility(View.GONE);

        changeTitle(mContext.getString(R.string.select_products));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Enable Recommended Tab in the TabLayout
        tabLayout.addTab(tabLayout.newTab().setText(mContext.getString(R.string.recommended)));
        // Order matters: the code below treats pager page 0 as Recommended and page 1 as All
        // products.
        tabLayout.addTab(tabLayout.newTab().setText(mContext.getString(R.string.all_products)));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // The page count comes from the tab count, so this must follow the addTab calls; here it
        // is 2.
        final PageAdapterSelectProduct adapter = new PageAdapterSelectProduct
                (getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        // With swiping off, the page changes only through a tab tap or a setCurrentItem call in
        // this class.
        viewPager.setPagingEnabled(false);

        // Together with the tab listener below, this keeps the tabs and the pager in step in both
        // directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The true argument makes the move to the tapped page a smooth scroll.
                viewPager.setCurrentItem(tab.getPosition(),true);
            }
        });

        getData(); // load the products if none are available yet

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_products, menu);
        mainMenu = menu;

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Without the maximum width, the expanded search field would not span the whole action
        // bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint(mContext.getString(R.string.action_search_products));
        searchView.setFocusable(true);
        searchView.requestFocus();

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {

                // Clearing the query restores the full list on whichever page is showing.
                if (newText.length() == 0) {

                    if (viewPager.getCurrentItem() == 1) {
                        AllProductsFragment.getActivityInstance().setAllItems();

                    }

                    if (viewPager.getCurrentItem() == 0) {
                        RecommendedProductsFragment.getActivityInstance().setAllItems();
                    }

                } else {

                    if (viewPager.getCurrentItem() == 1) {
                        AllProductsFragment.getActivityInstance().setItems(newText);
                    }

                    // Typing while Recommended is showing moves the pager to All products and
                    // filters there, so a query "ab" on page 0 ends as setItems("ab") on page 1.
                    if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(1);
                        AllProductsFragment.getActivityInstance().setItems(newText);
                    }

                    // The filtered count sets the first tab's label: exactly one item gives the
                    // no-product-found text, any other count the searching text.
                    if (viewPager.getCurrentItem() == 1) {
                        if (AllProductsFragment.getActivityInstance().getItems().size() == 1) {
                            tabLayout.getTabAt(0).setText(mContext.getString(R.string.no_product_found));
                        } else tabLayout.getTabAt(0).setText(mContext.getString(R.string.searching_alL_products));
                    }
                }
                return true;
            }   @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, because filtering already happens on each text
                // change.
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

        // Keep only one tab while searching and restore the tabs when the search closes
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search rebuilds the tabs from the fragments' current selection and
                // recommended list.
                initializeUpdateTabLayout();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                // With two tabs, the tab for the page not showing is removed; with one tab
                // already, only its label is changed.
                if(tabLayout.getTabCount()==2){
                    if (viewPager.getCurrentItem() == 1) {
                        tabLayout.removeTabAt(0);
                    }
                    else if (viewPager.getCurrentItem() == 0) {
                        tabLayout.removeTabAt(1);
                    }
                }
                tabLayout.getTabAt(0).setText(mContext.getString(R.string.showing_alL_products));
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The done action saves the selection and closes the screen.
        if (id == R.id.action_done) {
            save();
            return true;
        }

        // Up navigation clears the fragments' and this screen's static instances so no stale
        // screen is reached after finishing.
        if (id == android.R.id.home) {
            AllProductsFragment.setActivityInstance(null);
            RecommendedProductsFragment.setActivityInstance(null);
            finish();
            setActivityInstance(null);
            return true;
        }

        super.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    public void connectionError() {
        // The pull-to-refresh hint appears only when appDelegate holds no products.
        if (appDelegate.getProducts().size() > 0) {
            centerText.setVisibility(View.GONE);
        } else {
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
            centerText.setVisibility(View.VISIBLE);
        }
        // The message is shown only while this screen's window is visible, so a failed request
        // after leaving stays silent.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Same request as getData, but made whatever AppDelegate already holds.
     */
    public void refreshData() {
        isRefreshing = true;
        GetProducts getProducts = new GetProducts();
        getProducts.get(mContext);
    }

    public void save() {

        // The selection is taken only from the visible page; if that page's fragment instance is
        // null, AppDelegate keeps its earlier selection.
        if (viewPager.getCurrentItem() == 0) {
            if (RecommendedProductsFragment.getActivityInstance() != null) {

                appDelegate.setProductsSelected(RecommendedProductsFragment.getActivityInstance().getProductsSelected());

            }
        } else if (viewPager.getCurrentItem() == 1) {

            if (AllProductsFragment.getActivityInstance() != null) {

                appDelegate.setProductsSelected(AllProductsFragment.getActivityInstance().getProductsSelected());
            }
        }

        // The register screen takes precedence; the edit screen is updated only when no register
        // screen instance is set.
        if (RegisterSprayViewController.getActivityInstance() != null) {
            RegisterSprayViewController.getActivityInstance().cleanItems();
            RegisterSprayViewController.getActivityInstance().scrollToProducts();
            RegisterSprayViewController.getActivityInstance().removeItems();

        } else if(EditSprayViewController.getActivityInstance() != null){
            EditSprayViewController.getActivityInstance().cleanItems();
            EditSprayViewController.getActivityInstance().scrollToProducts();
            EditSprayViewController.getActivityInstance().removeItems();
        }

        AllProductsFragment.setActivityInstance(null);
        RecommendedProductsFragment.setActivityInstance(null);
        finish();
        setActivityInstance(null);

    }

    /**
     * Copies the selection from whichever fragment is visible. When All products is visible, the
     * copy is also pushed into the Recommended fragment so both pages agree. Then, if the
     * recommended list is empty while both tabs exist, the Recommended tab is dropped and the
     * pager moves to All products.
     */
    public void updateTabLayout(ArrayList<ActionProductRecommended> recommendedProducts) {
        if(AllProductsFragment.getActivityInstance() != null && AllProductsFragment.getActivityInstance().getUserVisibleHint()){
            productsSelected = AllProductsFragment.getActivityInstance().getProductsSelected();

            if (RecommendedProductsFragment.getActivityInstance() != null) {
                RecommendedProductsFragment.getActivityInstance().updateProductsSelected(productsSelected);
            }
        }else if( RecommendedProductsFragment.getActivityInstance() != null && RecommendedProductsFragment.getActivityInstance().getUserVisibleHint() ) {
            productsSelected = RecommendedProductsFragment.getActivityInstance().getProductsSelected();
        }

        // Example: with an empty list and two tabs, tab 0 (Recommended) is removed, leaving only
        // All products.
        if(tabLayout.getTabCount()==2 && recommendedProducts.size()<=0){
            tabLayout.removeTabAt(0);
            // Posted: during the pager's first layout the page would move without All products
            // becoming the visible (and so loaded) page.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            });
        }
    }

    /**
     * Rebuilds the tab bar from scratch and needs both fragment instances to be set, since they
     * are used without null checks. With no recommended products, one All products tab is added
     * and the pager goes to page 1; otherwise both tabs come back.
     */
    public void initializeUpdateTabLayout() {
        tabLayout.removeAllTabs();

        productsSelected  = AllProductsFragment.getActivityInstance().getProductsSelected();
        this.recommendedProducts =RecommendedProductsFragment.getActivityInstance().getRecommendedProducts();

        if (recommendedProducts.size() <= 0) {
            tabLayout.addTab(tabLayout.newTab().setText(mContext.getString(R.string.all_products)));

            AllProductsFragment.getActivityInstance().updateProductsSelected(productsSelected);
            AllProductsFragment.getActivityInstance().refreshData();

            viewPager.setCurrentItem(1);

        } else {

            tabLayout.addTab(tabLayout.newTab().setText(mContext.getString(R.string.recommended)));
            tabLayout.addTab(tabLayout.newTab().setText(mContext.getString(R.string.all_products)));

            // The list is non-empty here, so updateTabLayout only syncs the selection and leaves
            // both tabs in place.
            getActivityInstance().updateTabLayout(recommendedProducts);

            AllProductsFragment.getActivityInstance().updateProductsSelected(productsSelected);
            RecommendedProductsFragment.getActivityInstance().updateProductsSelected(productsSelected);

            // Only All products is reloaded in this branch; Recommended just receives the
            // selection.
            AllProductsFragment.getActivityInstance().refreshData();
        }
    }

    public void updateProductsSelected(ArrayList<Product> productsSelected) {
        // Stores a copy, so later changes to the caller's list do not alter this screen's
        // selection.
        this.productsSelected = new ArrayList<>(productsSelected);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called at the end of configureView; when products exist, it only hides the progress bar.
     */
    public void getData() {
        // Request the list of products only when none are loaded
        if (appDelegate.getProducts().size() > 0) {
            progress.setVisibility(View.GONE);
        } else {
            isRefreshing = true;
            GetProducts getProducts = new GetProducts();
            getProducts.get(mContext);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the same static instances as the up button, so back and up leave the same state.
        super.onBackPressed();
        AllProductsFragment.setActivityInstance(null);
        RecommendedProductsFragment.setActivityInstance(null);
        finish();
        setActivityInstance(null);
    }

    public void changeTitle(String Title){
        getSupportActionBar().setTitle(Title);
    }

    public void changeSubtitle(String Subtitle){
        getSupportActionBar().setSubtitle(Subtitle);
    }

    /**
     * Returns null before configureView runs and after the screen has been closed.
     */
    public static SelectProductsViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance( SelectProductsViewController activityInstance) {
        SelectProductsViewController.activityInstance = activityInstance;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller show up here.
     */
    public ArrayList<Product> getProductsSelected() {
        return productsSelected;
    }

    /**
     * Keeps the caller's list itself, unlike updateProductsSelected, which copies it.
     */
    public void setProductsSelected(ArrayList<Product> productsSelected) {
        this.productsSelected = productsSelected;
    }
}
