package org.valtebex.saspro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import cropservice.CropService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.Md5Encrypt;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.view.FieldsViewController;

/** Runs the app from its launcher against the stand-in server, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSupport {

    static CropService server;
    static int accounts;

    protected AppDelegate app;

    @Before
    public void freshApp() throws Exception {
        if (server == null) {
            server = CropService.start(0);
        }
        // every screen keeps a static instance that network callbacks reach: none from an earlier test;
        // the fields screen's stays, as its one-minute label timer may still reach it (each test starts one)
        Context context = RuntimeEnvironment.getApplication();
        for (ActivityInfo activity : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Class<?> c = Class.forName(activity.name);
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == c && c != FieldsViewController.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        AppDelegate.setInstance(null);
        app = AppDelegate.getInstance();
        // one process has one AppDelegate, which MessageMethods keeps in a static field
        Field shared = MessageMethods.class.getDeclaredField("appDelegate");
        shared.setAccessible(true);
        shared.set(null, app);
        app.setCropDataUrl(server.cropDataUrl());
        app.setForecastUrl(server.forecastUrl());
    }

    /** What a test set going in the background ends within that test. */
    @After
    public void endBackgroundWork() {
        settle();
    }

    static final Map<String, CropService> weathers = new HashMap<>();
    CropService usual;

    /** Points the app at a service whose weather gives anthracnose and botrytis these risks (H, M, L) every day. */
    void risks(String anthracnose, String botrytis) throws Exception {
        if (!weathers.containsKey(anthracnose + botrytis)) {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/cropservice/data.json")), StandardCharsets.UTF_8));
            JSONArray diseases = data.getJSONArray("diseases");
            for (int i = 0; i < diseases.length(); i++) {
                JSONObject d = diseases.getJSONObject(i);
                String risk = d.getString("name").equals("Anthracnose") ? anthracnose : botrytis;
                d.put("medium", risk.equals("L") ? 2 : 0).put("high", risk.equals("H") ? 0 : 2);
            }
            Path file = Files.createTempFile("risks", ".json");
            Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
            weathers.put(anthracnose + botrytis, CropService.start(0, file.toString()));
        }
        usual = server;
        server = weathers.get(anthracnose + botrytis);
        app.setCropDataUrl(server.cropDataUrl());
        app.setForecastUrl(server.forecastUrl());
    }

    @After
    public void usualWeather() {
        if (usual != null) {
            server = usual;
        }
    }

    /** Registers a new account on the server, as the register screen does; returns its email. */
    protected String account(String password) throws Exception {
        String email = "grower" + (++accounts) + "@farm.example";
        call("POST", "/social/user/register", "{\"user\":{\"name\":\"Pat Grower\",\"email\":\"" + email
                + "\",\"passwd\":\"" + new Md5Encrypt().md5(password) + "\"}}");
        return email;
    }

    /** Sends a call to the server as the signed-in user; returns the reply's data. */
    protected JSONObject call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.cropDataUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (app.getUser_2().getAuthToken() != null) {
            c.setRequestProperty("Authorization", app.getUser_2().getAuthToken());
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!reply.has("data")) {
                throw new AssertionError(method + " " + path + ": " + reply);
            }
            return reply.optJSONObject("data");
        }
    }

    /**
     * Stores a field (station DOVER, sand) with a season planted 30 days ago for the signed-in user,
     * as the add-field flow sends them; then pulls the fields list to refresh. Returns the season id.
     */
    protected String fieldWithSeason(Activity fields, String name) throws Exception {
        String userId = app.getUser_2().getUserId();
        String fieldId = call("POST", "/landunit/field", "{\"field\":{\"name\":\"" + name + "\","
                + "\"location\":{\"lat\":27.99,\"lon\":-82.22},\"weatherStations\":\"5f0000000000000000000401\","
                + "\"soil\":{\"type\":\"5f0000000000000000000201\"},\"users\":{\"user\":\"" + userId + "\",\"admin\":true},"
                + "\"area\":{\"size\":2.0,\"shape\":{\"type\":\"Polygon\",\"coordinates\":[[[-82.221,27.991],"
                + "[-82.219,27.991],[-82.219,27.989],[-82.221,27.989],[-82.221,27.991]]]}}}}").getString("_id");
        return seasonOn(fields, fieldId);
    }

    /** Stores a season planted 30 days ago on the field; then pulls the fields list to refresh. Returns its id. */
    protected String seasonOn(Activity fields, String fieldId) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long now = System.currentTimeMillis();
        String seasonId = call("POST", "/season/season", "{\"season\":{\"name\":\"" + Calendar.getInstance().get(Calendar.YEAR)
                + "\",\"plantingDate\":\"" + day.format(new Date(now - 30 * 86400000L)) + "\",\"harvestingDate\":\""
                + day.format(new Date(now + 120 * 86400000L)) + "\",\"field\":\"" + fieldId + "\","
                + "\"commodity\":\"59a81aaf707cbe4640bfa8f5\",\"variety\":\"5f00000000000000000001a1\","
                + "\"suppliers\":\"5f0000000000000000000301\",\"irrigated\":true}}").getString("_id");
        ((FieldsViewController) fields).refreshData();
        settle();
        return seasonId;
    }

    /** A new account, signed in through the saved credentials: the fields screen with its data. */
    protected Activity signedIn() throws Exception {
        String email = account("secret1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hasLoginKey", true).putString("kSecAttrService", email)
                .putString("kSecValueData", new Md5Encrypt().md5("secret1")).commit();
        Activity fields = launch();
        Activity login = next();
        settle();
        if (!login.isFinishing()) {
            throw new AssertionError("not signed in: " + texts(login));
        }
        return fields;
    }

    /** Starts the manifest's launcher activity. */
    protected Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the app asked for last. */
    protected Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        return start(intent);
    }

    /** Runs the main looper until every background task has ended and nothing is left to deliver. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 3) {
            looper.idle();
            // a task handed to a thread that has not started yet counts as active in the serial executor only
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && serialIdle();
            quiet = idle ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("background work did not end");
            }
            try {
                Thread.sleep(idle ? 5 : 20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static boolean serialIdle() {
        try {
            Object serial = AsyncTask.SERIAL_EXECUTOR;
            Field active = serial.getClass().getDeclaredField("mActive");
            Field tasks = serial.getClass().getDeclaredField("mTasks");
            active.setAccessible(true);
            tasks.setAccessible(true);
            synchronized (serial) {
                return active.get(serial) == null && ((java.util.Collection<?>) tasks.get(serial)).isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text the screen shows, list rows included. */
    protected static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) v), sb);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The positions of the rows of a list that show the given text. */
    protected static List<Integer> rows(AdapterView<?> list, String text) {
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            collect(list.getAdapter().getView(i, null, list), sb);
            if (sb.toString().contains(text)) {
                found.add(i);
            }
        }
        return found;
    }

    /** The row of a list that shows the given text, laid out at the list's width as the list lays it out. */
    protected static View laidOut(AdapterView<?> list, String text) {
        View row = list.getAdapter().getView(rows(list, text).get(0), null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }

    /** Fails where a view gets no room, or where its label breaks inside a word. */
    protected static void readable(View v) {
        String name = v instanceof TextView ? "\"" + ((TextView) v).getText() + "\"" : v.toString();
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            throw new AssertionError(name + " is " + v.getWidth() + " x " + v.getHeight());
        }
        android.text.Layout text = v instanceof TextView ? ((TextView) v).getLayout() : null;
        for (int i = 0; text != null && i < text.getLineCount() - 1; i++) {
            if (!Character.isWhitespace(text.getText().charAt(text.getLineEnd(i) - 1))) {
                throw new AssertionError(name + " breaks a word: " + text.getText());
            }
        }
    }

    /** A user's tap on the middle of the view with this id, in the first row of the screen's list that shows the text. */
    protected static void tapOn(Activity a, String text, int id) {
        tapOn(a, text, id, 0);
    }

    /** The same tap, held down for the given time before the finger is lifted. */
    protected static void tapOn(Activity a, String text, int id, long heldMillis) {
        AdapterView<?> list = a.findViewById(R.id.list);
        int position = rows(list, text).get(0);
        list.setSelection(position);
        settle();
        View view = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(a.getWindow().getDecorView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, heldMillis);
        settle();
    }

    /** A finger put down and lifted at (x, y) of the view. */
    protected static void touch(View v, float x, float y) {
        touch(v, x, y, 0);
    }

    /** A finger put down at (x, y) of the view, held there for the given time, and lifted a moment before the next step. */
    protected static void touch(View v, float x, float y, long heldMillis) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        if (heldMillis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(heldMillis));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 + heldMillis, android.view.MotionEvent.ACTION_UP, x, y, 0));
        if (heldMillis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a repeat posted before the lift ends
        }
    }

    /** Taps the first row of a list that shows the given text. */
    protected static void tapRow(AdapterView<?> list, String text) {
        List<Integer> found = rows(list, text);
        if (found.isEmpty()) {
            throw new AssertionError("no row shows " + text);
        }
        tapAt(list, found.get(0));
    }

    /** Taps the row at position i of a list, footer rows included. */
    protected static void tapAt(AdapterView<?> list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        settle();
    }

    /** Types into the n-th text box of a list's rows. */
    protected static void type(AdapterView<?> list, int n, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<EditText> boxes = new ArrayList<>();
            editTexts(row, boxes);
            if (!boxes.isEmpty() && n-- == 0) {
                boxes.get(0).setText(text);
                return;
            }
        }
        throw new AssertionError("no text box " + n);
    }

    static void editTexts(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                editTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected static void menu(Activity a, int itemId) {
        shadowOf(a).clickMenuItem(itemId);
        settle();
    }

    /** The signed-in user's season with this id as the server sends it to the app (events newest first). */
    protected JSONObject season(String id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.cropDataUrl() + "/season/seasons/user/"
                + app.getUser_2().getUserId()).openConnection();
        c.setRequestProperty("Authorization", app.getUser_2().getAuthToken());
        try (InputStream in = c.getInputStream()) {
            org.json.JSONArray all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("_id").equals(id)) {
                    return all.getJSONObject(i);
                }
            }
        }
        throw new AssertionError("no season " + id);
    }

    /** The server's whole reply to a GET as the signed-in user (for lists: fields, seasons). */
    protected String stored(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.cropDataUrl() + path).openConnection();
        c.setRequestProperty("Authorization", app.getUser_2().getAuthToken());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Fields → the field's row → its recommendation → Edit field (location allowed): the field editor. */
    protected Activity editField(Activity fields, String name) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        tapRow((AdapterView<?>) fields.findViewById(R.id.list), name);
        menu(next(), R.id.action_edit_field);
        next();
        return next();
    }

    /** A URL on this machine where nothing listens: every call to it fails to connect. */
    protected static String deadUrl() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/dead";
        }
    }
}
