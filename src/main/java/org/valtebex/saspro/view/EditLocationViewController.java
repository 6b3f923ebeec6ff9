/*
 * Lets a field admin redraw a field's boundary by tapping points on a Google map, with clear, undo
 * and redo on a bottom toolbar, then hands the new outline to the next screen. On create it copies
 * the selected field from the shared AppDelegate into a separate field-to-edit and loads the
 * selected field's polygon vertices as annotations. It then sets up the map asynchronously. Taps
 * append to parallel lists of annotations and LatLng points, and drawPolyline rebuilds every shape
 * and marker from arrayPoints. Location permission and device settings are checked once the
 * GoogleApiClient connects, and public flag setters plus load callbacks decide when the activity
 * finishes and clears its static instance.
 */
package org.valtebex.saspro.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.MapAnnotation;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

/**
 * Registers itself as both the connection and the failure listener of the GoogleApiClient built in
 * setUpGClient, so a completed connection reaches onConnected, which starts the permission check.
 */
public class EditLocationViewController extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    TextView topText;
    Context mContext;

    MapMethods mapMethods;
    MessageMethods messageMethods;

    /**
     * Holds the boundary vertices in tap order; it is kept parallel to arrayPoints and markers, so
     * index i of each refers to the same point.
     */
    ArrayList<MapAnnotation> annotations;
    /**
     * Redo stack for annotations, filled by undo in the same order as removedArrayPoints and
     * removedMarkers, and replaced with an empty list on every new map tap.
     */
    ArrayList<MapAnnotation> removedAnnotations;

    /**
     * Passed to requestPermissions; onRequestPermissionsResult ignores the code and re-reads the
     * permission state instead.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    /**
     * Request code for the location-settings dialog, matched in onActivityResult to retry
     * getMyLocation.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 0x1;

    SearchView searchView;
    MenuItem searchMenuItem;
    /**
     * While true, map taps add no point; it is set to false in onCreate.
     */
    boolean searching;

    FusedLocationProviderClient mFusedLocationClient;
    private GoogleApiClient googleApiClient;
    String latitude;
    String longitude;
    private Location mylocation;
    private GoogleMap map;
    /**
     * Refers to the most recently added marker, which after drawPolyline is the marker of the last
     * point in arrayPoints.
     */
    Marker marker;
    Polygon polygon;
    Polyline polyline;

    /**
     * Rebuilt on every drawPolyline, so its size follows arrayPoints; addField tests its size to
     * require at least three points.
     */
    private ArrayList<Marker> markers;
    private ArrayList<Marker> removedMarkers;
    /**
     * Null until initializePoints or setupMap fills it; enableBarButtons skips its checks while it
     * is null.
     */
    private ArrayList<LatLng> arrayPoints;
    /**
     * Null until setupMap creates it, which keeps the redo-button section of enableBarButtons
     * inactive during initToolbar.
     */
    private ArrayList<LatLng> removedArrayPoints;

    /**
     * Set to true by every tap, clear, undo and redo made by an admin.
     */
    Boolean fieldAreaChanged;
    /**
     * True after clearMap: the point lists still hold the old outline so redo can redraw it, while
     * the next tap discards them and starts empty lists.
     */
    Boolean mapCleared;

    /**
     * Set by the public season and field callbacks below and read by fieldSeasonLoaded and
     * fieldsLoaded to decide whether to finish.
     */
    Boolean fieldSeasonEdited;
    Boolean fieldSeasonDeleted;

    Boolean fieldEdited;
    Boolean fieldDeleted;

    /**
     * Bottom toolbar menu whose items enableBarButtons addresses by position: 0 is the clear item,
     * 1 the undo item and 2 the redo item.
     */
    Menu toolbarMenu;
    /**
     * Options menu whose first item is enabled once three or more points exist; it stays null
     * until onCreateOptionsMenu runs.
     */
    Menu mainMenu;

    /**
     * Kept so the Home and Next actions can cancel a toast that is still showing.
     */
    Toast toast;

    /**
     * Set in onCreate and reset to null on every path that finishes this activity.
     */
    private static EditLocationViewController activityInstance;

    AppDelegate appDelegate;

    /**
     * Writes the "map_type" preference that onMapReady reads back on the next visit.
     */
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();

    /**
     * The order of the calls at the end matters: initToolbar must set toolbarMenu before anything
     * calls enableBarButtons, and initializePoints must fill annotations before setupMap converts
     * them to arrayPoints.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_location);
        mContext = this;
        EditLocationViewController.setActivityInstance(this);

        annotations = new ArrayList<>();
        removedAnnotations = new ArrayList<>();
        markers = new ArrayList<>();
        removedMarkers = new ArrayList<>();
        // Both point lists start null so the enableBarButtons call inside initToolbar leaves the
        // undo and redo buttons as they are.
        arrayPoints = null;
        removedArrayPoints = null;

        // These flags are Boolean wrappers, so they are set here; unboxing a null Boolean in an if
        // would throw a NullPointerException.
        fieldAreaChanged = false;
        mapCleared = false;
        fieldSeasonEdited = false;
        fieldSeasonDeleted = false;
        fieldEdited = false;
        fieldDeleted = false;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar actionBar = getSupportActionBar();

        // The light status bar flag exists from API 23, so the white status bar is only applied
        // there; older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setElevation(2);

        appDelegate = AppDelegate.getInstance();
        mapMethods = new MapMethods(mContext);
        messageMethods = new MessageMethods(mContext);

        topText = (TextView) findViewById(R.id.top_bar_text);
        topText.setVisibility(View.VISIBLE);
        // Hint telling the user to tap the map to add boundary points.
        topText.setText(mContext.getResources().getString(R.string.tap_map_to_draw));

        searching = false;

        setTitle(getResources().getString(R.string.action_edit_field));

        // Used by getMyLocation to fetch the last known position as a Task.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        setUpGClient();
        initToolbar();
        initializeField();
        initializePoints();
        setupMap();
    }

    /**
     * enableAutoManage with client id 0 ties the client to this activity's lifecycle; a successful
     * connection leads to onConnected and then checkPermissions.
     */
    private synchronized void setUpGClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * Stores the newest fix in mylocation, replacing the earlier value, including with null.
     */
    @Override
    public void onLocationChanged(Location location) {

        mylocation = location;
        if (mylocation != null) {
            Double latitude = mylocation.getLatitude();
            Double longitude = mylocation.getLongitude();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        checkPermissions();
    }

    /**
     * Returns without doing anything unless the client exists, is connected, and fine or coarse
     * location is granted. It then requests the last known location asynchronously, and with fine
     * location it also checks device settings for a high-accuracy request. If a settings change is
     * needed, the system dialog is shown, and its OK result returns through onActivityResult to
     * call this method again.
     */
    private void getMyLocation() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // Registering the listener with the activity as first argument scopes it to this
                // activity, so it is removed when the activity stops.
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some situations this can be null.
                                mylocation = location;
                                if (ContextCompat.checkSelfPermission(EditLocationViewController.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                mylocation = location;
                            }
                        });

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationRequest locationRequest = new LocationRequest();
                    // Both intervals are 3000 ms, and high-accuracy priority makes the settings
                    // check ask for GPS-level location to be on.
                    locationRequest.setInterval(3000);
                    locationRequest.setFastestInterval(3000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new
                            LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                    // Always shows the settings dialog, without offering the user a "never"
                    // option.
                    builder.setAlwaysShow(true);
                    PendingResult<LocationSettingsResult> locationSettingsResult =
                            LocationServices.SettingsApi
                                    .checkLocationSettings(googleApiClient, builder.build());
                    locationSettingsResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            switch (status.getStatusCode()) {
                                // Settings already satisfy the request, so the last location is
                                // read again synchronously through the connected client, replacing
                                // the Task result.
                                case LocationSettingsStatusCodes.SUCCESS:
                                    if (ContextCompat.checkSelfPermission(EditLocationViewController.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                        mylocation = LocationServices.FusedLocationApi
                                                .getLastLocation(googleApiClient);
                                    }
                                    break;
                                // Settings can be fixed by the user: the system dialog opens and
                                // its outcome arrives in onActivityResult with
                                // REQUEST_CHECK_SETTINGS_GPS; other status codes take no action.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        status.startResolutionForResult(EditLocationViewController.this,
                                                REQUEST_CHECK_SETTINGS_GPS);
                                    } catch (IntentSender.SendIntentException e) {
                                    }
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Only a RESULT_OK answer to the settings dialog retries the location lookup; a cancelled
     * dialog leaves mylocation as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS_GPS) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    getMyLocation();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Requests only fine location. When it is already granted, the method goes straight to
     * getMyLocation; otherwise the answer arrives in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        int permissionLocation1 = ContextCompat.checkSelfPermission(EditLocationViewController.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation1 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                        (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } else {
            getMyLocation();
        }
    }

    /**
     * Ignores requestCode and grantResults and re-checks fine location directly, so any callback
     * that finds it granted triggers getMyLocation, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int [] grantResults) {
        if (ContextCompat.checkSelfPermission(EditLocationViewController.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    getMyLocation();
        }
    }

    /**
     * Keeps the menu in mainMenu so tap, undo and redo can enable its first item; the item also
     * starts enabled here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_map, menu);
        mainMenu = menu;
        mainMenu.getItem(0).setEnabled(true);

        return true;
    }

    /**
     * Home and back share the same reset of the shared edit state before finishing. Next hands off
     * to addField. The map-type choices switch the map and persist the type under "map_type"; the
     * hybrid case breaks instead of returning, so it also reaches the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if (toast != null) {
                    toast.cancel();
                }
                appDelegate.setFieldToEdit(new Field());
                appDelegate.setNurserySelected(null);
                appDelegate.setVarietySelected(null);
                appDelegate.setEditPlantingDateSelected(null);
                appDelegate.setEditHarvestDateSelected(null);
                finish();
                EditLocationViewController.setActivityInstance(null);
                return true;

            case R.id.action_next:
                if (toast != null) {
                    toast.cancel();
                }
                addField();
                return true;

            case R.id.action_standard:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                savePreferences.SavePreferencesInteger("map_type", GoogleMap.MAP_TYPE_NORMAL, mContext);
                return true;

            case R.id.action_hybrid:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                savePreferences.SavePreferencesInteger("map_type", GoogleMap.MAP_TYPE_HYBRID, mContext);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the clear, undo and redo menu onto the bottom toolbar, stores it for
     * enableBarButtons and routes each item to its method. The click listener returns true for
     * every item, unknown ones included.
     */
    private void initToolbar() {

        Toolbar bottomBar = (Toolbar) findViewById(R.id.toolbar_bottom);
        bottomBar.inflateMenu(R.menu.menu_select_location);

        if (bottomBar != null) {
            if (bottomBar.getMenu() != null) {
                toolbarMenu = bottomBar.getMenu();
                enableBarButtons();
            }
        }

        bottomBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_clear:
                        clearMap();
                        break;

                    case R.id.action_undo:
                        undo();
                        break;

                    case R.id.action_redo:
                        redo();
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Converts annotations to arrayPoints and creates an empty redo list, then waits for the map
     * asynchronously. All map-dependent drawing happens in onMapReady, so map stays null until
     * then. Any exception thrown during setup is caught and printed, which leaves the screen
     * without a map.
     */
    public void setupMap() {
        try {
            arrayPoints = mapMethods.mapAnnotationsToCoordinates(annotations);
            removedArrayPoints = new ArrayList<>();

            MapsInitializer.initialize(mContext);
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        map.setMyLocationEnabled(true);
                    }
                    // The saved map type defaults to hybrid when none was chosen; the camera first
                    // jumps to a fixed coordinate at zoom 5 and later moves to the field's bounds
                    // if the field has points.
                    Integer mapType = prefs.getInt("map_type", GoogleMap.MAP_TYPE_HYBRID);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.994402, -81.760254), 5));
                    map.getUiSettings().setMapToolbarEnabled(true);
                    map.setMapType(mapType);
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setIndoorLevelPickerEnabled(true);

                    // Keeps at most five decimals and drops trailing zeros, e.g. 12.3456789
                    // becomes "12.34568" and -7.50000 becomes "-7.5".
                    final DecimalFormat decimalFormat = new DecimalFormat("#.#####");
                    LatLng coordinate = new LatLng(39.828209, -98.579498);

                    // Now that both point lists exist, the toolbar buttons reflect the loaded
                    // outline, and drawPolyline draws it on a cleared map.
                    enableBarButtons();
                    drawPolyline();

                    markers = new ArrayList<Marker>();
                    for (int i = 0; i < arrayPoints.size(); i++) {
                        LatLng annotation = arrayPoints.get(i);
                        marker = map.addMarker(new MarkerOptions()
                                .position(annotation)
                                .title(getResources().getString(R.string.lat) + ": " + decimalFormat.format(annotation.latitude) + "   " +
                                        getResources().getString(R.string.lon) + ": " + decimalFormat.format(annotation.longitude))
                                .snippet(null));
                        markers.add(marker);
                    }

                    // Fits the camera to all markers with 150 px padding. The animation waits for
                    // the map-loaded callback because a bounds update needs the map's laid-out
                    // size.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    if (markers.size() > 0) {
                        for (Marker m : markers) {
                            builder.include(m.getPosition());
                        }

                        final CameraUpdate customCameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
                        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                map.animateCamera(customCameraUpdate, 500, null);
                            }
                        });
                    }

                    // Only admins may add points; others get a denial message. A new point empties
                    // both redo stacks, because redo after a fresh tap would reinsert stale
                    // points. After a clear, the old lists are replaced by empty ones so the tap
                    // starts a new outline.
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                        @Override
                        public void onMapClick(LatLng coordinate) {
                            if (appDelegate.getFieldSelected().getAdmin()) {
                                if (searching) {
                                    // searching for location
                                } else {
                                    fieldAreaChanged = true;
                                    DecimalFormat decimalFormat = new DecimalFormat("#.#####");
                                    MapAnnotation annotation = new MapAnnotation(coordinate, getResources().getString(R.string.lat) + ": " +
                                            decimalFormat.format(coordinate.latitude) + "   " + getResources().getString(R.string.lon) + ": " +
                                            decimalFormat.format(coordinate.longitude), "");
                                    removedAnnotations = new ArrayList<>();
                                    removedArrayPoints = new ArrayList<>();
                                    if (mapCleared) {
                                        mapCleared = false;
                                        annotations = new ArrayList<>();
                                        arrayPoints = new ArrayList<>();
                                    }
                                    annotations.add(annotation);
                                    arrayPoints.add(coordinate);
                                    enableBarButtons();

                                    // Three points form the smallest polygon, so the third tap is
                                    // the first one that enables the first options-menu item.
                                    if (arrayPoints != null) {
                                        if (arrayPoints.size() > 2) {
                                            mainMenu.getItem(0).setEnabled(true);
                                        }
                                    }
                                    // The field-to-edit's coordinate follows the latest tap;
                                    // addField later replaces it with the first annotation's
                                    // coordinate.
                                    appDelegate.getFieldToEdit().setLatitude(coordinate.latitude);
                                    appDelegate.getFieldToEdit().setLongitude(coordinate.longitude);
                                    appDelegate.getFieldToEdit().setCoordinate(coordinate);

                                    drawPolyline();
                                }
                            } else {
                                MessageMethods.showMessageActionDenied(mContext, mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Field from the selected one so edits go to fieldToEdit, while getFieldSelected
     * stays the source for initializePoints and for every admin check in this class.
     */
    public void initializeField() {
        appDelegate.setFieldToEdit(new Field(appDelegate.getFieldSelected().getCoordinate(), appDelegate.getFieldSelected().getTitle(),
                appDelegate.getFieldSelected().getSubtitle()));
        appDelegate.getFieldToEdit().setFieldId(appDelegate.getFieldSelected().getFieldId());
        appDelegate.getFieldToEdit().setName(appDelegate.getFieldSelected().getName());
        appDelegate.getFieldToEdit().setArea(appDelegate.getFieldSelected().getArea());
        appDelegate.getFieldToEdit().setPolygon(appDelegate.getFieldSelected().getPolygon());
        appDelegate.getFieldToEdit().setPoints(appDelegate.getFieldSelected().getPoints());
        appDelegate.getFieldToEdit().setSoilType(appDelegate.getFieldSelected().getSoilType());
        appDelegate.getFieldToEdit().setFieldSeasons(appDelegate.getFieldSelected().getFieldSeasons());
        appDelegate.getFieldToEdit().setStation(appDelegate.getFieldSelected().getStation());
        appDelegate.getFieldToEdit().setType(appDelegate.getFieldSelected().getType());
        appDelegate.getFieldToEdit().setIndex(appDelegate.getFieldSelected().getIndex());
        appDelegate.getFieldToEdit().setAdmin(appDelegate.getFieldSelected().getAdmin());
    }

    /**
     * Reads each polygon entry as a MapAnnotation, renumbers it by position and retitles it, then
     * builds arrayPoints from the list. When the field already has at least one vertex,
     * EditFieldViewController is started on top right away; with an empty polygon the user stays
     * on this map.
     */
    public void initializePoints() {
        for(int i = 0; i < appDelegate.getFieldSelected().getPolygon().size(); i++) {
            MapAnnotation annotation = (MapAnnotation)appDelegate.getFieldSelected().getPolygon().get(i);
            // The index equals the annotation's position in the list, e.g. the third vertex gets
            // index 2.
            annotation.setIndex(annotations.size());
            annotation.setTitle(this.getAnnotationTitle(annotation.getCoordinate()));
            annotations.add(annotation);
            addAnnotation(annotation);
        }
        arrayPoints = mapMethods.mapAnnotationsToCoordinates(annotations);
        if (arrayPoints.size() > 0) {

            Intent intent = new Intent(mContext, EditFieldViewController.class);
            mContext.startActivity(intent);
        }
        initializeRegion();
    }

    public void initializeRegion() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }

    public void addAnnotation(MapAnnotation annotation) {

    }

    /**
     * Formats a coordinate with single spaces and no colons, unlike the marker titles. For
     * example, latitude 12.3456789 and longitude -7.5 give the lat label, "12.34568", the lon
     * label and "-7.5", joined by spaces.
     */
    public String getAnnotationTitle(LatLng coordinate) {
        final DecimalFormat decimalFormat = new DecimalFormat("#.#####");
        String lat = mContext.getString(R.string.lat);
        String lon = mContext.getString(R.string.lon);
        String title = lat + " " + decimalFormat.format(coordinate.latitude) + " " + lon + " " + decimalFormat.format(coordinate.longitude);

        return title;
    }

    /**
     * Clears every marker and shape from the map, then redraws from arrayPoints. With more than
     * two points it draws a closed filled polygon; with zero to two points it draws an open
     * polyline. Either branch rebuilds markers in point order, so markers[i] matches
     * arrayPoints[i] and marker ends as the last one. Drawing needs map to be set and arrayPoints
     * to be non-null.
     */
    public void drawPolyline() {

        if (map != null) {
            map.clear();
        }
        if (arrayPoints.size() > 2) {
            // Blue 3 px outline with a light-blue fill at alpha 127 of 255, about half
            // transparent.
            polygon = map.addPolygon(new PolygonOptions()
                    .addAll(arrayPoints)
                    .strokeColor(Color.BLUE)
                    .fillColor(Color.argb(127, 102, 153, 255))
                    .strokeWidth(3));

            final DecimalFormat decimalFormat = new DecimalFormat("#.#####");
            markers = new ArrayList<Marker>();
            for (int i = 0; i < arrayPoints.size(); i++) {
                LatLng coordinate = arrayPoints.get(i);
                marker = map.addMarker(new MarkerOptions()
                        .position(coordinate)
                        .title(getResources().getString(R.string.lat) + ": " + decimalFormat.format(coordinate.latitude) + "   " +
                                getResources().getString(R.string.lon) + ": " + decimalFormat.format(coordinate.longitude))
                        .snippet(null));
                markers.add(marker);
            }
        } else {
            // An open line through the current points; with zero or one point only the markers are
            // visible.
            polyline = map.addPolyline(new PolylineOptions()
                    .addAll(arrayPoints)
                    .color(Color.BLUE)
                    .width(3));

            final DecimalFormat decimalFormat = new DecimalFormat("#.#####");
            markers = new ArrayList<Marker>();
            for (int i = 0; i < arrayPoints.size(); i++) {
                LatLng coordinate = arrayPoints.get(i);
                marker = map.addMarker(new MarkerOptions()
                        .position(coordinate)
                        .title(getResources().getString(R.string.lat) + ": " + decimalFormat.format(coordinate.latitude) + "   " +
                                getResources().getString(R.string.lon) + ": " + decimalFormat.format(coordinate.longitude))
                        .snippet(null));
                markers.add(marker);
            }
        }
    }

    /**
     * Needs at least three markers. It then sets the field's coordinate to the first annotation
     * and its area to the computed region area, raising any smaller result to 1. The annotation
     * list itself is stored as the polygon before the screen from nextScreen opens. With fewer
     * points it shows a long custom toast 220 px above the bottom edge.
     */
    public void addField() {
        if (markers.size() > 2) {
            Field field = new Field(annotations.get(0).getCoordinate(), "", "");
            appDelegate.getFieldToEdit().setCoordinate(field.getCoordinate());
            appDelegate.getFieldToEdit().setArea(Math.max(mapMethods.regionArea(arrayPoints), 1));
            appDelegate.getFieldToEdit().setPolygon(annotations);
            Intent intent = new Intent(mContext, nextScreen());
            mContext.startActivity(intent);
        } else {
            View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(mContext.getString(R.string.you_need_at_least_3_points_message));
            toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.BOTTOM, 0, 220);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * The screen addField opens. SelectLocationViewController overrides it for the add-field flow.
     */
    protected Class<?> nextScreen() {
        return EditFieldViewController.class;
    }

    /**
     * Admin only. It wipes the drawn map and the markers list but keeps annotations and
     * arrayPoints, so redo can redraw them. Setting mapCleared makes enableBarButtons disable
     * clear and undo and enable redo.
     */
    public void clearMap() {
        if (appDelegate.getFieldSelected().getAdmin()) {
            fieldAreaChanged = true;
            map.clear();
            markers.clear();
            mapCleared = true;

            if (markers != null) {
                if (markers.size() > 2) {
                    mainMenu.getItem(0).setEnabled(true);
                }
            }
            enableBarButtons();
        } else {
            MessageMethods.showMessageActionDenied(mContext, mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
        }
    }

    /**
     * Admin only. When the map is not cleared and points exist, it pops the last point, annotation
     * and marker onto their redo stacks and redraws. For example, points [A,B,C] become [A,B] with
     * redo stack [C]. After a clear, it only refreshes the buttons.
     */
    public void undo() {
        if (appDelegate.getFieldSelected().getAdmin()) {
            fieldAreaChanged = true;

            if (!mapCleared) {
                if (arrayPoints.size() > 0) {
                    removedArrayPoints.add(arrayPoints.get(arrayPoints.size() - 1));
                    arrayPoints.remove(arrayPoints.size() - 1);
                    removedAnnotations.add(annotations.get(annotations.size() - 1));
                    annotations.remove(annotations.size() - 1);
                    removedMarkers.add(markers.get(markers.size() - 1));
                    markers.remove(markers.size() - 1);
                    marker.remove();

                    drawPolyline();
                }
            }
            if (arrayPoints != null) {
                if (arrayPoints.size() > 2) {
                    mainMenu.getItem(0).setEnabled(true);
                }
            }
            enableBarButtons();
        } else {
            MessageMethods.showMessageActionDenied(mContext, mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
        }
    }

    /**
     * Admin only. After a clear, it resets mapCleared and redraws the kept points. Otherwise it
     * pops the newest entry from each redo stack back onto the live lists. For example, undoing
     * twice from [A,B,C,D] leaves stack [D,C], and redo restores C to give [A,B,C].
     */
    public void redo() {
        if (appDelegate.getFieldSelected().getAdmin()) {
            fieldAreaChanged = true;
            if (mapCleared) {
                mapCleared = false;
                drawPolyline();
            } else {
                if (removedArrayPoints.size() > 0) {
                    arrayPoints.add(removedArrayPoints.get(removedArrayPoints.size() - 1));
                    removedArrayPoints.remove(removedArrayPoints.size() - 1);
                    annotations.add(removedAnnotations.get(removedAnnotations.size() - 1));
                    removedAnnotations.remove(removedAnnotations.size() - 1);
                    markers.add(removedMarkers.get(removedMarkers.size() - 1));
                    removedMarkers.remove(removedMarkers.size() - 1);

                    drawPolyline();
                }
            }
            if (arrayPoints != null) {
                if (arrayPoints.size() > 2) {
                    mainMenu.getItem(0).setEnabled(true);
                }
            }
            enableBarButtons();
        } else {
            MessageMethods.showMessageActionDenied(mContext, mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
        }
    }

    /**
     * Enables clear and undo only while points exist, and redo only while its stack is non-empty,
     * tinting the undo and redo icons black or gray to match. mutate gives each icon its own
     * drawable state, so the tint does not spread to other users of the same drawable. A null list
     * skips its section, which lets initToolbar call this before the lists exist. The cleared-map
     * block runs last and overrides both sections.
     */
    public void enableBarButtons() {
        if (arrayPoints != null) {
            if (arrayPoints.size() == 0) {
                toolbarMenu.getItem(0).setEnabled(false);
                toolbarMenu.getItem(1).setEnabled(false);
                Drawable undoButton = toolbarMenu.getItem(1).getIcon();
                if (undoButton != null) {
                    undoButton.mutate();
                    undoButton.setColorFilter(getResources().getColor(R.color.undoRedoGray), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                toolbarMenu.getItem(0).setEnabled(true);
                toolbarMenu.getItem(1).setEnabled(true);
                Drawable undoButton = toolbarMenu.getItem(1).getIcon();
                if (undoButton != null) {
                    undoButton.mutate();
                    undoButton.setColorFilter(getResources().getColor(R.color.Black), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        if (removedArrayPoints != null) {
            if (removedArrayPoints.size() == 0) {
                toolbarMenu.getItem(2).setEnabled(false);
                Drawable redoButton = toolbarMenu.getItem(2).getIcon();
                if (redoButton != null) {
                    redoButton.mutate();
                    redoButton.setColorFilter(getResources().getColor(R.color.undoRedoGray), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                toolbarMenu.getItem(2).setEnabled(true);
                Drawable redoButton = toolbarMenu.getItem(2).getIcon();
                if (redoButton != null) {
                    redoButton.mutate();
                    redoButton.setColorFilter(getResources().getColor(R.color.Black), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        if (mapCleared) {

            toolbarMenu.getItem(0).setEnabled(false);

            toolbarMenu.getItem(1).setEnabled(false);
            Drawable undoButton = toolbarMenu.getItem(1).getIcon();
            if (undoButton != null) {
                undoButton.mutate();
                undoButton.setColorFilter(getResources().getColor(R.color.undoRedoGray), PorterDuff.Mode.SRC_ATOP);
            }

            toolbarMenu.getItem(2).setEnabled(true);
            Drawable redoButton = toolbarMenu.getItem(2).getIcon();
            if (redoButton != null) {
                redoButton.mutate();
                redoButton.setColorFilter(getResources().getColor(R.color.Black), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Lets the superclass handle back first, then resets the same shared edit state as the Home
     * action and clears the static instance.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        appDelegate.setFieldToEdit(new Field());
        appDelegate.setNurserySelected(null);
        appDelegate.setVarietySelected(null);
        appDelegate.setEditPlantingDateSelected(null);
        appDelegate.setEditHarvestDateSelected(null);
        finish();
        EditLocationViewController.setActivityInstance(null);
    }

    /**
     * Each success and failure pair sets or resets one flag; fieldSeasonLoaded and fieldsLoaded
     * later read these flags to decide whether to finish.
     */
    public void fieldSeasonDeleted() {
        this.fieldSeasonDeleted = true;
    }

    public void fieldSeasonDeleteFailed() {
        this.fieldSeasonDeleted = false;
    }

    public void fieldSeasonEdited() {
        this.fieldSeasonEdited = true;
    }

    public void fieldSeasonEditFailed() {
        this.fieldSeasonEdited = false;
    }

    public void fieldEdited() {
        this.fieldEdited = true;
    }

    public void fieldEditFailed() {
        this.fieldEdited = false;
    }

    public void fieldDeleted() {
        this.fieldDeleted = true;
    }

    public void fieldDeleteFailed() {
        this.fieldDeleted = false;
    }

    /**
     * Finishes only when the flow came from the menu and a field edit or delete succeeded. The
     * flags are reset first, so a later load does not finish the activity again.
     */
    public void fieldsLoaded() {
        if (appDelegate.getFromMenu()) {
            if (fieldEdited || fieldDeleted) {
                fieldEdited = false;
                fieldDeleted = false;
                appDelegate.setNurserySelected(null);
                appDelegate.setVarietySelected(null);
                finish();
                EditLocationViewController.setActivityInstance(null);
            }
        }
    }

    /**
     * Mirrors fieldsLoaded for the non-menu flow, reacting to season edits or deletes instead of
     * field ones.
     */
    public void fieldSeasonLoaded() {
        if (!appDelegate.getFromMenu()) {
            if (fieldSeasonEdited || fieldSeasonDeleted) {
                fieldSeasonEdited = false;
                fieldSeasonDeleted = false;
                appDelegate.setNurserySelected(null);
                appDelegate.setVarietySelected(null);
                finish();
                EditLocationViewController.setActivityInstance(null);
            }
        }
    }

    /**
     * Removes the user from the selected field's user list and finishes when the removed user's id
     * matches getUser_2's id.
     */
    public void fieldUserDeleted(User user) {
        appDelegate.getFieldSelected().getUsers().remove(user);
        if (user.getUserId().equals(appDelegate.getUser_2().getUserId())) {
            finish();
            EditLocationViewController.setActivityInstance(null);
        }
    }

    /**
     * Returns the current instance, or null once the activity has finished through any of the
     * paths that reset it.
     */
    public static EditLocationViewController getActivityInstance(){
        return activityInstance;
    }

    public static void setActivityInstance(EditLocationViewController activity) {
        activityInstance = activity;
    }
}
