/*
 * Drives the spray screens end to end under Robolectric and then reads the stored season back
 * through season() to check what was saved. Each test signs in, gives one or two fields a season,
 * and walks from the fields list to the register, report or edit screen. It then works that
 * screen's form the way a user would. The helpers at the bottom chain screens together with
 * next(), which is called after each tap that opens a screen to get that screen, so the steps must
 * run in the order a user would take them. Sprays that are already on record are posted straight
 * through call(), in the shape the register screen sends. This gives the report and edit tests
 * known data to start from.
 */
package org.valtebex.saspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.valtebex.saspro.fragment_setup.AllProductsFragment;
import org.valtebex.saspro.fragment_setup.RecommendedProductsFragment;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.SelectProductRateViewController;

/** Jobs 32 to 36 and 39 to 41: registering, reviewing, editing and deleting sprays. */
public class SprayJobsTest extends JobSupport {

    @Test
    public void registerASpray() throws Exception {
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        Activity register = registerScreen(fields, "North block");
        ready(register);
        // The first row mentioning acres holds the area. Tapping it asks for a number in a dialog,
        // which answer() fills in and confirms.
        tap(form(register), rows(form(register), "acres").get(0));
        answer("4");
        tap(form(register), rows(form(register), "Temperature").get(0));
        answer("61");
        // The area of 4 and the temperature of 61 typed into the dialogs must show before the
        // buttons are tried.
        assertTrue(texts(register), texts(register).contains("4 acres | − | + | Target"));
        assertTrue(texts(register), texts(register).contains("Temperature61°F"));
        // the − and + a user sees
        tapOn(register, "acres", R.id.minus_button);
        // One press on each changes the area from 4 to 3 and the temperature from 61 to 62. The
        // changed temperature is then marked with the source USER.
        tapOn(register, "Temperature", R.id.plus_button);
        assertTrue(texts(register), texts(register).contains("3 acres | − | + | Target"));
        assertTrue(texts(register), texts(register).contains("SOURCE USER | Temperature62°F"));
        // The third text box of the form takes the notes, as the saved record shows.
        type(form(register), 2, "With a sticker");
        menu(register, R.id.action_save);
        assertTrue(register.isFinishing());
        // Reads the season's first spray and its first product. The expected values trace the
        // edits: area 3.0 after one minus, and average temperature 62.0 after one plus.
        JSONObject spray = sprays(season).getJSONObject(0), product = spray.getJSONArray("products").getJSONObject(0);
        assertEquals("Pat Grower [\"Anthracnose\"] With a sticker 3.0 62.0", spray.getString("applicator") + " "
                + spray.getJSONArray("target") + " " + spray.getString("notes") + " " + spray.getDouble("area") + " "
                + spray.getJSONObject("weather").getDouble("avgT"));
        // The product was never given a rate, so it is stored with its default of 3.0 lb/acre.
        assertEquals("Captan 80WDG 3.0 lb/acre", product.getJSONObject("product").getString("name") + " "
                + product.getDouble("rate") + " " + product.getString("unit"));
    }

    @Test
    public void chooseTheFieldsToSpray() throws Exception {
        Activity fields = signedIn();
        String north = fieldWithSeason(fields, "North block");
        String south = fieldWithSeason(fields, "South block");
        Activity register = registerScreen(fields, "North block");
        // Anthracnose becomes the target, and Leafspot typed into the first text box adds a second
        // one.
        tapRow(form(register), "Anthracnose");
        type(form(register), 0, "Leafspot");
        // Saving before an applicator is named stops at this message and keeps the form open.
        menu(register, R.id.action_save);
        assertEquals("Type the applicator's name", message());
        // The row naming the field opens the field chooser, where South block is added next to
        // North block.
        tapRow(form(register), "North block");
        Activity choose = next();
        tapRow(form(choose), "South block");
        menu(choose, R.id.action_done);
        assertTrue(texts(register), texts(register).contains("North block, South block | Start date"));
        assertTrue(texts(register), texts(register).contains("Botrytis | Leafspot | Applicator"));
        String shown = texts(register);
        row(register, "acres").findViewById(R.id.minusButton).performClick(); // each field keeps its own area
        // With two fields chosen, the minus button changes nothing that is shown, so the whole
        // screen text must match what it was before the press.
        assertEquals(shown, texts(register));
        pick(register, "Captan 80WDG");
        type(form(register), 1, "Pat Grower");
        menu(register, R.id.action_save);
        // One save writes a spray into each chosen field's season, and each spray carries both
        // targets.
        for (String season : new String[]{north, south}) {
            assertEquals(1, sprays(season).length());
            assertEquals("[\"Anthracnose\",\"Leafspot\"]", sprays(season).getJSONObject(0).getJSONArray("target").toString());
        }
    }

