/*
 * Checks the season editor's nursery and variety choices, and adding, renaming and deleting
 * varieties in the variety list. Each screen is reached from a signed-in grower's seeded field.
 * For the choice tests, the saved season is read back through season(). editSeason() opens the
 * season editor and records the season id that those checks read. varieties() posts user varieties
 * before opening the list, so the list loads them. message() fails the test when no alert is
 * showing, and otherwise closes the alert and returns its text.
 */
package org.valtebex.saspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 17 to 20: nursery and variety of a season; adding, renaming and deleting a variety. */
public class VarietyJobsTest extends JobSupport {

    /**
     * Set by editSeason() and read by the tests that check the saved season.
     */
    String seasonId;

    /** A signed-in grower's seeded field, opened in the season editor (Edit field → Next). */
    Activity editSeason() throws Exception {
        Activity fields = signedIn();
        seasonId = fieldWithSeason(fields, "North block");
        Activity editField = editField(fields, "North block");
        menu(editField, R.id.action_next);
        return next();
    }

    /** The season editor's variety row → the variety list, with these user varieties stored first. */
    Activity varieties(String... own) throws Exception {
        Activity season = editSeason();
        for (String name : own) {
            // Each name is posted as a User variety before the list is opened, so the list loads
            // it.
            call("POST", "/plant/variety", "{\"variety\":{\"name\":\"" + name + "\",\"type\":\"User\","
                    + "\"commodity\":\"59a81aaf707cbe4640bfa8f5\"}}");
        }
        // The row reading Short-day opens the variety list.
        tapRow(list(season), "Short-day");
        return next();
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.list);
    }

    /** Taps the info icon of a variety row: the variety editor. */
    Activity editVariety(Activity varieties, String name) {
        ListView list = list(varieties);
        list.getAdapter().getView(rows(list, name).get(0), null, list).findViewById(R.id.info).performClick();
        return next();
    }

    /** The message of the dialog on screen, which is then closed. */
    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A missing or closed latest dialog means no message was shown, and the test fails with
        // this text.
        assertTrue("no message shown", d != null && d.isShowing());
        d.dismiss();
        return String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void chooseANursery() throws Exception {
        Activity season = editSeason();
        tapRow(list(season), "North Ridge Plants");
        Activity nurseries = next();
        tapRow(list(nurseries), "Lakeside Transplants");
        menu(nurseries, R.id.action_done);
        // Done closes the nursery screen and shows the choice in the editor. Saving stores it as
        // the season's first supplier.
        assertTrue(nurseries.isFinishing());
        assertTrue(texts(season).contains("Lakeside Transplants"));
        menu(season, R.id.action_save);
        assertEquals("Lakeside Transplants", season(seasonId).getJSONArray("suppliers").getJSONObject(0).getString("name"));
    }

    @Test
    public void chooseAVariety() throws Exception {
        Activity season = editSeason();
        tapRow(list(season), "Short-day");
        Activity varieties = next();
        tapRow(list(varieties), "Sweet Sensation");
        menu(varieties, R.id.action_done);
        assertTrue(texts(season).contains("Sweet Sensation"));
        menu(season, R.id.action_save);
        assertEquals("Sweet Sensation", season(seasonId).getJSONObject("variety").getString("name"));
    }

    @Test
    public void addAVariety() throws Exception {
        Activity varieties = varieties();
        menu(varieties, R.id.action_add_variety);
        Activity add = next();
        // The new name goes into the first text box. After the save, the list shows it under the
        // USER heading.
        type(list(add), 0, "Camino Real");
        menu(add, R.id.action_save);
        assertTrue(add.isFinishing());
        String shown = texts(varieties);
        assertTrue(shown, shown.contains("USER | Camino Real"));
    }

    @Test
    public void renameAndDeleteAVariety() throws Exception {
        Activity varieties = varieties("Camino Real");
        Activity edit = editVariety(varieties, "Camino Real");
        assertTrue(texts(edit).contains("Camino Real"));
        type(list(edit), 0, "Camino Royal");
        menu(edit, R.id.action_save);
        assertTrue(texts(varieties).contains("Camino Royal"));

        // Reopens the renamed variety. Delete opens a sheet whose action confirms, and only the
        // user variety leaves the list, while the catalog ones stay.
        edit = editVariety(varieties, "Camino Royal");
        menu(edit, R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_action).performClick();
        settle();
        assertTrue(edit.isFinishing());
        String shown = texts(varieties);
        assertFalse(shown, shown.contains("Camino"));
        assertTrue(shown, shown.contains("Florida Radiance"));
    }

    @Test
    public void varietyNamesMustBeTypedAndNew() throws Exception {
        Activity varieties = varieties("Camino Real", "Albion");
        menu(varieties, R.id.action_add_variety);
        Activity add = next();
        menu(add, R.id.action_save);
        assertEquals("Please type the variety name.", message());
        // A name that matches a listed variety in different letter case is still refused, and the
        // add screen stays open.
        type(list(add), 0, "sweet sensation");
        menu(add, R.id.action_save);
        assertEquals("Variety already registered", message());
        assertFalse(add.isFinishing());

        // Home leaves the add screen. Renaming one user variety to another's name is refused the
        // same way.
        shadowOf(add).clickMenuItem(android.R.id.home);
        Activity edit = editVariety(varieties, "Camino Real");
        type(list(edit), 0, "Albion");
        menu(edit, R.id.action_save);
        assertEquals("Variety already registered", message());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void failedCallsShowAConnectionError() throws Exception {
        Activity season = editSeason();
        // The address is left unreachable for the rest of the test. Both the list load and the
        // add's save fail with the connection message, the list shows its empty text, and the add
        // screen stays open.
        app.setCropDataUrl("http://127.0.0.1:1/api");
        tapRow(list(season), "Short-day");
        Activity varieties = next();
        assertEquals("Connection error. Please try again.", message());
        assertTrue(texts(varieties).contains("No varieties available"));
        menu(varieties, R.id.action_add_variety);
        Activity add = next();
        type(list(add), 0, "Camino Real");
        menu(add, R.id.action_save);
        assertEquals("Connection error. Please try again.", message());
        assertFalse(add.isFinishing());
    }
}
