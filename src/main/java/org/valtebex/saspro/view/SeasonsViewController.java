/*
 * Shows the seasons cached in the shared AppDelegate as a list, lets the user pick one, and then
 * closes. onCreate sets up the action bar and helpers and builds the list from whatever seasons
 * are already cached. onResume starts a GetFieldSeasons fetch, with the progress bar showing, only
 * when that cache is empty. fieldSeasonLoaded and fieldSeasonsLoadFailed hide the bar and show an
 * empty-state or error text while there are still no seasons; only the success path rebuilds the
 * list. A tap stores the chosen season in AppDelegate, calls seasonChanged on the
 * FieldsViewController instance, and finishes.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemSeasons;
import org.valtebex.saspro.model.Season;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

public class SeasonsViewController extends AppCompatActivity {
	
	/**
	 * Instância dessa tela
	 */
	private static SeasonsViewController activityInstance;

	Menu mainMenu;
	
	Context mContext;
	
	ListView listView;
	
	/**
	 * Variáveis
	 */
	ArrayAdapter adapter;
	/**
	 * Row models in display order; setupList replaces this list, and both the adapter's getView
	 * and the click listener index into it by position.
	 */
	ArrayList<Item> items;

	ProgressBar progress;
	TextView centerText;
	
	/**
	 * Métodos
	 */
	ConversionMethods conversionMethods;
	DateMethods dateMethods;
	MessageMethods messageMethods;
	DescriptionMethods descriptionMethods;
	
    /**
     * Shared singleton that holds the cached seasons read by setupList and receives the selected
     * season on tap.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

	SavePreferencesMethods savePreferences = new SavePreferencesMethods();

	/**
	 * Ciclo de vida
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		items = new ArrayList<>();
		setContentView(R.layout.view_seasons);
		configureView();
	}
	
	public void configureView() {
		
		mContext = this;
		// The static reference is set here and cleared whenever this screen finishes itself,
		// through the home button or a season tap, or is destroyed.
		activityInstance = this;
		
		FirebaseApp.initializeApp(this);
		
		ActionBar actionBar = getSupportActionBar();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
			getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
		}
		
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		conversionMethods = new ConversionMethods(mContext);
		dateMethods = new DateMethods(mContext);
		messageMethods = new MessageMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		
		listView = (ListView)findViewById(R.id.list);

		listView = (ListView)findViewById(R.id.list);
		
		centerText = (TextView)findViewById(R.id.center_text);
		progress = (ProgressBar)findViewById(R.id.progressBar);
		
		changeTitle(mContext.getString(R.string.action_seasons));
		
		descriptionMethods.setUnits();
		
		setupList();
	}
		
	/**
	 * Rebuilds rows from scratch: a spacer, then a season row plus a spacer for each season. For
	 * example, two seasons give five rows: spacer, season 1, spacer, season 2, spacer. With no
	 * seasons only the leading spacer remains.
	 */
	public void setupList() {
		
		progress.setVisibility(View.GONE);
		
		items = new ArrayList<>();
		
		ListItemBlankGrey50 item = new ListItemBlankGrey50();
		items.add(new Item(item, item.getType()));
		
		if (appDelegate.getSeasons().size() > 0) {
			for (int i = 0; i < appDelegate.getSeasons().size(); i++) {
				Season s = appDelegate.getSeasons().get(i);
				
				ListItemSeasons itemSeason = new ListItemSeasons();
				itemSeason.setFirstText(s.getName());
				// The second line of each row is text that DescriptionMethods derives from the
				// season.
				itemSeason.setSecondText(descriptionMethods.setDescriptionFieldsQtd(s));
				itemSeason.setSeason(s);
				
				items.add(new Item(itemSeason, itemSeason.getType()));

				ListItemBlankGrey50 item2 = new ListItemBlankGrey50();
				items.add(new Item(item2, item2.getType()));
			}
		}
		
		// Every row is freshly inflated for its type, so no per-row state carries over between
		// calls.
		adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_field, R.id.text1, items) {
			@Override
			@RequiresApi(api = Build.VERSION_CODES.M)
			public View getView(int position, View convertView, ViewGroup parent) {
			    LayoutInflater theInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    
			    Item intemItem = items.get(position);
			    int type = intemItem.getType();
			    
			    View theView = null;
			    
			    // Any row that is not a season row is treated as a blank spacer and cast
			    // accordingly.
			    if (type != R.integer.list_item_seasons) {
			    	ListItemBlankGrey50 item2 = (ListItemBlankGrey50) intemItem.getItem();
				    theView = theInflater.inflate(R.layout.list_item_blank_grey50, null);
				    theView.setClickable(item2.getHideTapEffect());
			    }
			    else {
			    	ListItemSeasons item2 = (ListItemSeasons) intemItem.getItem();
				    theView = theInflater.inflate(R.layout.list_item_seasons, null);
				    
				    TextView txtView1 = (TextView) theView.findViewById(R.id.text1);
				    TextView txtView2 = (TextView) theView.findViewById(R.id.text2);

				    txtView1.setText(item2.getFirstText());
				    txtView2.setText(item2.getSecondText());
				    
				    theView.setClickable(item2.getHideTapEffect());
			    }
			    
			    return theView;
			} // end getView
			
		}; // end ArrayAdapter

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View clickedView, int position, long id) {
				
				Item object = items.get(position);
				int type = object.getType();
				
				switch (type) {
					// Only season rows react; taps on spacer rows match no case and do nothing.
					case R.integer.list_item_seasons:
						ListItemSeasons itemSeason = (ListItemSeasons) object.getItem();
						appDelegate.setSeasonSelected(itemSeason.getSeason());
						
						// The fields screen is notified before this screen finishes, so it can
						// read the season just stored in AppDelegate.
						FieldsViewController.getActivityInstance().seasonChanged();
						
						finish();
						setActivityInstance(null);
						
						break;
				}

			}
		});
		
	}


	/**
	 * Barra de navegação
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_seasons, menu);
		
		return true;
	}
	
	/**
	 * Barra de navegação: método chamado ao pressionar um botão da barra de navegação
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {

			// The up arrow just closes the screen without changing the selected season; any other
			// item goes to the superclass.
			case android.R.id.home: {
				finish();
				setActivityInstance(null);
				return true;
			}
			
		}
		
		super.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}
	
	public void fieldSeasonLoaded() {
		
		progress.setVisibility(View.GONE);
		
		// An empty cache after loading shows the no-seasons text instead of the list.
		if (appDelegate.getSeasons().size() == 0) {
			centerText.setVisibility(View.VISIBLE);
			centerText.setText(R.string.no_seasons_registered);
		}
		else {
			centerText.setVisibility(View.GONE);
		}
		
		setupList();
	}
	
	/**
	 * On failure the list is left as it was; the connection-error text is shown only when there is
	 * nothing cached to display.
	 */
	public void fieldSeasonsLoadFailed() {
		progress.setVisibility(View.GONE);
		
		if (appDelegate.getSeasons().size() == 0) {
			centerText.setVisibility(View.VISIBLE);
			centerText.setText(R.string.connection_error);
		}
		else {
			centerText.setVisibility(View.GONE);
		}
	}
	
	public void getData() {
		
		// Only starts the request and shows the spinner; the list is rebuilt when
		// fieldSeasonLoaded is called.
		progress.setVisibility(View.VISIBLE);
		
		GetFieldSeasons getFieldSeasons = new GetFieldSeasons();
		getFieldSeasons.get(mContext);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A fetch happens only when no seasons are cached, so returning to this screen with data
		// already loaded does not refetch.
		if (appDelegate.getSeasons().size() == 0) {
			getData();
		}
		else {
			 centerText.setVisibility(View.GONE);
		}
		
	}
	
	public void changeTitle(String newTitle) {
		getSupportActionBar().setTitle(newTitle);
	}
	
	public void changeSubtitle(String newSubtitle) {
		getSupportActionBar().setSubtitle(newSubtitle);
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points to this instance, so a newer
		// instance's reference is not wiped.
		if (activityInstance == this) {
			setActivityInstance(null);
		}
		super.onDestroy();
	}

	/**
	 * Getters and setters
	 */
	public static SeasonsViewController getActivityInstance() {
		// Returns null once this screen has finished itself or been destroyed.
		return activityInstance;
	}

	public static void setActivityInstance(SeasonsViewController activityInstance) {
		SeasonsViewController.activityInstance = activityInstance;
	}

}
