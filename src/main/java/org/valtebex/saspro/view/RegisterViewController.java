/*
 * Collects a new user's name, last name, email and password through a list of input rows, then
 * submits the account for registration. The rows are built once in setupList, and each row's
 * numeric tag picks its keyboard type and the User field that receives its text as it is typed.
 * The save menu item runs setData, which validates the form, stores the user in AppDelegate, shows
 * a progress dialog and hands the user to SetUser. The result methods either store the login in
 * preferences, notify the login screen and close this screen, or dismiss the dialog and show a
 * message. The save item is disabled while a submission is pending and enabled again on any
 * failure.
 */
package org.valtebex.saspro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemInput;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.model.ValidationReturn;
import org.valtebex.saspro.set.SetUser;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.Md5Encrypt;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;
import org.valtebex.saspro.util.ValidationMethods;

public class RegisterViewController extends AppCompatActivity {

    /**
     * Shared singleton that receives the validated user in setData; userSet reads the saved user
     * back through getUser_2.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    ArrayList<Item> items = new ArrayList<>();
    ArrayAdapter adapter ;
    MessageMethods messageMethods;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    Boolean searching;
    ListView listView;
    TextView centerText;
    MenuItem searchMenuItem;
    /**
     * Filled field by field as text is typed; it is checked only when save is pressed.
     */
    User user = new User();
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    Menu mainMenu;
    /**
     * Kept apart from the User and used only to validate the password match.
     */
    String retypedPassword;
    /**
     * Progress dialog for a pending submission; it stays null until the first valid save, hence
     * the null checks before dismissing.
     */
    ProgressDialog pg ;
    ValidationMethods validationMethods;
    Bitmap ImageBit;