    @Test
    public void chooseProductsBySearching() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        Activity register = registerScreen(fields, "North block");
        Activity products = productsScreen(register);
        MenuItem search = item(products, R.id.action_search);
        // The search box exists only once the action view is expanded. Calling setQuery with false
        // filters the list without submitting the query.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("pyra", false);
        settle();
        // The query "pyra" leaves no row mentioning the other product.
        assertTrue(rows(allProducts(), "Captan").isEmpty());
        tapRow(allProducts(), "Pyraclostrobin-Boscalid 38WG");
        menu(products, R.id.action_done);
        // The searched product is added to the form with its default rate of 23 oz/acre.
        assertTrue(texts(register), texts(register).contains("PRODUCTS | Pyraclostrobin-Boscalid 38WG | 23 oz/acre"));
    }

    @Test
    public void setAProductRateAndUnit() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        Activity register = registerScreen(fields, "North block");
        pick(register, "Captan 80WDG");
        // Tapping the chosen product in the form opens its rate screen.
        tapRow(form(register), "Captan 80WDG");
        Activity rate = next();
        // The rate row shows the default of 3 lb/acre. The answer 250 is expected to show on the
        // form as 2.5.
        tapRow(form(rate), "3 lb/acre");
        answer("250");
        // Taking the second row that mentions lb/acre picks the unit row, because the rate row
        // above it also carries the unit. Its dialog takes the new unit.
        tap(form(rate), rows(form(rate), "lb/acre").get(1));
        answer("gal/ac");
        // Going back with home carries the new rate and unit to the register form.
        menu(rate, android.R.id.home);
        assertTrue(texts(register).contains("Captan 80WDG | 2.5 gal/ac"));
        productsScreen(register);
        // The product list still shows 3 lb/acre on exactly the product's own rows, so the new
        // rate belongs to this spray only.
        assertEquals(rows(allProducts(), "Captan 80WDG"), rows(allProducts(), "3 lb/acre"));
    }

    /** From All products and from Recommended, on a server where both diseases are at high risk. */
    @Test
    public void seeAProductsDetails() throws Exception {
        // Setting both diseases to high risk puts the product on the Recommended tab as well as
        // All products.
        risks("H", "H");
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        productsScreen(registerScreen(fields, "North block"));
        for (ListView list : new ListView[]{allProducts(), RecommendedProductsFragment.getActivityInstance().getView().findViewById(R.id.list)}) {
            // getView builds a fresh view for the first matching row, and its info icon is clicked
            // directly rather than the row. This opens the details screen with the name, EPA
            // number, rate range, active ingredients and restrictions.
            list.getAdapter().getView(rows(list, "Captan").get(0), null, list).findViewById(R.id.info).performClick();
            String shown = texts(next());
            assertTrue(shown, shown.contains("NAME | Captan 80WDG | Fungicide | EPA | 99999-101 | RATE | 3 lb/acre  | (1.5-3.75 lb/acre) | ACTIVE INGREDIENTS | Captan"));
            assertTrue(shown, shown.contains("RESTRICTIONS | Spray • Season | max 8 applications"));
        }
    }

    @Test
    public void seeTheSprayHistory() throws Exception {
        Activity fields = signedIn();
        // Posts two stored sprays: one two days ago on North and one a day ago on South. North's
        // spray shows as two days ago, with the 5 acres and the target that spray() stores.
        spray(fieldWithSeason(fields, "North block"), "5f0000000000000000000501", 2);
        spray(fieldWithSeason(fields, "South block"), "5f0000000000000000000504", 1);
        Activity report = reportScreen(fields, "North block");
        String shown = texts(report);
        assertTrue(shown, shown.contains("2 DAYS AGO | Anthracnose | 5 acres"));
        // The field tab lists only this field's own sprays, so South's product must not appear.
        assertFalse(shown, shown.contains("Azoxystrobin"));
        ((TabLayout) report.findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        // The second tab lists the sprays of every field, each paired with its product and field.
        shown = texts(report);
        assertTrue(shown, shown.contains("Azoxystrobin 2.08SC | South block"));
        assertTrue(shown, shown.contains("Captan 80WDG | North block"));
    }

    /** North's spray, edited from South's report (All fields), stays on North. */
    @Test
    public void editARecordedSpray() throws Exception {
        Activity fields = signedIn();
        String north = fieldWithSeason(fields, "North block");
        String south = fieldWithSeason(fields, "South block");
        // Only North is sprayed, yet the edit is opened from South's report, on its all fields
        // tab.
        spray(north, "5f0000000000000000000501", 2);
        Activity edit = editScreen(fields, "South block", 1);
        // a tap on the product opens its rate once; one on its delete mark only removes it
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The last argument is how long the press is held, in milliseconds, and 200 acts as a
        // plain tap. Clearing the started screens first lets next() and getNextStartedActivity see
        // only what these two taps start.
        tapOn(edit, "Captan 80WDG", R.id.text1, 200);
        assertEquals(SelectProductRateViewController.class.getName(), next().getClass().getName());
        tapOn(edit, "Captan 80WDG", R.id.delete_image, 200);
        // The delete mark started no screen and took the product off the form.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(texts(edit).contains("Captan"));
        // The product is added back so that the spray can still be saved.
        pick(edit, "Captan 80WDG");
        // Anthracnose, the stored target, is marked, while Botrytis is not.
        assertEquals(View.VISIBLE, row(edit, "Anthracnose").findViewById(R.id.option_image).getVisibility());
        assertEquals(View.INVISIBLE, row(edit, "Botrytis").findViewById(R.id.option_image).getVisibility());
        // Builds every row fresh from the adapter and collects its text boxes, then drops the
        // hidden ones. What remains is the other target, the applicator and the notes, and only
        // the applicator was stored.
        List<EditText> boxes = new ArrayList<>();
        for (int i = 0; i < form(edit).getCount(); i++) {
            editTexts(form(edit).getAdapter().getView(i, null, form(edit)), boxes);
        }
        boxes.removeIf(box -> box.getVisibility() != View.VISIBLE);
        assertEquals("[, Ann Sprayer, ]", boxes.stream().map(box -> box.getText().toString()).collect(Collectors.toList()).toString());
        // Reopening the field chooser and confirming must not add a second products section to the
        // form.
        tapRow(form(edit), "North block");
        Activity choose = next();
        tapRow(form(choose), "North block");
        menu(choose, R.id.action_done);
        assertEquals(1, rows(form(edit), "Select products").size());
        tapRow(form(edit), "Botrytis");
        assertEquals(View.VISIBLE, row(edit, "Botrytis").findViewById(R.id.option_image).getVisibility());
        tap(form(edit), rows(form(edit), "Temperature").get(0));
        answer("61");
        assertTrue(texts(edit), texts(edit).contains("SOURCE USER | Temperature61°F"));
        // One press on plus moves 61 to 62. shown() reads the row that is on screen, since that
        // row holds the value after the press.
        tapOn(edit, "Temperature", R.id.plusButton);
        assertEquals("Temperature62°F", shown(edit, "Temperature"));
        // The stored humidity starts at 60. A single step would leave 59, so a value under 55
        // proves the held press repeated.
        tapOn(edit, "Humidity", R.id.minusButton, 1000); // held, it repeats until let go
        // Strips non-digits before parsing, so a shown value such as 52% reads as 52.0. That is
        // the same form the saved avgH takes in the final comparison.
        double humidity = Double.parseDouble(shown(edit, "Humidity").replaceAll("\\D", ""));
        assertTrue(shown(edit, "Humidity"), humidity < 55);
        type(form(edit), 0, "Leafspot");
        type(form(edit), 1, "Ana Ruiz");
        type(form(edit), 2, "Rain in the evening");
        menu(edit, R.id.action_save);
        assertTrue(edit.isFinishing());
        // The spray stays on North. South gains no spray, and North's record holds the edits, with
        // the targets Anthracnose, Botrytis and Leafspot.
        assertEquals(0, sprays(south).length());
        JSONObject spray = sprays(north).getJSONObject(0);
        assertEquals("[\"Anthracnose\",\"Botrytis\",\"Leafspot\"] Ana Ruiz Rain in the evening 62.0 " + humidity, spray.getJSONArray("target") + " "
                + spray.getString("applicator") + " " + spray.getString("notes") + " " + spray.getJSONObject("weather").getDouble("avgT")
                + " " + spray.getJSONObject("weather").getDouble("avgH"));
    }

    @Test
    public void deleteARecordedSpray() throws Exception {
        Activity fields = signedIn();
        String north = fieldWithSeason(fields, "North block");
        spray(north, "5f0000000000000000000501", 2);
        Activity edit = editScreen(fields, "North block", 0);
        menu(edit, R.id.action_delete);
        // The delete action opens a bottom sheet as the activity's first fragment, and its action
        // button confirms the delete.
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) edit).getSupportFragmentManager().getFragments().get(0);
        sheet.getDialog().findViewById(R.id.sheet_action).performClick();
        settle();
        assertTrue(edit.isFinishing());
        assertEquals(0, sprays(north).length());
    }

    /** The messages that stop a save, in the order the form is checked; a new start time moves the end. */
    @Test
    public void sprayValidation() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        String url = app.getCropDataUrl();
        // With the crop data address unreachable, the weather cannot load and the form offers the
        // no-weather row instead. The address is put back right after, so later calls reach the
        // server.
        app.setCropDataUrl(deadUrl());
        Activity register = registerScreen(fields, "North block");
        tapRow(form(register), getString(R.string.no_weather_condition_available));
        app.setCropDataUrl(url);
        // Each save stops at the first missing part, checked in this order: target, applicator,
        // product, then weather.
        menu(register, R.id.action_save);
        assertEquals("Please select a target.", message());
        tapRow(form(register), "Anthracnose");
        menu(register, R.id.action_save);
        assertEquals("Type the applicator's name", message());
        type(form(register), 1, "Pat Grower");
        menu(register, R.id.action_save);
        assertEquals("Please select a product.", message());
        pick(register, "Captan 80WDG");
        menu(register, R.id.action_save);
        assertEquals("Please inform the weather conditions.", message());
        // The row after the one labelled Start time holds the time, and tapping it opens a time
        // picker.
        tap(form(register), rows(form(register), "Start time").get(0) + 1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A start of 6:30 moves the end to 7:30, one hour later.
        picker.updateTime(6, 30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(texts(register), texts(register).contains("Start time | 6:30 AM | End date | "));
        assertTrue(texts(register), texts(register).contains("End time | 7:30 AM"));
    }

    /** Products of a group a restriction blocks are flagged, and choosing one asks first. */
    @Test
    public void restrictedProducts() throws Exception {
        Activity fields = signedIn();
        String north = fieldWithSeason(fields, "North block");
        // Posts two sprays of the same product, three and two days ago. The sprayres call then
        // works out the field's restrictions, and refreshData loads them.
        spray(north, "5f0000000000000000000504", 3);
        spray(north, "5f0000000000000000000504", 2);
        call("POST", "/season/seasonevent/sprayres/" + north, null);
        ((FieldsViewController) fields).refreshData();
        settle();
        Activity register = registerScreen(fields, "North block");
        Activity products = productsScreen(register);
        // The group 11 product is flagged with SPRAY RESTRICTION, while the contact product of
        // group M4 is not.
        assertTrue(texts(products).contains("EPA 99999-104 | Anthracnose | Azoxystrobin | SYSTEMIC | 11 | SPRAY RESTRICTION"));
        assertFalse(texts(products).contains("Captan | CONTACT | M4 | SPRAY RESTRICTION"));
        tapRow(allProducts(), "Azoxystrobin 2.08SC");
        // Choosing a flagged product asks first and names its group. The positive button accepts
        // the product.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This product is restricted for this field. Group 11. Do you want to select this product?",
                String.valueOf(shadowOf(warning).getMessage()));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        menu(products, R.id.action_done);
        assertTrue(texts(register).contains("PRODUCTS | Azoxystrobin 2.08SC"));
    }

    /** A save the server never gets shows the connection error and can be made again. */
    @Test
    public void failedSave() throws Exception {
        Activity fields = signedIn();
        String north = fieldWithSeason(fields, "North block");
        Activity register = registerScreen(fields, "North block");
        ready(register);
        String url = app.getCropDataUrl();
        // The save goes to an unreachable address and fails with the connection message. The save
        // item stays enabled for another try.
        app.setCropDataUrl(deadUrl());
        menu(register, R.id.action_save);
        assertEquals("Connection error. Please try again.", message());
        assertTrue(item(register, R.id.action_save).isEnabled());
        app.setCropDataUrl(url);
        // Once the address is restored, the same form saves once, so exactly one spray is stored.
        menu(register, R.id.action_save);
        assertTrue(register.isFinishing());
        assertEquals(1, sprays(north).length());
    }

    @Test
    public void noSpraysYet() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        Activity report = reportScreen(fields, "North block");
        ((TabLayout) report.findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        String shown = texts(report);
        // Both the field tab and the all fields tab show their empty messages.
        assertTrue(shown, shown.contains("No spray events registered for this field | No spray events registered | "));
    }

    // ---------------------------------------------------------------------------------- helpers

    /** Fields → the field's recommendation → "Register a fungicide application". */
    Activity registerScreen(Activity fields, String field) {
        // The field's row opens its recommendation screen, and a row there opens the register
        // form.
        tapRow(form(fields), field);
        tapRow(form(next()), "Register a fungicide application");
        return next();
    }

    /** Fields → the field's recommendation → Spray report (bottom bar). */
    Activity reportScreen(Activity fields, String field) {
        ((FieldsViewController) fields).refreshData();
        settle();
        // refreshData reloads the field list first, so seasons and sprays stored through direct
        // calls appear before the field is tapped.
        tapRow(form(fields), field);
        Activity recommendation = next();
        ((ActionMenuView) recommendation.findViewById(R.id.bottom_toolbar)).getMenu()
                .performIdentifierAction(R.id.action_spray_report, 0);
        // The spray report is reached through the bottom toolbar's menu, not through a list row.
        settle();
        return next();
    }

    /** The first spray on a tab of a field's spray report (0 the field, 1 all fields), opened for editing. */
    Activity editScreen(Activity fields, String field, int tab) {
        Activity report = reportScreen(fields, field);
        ((TabLayout) report.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        settle();
        // The pager's child at the tab index holds that tab's list. Its first row mentioning the
        // product opens the editor.
        tapRow((ListView) ((ViewPager) report.findViewById(R.id.pager)).getChildAt(tab).findViewById(R.id.list), "Captan 80WDG");
        return next();
    }

    /** The form's "Select products" row, on the All products tab. */
    Activity productsScreen(Activity register) {
        tapRow(form(register), "Select products");
        Activity products = next();
        TabLayout tabs = products.findViewById(R.id.tab_layout);
        // The last tab is All products, however many tabs there are.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        settle();
        return products;
    }

    /**
     * Adds a product to the form from the All products list and confirms with done.
     */
    void pick(Activity register, String product) {
        Activity products = productsScreen(register);
        tapRow(allProducts(), product);
        menu(products, R.id.action_done);
    }

    /** Captan, the Anthracnose target and an applicator: all a save needs. */
    void ready(Activity register) {
        pick(register, "Captan 80WDG");
        tapRow(form(register), "Anthracnose");
        type(form(register), 1, "Pat Grower");
    }

    /** An item of the screen's own menu (the one it keeps to enable and disable items). */
    static MenuItem item(Activity a, int id) throws Exception {
        // Reads the activity's mainMenu field by reflection, so an item's enabled state can be
        // checked as the screen left it.
        java.lang.reflect.Field menu = a.getClass().getDeclaredField("mainMenu");
        menu.setAccessible(true);
        return ((android.view.Menu) menu.get(a)).findItem(id);
    }

    static ListView form(Activity a) {
        return a.findViewById(R.id.list);
    }

    /** The first row of a form that shows the text, as the list draws it. */
    static View row(Activity a, String text) {
        // Builds a new row view from the adapter, so the result reflects the form's data rather
        // than a view already on screen.
        return form(a).getAdapter().getView(rows(form(a), text).get(0), null, form(a));
    }

    /** The text of the row on screen that shows the text, as the list drew it. */
    static String shown(Activity a, String text) {
        // Screen children are counted from the first visible row. For example, a row at position 7
        // with position 3 on top is child 4.
        View row = form(a).getChildAt(rows(form(a), text).get(0) - form(a).getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.text1)).getText().toString();
    }

    static ListView allProducts() {
        // Returns the All products fragment's own list, reached through its instance, not the
        // register form.
        return AllProductsFragment.getActivityInstance().getView().findViewById(R.id.list);
    }

    static void tap(ListView list, int i) {
        // The row view is built fresh and passed with its position and id, as a real tap would
        // pass them.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        settle();
    }

    static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types into the text box of the dialog on screen and presses its positive button. */
    static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> boxes = new ArrayList<>();
        // Collects every text box in the dialog's window, and the first one gets the text.
        editTexts(dialog.getWindow().getDecorView(), boxes);
        boxes.get(0).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    static String message() {
        // Closes the latest alert and returns the message it showed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The spraying part of the season's stored sprays, newest first. */
    JSONArray sprays(String seasonId) throws Exception {
        // Keeps only the events that carry a spraying part, in the order the season lists them.
        JSONArray events = season(seasonId).getJSONArray("events"), out = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).has("spraying")) {
                out.put(events.getJSONObject(i).getJSONObject("spraying"));
            }
        }
        return out;
    }

    /** Stores a one-hour spray of a product against Anthracnose some days ago, as the register screen sends it. */
    void spray(String seasonId, String productId, int daysAgo) throws Exception {
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Days become milliseconds as a long, so 2 days gives 172,800,000 ms. The end is set
        // 3,600,000 ms, one hour, after the start.
        long start = System.currentTimeMillis() - daysAgo * 86400000L;
        // Dates go out at minute precision in the US locale. The spray has a fixed rate of 3
        // lb/acre, an area of 5, the Anthracnose target, temperature 70 and humidity 60.
        call("POST", "/season/seasonevent", "{\"seasonEvent\":{\"dtms\":\"" + minute.format(new Date(start)) + "\",\"season\":\""
                + seasonId + "\",\"type\":\"spraying\",\"spraying\":{\"startDate\":\"" + minute.format(new Date(start))
                + "\",\"endDate\":\"" + minute.format(new Date(start + 3600000)) + "\",\"products\":[{\"rate\":3,\"unit\":\"lb/acre\","
                + "\"product\":\"" + productId + "\"}],\"applicator\":\"Ann Sprayer\",\"area\":5,\"target\":[\"Anthracnose\"],"
                + "\"weather\":{\"avgT\":70,\"winS\":3.5,\"avgH\":60,\"source\":\"DOVER\"}}}}");
    }
}
