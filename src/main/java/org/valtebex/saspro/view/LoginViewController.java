/*
 * Shows a sign-in screen as a list of section, input, action and blank rows, and signs the user in
 * from typed credentials or from credentials saved in default shared preferences. The text
 * watchers in getView fill the shared user object, getData validates it, shows a progress dialog
 * and passes it to GetUser, and the public result methods such as userLoaded, userNotFound,
 * incorrectPassword and userFailed close the dialog and either save the credentials and finish or
 * rebuild the list and show a message. The preference keys hasLoginKey, kSecAttrService and
 * kSecValueData decide at startup whether the sign-in runs automatically. A static
 * activityInstance exposes the running screen and is cleared after a successful sign-in.
 */
package org.valtebex.saspro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetUser;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemAction;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemInput;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.model.Token;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.model.ValidationReturn;
import org.valtebex.saspro.set.SetToken;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.Md5Encrypt;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;
import org.valtebex.saspro.util.ValidationMethods;

public class LoginViewController extends AppCompatActivity {

    /**
     * Set in configureView and cleared through setActivityInstance(null) in userLoaded; the result
     * methods read its window to decide whether a message can be shown.
     */
    private static LoginViewController activityInstance;
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    //Properties
    ProgressDialog pg;
    ListView listView;
    ArrayAdapter adapter;
    SharedPreferences app_preferences;
    /**
     * Rows backing the adapter; setupList replaces this list, and both getView and the click
     * listener index it by list position.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    MessageMethods messageMethods;
    ValidationMethods validationMethods;
    ConversionMethods conversionMethods = new ConversionMethods(this);
    /**
     * Credentials being entered: email holds the typed text, and password holds the md5 of the
     * typed text, or the stored kSecValueData value on an automatic sign-in.
     */
    User user = new User();
    /**
     * Passed to GetUser.get; set to true only on the startup path that uses saved credentials, and
     * reset to false by the sign-in menu item.
     */
    Boolean automaticLogin = false;
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    Md5Encrypt md5Encrypt = new Md5Encrypt();
    MenuItem searchMenuItem;
    Boolean searching;
    SearchView searchView;
    Bitmap ImageBit;
    /**
     * Null until onCreateOptionsMenu runs, so every method other than that one checks it before
     * touching item 0, the sign-in item.
     */
    Menu mainMenu;

    boolean haveConnectedWifi = false;
    boolean haveConnectedMobile = false;

