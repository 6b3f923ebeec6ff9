package org.valtebex.saspro.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

import java.text.DecimalFormat;

import org.valtebex.saspro.R;
import org.valtebex.saspro.fragment_setup.AllProductsFragment;
import org.valtebex.saspro.fragment_setup.RecommendedProductsFragment;
import org.valtebex.saspro.get.GetUserEmail;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.Tuple;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.set.SetPasswordRecovery;
import org.valtebex.saspro.view.AddFieldViewController;
import org.valtebex.saspro.view.EditFieldViewController;
import org.valtebex.saspro.view.EditSprayViewController;
import org.valtebex.saspro.view.FieldUsersViewController;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.PeakOfBloomViewController;
import org.valtebex.saspro.view.QuestionnaireViewController;
import org.valtebex.saspro.view.RegisterSprayViewController;
import org.valtebex.saspro.view.SelectLocationViewController;
import org.valtebex.saspro.view.SelectProductRateViewController;

/**
 * Builds the app's alert and input dialogs and holds its localized message strings. The context,
 * the progress dialog and activityInstance are static, so the latest constructor call or setter
 * applies to every caller.
 */
public class MessageMethods {
	
	/**
	 * Holds the last MessageMethods constructed. Every constructor call replaces it, including the
	 * throwaway instances the static dialog methods create.
	 */
	private static MessageMethods activityInstance;
	static AppDelegate appDelegate = AppDelegate.getInstance();
	
	/**
	 * Static so the spinner opened inside showMessageInput's click handler can still be reached
	 * after that handler returns. Nothing in this class dismisses it, so it is exposed through
	 * getPg.
	 */
	static ProgressDialog pg;
	/**
	 * Shared by every static dialog method for titles and button labels. It must hold a live
	 * context before any of them runs, or getResources throws a NullPointerException. The input
	 * methods overwrite it with the context they receive.
	 */
	static Context mContext;
	
	//Message Methods
	String connectionError, 
		   userNotFound,  
		   typeValidEmail, 
		   typeValidPassword, 
		   emailWilBeSent, 
		   emailWasSent,
		   pleaseCheckYourInbox, 
		   emailDoesntMatch, 
		   passwordDoesntMatch,
		   typeEmail,
		   typeName,
		   typeLastname,
		   typePassword,
		   areYouSureDeleteField,
		   typeFieldName,
		   typeVarietyName,
		   selectVariety,
		   typeSeasonName,
		   selectCommodity,
		   sprayProductRestrictedMessage, 
		   selectThisProductMessage,
		   pleaseInformWeatherConditions,
		   selectNursery,
		   pleaseSelectStationMessage,
		   selectProduct,
		   typeApplicatorName,
		   selectTarget,
		   pleaseSelectSoilTypeMessage,
		   fieldUserEmailNotFoundMessage,
		   typeProductRateUnitMessage,
		   productRateUnitMessage,
		   selectProductRateMessage,
		   selectArea;

	DescriptionMethods descriptionMethods = new DescriptionMethods(mContext);
	/**
	 * Re-entrancy guard shared by all TextWatchers in inputDataMessage. True means the next
	 * onTextChanged comes from the user and should be reformatted.
	 */
	Boolean userChanged = false;

	/**
	 * Stores the context in the static mContext and registers this object as activityInstance
	 * before loading the strings. areYouSureDeleteField and typeSeasonName are not loaded here, so
	 * they stay null until their setters are called.
	 */
	public MessageMethods(Context context) {
		// Must come first, because every getString below reads through mContext.
		mContext = context;
		activityInstance = this;
		connectionError = mContext.getString(R.string.connection_error);
		userNotFound = mContext.getString(R.string.user_not_found);
		typeValidEmail = mContext.getString(R.string.type_valid_email);
		typeValidPassword = mContext.getString(R.string.type_valid_password);
		emailWilBeSent = mContext.getString(R.string.email_will_be_sent);
		emailWasSent = mContext.getString(R.string.email_was_sent);
		pleaseCheckYourInbox = mContext.getString(R.string.please_check_your_inbox);
		emailDoesntMatch = mContext.getString(R.string.email_doesnt_match);
		passwordDoesntMatch = mContext.getString(R.string.password_doesnt_match);
		typeEmail = mContext.getString(R.string.please_type_email);
		typeName = mContext.getString(R.string.type_name_message);
		typeLastname = mContext.getString(R.string.type_lastname);
		typePassword = mContext.getString(R.string.type_password);
		typeVarietyName = mContext.getString(R.string.please_type_variety_name);
		selectVariety = mContext.getString(R.string.select_variety_message);
		selectNursery = mContext.getString(R.string.select_nursery_message);
		selectCommodity = mContext.getString(R.string.select_commodity_message);
		pleaseSelectStationMessage = mContext.getString(R.string.please_select_station);
		typeFieldName = mContext.getString(R.string.please_type_field_name);
		selectProduct = mContext.getString(R.string.select_product);
		typeApplicatorName = mContext.getString(R.string.Type_applicator_name);
		selectTarget = mContext.getString(R.string.select_target);
		sprayProductRestrictedMessage = mContext.getString(R.string.spray_product_restricted_message);
		selectThisProductMessage = mContext.getString(R.string.select_this_product);
		pleaseInformWeatherConditions = mContext.getString(R.string.please_inform_weather_conditions_message);
		pleaseSelectSoilTypeMessage = mContext.getString(R.string.please_select_soil_type);
		fieldUserEmailNotFoundMessage = mContext.getString(R.string.field_user_email_not_found);
		typeProductRateUnitMessage = mContext.getString(R.string.type_product_rate_unit);
		productRateUnitMessage = mContext.getString(R.string.product_rate_unit);
		selectProductRateMessage = mContext.getString(R.string.select_product_rate_message);
		selectArea = mContext.getString(R.string.please_inform_sprayed_area);
	}
	
	

	/**
	 * Returns the spinner opened by showMessageInput, or null before the first request unless
	 * setPg stored one.
	 */
	public ProgressDialog getPg() {
		return pg;
	}


	/**
	 * Returns the last constructed instance, or what setActivityInstance stored. It is null before
	 * any construction.
	 */
	public static MessageMethods getActivityInstance(){
        return activityInstance;
    }
    public static void setActivityInstance(MessageMethods messageMethodslInstance){
    	activityInstance = messageMethodslInstance;
    }
	
    //Find if the field user has already been added
	public static Boolean findIfFieldUserAlreadyRegistered(User user, Field field){
		
    	//Search for the field user on all field users
        for (int i = 0; i < field.getUsers().size(); i++) {
        	//Extract one user
        	User fieldUser = field.getUsers().get(i);
        	//Compare the email for each user
        	if (user.getEmail().equals(fieldUser.getEmail())) {
        		return true;
			}
        }
        return false;
	}


	/**
	 * Writes the static field, so the dialog is shared by all instances.
	 */
	public void setPg(ProgressDialog pg) {
		MessageMethods.pg = pg;
	}

