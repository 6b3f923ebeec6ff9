/*
 * Shows the users of the field that the shared AppDelegate holds as selected, with
 * pull-to-refresh, swipe buttons to delete or email a user, and a menu action to add a user by
 * email. The list adapter and swipe helper both read rows directly from
 * appDelegate.getFieldSelected().getUsers(), so changing that list changes what is drawn. Add and
 * delete open a non-cancelable progress dialog and disable the first menu item; the public result
 * methods below close the dialog, re-enable the menu and either reload seasons through getData or
 * show a connection error. A static handle to the live screen is set in configureView and cleared
 * when the screen goes away.
 */
package org.valtebex.saspro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import org.valtebex.saspro.R;
import org.valtebex.saspro.delete.DeleteFieldUsers;
import org.valtebex.saspro.fragment_setup.DeleteFieldUserBottomSheetFragment;
import org.valtebex.saspro.fragment_setup.MoreFieldUserBottomSheetFragment;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.RecyclerTouchListener;
import org.valtebex.saspro.list_setup.SwipeHelper;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.set.SetFieldUser;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

public class FieldUsersViewController extends AppCompatActivity {

    // Member Variables
    Context mContext;

    TextView centerText;

    /**
     * Shared singleton that supplies the selected field, the selected field user and getUser_2;
     * every list read in this class goes through it.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    SavePreferencesMethods savePreferences= new SavePreferencesMethods();

    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;
    MessageMethods messageMethods;

    SwipeRefreshLayout swipeRefreshView;

    ArrayList<Item> items = new ArrayList<Item>();


    /**
     * Single progress dialog reused by addFieldUser and deleteFieldUser; each result method
     * dismisses it only when it is non-null, since a pull-to-refresh load opens no dialog.
     */
    ProgressDialog pg;
    ProgressBar progress;

    Menu mainMenu;

    /**
     * This is a single static handle to the live screen. configureView sets it, and leaving via
     * home, removing yourself or destroying the screen clears it.
     */
    private static FieldUsersViewController activityInstance = null;

    DeleteFieldUserBottomSheetFragment deleteFieldUserBottomSheetFragment;
    MoreFieldUserBottomSheetFragment moreFieldUserBottomSheetFragment;

    /**
     * Copy of the selected field's users, rebuilt by prepareMovieData.
     */
    List<User> userList = new ArrayList<>();