    // region onCreate

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_login);
        // Must run after setContentView because configureView looks up R.id.list in the inflated
        // layout.
        configureView();
    }

    // endregion


    /*****************************************************************/
    /**
     * region Functions - This control every function on the view
     */
    public void configureView() {

        //Make firebase work
        FirebaseApp.initializeApp(this);

        //Saves reference to the actual view in case we run sum task in the background and we need to trigger the code when this one fail
        mContext = this;
        // Published through getActivityInstance so code outside this class can reach the running
        // screen.
        activityInstance = this;

        //Set the action bar
        ActionBar ab = getSupportActionBar();

        //Set the status bar
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Applied only on API 23 (M) and up; the light status bar flag darkens the status
            // icons so they stay visible on the white bar set next.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        ab.setDisplayHomeAsUpEnabled(false);

        //Set the messageMethods to show the notification
        messageMethods = new MessageMethods(mContext);
        //set the validations
        validationMethods = new ValidationMethods(mContext);
        //Save preferences refernece for the rest of the view life time
        app_preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        //Asigns the list view used with the layout
        listView = (ListView) findViewById(R.id.list);
        //Changes the title for the activity
        changeTitle(mContext.getString(R.string.app_name));

        //If credentials are stored, log in automatically; otherwise ask for credentials or create a new account
        if ((Boolean.valueOf(app_preferences.getBoolean("hasLoginKey", false))) && (!appDelegate.getLogout())) {
            //loged in usr saved in app_preferences
            String user = app_preferences.getString("kSecAttrService", "");
            // Automatic path: it needs hasLoginKey true and no logout flag on appDelegate. The
            // stored email and password go into user, and getData runs at once, so no list is
            // built unless a failure callback later calls setupList.
            String password = app_preferences.getString("kSecValueData", "");
            this.user.setEmail(user);this.user.setPassword(password);
            // Marks this attempt for GetUser.get as coming from saved credentials rather than
            // typed ones.
            this.automaticLogin = true;
            getData();
        } else {
            //trying to login
            if (appDelegate.getLogout()) {
                //Keep the email so the field is prefilled
                this.user.setEmail(appDelegate.getUser_2().getEmail());
                //Remove preferences
                savePreferences.SavePreferencesBoolean("hasLoginKey", false, mContext);
                // After a logout, hasLoginKey is false and kSecValueData is blank, so the next
                // start takes the manual path; kSecAttrService is left as it is.
                savePreferences.SavePreferencesString("kSecValueData", "", mContext);
            }
            //make the regular login screen
            setupList();
        }

    }

    /**
     * Builds seven rows in order: section, email input (tag 0), password input (tag 1), blank,
     * forgot-password action (tag 0), create-account action (tag 1), blank. It replaces items each
     * time, so the failure callbacks can call it again, and the new adapter redraws the rows with
     * the email prefilled from user.
     */
    public void setupList() {

        items = new ArrayList<>();
        //List Item Section
        ListItemSection rowSection;
        rowSection = new ListItemSection();
        rowSection.setFirstText(mContext.getString(R.string.saspro_account));
        items.add(new Item(rowSection, rowSection.getType()));
        //List Item Input
        ListItemInput rowInputSection;
        rowInputSection = new ListItemInput();
        rowInputSection.setSecondText(mContext.getString(R.string.email));
        // Tag 0 marks the email field; getView and its watcher treat every other input tag as the
        // password.
        rowInputSection.setTag(0);
        items.add(new Item(rowInputSection, rowInputSection.getType()));
        //List Item Input Password
        ListItemInput rowInputSectionPassword;
        rowInputSectionPassword = new ListItemInput();
        rowInputSectionPassword.setSecondText(mContext.getString(R.string.password));
        rowInputSectionPassword.setTag(1);
        items.add(new Item(rowInputSectionPassword, rowInputSectionPassword.getType()));
        //List Item Action Blank
        ListItemBlankGrey50 rowActionBlank;
        rowActionBlank = new ListItemBlankGrey50();
        items.add(new Item(rowActionBlank, rowActionBlank.getType()));
        //List Item Action - Forgot Pass
        ListItemAction rowActionForgotPass;
        rowActionForgotPass = new ListItemAction();
        rowActionForgotPass.setFirstText(mContext.getString(R.string.forgot_password));
        // Action tags are read by the click listener: 0 shows the forgot-password input message
        // and 1 opens RegisterViewController.
        rowActionForgotPass.setTag(0);
        items.add(new Item(rowActionForgotPass, rowActionForgotPass.getType()));
        //List Item Action - Create Account
        ListItemAction rowActionCreateAccount;
        rowActionCreateAccount = new ListItemAction();
        rowActionCreateAccount.setFirstText(mContext.getString(R.string.create_account));
        rowActionCreateAccount.setTag(1);
        items.add(new Item(rowActionCreateAccount, rowActionCreateAccount.getType()));

        ListItemBlankGrey50 rowBlankGrey;
        rowBlankGrey = new ListItemBlankGrey50();
        items.add(new Item(rowBlankGrey, rowBlankGrey.getType()));

        // getView does its own rendering and inflates a separate layout for each row type, keyed
        // on Item.getType.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_section_fields, R.id.text1, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater;
                //get the view
                convertView = null;
                inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
                Item item = items.get(position);
                int type = item.getType();
                //Section item
                switch (type) {
                    // Row types are compared against R.integer resource ids, which serve as the
                    // type constants.
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) item.getItem();
                        convertView = inflater.inflate(R.layout.list_item_section, null);
                        TextView text = (TextView) convertView.findViewById(R.id.text1);
                        text.setText(listItemSection.getFirstText());
                        convertView.setClickable(listItemSection.getHideTapEffect());
                        break;
                    //Input item
                    case R.integer.list_item_input:
                        final ListItemInput listItemInput = (ListItemInput) item.getItem();
                        convertView = inflater.inflate(R.layout.list_item_input, null);
                        final EditText text1 = (EditText) convertView.findViewById(R.id.main_text);
                        text1.setHint(listItemInput.getSecondText());
                        // Only the email field is prefilled, and only when user already has a
                        // non-empty email, for example one kept after logout or set by userSet.
                        if ((listItemInput.getTag() == 0) && (user.getEmail() != null) && (!user.getEmail().isEmpty())) {
                            text1.setText(user.getEmail());
                        }
                        if (listItemInput.getTag() != 0) {
                            //password
                            text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            // Setting a password input type can switch the field to a monospace
                            // font; resetting to DEFAULT keeps it matching the email field.
                            text1.setTypeface(Typeface.DEFAULT);
                        } else {//usr
                            text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        }
                        text1.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                // Each edit writes straight into the shared user, so getData
                                // always sees the latest text without reading the views.
                                if (listItemInput.getTag() != 0) {
                                    user.setPassword(text1.getText().toString());
                                    // The password is hashed from the full current text on each
                                    // change. Typing "ab" stores md5("a") and then md5("ab"), so
                                    // user never keeps the plain text.
                                    user.setPassword(md5Encrypt.md5(user.getPassword()));
                                } else {
                                    user.setEmail(text1.getText().toString());
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                        });
                        break;
                    //action item
                    case R.integer.list_item_action:
                        ListItemAction listItemAction = (ListItemAction) item.getItem();
                        convertView = inflater.inflate(R.layout.list_item_action, null);
                        TextView main_text = (TextView) convertView.findViewById(R.id.text1);
                        main_text.setText(listItemAction.getFirstText());
                        convertView.setClickable(listItemAction.getHideTapEffect());
                        break;
                    default:
                        // Any type not matched above must be a ListItemBlankGrey50 row, or this
                        // cast fails.
                        ListItemBlankGrey50 listItemBlank = (ListItemBlankGrey50) item.getItem();
                        convertView = inflater.inflate(R.layout.list_item_blank_grey50, null);
                        convertView.setClickable(listItemBlank.getHideTapEffect());
                        break;
                }
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        // Only action rows react to taps; section, input and blank rows fall through to the outer
        // default.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);
                int type = item.getType();
                switch (type) {
                    case R.integer.list_item_action:
                        ListItemAction listItemAction = (ListItemAction) item.getItem();
                        switch (listItemAction.getTag()) {
                            case 0:
                                MessageMethods.showMessageInput(mContext, mContext.getString(R.string.email_will_be_sent));
                                break;
                            case 1:
                                // Opens registration as a new activity; this screen stays open, so
                                // userSet can later refresh it.
                                Intent intent = new Intent(mContext, RegisterViewController.class);
                                mContext.startActivity(intent);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Item 0 of menu_login is taken to be the sign-in item.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        mainMenu = menu;

        // Repeats the startup test from configureView. The menu can be created after getData has
        // already run, when getData's own disabling was skipped because mainMenu was still null.
        if ((Boolean.valueOf(app_preferences.getBoolean("hasLoginKey", false))) && (!appDelegate.getLogout())) {
            mainMenu.getItem(0).setEnabled(false); // Disable login
        } else if (appDelegate.getLogout()) {
            mainMenu.getItem(0).setEnabled(true); // Enable login
        } else {
            mainMenu.getItem(0).setEnabled(true); // Enable login
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int id = item.getItemId();

        switch (item.getItemId()) {
            // A manual sign-in clears automaticLogin, then validates and sends whatever the
            // watchers have put into user.
            case R.id.action_sign_in:
                // Login
                this.automaticLogin = false;
                getData();
                return true;
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Success path: close the dialog, register the push token, and save the email and password
     * held by appDelegate's user for the next automatic start. It then asks FieldsViewController's
     * current instance to load data with 0, which must exist at this point, and finally closes
     * this screen and clears the static reference.
     */
    public void userLoaded() {
        //Remove loading state
        if (pg != null) {
            pg.dismiss();
        }
        setToken();
        //save the credentials for the automatic login
        savePreferences.SavePreferencesBoolean("hasLoginKey", true, mContext);
        savePreferences.SavePreferencesString("kSecAttrService", appDelegate.getUser_2().getEmail(), mContext);
        savePreferences.SavePreferencesString("kSecValueData", appDelegate.getUser_2().getPassword(), mContext);
        FieldsViewController.getActivityInstance().getData(0);
        finish();
        setActivityInstance(null);
    }

    /**
     * The password is cleared, so a retry needs it typed again. setupList redraws the fields with
     * the email kept, and the message is shown only while this window is visible.
     */
    public void userNotFound() {
        //alert and make the field blank
        user.setPassword(null);
        //Remove loading state
        if (pg != null) {
            pg.dismiss();
        }
        //Show login ActionBar.item
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(true);
        }
        setupList();
        // Skips the dialog when this activity's window is not on screen.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.email_not_found_or_not_confirmed));
        }

    }

    /**
     * Same steps as userNotFound, but with the user_not_found message.
     */
    public void incorrectPassword() {
        //alert and make the field blank
        user.setPassword(null);
        //Remove loading state
        if (pg != null) {
            pg.dismiss();
        }
        //Show login ActionBar.item
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(true);
        }
        setupList();
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.user_not_found));
        }
    }

    public void userFound(String email) {
        //hide loader
        if (messageMethods.getPg() != null) {
            messageMethods.getPg().dismiss();
            messageMethods.getPg().cancel();
        }
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, messageMethods.getEmailWasSent() + " " + email + ". " + messageMethods.getPleaseCheckYourInbox());
        }
    }

    /**
     * Forgot-password failure: it clears the password, closes messageMethods' dialog, and reports
     * that the email does not match.
     */
    public void emailNotFound() {
        //alert and make the field blank
        user.setPassword(null);
        //hide loader
        if (messageMethods.getPg() != null) {
            messageMethods.getPg().dismiss();
            messageMethods.getPg().cancel();
        }
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, messageMethods.getEmailDoesntMatch());
        }
    }

    /**
     * Either progress dialog may be open, so both are closed before the list is rebuilt and the
     * connection error is shown.
     */
    public void userFailed() {
        //alert and make the field blank
        user.setPassword(null);
        //Remove loading state
        if (messageMethods.getPg() != null) {
            messageMethods.getPg().dismiss();
            messageMethods.getPg().cancel();
        }
        if (pg != null) {
            pg.dismiss();
        }
        setupList();
        //show message
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
        //Show login ActionBar.item
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 1000 ms after the failure, rather than at once as in userNotFound, and
                // checks mainMenu again because the menu may still be missing.
                if (mainMenu != null) {
                    mainMenu.getItem(0).setEnabled(true);
                }
            }
        }, 1000);
    }

    /**
     * Called after registration. The adapter is emptied and user is pointed at appDelegate's user
     * object itself, so setting its password to null also clears it there.
     */
    public void userSet() {
        //Clear the list
        if (adapter != null){
            adapter.clear();
        }
        user = appDelegate.getUser_2();
        user.setPassword(null);

        //show the new user created
        MessageMethods.showMessage(mContext, mContext.getString(R.string.an_activation_link_was_sent_to) + " " + user.getEmail() + ". " + mContext.getString(R.string.check_junk_folder_message) );
        items.clear();
        setupList();
    }

    /**
     * Only shows the connection error when visible; it changes no fields or dialogs.
     */
    public void userPasswordChangeRequestFailed() {
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    //endregion


    /*****************************************************************/
    /**
     * region Services - Connect to the service manager to access data
     */
    public void getData() {
        // Validation comes first. On failure only vr's message is shown, and the menu item and
        // dialogs are left untouched.
        ValidationReturn vr = validationMethods.validateLogin(user);
        if (vr.getValid()) {
            //Disable the login item until we are done
            if (mainMenu != null) {
                mainMenu.getItem(0).setEnabled(false);
            }
            //create loading state
            pg = ProgressDialog.show(mContext, null, mContext.getResources().getString((R.string.signing_in)));
            pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pg.show();
            //Calls to the service manager to get the user
            GetUser getUser = new GetUser();
            // The outcome reaches this screen only through the result methods, so the spinner and
            // the disabled menu item stay until one of them runs.
            getUser.get(mContext, user, (automaticLogin));
        } else {
            MessageMethods.showMessage(mContext, vr.getMessage());
        }
    }

    /**
     * Sends the device's push token through SetToken; when getToken returns null because no token
     * exists yet, nothing is sent.
     */
    public void setToken() {
        //Make firebase work
        FirebaseApp.initializeApp(mContext);
        //Set the device token throw the service from firebase
        String token = FirebaseInstanceId.getInstance().getToken();
        Token tokenObject = new Token();
        if (token != null) {
            tokenObject.setToken(token);
            SetToken setToken = new SetToken();
            setToken.set(mContext, tokenObject);
        }
    }

    //endregion


    /*****************************************************************/
    /**
     * region Global Methods - This hold the global methods
     */

    // Change the title depending the view
    public void changeTitle(String title) {
        // Assumes the theme provides an action bar, as configureView does.
        ActionBar ab = getSupportActionBar();
        ab.setTitle(title);
    }

    /**
     * Returns null once userLoaded has cleared the instance, and before configureView first runs.
     */
    public static LoginViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(LoginViewController activityInstance) {
        LoginViewController.activityInstance = activityInstance;
    }

    //endregion

    public void initializeData() {
    }

    @Override
    public void onBackPressed() {
        // Back does not return to an earlier screen: the task goes to the background, then the
        // process is killed and the VM exits with status 1.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

}
