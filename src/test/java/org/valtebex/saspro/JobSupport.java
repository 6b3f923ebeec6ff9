package org.valtebex.saspro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import cropservice.CropService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.Md5Encrypt;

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
        // every screen keeps a static instance that network callbacks reach: none from an earlier test
        for (File f : new File("target/classes/org/valtebex/saspro/view").listFiles()) {
            String name = f.getName();
            if (name.endsWith(".class") && !name.contains("$")) {
                Class<?> c = Class.forName("org.valtebex.saspro.view." + name.replace(".class", ""));
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
        AppDelegate.setInstance(null);
        app = AppDelegate.getInstance();
        app.setCropDataUrl(server.cropDataUrl());
        app.setForecastUrl(server.forecastUrl());
    }

    /** Registers a new account on the server, as the register screen does; returns its email. */
    protected String account(String password) throws Exception {
        String email = "grower" + (++accounts) + "@farm.example";
        String body = "{\"user\":{\"name\":\"Pat Grower\",\"email\":\"" + email + "\",\"passwd\":\""
                + new Md5Encrypt().md5(password) + "\"}}";
        HttpURLConnection c = (HttpURLConnection) new URL(server.cropDataUrl() + "/social/user/register").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError("register " + c.getResponseCode());
        }
        return email;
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
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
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

    /** Taps the first row of a list that shows the given text. */
    protected static void tapRow(AdapterView<?> list, String text) {
        List<Integer> found = rows(list, text);
        if (found.isEmpty()) {
            throw new AssertionError("no row shows " + text);
        }
        int i = found.get(0);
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
}