    /**
     * Anonymous adapter created in configureView; rows are bound from appDelegate's field, not
     * from userList.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    // Overriding Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_field_users);

        // All setup, including the adapter and swipe helper, runs in configureView once the layout
        // is set, because it looks views up with findViewById.
        configureView();
    }

    // Public Methods
    public void configureView(){// Called from onCreate

        mContext= this;

        setActivityInstance(this);

        FirebaseApp.initializeApp(this);

        ActionBar actionBar = this.getSupportActionBar();

        // The light status bar flag and setStatusBarColor need API 23, so older devices keep the
        // default status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Sets status bar as white
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext,R.color.White));
        }

        // Sets background actionbar
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));

        // Display home as up enabled
        actionBar.setDisplayHomeAsUpEnabled(true);

        conversionMethods =new ConversionMethods(mContext);
        dateMethods= new DateMethods(mContext);
        messageMethods= new MessageMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        descriptionMethods.setUnits();

        setNavTitle();

        // Set the on refresh listener
        swipeRefreshView = findViewById(R.id.refresh_view);
        // Pulling down calls refreshData; the spinner is stopped later in fieldSeasonLoaded,
        // fieldSeasonLoadFailed or connectionError.
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);

        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_field_users, parent, false);

                return new RecyclerView.ViewHolder(view) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                // Position indexes the selected field's user list, the same list getItemCount
                // measures, so it stays within range while that list is unchanged.
                final User user = appDelegate.getFieldSelected().getUsers().get(position);

                TextView mainLabel = holder.itemView.findViewById(R.id.main_label);
                TextView secondaryLabel = holder.itemView.findViewById(R.id.secondary_label);
                TextView adminLabel = holder.itemView.findViewById(R.id.admin_label);

                mainLabel.setText(user.getName());
                secondaryLabel.setText(user.getEmail());

                // The admin tag shows only when both conditions hold: a user with index 0 and
                // admin true gets it, while a user with index 2 and admin true does not.
                if(user.getIndex() == 0 && user.getAdmin()){
                    adminLabel.setText(mContext.getString(R.string.admin));
                    adminLabel.setVisibility(View.VISIBLE);
                }
                else{
                    // Rows are recycled, so hiding the label explicitly stops a reused row from
                    // keeping an earlier row's admin tag.
                    adminLabel.setVisibility(View.GONE);
                }
            }

            @Override
            public int getItemCount() {
                return appDelegate.getFieldSelected().getUsers().size();
            }
        };

        SwipeHelper swipeHelper = new SwipeHelper(this,recyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                // The row's user is captured here, and each button listener acts on this captured
                // user rather than on the pos it is given.
                final User user = appDelegate.getFieldSelected().getUsers().get(viewHolder.getAdapterPosition());

                if(underlayButtons != null){
                    if(underlayButtons.size() > 0){
                        for (int i = 0; i < underlayButtons.size(); i++) {
                            underlayButtons.remove(i);
                        }
                    }
                }

                // Button rules: when the current user administers the field, rows with index not 0
                // and admin false get Delete and More, and all other rows get More only. Otherwise
                // only the row whose userId matches getUser_2 gets Delete and More. For example, a
                // non-admin sees Delete only on their own row.
                if(appDelegate.getFieldSelected().getAdmin()){
                    if((user.getIndex() != 0) && (!user.getAdmin()) ){
                        // delete button
                        underlayButtons.add(new SwipeHelper.UnderlayButton(
                                mContext.getString(R.string.delete),
                                0,
                                Color.parseColor("#FF0000"),
                                new SwipeHelper.UnderlayButtonClickListener() {
                                    @Override
                                    public void onClick(int pos) {
                                        showDeleteFieldUserBottomSheetDialog(user);
                                    }
                                }
                        ));

                        underlayButtons.add(new SwipeHelper.UnderlayButton(
                                mContext.getString(R.string.more),
                                0,
                                Color.parseColor("#AAAAAA"),
                                new SwipeHelper.UnderlayButtonClickListener() {
                                    @Override
                                    public void onClick(int pos) {
                                        showMoreFieldUserBottomSheetDialog(user);
                                    }
                                }
                        ));
                    }
                    else{
                        underlayButtons.add(new SwipeHelper.UnderlayButton(
                                mContext.getString(R.string.more),
                                0,
                                Color.parseColor("#AAAAAA"),
                                new SwipeHelper.UnderlayButtonClickListener() {
                                    @Override
                                    public void onClick(int pos) {
                                        showMoreFieldUserBottomSheetDialog(user);
                                    }
                                }
                        ));
                    }

                }
                else{
                    // Compares ids with equals, so a user whose getUserId returns null would throw
                    // here.
                    if(user.getUserId().equals(appDelegate.getUser_2().getUserId())){
                        // delete and more
                        underlayButtons.add(new SwipeHelper.UnderlayButton(
                                mContext.getString(R.string.delete),
                                0,
                                Color.parseColor("#FF0000"),
                                new SwipeHelper.UnderlayButtonClickListener() {
                                    @Override
                                    public void onClick(int pos) {
                                        showDeleteFieldUserBottomSheetDialog(user);
                                    }
                                }
                        ));

                        underlayButtons.add(new SwipeHelper.UnderlayButton(
                                mContext.getString(R.string.more),
                                0,
                                Color.parseColor("#AAAAAA"),
                                new SwipeHelper.UnderlayButtonClickListener() {
                                    @Override
                                    public void onClick(int pos) {
                                        showMoreFieldUserBottomSheetDialog(user);
                                    }
                                }
                        ));
                    }
                    else{
                        // just more button
                        underlayButtons.add(new SwipeHelper.UnderlayButton(
                                mContext.getString(R.string.more),
                                0,
                                Color.parseColor("#AAAAAA"),
                                new SwipeHelper.UnderlayButtonClickListener() {
                                    @Override
                                    public void onClick(int pos) {
                                        showMoreFieldUserBottomSheetDialog(user);
                                    }
                                }
                        ));
                    }
                }
            }
        };

        // vertical RecyclerView
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mAdapter);

        // row click listener, long press listener
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                User user = appDelegate.getFieldSelected().getUsers().get(position);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Swipe Helper
        swipeHelper.attachSwipe();

        // Fills userList and refreshes the adapter once the list is wired up.
        prepareMovieData();

    }

    private void prepareMovieData() {

        userList = new ArrayList<>();

        if(appDelegate.getFieldSelected().getUsers().size() > 0){
            for (int i = 0; i < appDelegate.getFieldSelected().getUsers().size(); i++) {
                userList.add(appDelegate.getFieldSelected().getUsers().get(i));
            }
        }

        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_add_user, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Clears the static handle after finish so other code stops reaching this closing
                // screen through getActivityInstance.
                finish();
                setActivityInstance(null);
                return true;


            case R.id.action_add_user:
                // Only field admins may add users; everyone else gets an action-denied message.
                if(appDelegate.getFieldSelected().getAdmin()){
                    // The prompt opens only while this screen's window is shown, reached through
                    // the static handle, which must be non-null at this point.
                    if (FieldUsersViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
                        MessageMethods.addFieldUserMessageInput(mContext,mContext.getString(R.string.email_will_be_sent_field_user),appDelegate.getFieldSelected());
                    }
                }
                else{
                    MessageMethods.showMessageActionDenied(mContext,mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                }

                return true;

            default:
                super.onOptionsItemSelected(item);
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Success path after a season reload: closes the progress dialog if one is open, re-enables
     * the menu, stops the refresh spinner and rebinds the list.
     */
    public void fieldSeasonLoaded(){
        if(pg != null){
            pg.dismiss();
            pg.cancel();
        }

        enableMenuButtons();

        swipeRefreshView.setRefreshing(false);

        prepareMovieData();
    }