	//Show Simple Message
	public static void showMessage(Context context2, String messages) {
        // The dialog is built on context2, but its title and button text come from the static
        // mContext, so both must be valid.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context2);
        alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.warning));
        alertDialogBuilder.setMessage(messages);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher_round);
        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

         public void onClick(DialogInterface dialog,int id) {
          dialog.cancel();

         }
         });
         
        // show() can throw when context2's window is gone (a BadTokenException). The failure is
        // only printed and no dialog appears.
        try {
        	alertDialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	//Show Action denied message
	public static void showMessageActionDenied(Context context2, String messages) {
        // Same as showMessage, but with an action-denied title and no icon. show() failures are
        // likewise caught and printed.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context2);
        alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.action_denied));
        alertDialogBuilder.setMessage(messages);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

         public void onClick(DialogInterface dialog,int id) {
          dialog.cancel();

         }
         });
         
        try {
        	alertDialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Asks the user to confirm adding a user to the field. Only the positive button acts, and only
	 * when FieldUsersViewController has an instance. Unlike showMessage, show() is not guarded
	 * here.
	 */
	public static void addFieldUserMessage(Context context2, final User user, final Field field) {
		
		// Produces "<question> <email> <to> <field name>?" with single spaces between the parts.
		String messages = mContext.getString(R.string.are_you_sure_you_want_to_add_field_user) + " " + 
						   user.getEmail() + " " + mContext.getString(R.string.to) + " " + field.getName() + "?";
		
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context2);
        alertDialogBuilder.setMessage(messages);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.field_user_positive), new DialogInterface.OnClickListener() {

         public void onClick(DialogInterface dialog,int id) {
        	 if (FieldUsersViewController.getActivityInstance() != null) {
        		 FieldUsersViewController.getActivityInstance().addFieldUser(user, field);
        	}
         }
         });
        alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.field_user_negative), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog,int id) {
           }
         });
        alertDialogBuilder.show();
	}
	
	//Send User Information
	public static void addFieldUserMessageInput(Context context2, final String title, final Field field) {
		
		// Replaces the static context first, so the labels, the EditText and the MessageMethods
		// below all use the caller's context.
		mContext = context2;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context2);
		alertDialogBuilder.setMessage(mContext.getResources().getString(R.string.email_will_be_sent_field_user));

		final EditText input = new EditText(mContext);
		input.setHint(mContext.getResources().getString(R.string.type_email_field_user));
		input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		input.setLines(1);
		input.requestFocus();
		
		alertDialogBuilder.setView(input);
		// Loads the localized validation messages used in the click handler. Constructing it also
		// replaces the static activityInstance.
		final MessageMethods messageMethodsObject = new MessageMethods(mContext);

		alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
		
			public void onClick(final DialogInterface dialog, int id) {
				
				// Outcomes in order: empty text shows typeEmail, and a failed coarse check shows
				// typeValidEmail. A failed validateEmail and an email already on the field are
				// reported through FieldUsersViewController, and only when it has an instance.
				// Otherwise GetUserEmail looks the user up.
				String userEmail = input.getText().toString();
				final User user = new User();
				
				//Check for valid e-mail format 
				if (userEmail.length()>0) {
					// This is only a coarse filter ("@" and "." present, no space). Text that
					// passes it is still checked by ValidationMethods below.
					if (userEmail.contains("@") && (userEmail.contains(".") && !userEmail.contains(" "))) {
						user.setEmail(userEmail);
						// Users added to a field this way always start as non-admin.
						user.setAdmin(false);
						
						ValidationMethods validationMethods = new ValidationMethods(mContext);
						
						//Email is valid, get user email/who is the user
						if (validationMethods.validateEmail(user.getEmail()).getValid()) {
							// The duplicate check runs locally before any lookup, so an email
							// already on the field never reaches GetUserEmail.
							if (!findIfFieldUserAlreadyRegistered(user, field)) {
								new GetUserEmail().get(mContext, user);
							}else {
								//User already registered in this field
								if (FieldUsersViewController.getActivityInstance() != null) {
									FieldUsersViewController.getActivityInstance().fieldUserAlreadyRegistered(user,field);
								}
							}
						//Invalid email
						} else {
							if (FieldUsersViewController.getActivityInstance() != null) {
								FieldUsersViewController.getActivityInstance().typeAValidEmail();
							}
						}
					} else {
						MessageMethods.showMessage(mContext, messageMethodsObject.getTypeValidEmail());
					}
				} else {
					MessageMethods.showMessage(mContext, messageMethodsObject.getTypeEmail());
				}
				
			}
		});
		
		//On NO do nothing
		alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
		
		// create() comes before show() so the window exists. Its soft-input mode opens the
		// keyboard together with the dialog.
		AlertDialog dia = alertDialogBuilder.create();
		dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dia.show();
	}
	
	//Show Warning Message restricted Product
	public static void showMessageRestrictedProduct(Context context2, String messages, final Product product) {
        // Restricted-product confirmation. The positive button tells both product fragments,
        // whichever have an instance, that the product was chosen. The negative button only closes
        // the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context2);
        alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.warning));
        alertDialogBuilder.setMessage(messages);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.restricted_product_positive), new DialogInterface.OnClickListener() {

         public void onClick(DialogInterface dialog,int id) {
            	
        	 if (AllProductsFragment.getActivityInstance() != null) {
        		 //Select restricted product
 				AllProductsFragment.getActivityInstance().restrictedProductSelected(product);
        	 }
        	 if (RecommendedProductsFragment.getActivityInstance() != null) {
        		 //Select restricted product
 				RecommendedProductsFragment.getActivityInstance().restrictedProductSelected(product);
        	 }
         }
         });
        alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.restricted_product_negative), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog,int id) {
           }
         });
        
        alertDialogBuilder.show();
	}
	
	//Show Message With Action
	public static void showMessageWithAction(final Context context2, String messages, final Integer index) {
        // The OK button acts on both spray screens independently, not as else-if. Each screen that
        // has an instance is scrolled to the product at index, and afterDelay is then called with
        // the same index and context. Both scroll calls run before either afterDelay call.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context2);
        alertDialogBuilder.setIcon(R.mipmap.app_icon);
        alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.warning));
        alertDialogBuilder.setMessage(messages);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

         public void onClick(DialogInterface dialog,int id) {
              		
        	 if (RegisterSprayViewController.getActivityInstance() != null) {
 				RegisterSprayViewController.getActivityInstance().scrollToProductIndex(index);
 			}
        	 
        	 if (EditSprayViewController.getActivityInstance() != null) {
        		 EditSprayViewController.getActivityInstance().scrollToProductIndex(index);
        	 }
        	 
        	 if (RegisterSprayViewController.getActivityInstance() != null) {
      			RegisterSprayViewController.getActivityInstance().afterDelay(context2,index);
      		 }
        	 
        	 if (EditSprayViewController.getActivityInstance() != null) {
      			EditSprayViewController.getActivityInstance().afterDelay(context2,index);
      		 }
         }
         });
        
        alertDialogBuilder.show();
	}
	
	//Show Access Denied Message
	public static void showAccessDeniedMessage(Context context2, String messages) {
        // Like showMessage but with an access-denied title, and show() is not wrapped in
        // try/catch.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context2);
        alertDialogBuilder.setIcon(R.mipmap.app_icon);
        alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.access_denied));
        alertDialogBuilder.setMessage(messages);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

         public void onClick(DialogInterface dialog,int id) {
          dialog.cancel();

         }
         });
         
        alertDialogBuilder.show();
	}
	
	
	//Show Message Dialog Input
	public static void showMessageOtherRateUnitInput(Context context2) {
		
		// Lets the user type a custom product-rate unit for SelectProductRateViewController.
		mContext = context2;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context2);
		alertDialogBuilder.setMessage(mContext.getResources().getString(R.string.type_product_rate_unit));

		final EditText input = new EditText(mContext);
		input.setHint(mContext.getResources().getString(R.string.product_rate_unit));
		input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setLines(1);
		//Limit the number of characters to 10
		input.setFilters(new InputFilter[]{new LengthFilter(10)});
		input.requestFocus();

		alertDialogBuilder.setView(input);
		// The result is discarded. The only effects are resetting the static mContext and
		// activityInstance to this new instance.
		new MessageMethods(mContext);

		alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.set), new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int id) {
				
				// A blank or whitespace-only unit falls back to appDelegate's default dose unit. A
				// non-blank unit is passed on untrimmed, so " kg" stays " kg".
				String productRateUnit = input.getText().toString();
				
				//Check for an empty unit
				if (!productRateUnit.trim().isEmpty()) {	
					//Dose Unit OK
				} else {
					//Dose Unit Empty use General Default Unit
					productRateUnit = appDelegate.getDoseDefaultUnit();
				}
				// Without a rate screen instance, the typed unit is dropped.
				if (SelectProductRateViewController.getActivityInstance() != null) {
					SelectProductRateViewController.getActivityInstance().productRateUnitSet(productRateUnit);
				}
			}
		});

		//On NO do nothing
		alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});


		AlertDialog dia = alertDialogBuilder.create();
		dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dia.show();
	}
	
	
	//Show Message Dialog Input
	public static void showMessageInput(Context context2, final String title) {
		
		// Password-recovery dialog. It collects an email and hands it to SetPasswordRecovery.
		mContext = context2;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context2);
		alertDialogBuilder.setMessage(mContext.getResources().getString(R.string.email_will_be_sent));

		final EditText input = new EditText(mContext);
		input.setHint(mContext.getResources().getString(R.string.type_email));
		input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		input.setLines(1);
		input.requestFocus();
		
		alertDialogBuilder.setView(input);
		final MessageMethods messageMethodsObject = new MessageMethods(mContext);

		alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int id) {
				
				String userEmail = input.getText().toString();
				
				//Check for valid e-mail format 
				if (userEmail.length()>0) {
					// Uses the same coarse check as the field-user dialog, with no
					// ValidationMethods step before the request. On success a non-cancelable
					// spinner is stored in the static pg and stays up until code outside this
					// class dismisses it.
					if (userEmail.contains("@") && (userEmail.contains(".") && !userEmail.contains(" "))) {
						//Show ProgressBar
						pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.sending));
						pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pg.setCancelable(false);
						pg.show();
						new SetPasswordRecovery().set(mContext, userEmail);
					}else
						MessageMethods.showMessage(mContext, messageMethodsObject.getTypeValidEmail());
				} else {
						MessageMethods.showMessage(mContext, messageMethodsObject.getTypeEmail());
				}	
			}
		});

		//On NO do nothing
		alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
		// Shown through builder.show(), so the keyboard-visible soft-input mode used by the other
		// input dialogs is not applied here.
		alertDialogBuilder.show();
	}
	
	//Show Message Dialog
	public static void showMessageLogout(Context context2) {
		// Precondition: FieldsViewController must have an instance. The positive button calls
		// logout on it without a null check.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context2);
		alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.sign_out_message));
		alertDialogBuilder.setCancelable(true);

		alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.sign_out_positive), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			FieldsViewController.getActivityInstance().logout();
			}
		});

		alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.sign_out_negative), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			}
		});
		alertDialogBuilder.show();
	}

	public static void showMenuNewOrExistentField(Context mContext) {
		// The parameter shadows the static field. This copies it into the static field, which the
		// click handler later uses to start the activity.
		MessageMethods.mContext = mContext;

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(MessageMethods.mContext.getString(R.string.new_field_or_existent));
		// The array order defines the indices in the switch below: 0 is new field, 1 is existing
		// field, 2 is cancel. The list dialog closes on any pick.
		builder.setItems(new CharSequence[]
						{MessageMethods.mContext.getString(R.string.new_field),
								MessageMethods.mContext.getString(R.string.existent_field),
								MessageMethods.mContext.getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				switch (which){
					case 0:
						//New field
						Intent myIntent0 = new Intent(MessageMethods.mContext, SelectLocationViewController.class);
						MessageMethods.mContext.startActivity(myIntent0);
						break;
					case 1:
						//Existent field
						break;
					case 2:
						//Cancel
						break;
				}
			}
		});
		AlertDialog mensaje = builder.create();
		mensaje.show();
	}



	//Messages That Take Input Data
	public void inputDataMessage(Context context2, final String type, Object extraInfo) {
		
		// Shows a numeric input dialog chosen by type. "WS" is wind speed, "H" humidity, "T"
		// maximum temperature, "P" product rate (extraInfo must be a Product), "SA" sprayed area
		// (extraInfo must be a Tuple of two Doubles), "PB" peak of bloom days and "A" field area.
		// Any other type shows nothing, and a null type makes the String switch throw a
		// NullPointerException. The range in each message is only displayed; the entered value is
		// not checked against it here.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context2);
		final EditText input = new EditText(context2);
		
		switch (type) {
			case "WS": {
			mContext = context2;
			alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.type_wind_speed_observed));
			alertDialogBuilder.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getWindSpeedMinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getWindSpeedMaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.mph) + ")"); 
			input.setHint(mContext.getResources().getString(R.string.miles_per_hour) + " (" + mContext.getString(R.string.mph) + ")");
			input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setLines(1);
			// Four characters fit three digits plus a decimal separator, which is what three typed
			// digits become after formatDecimalOneTextDynamically. Longer input is refused by the
			// filter.
			input.setFilters(new InputFilter[]{new LengthFilter(4)});
			input.requestFocus();
			alertDialogBuilder.setView(input);

			// Armed before the watcher is attached, so the first keystroke is reformatted.
			userChanged = true;		
			//textChange listen when the user is editing the UIEditText
			input.addTextChangedListener(new TextWatcher() {
				//After the EditText is changed do this
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The guard is cleared before setText, so the onTextChanged raised by that
					// setText sees false and does not reformat its own output. Typing 1, 2, 3
					// shows 1, then 1.2, then 12.3.
					if (userChanged) {
						//userChanged prevent infinite loop
						userChanged = false;
						//changes may only be made programmatically to prevent infinite loop
						input.setText(formatDecimalOneTextDynamically(input.getText().toString()));
					}
				}
				//When editing the EditText do this
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				//After editing the EditText do this
				public void afterTextChanged(Editable s) {
					// Re-arms the guard for the next user keystroke. The cursor is moved to the
					// end because setText replaces the whole text and the formatters always work
					// on the trailing digits.
					userChanged = true;
					//Set cursor position to text end
					input.setSelection(input.getText().length());		
				}		
			});

			alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.set), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					// Empty text is ignored. Commas become dots because Double.parseDouble only
					// accepts "." while formatted text may carry the locale's decimal separator.
					// Text that still is not a number throws a NumberFormatException.
					if (input.getText().toString().length()>0) {
						String inputDataString= input.getText().toString();
						inputDataString = inputDataString.replaceAll(",",".");
						// The register screen takes precedence. The edit screen is used only when
						// no register instance exists.
						if (RegisterSprayViewController.getActivityInstance() != null) {
							//Set Wind Speed
							RegisterSprayViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
						} else if (EditSprayViewController.getActivityInstance() != null) {
							//Set Wind Speed
							EditSprayViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
						}
					}
				}
			});

			//On NO do nothing
			alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
			});
			AlertDialog dia = alertDialogBuilder.create();
			dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dia.show();
			break;
			}
		
    		case "H": {
    			mContext = context2;
    			
    			alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.type_humidity_observed));
    			alertDialogBuilder.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getHumidityMinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getHumidityMaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.per) + ")"); 
    			input.setHint(mContext.getResources().getString(R.string.percent) + " (" + mContext.getString(R.string.per) + ")");
    			input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    			// No LengthFilter here. formatTextDynamically limits humidity to its last three
    			// digits instead.
    			input.setInputType(InputType.TYPE_CLASS_NUMBER);
    			input.setLines(1);
    			input.requestFocus();
    			alertDialogBuilder.setView(input);

    			userChanged = true;		
			//textChange listen when the user is editing the UIEditText
			input.addTextChangedListener(new TextWatcher() {
				//After the EditText is changed do this
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Three-digit window: typing 1, 0, 0, 5 shows 1, 10, 100, then 5, because
					// "1005" drops its first digit to "005".
					if (userChanged) {
						//userChanged prevent infinite loop
						userChanged = false;
						//changes may only be made programmatically to prevent infinite loop
						input.setText(formatTextDynamically(input.getText().toString()));
					}
				}
				//When editing the EditText do this
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				//After editing the EditText do this
				public void afterTextChanged(Editable s) {
					userChanged = true;
					//Set cursor position to text end
					input.setSelection(input.getText().length());		
				}		
			});

			alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.set), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					if (input.getText().toString().length()>0) {
						String inputDataString= input.getText().toString();
						inputDataString = inputDataString.replaceAll(",",".");
						if (RegisterSprayViewController.getActivityInstance() != null) {
							//Set Humidity
							RegisterSprayViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
						} else if (EditSprayViewController.getActivityInstance() != null) {
							//Set Humidity
							EditSprayViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
						}
					}
				}
			});

			//On NO do nothing
			alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});

			AlertDialog dia = alertDialogBuilder.create();
			dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dia.show();
    			break;
    		}
    			
    		case "T": {
    			mContext = context2;
    			
    			alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.type_maximum_temperature_observed));
    			alertDialogBuilder.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getTemperatureMinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getTemperatureMaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.fahrenheit) + ")"); 
    			input.setHint(mContext.getResources().getString(R.string.fahrenheit_written) + " (" + mContext.getString(R.string.fahrenheit) + ")");
    			input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    			// Also limited only by the three-digit window of formatTextDynamically.
    			input.setInputType(InputType.TYPE_CLASS_NUMBER);
    			input.setLines(1);
    			input.requestFocus();
    			alertDialogBuilder.setView(input);

    			userChanged = true;		
			//textChange listen when the user is editing the UIEditText
			input.addTextChangedListener(new TextWatcher() {
				//After the EditText is changed do this
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// With "987" shown, typing 6 gives "9876", which becomes 876.
					if (userChanged) {
						//userChanged prevent infinite loop
						userChanged = false;
						//changes may only be made programmatically to prevent infinite loop
						input.setText(formatTextDynamically(input.getText().toString()));
					}
				}
				//When editing the EditText do this
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				//After editing the EditText do this
				public void afterTextChanged(Editable s) {
					userChanged = true;
					//Set cursor position to text end
					input.setSelection(input.getText().length());		
				}		
			});

			alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.set), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					if (input.getText().toString().length()>0) {
						String inputDataString= input.getText().toString();
						if (RegisterSprayViewController.getActivityInstance() != null) {
							//Set Maximum Temperature
							RegisterSprayViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
						} else if (EditSprayViewController.getActivityInstance() != null) {
							//Set Maximum Temperature
							EditSprayViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
						}
					}
				}
			});

			//On NO do nothing
			alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});

			AlertDialog dia = alertDialogBuilder.create();
			dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dia.show();
    			break;
    		}
    			
    		case "P": {
    			mContext = context2;
    			// extraInfo must be a Product. Any other type throws a ClassCastException here.
    			final Product product = (Product) extraInfo;
    			
    			alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.type_rate_applied));
    			// The displayed range bounds come from DescriptionMethods, using the dose's max or
    			// min together with its value.
    			Double maxDoseValue =  descriptionMethods.setDescriptionProductRateMaxValue(product.getDose().getMax(), product.getDose().getValue());
    			Double minDoseValue = descriptionMethods.setDescriptionProductRateMinValue(product.getDose().getMin(), product.getDose().getValue());
    			alertDialogBuilder.setMessage("(" + descriptionMethods.setDescriptionDouble(minDoseValue, appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(maxDoseValue, appDelegate.getPrecisionFormatGeneral()) + " " + product.getDose().getUnit() + ")"); 
    			input.setHint(product.getDose().getUnit());
    			input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    			input.setInputType(InputType.TYPE_CLASS_NUMBER);
    			input.setLines(1);
    			input.setFilters(new InputFilter[]{new LengthFilter(4)});
    			input.requestFocus();
    			alertDialogBuilder.setView(input);
    			
    			userChanged = true;		
			//textChange listen when the user is editing the UIEditText
			input.addTextChangedListener(new TextWatcher() {
				//After the EditText is changed do this
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Products whose max dose is 10 or more get one decimal ("125" becomes 12.5).
					// Smaller ones get two ("125" becomes 1.25).
					if (userChanged) {
						//userChanged prevent infinite loop
						userChanged = false;
						//changes may only be made programmatically to prevent infinite loop
						if (product.getDose().getMax() >= 10) {
							input.setText(formatDecimalOneTextDynamically(input.getText().toString()));
						} else {
							input.setText(formatDecimalTwoTextDynamically(input.getText().toString()));
						}
					}
				}
				//When editing the EditText do this
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				//After editing the EditText do this
				public void afterTextChanged(Editable s) {
					userChanged = true;
					//Set cursor position to text end
					input.setSelection(input.getText().length());		
				}		
			});

    			alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.set), new DialogInterface.OnClickListener() {

    				public void onClick(DialogInterface dialog, int id) {

    					if (input.getText().toString().length()>0) {
    						String inputDataString= input.getText().toString();
    						inputDataString = inputDataString.replaceAll(",",".");
    						// Only SelectProductRateViewController receives rate input. Without an
    						// instance the value is dropped.
    						if (SelectProductRateViewController.getActivityInstance() != null) {
    							//Set Product Rate
    							SelectProductRateViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
    						}
    					}
    				}
    			});
    			
    			//On NO do nothing
    			alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				
    			}
    		});
    			AlertDialog dia = alertDialogBuilder.create();
    			dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    			dia.show();
    			break;
    		}
    			
    		case "SA": {
    			mContext = context2;
    			// extraInfo must be a Tuple whose first and second objects are Doubles, shown as
    			// the lower and upper limits. Otherwise the casts below throw a
    			// ClassCastException.
    			Tuple areaObject = (Tuple) extraInfo;
    			
    			alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.type_sprayed_area));
    			alertDialogBuilder.setMessage("(" + descriptionMethods.setDescriptionDouble((Double) areaObject.getFirstObject(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble((Double) areaObject.getSecondObject(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.ac) + ")");
    			input.setHint(mContext.getResources().getString(R.string.acres) + " (" + mContext.getString(R.string.ac) + ")");
    			input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    			input.setInputType(InputType.TYPE_CLASS_NUMBER);
    			input.setLines(1);
    			// Four characters match the four-digit window of formatAreaTextDynamically.
    			input.setFilters(new InputFilter[]{new LengthFilter(4)});
    			input.requestFocus();
    			alertDialogBuilder.setView(input);
    			
    			userChanged = true;		
			//textChange listen when the user is editing the UIEditText
			input.addTextChangedListener(new TextWatcher() {
				//After the EditText is changed do this
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Four-digit window: with "1234" shown, typing 5 gives "12345", which becomes
					// 2345.
					if (userChanged) {
						//userChanged prevent infinite loop
						userChanged = false;
						//changes may only be made programmatically to prevent infinite loop
						input.setText(formatAreaTextDynamically(input.getText().toString()));
					}
				}
				//When editing the EditText do this
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				//After editing the EditText do this
				public void afterTextChanged(Editable s) {
					userChanged = true;
					//Set cursor position to text end
					input.setSelection(input.getText().length());		
				}		
			});

    			alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.set), new DialogInterface.OnClickListener() {

    				public void onClick(DialogInterface dialog, int id) {

    					if (input.getText().toString().length()>0) {
    						String inputDataString= input.getText().toString();
    						if (RegisterSprayViewController.getActivityInstance() != null) {
    							//Set Sprayed Area
    							RegisterSprayViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
    						} else if (EditSprayViewController.getActivityInstance() != null) {
    							//Set Sprayed Area
    							EditSprayViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
    						}
    					}
    				}
    			});
    			
    			//On NO do nothing
    			alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				
    			}
    		});
    			AlertDialog dia = alertDialogBuilder.create();
    			dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    			dia.show();
    			
    			break;
    		}
    			
    		case "PB": {
    			mContext = context2;
    			
    			alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.type_remaining_days_of_flowering));
    			// The range shown comes from appDelegate's peak-of-bloom limits, in days.
    			alertDialogBuilder.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getPeakOfBloomMinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getPeakOfBloomMaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.days) + ")");
    			input.setHint(mContext.getResources().getString(R.string.days));
    			input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    			input.setInputType(InputType.TYPE_CLASS_NUMBER);
    			input.setLines(1);
    			input.requestFocus();
    			alertDialogBuilder.setView(input);
    			
    			userChanged = true;		
			//textChange listen when the user is editing the UIEditText
			input.addTextChangedListener(new TextWatcher() {
				//After the EditText is changed do this
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Two-digit window: with "45" shown, typing 6 gives "456", which becomes 56.
					if (userChanged) {
						//userChanged prevent infinite loop
						userChanged = false;
						//changes may only be made programmatically to prevent infinite loop
						input.setText(formatPeakOfBloomTextDinamically(input.getText().toString()));
					}
				}
				//When editing the EditText do this
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				//After editing the EditText do this
				public void afterTextChanged(Editable s) {
					userChanged = true;
					//Set cursor position to text end
					input.setSelection(input.getText().length());		
				}		
			});

    			alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.set), new DialogInterface.OnClickListener() {

    				public void onClick(DialogInterface dialog, int id) {

    					if (input.getText().toString().length()>0) {
    						String inputDataString= input.getText().toString();
    						// The peak-of-bloom screen takes precedence over the questionnaire.
    						if (PeakOfBloomViewController.getActivityInstance() != null) {
    							//Set Peak Of Bloom
    							PeakOfBloomViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
    						} else if (QuestionnaireViewController.getActivityInstance() != null) {
    							//Set Peak Of Bloom
    							QuestionnaireViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
    						}
    					}
    				}
    			});
    			
    			//On NO do nothing
    			alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				
    			}
    		});
    			AlertDialog dia = alertDialogBuilder.create();
    			dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    			dia.show();
    			break;
    		}
    		case "A": {
			mContext = context2;
			
			alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.type_field_area));
			alertDialogBuilder.setMessage("(" + descriptionMethods.setDescriptionDouble(appDelegate.getFieldAreaMinimumValue(), appDelegate.getPrecisionFormatGeneral()) + "-" + descriptionMethods.setDescriptionDouble(appDelegate.getFieldAreaMaximumValue(), appDelegate.getPrecisionFormatGeneral()) + " " + mContext.getString(R.string.ac) + ")");
			input.setHint(mContext.getResources().getString(R.string.acres) + " (" + mContext.getString(R.string.ac) + ")");
			input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setLines(1);
			// No LengthFilter. formatAreaTextDynamically alone keeps the last four digits.
			input.requestFocus();
			alertDialogBuilder.setView(input);
			
			userChanged = true;		
		//textChange listen when the user is editing the UIEditText
		input.addTextChangedListener(new TextWatcher() {
			//After the EditText is changed do this
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (userChanged) {
					//userChanged prevent infinite loop
					userChanged = false;
					//changes may only be made programmatically to prevent infinite loop
					input.setText(formatAreaTextDynamically(input.getText().toString()));
				}
			}
			//When editing the EditText do this
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			//After editing the EditText do this
			public void afterTextChanged(Editable s) {
				userChanged = true;
				//Set cursor position to text end
				input.setSelection(input.getText().length());		
			}		
		});

			alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.set), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					if (input.getText().toString().length()>0) {
						String inputDataString= input.getText().toString();
						// The add-field screen takes precedence over the edit-field screen.
						if (AddFieldViewController.getActivityInstance() != null) {
							//Set Field Area
							AddFieldViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
						} else if (EditFieldViewController.getActivityInstance() != null) {
							//Set Field Area
							EditFieldViewController.getActivityInstance().inputDataValueSet(type, Double.parseDouble(inputDataString));
						}
					}
				}
			});
			
			//On NO do nothing
			alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
			AlertDialog dia = alertDialogBuilder.create();
			dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dia.show();
    			break;
    		}
    		}
    }
	
	
	/**
	 * Reads the typed text as a value whose last digit is tenths. All non-digits are stripped
	 * first, so an earlier separator never counts. One digit stays whole ("7" gives 7). Two or
	 * more digits are divided by 10 ("12" gives 1.2, "123" gives 12.3, "1234" gives 123.4). Text
	 * with no digits returns null. The output patterns come from appDelegate.
	 */
	public String formatDecimalOneTextDynamically(String originalString){
		//Replace all non digit character by nothing
		String replaceNonDigitString = originalString.replaceAll("\\D+","");
		if (replaceNonDigitString.length()>0) {
			
			// Length 3 and the final else follow the same divide-by-ten path, so only a single
			// digit is handled differently.
			if (replaceNonDigitString.length()==3){
				Double setWindSpeedValue = Double.parseDouble(replaceNonDigitString)/10.0d;
				// This round-trip through float and Math.round(float) only trims binary noise,
				// since the value already has one decimal. Math.round(float) returns an int, so
				// beyond about seven significant digits float precision is lost, and very large
				// values saturate at the int range.
				setWindSpeedValue = Math.round(Float.parseFloat(setWindSpeedValue.toString()) * 10.0f) / 10.0;
				DecimalFormat formatter = new DecimalFormat(appDelegate.getPrecisionFormatOne());
				replaceNonDigitString = formatter.format(setWindSpeedValue);
			} else if (replaceNonDigitString.length()==1){
				
				// substring(0) is the whole string, so this tests for the single digit "0".
				if (replaceNonDigitString.substring(0).equals("0")) {
					Double setWindSpeedValue = Double.parseDouble(replaceNonDigitString);
					DecimalFormat formatter = new DecimalFormat(appDelegate.getPrecisionFormatZero());
					replaceNonDigitString = formatter.format(setWindSpeedValue);
				} else {
					// Dividing by 1 and rounding leave a single digit unchanged, so both
					// single-digit branches give the same zero-decimal result.
					Double setWindSpeedValue = Double.parseDouble(replaceNonDigitString)/1.0d;
					setWindSpeedValue = Math.round(Float.parseFloat(setWindSpeedValue.toString()) * 1.0f) / 1.0;
					DecimalFormat formatter = new DecimalFormat(appDelegate.getPrecisionFormatZero());
					replaceNonDigitString = formatter.format(setWindSpeedValue);
				}
			} else {
				Double setWindSpeedValue = Double.parseDouble(replaceNonDigitString)/10.0d;
				setWindSpeedValue = Math.round(Float.parseFloat(setWindSpeedValue.toString()) * 10.0f) / 10.0;
				DecimalFormat formatter = new DecimalFormat(appDelegate.getPrecisionFormatOne());
				replaceNonDigitString = formatter.format(setWindSpeedValue);
			}
		} else {
			replaceNonDigitString=null;
		}
		return replaceNonDigitString;
	}
	
	/**
	 * Same as formatDecimalOneTextDynamically except that exactly three digits are read as
	 * hundredths ("123" gives 1.23). Two digits, or four and more, use one decimal ("12" gives
	 * 1.2, "1234" gives 123.4). Typing 1, 2, 3 therefore shows 1, then 1.2, then 1.23.
	 */
	public String formatDecimalTwoTextDynamically(String originalString){
		//Replace all non digit character by nothing
		String replaceNonDigitString = originalString.replaceAll("\\D+","");
		if (replaceNonDigitString.length()>0) {
			
			if (replaceNonDigitString.length()==3){
				Double setProductsValue = Double.parseDouble(replaceNonDigitString)/100.0d;
				// Rounds to two decimals through float, with the same int and precision limits as
				// the one-decimal version.
				setProductsValue = Math.round(Float.parseFloat(setProductsValue.toString()) * 100.0f) / 100.0;
				DecimalFormat formatter = new DecimalFormat(appDelegate.getPrecisionFormatTwo());
				replaceNonDigitString = formatter.format(setProductsValue);
			} else if (replaceNonDigitString.length()==1){
				
				if (replaceNonDigitString.substring(0).equals("0")) {
					Double setWindSpeedValue = Double.parseDouble(replaceNonDigitString);
					DecimalFormat formatter = new DecimalFormat(appDelegate.getPrecisionFormatZero());
					replaceNonDigitString = formatter.format(setWindSpeedValue);
				} else {
					Double setWindSpeedValue = Double.parseDouble(replaceNonDigitString)/1.0d;
					setWindSpeedValue = Math.round(Float.parseFloat(setWindSpeedValue.toString()) * 1.0f) / 1.0;
					DecimalFormat formatter = new DecimalFormat(appDelegate.getPrecisionFormatZero());
					replaceNonDigitString = formatter.format(setWindSpeedValue);
				}
			} else {
				// Four or more digits fall back to one decimal even in this two-decimal formatter.
				Double setWindSpeedValue = Double.parseDouble(replaceNonDigitString)/10.0d;
				setWindSpeedValue = Math.round(Float.parseFloat(setWindSpeedValue.toString()) * 10.0f) / 10.0;
				DecimalFormat formatter = new DecimalFormat(appDelegate.getPrecisionFormatOne());
				replaceNonDigitString = formatter.format(setWindSpeedValue);
			}
		} else {
			replaceNonDigitString=null;
		}
		return replaceNonDigitString;
	}
	
	/**
	 * Keeps whole numbers of at most three digits. Up to three digits pass through with leading
	 * zeros dropped ("042" gives 42). With more digits only the first one is removed, so "1234"
	 * gives 234, but a pasted "12345" gives 2345. Text with no digits returns null.
	 */
	public String formatTextDynamically(String originalString){
		//Replace all non digit character by nothing
		String replaceNonDigitString = originalString.replaceAll("\\D+","");
		if (replaceNonDigitString.trim().length()>0) {
			
			//Check if the string is less or equal to 3 digits
			if (replaceNonDigitString.trim().length()<= 3){
				//If yes then keep the same value, and parse to double
				Double inputData = Double.parseDouble(replaceNonDigitString);
				//Format the value for display purposes, without decimals
				replaceNonDigitString = descriptionMethods.setDescriptionDouble(inputData, "0");
			} else {
				//If no then delete the first value on the left and add the remaining digits and parse to double
				Double inputData = Double.parseDouble(replaceNonDigitString.substring(1));
				//Format the value for display purposes, without decimals
				replaceNonDigitString = descriptionMethods.setDescriptionDouble(inputData, "0");
			}
		} else {
			//There is not a single digit return null
			replaceNonDigitString=null;
		}
		return replaceNonDigitString;
	}

	
	/**
	 * Four-digit version of formatTextDynamically: "0012" gives 12 and "12345" gives 2345. Only
	 * one leading digit is removed, so "123456" gives 23456.
	 */
	public String formatAreaTextDynamically(String originalString){
		//Replace all non digit character by nothing
		String replaceNonDigitString = originalString.replaceAll("\\D+","");
		if (replaceNonDigitString.trim().length()>0) {
			
			//Check if the string is less or equal to 4 digits
			if (replaceNonDigitString.trim().length()<= 4){
				//If yes then keep the same value, and parse to double
				Double inputData = Double.parseDouble(replaceNonDigitString);
				//Format the value for display purposes, without decimals
				replaceNonDigitString = descriptionMethods.setDescriptionDouble(inputData, "0");
			} else {
				//If no then delete the first value on the left and add the remaining digits and parse to double
				Double inputData = Double.parseDouble(replaceNonDigitString.substring(1));
				//Format the value for display purposes, without decimals
				replaceNonDigitString = descriptionMethods.setDescriptionDouble(inputData, "0");
			}
		} else {
			//There is not a single digit return null
			replaceNonDigitString=null;
		}
		return replaceNonDigitString;
	}
	
	/**
	 * Two-digit version of formatTextDynamically: "123" gives 23, but "1234" gives 234 because
	 * only one leading digit is removed.
	 */
	public String formatPeakOfBloomTextDinamically(String originalString){
		//Replace all non digit character by nothing
		String replaceNonDigitString = originalString.replaceAll("\\D+","");
		if (replaceNonDigitString.trim().length()>0) {
			
			//Check if the string is less or equal to 2 digits
			if (replaceNonDigitString.trim().length()<= 2){
				//If yes then keep the same value, and parse to double
				Double inputData = Double.parseDouble(replaceNonDigitString);
				//Format the value for display purposes, without decimals
				replaceNonDigitString = descriptionMethods.setDescriptionDouble(inputData, "0");
			} else {
				//If no then delete the first value on the left and add the remaining digits and parse to double
				Double inputData = Double.parseDouble(replaceNonDigitString.substring(1));
				//Format the value for display purposes, without decimals
				replaceNonDigitString = descriptionMethods.setDescriptionDouble(inputData, "0");
			}
		} else {
			//There is not a single digit return null
			replaceNonDigitString=null;
		}
		return replaceNonDigitString;
	}

	/**
	 * @return the connectionError
	 */
	public String getConnectionError() {
		return connectionError;
	}

	/**
	 * @param connectionError the connectionError to set
	 */
	public void setConnectionError(String connectionError) {
		this.connectionError = connectionError;
	}

	/**
	 * @return the typeValidEmail
	 */
	public String getTypeValidEmail() {
		return typeValidEmail;
	}

	/**
	 * @param typeValidEmail the typeValidEmail to set
	 */
	public void setTypeValidEmail(String typeValidEmail) {
		this.typeValidEmail = typeValidEmail;
	}

	/**
	 * @return the typeValidPassword
	 */
	public String getTypeValidPassword() {
		return typeValidPassword;
	}

	/**
	 * @param typeValidPassword the typeValidPassword to set
	 */
	public void setTypeValidPassword(String typeValidPassword) {
		this.typeValidPassword = typeValidPassword;
	}

	/**
	 * @return the emailWilBeSent
	 */
	public String getEmailWilBeSent() {
		return emailWilBeSent;
	}

	/**
	 * @param emailWilBeSent the emailWilBeSent to set
	 */
	public void setEmailWilBeSent(String emailWilBeSent) {
		this.emailWilBeSent = emailWilBeSent;
	}

	/**
	 * @return the emailWasSent
	 */
	public String getEmailWasSent() {
		return emailWasSent;
	}

	/**
	 * @param emailWasSent the emailWasSent to set
	 */
	public void setEmailWasSent(String emailWasSent) {
		this.emailWasSent = emailWasSent;
	}

	/**
	 * @return the emailDoesntMatch
	 */
	public String getEmailDoesntMatch() {
		return emailDoesntMatch;
	}

	/**
	 * @param emailDoesntMatch the emailDoesntMatch to set
	 */
	public void setEmailDoesntMatch(String emailDoesntMatch) {
		this.emailDoesntMatch = emailDoesntMatch;
	}

	/**
	 * @return the passwordDoesntMatch
	 */
	public String getPasswordDoesntMatch() {
		return passwordDoesntMatch;
	}

	/**
	 * @param passwordDoesntMatch the passwordDoesntMatch to set
	 */
	public void setPasswordDoesntMatch(String passwordDoesntMatch) {
		this.passwordDoesntMatch = passwordDoesntMatch;
	}

	/**
	 * @return the typeEmail
	 */
	public String getTypeEmail() {
		return typeEmail;
	}

	/**
	 * @param typeEmail the typeEmail to set
	 */
	public void setTypeEmail(String typeEmail) {
		this.typeEmail = typeEmail;
	}

	/**
	 * @return the typeName
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * @param typeName the typeName to set
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * @return the typeLastname
	 */
	public String getTypeLastname() {
		return typeLastname;
	}

	/**
	 * @param typeLastname the typeLastname to set
	 */
	public void setTypeLastname(String typeLastname) {
		this.typeLastname = typeLastname;
	}

	/**
	 * @return the typePassword
	 */
	public String getTypePassword() {
		return typePassword;
	}

	/**
	 * @param typePassword the typePassword to set
	 */
	public void setTypePassword(String typePassword) {
		this.typePassword = typePassword;
	}

	/**
	 * @return the areYouSureDeleteField
	 */
	public String getAreYouSureDeleteField() {
		return areYouSureDeleteField;
	}

	/**
	 * @param areYouSureDeleteField the areYouSureDeleteField to set
	 */
	public void setAreYouSureDeleteField(String areYouSureDeleteField) {
		this.areYouSureDeleteField = areYouSureDeleteField;
	}

	/**
	 * @return the typeFieldName
	 */
	public String getTypeFieldName() {
		return typeFieldName;
	}

	/**
	 * @param typeFieldName the typeFieldName to set
	 */
	public void setTypeFieldName(String typeFieldName) {
		this.typeFieldName = typeFieldName;
	}

	/**
	 * @return the typeVarietyName
	 */
	public String getTypeVarietyName() {
		return typeVarietyName;
	}

	/**
	 * @param typeVarietyName the typeVarietyName to set
	 */
	public void setTypeVarietyName(String typeVarietyName) {
		this.typeVarietyName = typeVarietyName;
	}

	/**
	 * @return the selectVariety
	 */
	public String getSelectVariety() {
		return selectVariety;
	}

	/**
	 * @param selectVariety the selectVariety to set
	 */
	public void setSelectVariety(String selectVariety) {
		this.selectVariety = selectVariety;
	}

	/**
	 * @return the typeSeasonName
	 */
	public String getTypeSeasonName() {
		return typeSeasonName;
	}

	/**
	 * @param typeSeasonName the typeSeasonName to set
	 */
	public void setTypeSeasonName(String typeSeasonName) {
		this.typeSeasonName = typeSeasonName;
	}

	/**
	 * @return the selectCommodity
	 */
	public String getSelectCommodity() {
		return selectCommodity;
	}

	/**
	 * @param selectCommodity the selectCommodity to set
	 */
	public void setSelectCommodity(String selectCommodity) {
		this.selectCommodity = selectCommodity;
	}

	/**
	 * @return the userNotFound
	 */
	public String getUserNotFound() {
		return userNotFound;
	}

	/**
	 * @param userNotFound the userNotFound to set
	 */
	public void setUserNotFound(String userNotFound) {
		this.userNotFound = userNotFound;
	}

	/**
	 * @return the pleaseCheckYourInbox
	 */
	public String getPleaseCheckYourInbox() {
		return pleaseCheckYourInbox;
	}

	/**
	 * @param pleaseCheckYourInbox the pleaseCheckYourInbox to set
	 */
	public void setPleaseCheckYourInbox(String pleaseCheckYourInbox) {
		this.pleaseCheckYourInbox = pleaseCheckYourInbox;
	}

	/**
	 * @return the sprayProductRestrictedMessage
	 */
	public String getSprayProductRestrictedMessage() {
		return sprayProductRestrictedMessage;
	}

	/**
	 * @param sprayProductRestrictedMessage the sprayProductRestrictedMessage to set
	 */
	public void setSprayProductRestrictedMessage(
			String sprayProductRestrictedMessage) {
		this.sprayProductRestrictedMessage = sprayProductRestrictedMessage;
	}

	/**
	 * @return the selectThisProductMessage
	 */
	public String getSelectThisProductMessage() {
		return selectThisProductMessage;
	}

	/**
	 * @param selectThisProductMessage the selectThisProductMessage to set
	 */
	public void setSelectThisProductMessage(String selectThisProductMessage) {
		this.selectThisProductMessage = selectThisProductMessage;
	}

	/**
	 * @return the pleaseInformWeatherConditions
	 */
	public String getPleaseInformWeatherConditions() {
		return pleaseInformWeatherConditions;
	}

	/**
	 * @param pleaseInformWeatherConditions the pleaseInformWeatherConditions to set
	 */
	public void setPleaseInformWeatherConditions(
			String pleaseInformWeatherConditions) {
		this.pleaseInformWeatherConditions = pleaseInformWeatherConditions;
	}

	/**
	 * @return the selectNursery
	 */
	public String getSelectNursery() {
		return selectNursery;
	}

	/**
	 * @param selectNursery the selectNursery to set
	 */
	public void setSelectNursery(String selectNursery) {
		this.selectNursery = selectNursery;
	}

	/**
	 * @return the pleaseSelectStationMessage
	 */
	public String getPleaseSelectStationMessage() {
		return pleaseSelectStationMessage;
	}

	/**
	 * @param pleaseSelectStationMessage the pleaseSelectStationMessage to set
	 */
	public void setPleaseSelectStationMessage(String pleaseSelectStationMessage) {
		this.pleaseSelectStationMessage = pleaseSelectStationMessage;
	}

	/**
	 * @return the selectProduct
	 */
	public String getSelectProduct() {
		return selectProduct;
	}

	/**
	 * @param selectProduct the selectProduct to set
	 */
	public void setSelectProduct(String selectProduct) {
		this.selectProduct = selectProduct;
	}

	/**
	 * @return the typeApplicatorName
	 */
	public String getTypeApplicatorName() {
		return typeApplicatorName;
	}

	/**
	 * @param typeApplicatorName the typeApplicatorName to set
	 */
	public void setTypeApplicatorName(String typeApplicatorName) {
		this.typeApplicatorName = typeApplicatorName;
	}

	/**
	 * @return the selectTarget
	 */
	public String getSelectTarget() {
		return selectTarget;
	}

	/**
	 * @param selectTarget the selectTarget to set
	 */
	public void setSelectTarget(String selectTarget) {
		this.selectTarget = selectTarget;
	}

	/**
	 * @return the pleaseSelectSoilTypeMessage
	 */
	public String getPleaseSelectSoilTypeMessage() {
		return pleaseSelectSoilTypeMessage;
	}

	/**
	 * @param pleaseSelectSoilTypeMessage the pleaseSelectSoilTypeMessage to set
	 */
	public void setPleaseSelectSoilTypeMessage(String pleaseSelectSoilTypeMessage) {
		this.pleaseSelectSoilTypeMessage = pleaseSelectSoilTypeMessage;
	}

	/**
	 * @return the context
	 */
	public static Context getmContext() {
		return mContext;
	}

	/**
	 * @param mContext the context to set
	 */
	public static void setmContext(Context mContext) {
		// Static, so this changes the context used by every static dialog method and by later
		// constructions.
		MessageMethods.mContext = mContext;
	}

	/**
	 * @return the descriptionMethods
	 */
	public DescriptionMethods getDescriptionMethods() {
		return descriptionMethods;
	}

	/**
	 * @param descriptionMethods the descriptionMethods to set
	 */
	public void setDescriptionMethods(DescriptionMethods descriptionMethods) {
		this.descriptionMethods = descriptionMethods;
	}

	/**
	 * @return the userChanged
	 */
	public Boolean getUserChanged() {
		return userChanged;
	}

	/**
	 * @param userChanged the userChanged to set
	 */
	public void setUserChanged(Boolean userChanged) {
		// Changes the re-entrancy guard shared by every input dialog opened from this instance.
		this.userChanged = userChanged;
	}

	/**
	 * @return the fieldUserEmailNotFoundMessage
	 */
	public String getFieldUserEmailNotFoundMessage() {
		return fieldUserEmailNotFoundMessage;
	}

	/**
	 * @param fieldUserEmailNotFoundMessage the fieldUserEmailNotFoundMessage to set
	 */
	public void setFieldUserEmailNotFoundMessage(
			String fieldUserEmailNotFoundMessage) {
		this.fieldUserEmailNotFoundMessage = fieldUserEmailNotFoundMessage;
	}

	/**
	 * @return the typeProductRateUnitMessage
	 */
	public String getTypeProductRateUnitMessage() {
		return typeProductRateUnitMessage;
	}

	/**
	 * @param typeProductRateUnitMessage the typeProductRateUnitMessage to set
	 */
	public void setTypeProductRateUnitMessage(String typeProductRateUnitMessage) {
		this.typeProductRateUnitMessage = typeProductRateUnitMessage;
	}

	/**
	 * @return the productRateUnitMessage
	 */
	public String getProductRateUnitMessage() {
		return productRateUnitMessage;
	}

	/**
	 * @param productRateUnitMessage the productRateUnitMessage to set
	 */
	public void setProductRateUnitMessage(String productRateUnitMessage) {
		this.productRateUnitMessage = productRateUnitMessage;
	}

	/**
	 * @return the selectProductRateMessage
	 */
	public String getSelectProductRateMessage() {
		return selectProductRateMessage;
	}

	/**
	 * @param selectProductRateMessage the selectProductRateMessage to set
	 */
	public void setSelectProductRateMessage(String selectProductRateMessage) {
		this.selectProductRateMessage = selectProductRateMessage;
	}
	
	

}