    SearchView searchView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Static reference to the showing registration screen; it is cleared on back, on home and
     * after a successful registration.
     */
    private static RegisterViewController activityInstance;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        descriptionMethods = new DescriptionMethods(mContext);
        setContentView(R.layout.view_register);
        configureView();
    }

    public void configureView()
    {
        mContext = this;
        activityInstance = this;
        ActionBar mActionBar = getSupportActionBar();

        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext,R.color.White));
        }
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext,R.color.White)));
        mActionBar.setDisplayHomeAsUpEnabled(true);

        messageMethods = new MessageMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        validationMethods = new ValidationMethods(mContext);


        listView = (ListView) findViewById(R.id.list);
        centerText = (TextView) findViewById(R.id.center_text);

        changeTitle(mContext.getString(R.string.registration));


        // The list is built once here; typed values live in the row models and in user from then
        // on.
        setupList();


    }

    public void setupList (){

        // Final order: section, name, last name, section, email, password, retype password, blank
        // spacer, which is 8 rows at positions 0 to 7.
        items = new ArrayList<>();

        ListItemSection listItemSection2 = new ListItemSection();
        listItemSection2.setFirstText(mContext.getString(R.string.account_personal_information));
        listItemSection2.setHideTapEffect(true);
        items.add(new Item(listItemSection2, listItemSection2.getType()));

        final ListItemInput listItemInput1 = new ListItemInput();
        listItemInput1.setSecondText(mContext.getString(R.string.account_name));
        // Tags run from 0 to 4 and drive both the keyboard type and the field that receives the
        // typed text in getView; they must stay in step with both switches there.
        listItemInput1.setTag(0);
        items.add(new Item(listItemInput1, listItemInput1.getType()));

        final ListItemInput listItemInput2 = new ListItemInput();
        listItemInput2.setSecondText(mContext.getString(R.string.account_lastname));
        listItemInput2.setTag(1);
        items.add(new Item(listItemInput2, listItemInput2.getType()));

        ListItemSection listItemSection1 = new ListItemSection();
        listItemSection1.setFirstText(mContext.getString(R.string.account_access));
        listItemSection1.setHideTapEffect(true);
        items.add(new Item(listItemSection1, listItemSection1.getType()));

        final ListItemInput listItemInput3 = new ListItemInput();
        listItemInput3.setSecondText(mContext.getString(R.string.account_email));
        listItemInput3.setTag(2);
        items.add(new Item(listItemInput3, listItemInput3.getType()));

        final ListItemInput listItemInput4 = new ListItemInput();
        listItemInput4.setSecondText(mContext.getString(R.string.account_password));
        listItemInput4.setTag(3);
        items.add(new Item(listItemInput4, listItemInput4.getType()));

        final ListItemInput listItemInput5 = new ListItemInput();
        listItemInput5.setSecondText(mContext.getString(R.string.account_retype_password));
        listItemInput5.setTag(4);
        items.add(new Item(listItemInput5, listItemInput5.getType()));

        ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
        items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));

        // The layout ids passed here are not used to build rows, because getView inflates a layout
        // chosen by each Item's type.
        adapter = new ArrayAdapter<Item>(mContext,R.layout.list_item_registration, R.id.text1, items){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Item currentItem = (Item) items.get(position);

                View view = null;

                switch (currentItem.getType())
                {

                    case R.integer.list_item_section:
                        final ListItemSection listItemSection = (ListItemSection) currentItem.getItem();

                        view = inflater.inflate(R.layout.list_item_section, null);

                        TextView textView = (TextView) view.findViewById(R.id.text1);

                        textView.setText(listItemSection.getFirstText());

                        view.setClickable(listItemSection.getHideTapEffect());

                        centerText.setVisibility(View.GONE);
                        break;

                    case R.integer.list_item_input:
                        final ListItemInput listItemInput = (ListItemInput) currentItem.getItem();

                        view = inflater.inflate(R.layout.list_item_input, null);

                        final EditText text1 = (EditText) view.findViewById(R.id.main_text);

                        text1.setHint(listItemInput.getSecondText());

                        centerText.setVisibility(View.GONE);

                        // Tags 0 and 1 capitalise words and tag 2 uses an email keyboard. Tags 3
                        // and 4, and any other tag, fall through to a password field.
                        switch (listItemInput.getTag())
                        {
                            case 0:
                                text1.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                break;

                            case 1:
                                text1.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                // Resets the font to the default typeface; the password case below
                                // does the same, since a password input type switches the field to
                                // monospace.
                                text1.setTypeface(Typeface.DEFAULT);
                                break;

                            case 2:
                                text1.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                break;

                            default:
                                text1.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                text1.setTypeface(Typeface.DEFAULT);
                                break;
                        }

                        // Each time a row is inflated, the text is restored from the row model.
                        // This runs before the watcher is added, so restoring does not set the
                        // User fields again.
                        text1.setText(listItemInput.getFirstText());

                        text1.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                // Every edit is copied into the row model first, so the value
                                // survives when the row is scrolled off and inflated again.
                                listItemInput.setFirstText(text1.getText().toString());
                                switch (listItemInput.getTag())
                                {
                                    case 0:
                                        user.setName(text1.getText().toString());
                                        break;

                                    case 1:
                                        user.setLastName(text1.getText().toString());
                                        break;

                                    case 2:
                                        user.setEmail(text1.getText().toString());
                                        break;

                                    case 3:
                                        user.setPassword(text1.getText().toString());
                                        break;

                                    // Tag 4, the retype field, lands here, as would any tag above
                                    // 3.
                                    default:
                                        retypedPassword = text1.getText().toString();
                                        break;
                                }

                            }
                        });

                        break;

                    // Any other type is treated as the grey spacer, the only other kind of row
                    // setupList adds.
                    default:

                        final ListItemBlankGrey50 listItemBlankGrey50 = (ListItemBlankGrey50) currentItem.getItem();

                        view = inflater.inflate(R.layout.list_item_blank_grey50, null);

                        view.setClickable(listItemBlankGrey50.getHideTapEffect());

                        break;

                }
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_register, menu);
        mainMenu = menu;
        // Item 0 is the save action; enableMenuButtons and disableMenuButton also act on index 0.
        mainMenu.getItem(0).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){

        int id = item.getItemId();

        int homId = android.R.id.home;

        switch (id) {

            case R.id.action_save:
                // Save starts validation and submission; home closes the screen without saving.
                setData();
                return true;

            default:
                if(id == (homId)){
                    finish();

                    setActivityInstance(null);

                    return true;
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void userSet()
    {
        // userSet is the success path: it dismisses the dialog if one was shown.
        if(pg!=null){pg.dismiss();}

        // Stores the login flag, the email and the MD5 hash of the password under these preference
        // keys, then tells the login screen and closes. This expects the login screen's static
        // instance to be set.
        savePreferences.SavePreferencesBoolean("hasLoginKey", true, mContext);
        savePreferences.SavePreferencesString("kSecAttrService", appDelegate.getUser_2().getEmail(), mContext);
        Md5Encrypt md5Encrypt = new Md5Encrypt();
        savePreferences.SavePreferencesString("kSecValueData", md5Encrypt.md5(appDelegate.getUser_2().getPassword()), mContext);

        LoginViewController.getActivityInstance().userSet();
        finish();

        setActivityInstance(null);
    }

    public void userSetFailed()
    {
        // Dismisses the dialog and enables save again so the user can retry, then shows the
        // message only if this window is still on screen.
        if(pg!=null){pg.dismiss();}
        enableMenuButtons();

        if(activityInstance.getWindow().getDecorView().getRootView().isShown())
        {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    /**
     * Only shows the connection error message while the window is on screen; the dialog and the
     * menu are left as they are.
     */
    public void user()
    {
        if(activityInstance.getWindow().getDecorView().getRootView().isShown())
        {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    public void userAlreadyRegistered()
    {
        // A duplicate account ends the submission like a failure, with its own message.
        if(pg!=null){pg.dismiss();}
        enableMenuButtons();

        if(activityInstance.getWindow().getDecorView().getRootView().isShown())
        {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.user_already_registered));
        }
    }



    /**
     * Same visible-window check as user(); it shows the connection error message and nothing else.
     */
    public void userFailed()
    {
        if(activityInstance.getWindow().getDecorView().getRootView().isShown())
        {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }

    }

    public void setData()
    {
        // Save is disabled before validation so a second tap cannot start another submission. It
        // stays disabled after a valid save until a result method runs, and is enabled again at
        // once if the form is invalid.
        disableMenuButton();
        ValidationReturn validationReturn = validationMethods.validateUser(user, retypedPassword);

        if(validationReturn.getValid())
        {
            disableMenuButton();
            appDelegate.setUser(user);

            // The dialog stays up until userSet, userSetFailed or userAlreadyRegistered dismisses
            // it.
            pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.registering));
            pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pg.show();

            SetUser setUser = new SetUser();
            setUser.set(mContext, appDelegate.getUser_2());
        }
        else
        {
            enableMenuButtons();
            MessageMethods.showMessage(mContext, validationReturn.getMessage());
        }

    }

    public void enableMenuButtons()
    {
        // The menu is null until onCreateOptionsMenu has run, so these calls do nothing before
        // then.
        if(mainMenu!=null)
        {
            mainMenu.getItem(0).setEnabled(true);
        }
    }

    public void disableMenuButton()
    {
        if(mainMenu!=null)
        {
            mainMenu.getItem(0).setEnabled(false);
        }
    }

    /**
     * Replaces the shared user with an empty User.
     */
    public void initializeData()
    {
        appDelegate.setUser(new User());
    }

    public void changeTitle(String title)
    {
        getSupportActionBar().setTitle(title);
    }

    public static RegisterViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(RegisterViewController activityInstance) {
        RegisterViewController.activityInstance = activityInstance;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also clears the static reference after the default handling finishes the activity.
        setActivityInstance(null);
    }
}