    /**
     * Failure path for a season reload; connectionError re-enables the menu and shows the message.
     */
    public void fieldSeasonLoadFailed(){
        if(pg != null){
            pg.dismiss();
            pg.cancel();
        }

        swipeRefreshView.setRefreshing(false);
        connectionError();
    }

    /**
     * Shows the confirmation for adding the found user to the selected field; the dialog appears
     * only while the window is visible.
     */
    public void userEmailLoaded(User userSelected){
        if (FieldUsersViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.addFieldUserMessage(mContext,userSelected,appDelegate.getFieldSelected());
        }
    }

    public void userEmailLoadFailed(){
        if(pg != null){
            pg.dismiss();
            pg.cancel();
        }

        connectionError();
    }

    public void userEmailNotFound(){
        if (FieldUsersViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, messageMethods.getFieldUserEmailNotFoundMessage());
        }
    }

    /**
     * After a user is added the seasons are reloaded; the progress dialog from addFieldUser stays
     * open until fieldSeasonLoaded or fieldSeasonLoadFailed closes it.
     */
    public void fieldUserSet(){
        getData();
    }

    public void fieldUserSetFailed(){
        if(pg != null){
            pg.dismiss();
            pg.cancel();
        }

        connectionError();
    }

    /**
     * Closes the dialog and re-enables the menu before telling the user that the email is already
     * in the field.
     */
    public void fieldUserAlreadyRegistered(User userSelected, Field field){
        if(pg != null){
            pg.dismiss();
            pg.cancel();
        }

        enableMenuButtons();

        if (FieldUsersViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext,userSelected.getEmail() + " " +mContext.getString(R.string.is_already_registered_in)+ " " + field.getName() + ".");
        }
    }

    /**
     * Updates the shared list right away so the row disappears before the reload finishes.
     */
    public void fieldUserDeleted(User userSelected){
        // Removal uses List.remove(Object), so it relies on User's equals; if no element matches,
        // nothing is removed.
        appDelegate.getFieldSelected().getUsers().remove(userSelected);
        mAdapter.notifyDataSetChanged();

        // If the deleted user is the one returned by getUser_2, the screen finishes and clears its
        // static handle; getData still runs afterwards.
        if(userSelected.getUserId().equals(appDelegate.getUser_2().getUserId())){
            finish();
            setActivityInstance(null);
        }

        getData();
    }

    public void fieldUserDeleteFailed(){
        if(pg != null){
            pg.dismiss();
            pg.cancel();
        }

        connectionError();
    }

    public void typeAValidEmail(){
        MessageMethods.showMessage(mContext,mContext.getString(R.string.type_valid_email));
    }

    /**
     * Opens the delete confirmation sheet for one user.
     */
    public void showDeleteFieldUserBottomSheetDialog(User user) {
        // Dismisses any earlier delete sheet so at most one is held at a time.
        if(deleteFieldUserBottomSheetFragment != null){
            deleteFieldUserBottomSheetFragment.dismiss();
        }

        // The sheet is constructed with no arguments, so the user it acts on is passed through
        // appDelegate's selected field user.
        appDelegate.setFieldUserSelected(user);

        deleteFieldUserBottomSheetFragment = new DeleteFieldUserBottomSheetFragment();
        deleteFieldUserBottomSheetFragment.show(getSupportFragmentManager(), deleteFieldUserBottomSheetFragment.getTag());
    }

    public void showMoreFieldUserBottomSheetDialog(User user) {
        if(moreFieldUserBottomSheetFragment != null){
            moreFieldUserBottomSheetFragment.dismiss();
        }

        // Like the delete sheet, the more sheet reads its user from appDelegate.
        appDelegate.setFieldUserSelected(user);

        moreFieldUserBottomSheetFragment = new MoreFieldUserBottomSheetFragment();
        moreFieldUserBottomSheetFragment.show(getSupportFragmentManager(), moreFieldUserBottomSheetFragment.getTag());
    }

    public void moreFieldUser(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:" + appDelegate.getFieldUserSelected().getEmail() + "?subject=" + "SAS%20Pro%20App" + "&body=" + ""));
        startActivity(intent);
    }

    public void deleteFieldUser(User fieldUser){
        // ProgressDialog.show already displays the dialog; making it non-cancelable keeps it on
        // screen until a result method dismisses it.
        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.deleting));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pg.setCancelable(false);
        pg.show();

        // Disables the first menu item while the delete request runs; enableMenuButtons turns it
        // back on when a result arrives.
        disableMenuButton();

        DeleteFieldUsers deleteFieldUsers= new DeleteFieldUsers();
        deleteFieldUsers.delete(mContext,fieldUser,appDelegate.getFieldSelected());
    }

    /**
     * Title is the fixed "field users" string; subtitle is the selected field's name.
     */
    public void setNavTitle(){
        changeTitle(mContext.getString(R.string.field_users));
        changeSubtitle(appDelegate.getFieldSelected().getName());
    }

    /**
     * Starts a season reload; the results come back through fieldSeasonLoaded or
     * fieldSeasonLoadFailed.
     */
    public void getData(){
        GetFieldSeasons getFieldSeasons = new GetFieldSeasons();
        getFieldSeasons.get(mContext);
    }

    public void refreshData(){
        getData();
    }

    public void enableMenuButtons() {
        // Acts only once mainMenu holds a menu; while it is null the menu is left as it is.
        if(mainMenu != null){
            mainMenu.getItem(0).setEnabled(true);
        }
    }

    public void disableMenuButton() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
        }
    }

    public void addFieldUser(User user,Field field) {

        // Same dialog and menu pattern as deleteFieldUser, then SetFieldUser runs the add request
        // for this user and field.
        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.adding));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pg.setCancelable(false);
        pg.show();

        disableMenuButton();

        SetFieldUser setFieldUser= new SetFieldUser();
        setFieldUser.set(mContext,user,field);
    }

    /**
     * Common failure handling: re-enables the menu, stops the refresh spinner and rebinds rows so
     * the list matches the shared data again.
     */
    public void connectionError(){
        enableMenuButtons();

        swipeRefreshView.setRefreshing(false);

        mAdapter.notifyDataSetChanged();

        // The message appears only while the window is visible; this also relies on the static
        // handle being non-null.
        if (FieldUsersViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext,mContext.getString(R.string.connection_error_message));
        }
    }

    // Overriding Methods

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Dismisses any open dialog so it does not outlive the activity's window.
        if(pg != null){
            pg.dismiss();
            pg.cancel();
        }

        // Clears the handle only if it still points at this instance, so a newer screen that has
        // already registered itself keeps its handle.
        if(activityInstance == this){
            setActivityInstance(null);
        }
    }

    // Setters and Getters
    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String title){
        getSupportActionBar().setSubtitle(title);
    }

    /**
     * Returns null whenever no screen is registered, so callers must allow for that.
     */
    public static FieldUsersViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(FieldUsersViewController activityInstance) {
        FieldUsersViewController.activityInstance = activityInstance;
    }
}
