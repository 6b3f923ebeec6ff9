/*
 * Exercises, under Robolectric, the push-notification path and the screens reached from the menu.
 * push starts the messaging service with an intent that carries the message, sound and code
 * extras, then reads back what the notification manager holds. opens unwraps the PendingIntent
 * that a tapped notification would fire. The tests combine these two with inherited helpers
 * (signedIn, fieldWithSeason, menu, next, texts, tapRow). Call order matters: which screen is open
 * or paused when a push arrives changes the tap target and tag the assertions expect.
 */
package org.valtebex.saspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.valtebex.saspro.view.AboutViewController;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.NotificationsViewController;
import org.valtebex.saspro.view.RecommendationViewController;
import org.valtebex.saspro.view.TermsViewController;

/** Jobs 6, 43 and 44: push messages, the notifications list, about and terms of use. */
public class NotifyJobsTest extends JobSupport {

    /** Delivers a push message (the data extras) to the app's messaging service; returns the notification shown. */
    static Notification push(String message, String code) {
        // The code extra is added only when non-null, so a push without a code sends no such key
        // at all, as the second push of theNewestPushDecidesWhereItsTapGoes needs.
        Intent intent = new Intent().putExtra("message", message).putExtra("sound", "default");
        if (code != null) {
            intent.putExtra("code", code);
        }
        // create followed by startCommand with flags 0 and start id 1 runs one start of the
        // service synchronously, so the notification can be read on the next lines.
        Robolectric.buildService(MyFcmListenerService.class, intent).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification under id 0 is read, so a later push is seen here only if the
        // service posts it under that same id.
        return shadowOf(nm).getNotification(0);
    }

    /** The screen a notification opens when tapped. */
    static Intent opens(Notification n) {
        // The shadow keeps the Intent the PendingIntent was built from, so the target activity and
        // extras can be checked without firing it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushOpensTheFieldsOrTheRecommendation() throws Exception {
        Activity fields = signedIn();
        String seasonId = fieldWithSeason(fields, "North block");

        // The new season's id is sent as the push code, tying the message to the field just
        // created.
        Notification n = push("North block: Spray recommended", seasonId);
        assertEquals("North block: Spray recommended", String.valueOf(shadowOf(n).getContentText()));
        Intent open = opens(n);
        assertEquals(FieldsViewController.class.getName(), open.getComponent().getClassName());
        assertEquals(seasonId, open.getStringExtra("code"));
        // With the fields screen in front and a matching code, the target is the fields screen
        // with tag "N"; later lines expect "E" for the same season with the recommendation open
        // and "D" for a code no season has.
        assertEquals("N", open.getStringExtra("tag"));

        tapRow((ListView) fields.findViewById(R.id.list), "North block");
        // the recommendation screen covers the fields screen, which a device pauses
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(fields);
        assertTrue(next() instanceof RecommendationViewController);
        open = opens(push("North block: Low infection risk", seasonId));
        assertEquals(RecommendationViewController.class.getName(), open.getComponent().getClassName());
        assertEquals("E", open.getStringExtra("tag"));
        // A code matching no season yields tag "D" even while the recommendation screen is open.
        assertEquals("D", opens(push("South block: Spray recommended", "another")).getStringExtra("tag"));
    }

    @Test
    public void theNewestPushDecidesWhereItsTapGoes() throws Exception {
        // No sign-in happens in this test; both pushes target the fields screen, and only the
        // newer one's code (none) must show on the intent.
        Intent open = opens(push("North block: Spray recommended", "season1"));
        assertEquals(FieldsViewController.class.getName(), open.getComponent().getClassName());
        assertEquals("season1", open.getStringExtra("code"));
        open = opens(push("Season summary ready", null));
        assertEquals(FieldsViewController.class.getName(), open.getComponent().getClassName());
        assertEquals(null, open.getStringExtra("code"));
    }

    @Test
    public void readNotifications() throws Exception {
        Activity fields = signedIn();
        // the service gives each new season its first recommended action: two on North block, one on South block
        String north = fieldWithSeason(fields, "North block");
        // seasonOn adds a second season to the same field, using the field _id read back from the
        // first season, so North block gets two recommended actions.
        seasonOn(fields, season(north).getJSONObject("field").getString("_id"));
        fieldWithSeason(fields, "South block");

        menu(fields, R.id.action_notifications);
        Activity notifications = next();
        assertTrue(notifications instanceof NotificationsViewController);
        String shown = texts(notifications);
        // a date row (today), the field, then its message: "<field>: <the new action>"
        assertTrue(shown, shown.contains(" | North block | North block: "));
        // Three counts the two North block seasons plus the one on South block; the singular
        // wording is checked in the next test.
        assertTrue(shown, shown.contains("3 notifications listed"));
    }

    @Test
    public void notificationsWhenNoneOrOutOfReach() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        menu(fields, R.id.action_notifications);
        assertTrue(texts(next()).contains("1 notification listed"));
        // the grower signs out, and another, who has none, signs in on the same phone
        menu(fields, R.id.action_sign_out);
        // Confirms the sign-out dialog; settle lets the resulting work finish before the login
        // screen is taken with next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Activity login = next();
        // Rows 0 and 1 of the login list take the account and the password.
        type((ListView) login.findViewById(R.id.list), 0, account("secret1"));
        type((ListView) login.findViewById(R.id.list), 1, "secret1");
        menu(login, R.id.action_sign_in);
        // The menu is driven on the earlier fields activity object; its list is expected to
        // reflect the newly signed-in account, which has no notifications.
        menu(fields, R.id.action_notifications);
        assertTrue(texts(next()).contains("No recent notifications"));

        // Pointing the data service at deadUrl makes the next load fail, so the list shows its
        // error row and an alert dialog is raised.
        app.setCropDataUrl(deadUrl());
        menu(fields, R.id.action_notifications);
        assertTrue(texts(next()).contains("Connection error"));
        assertEquals("Connection error. Please try again.",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void aboutShowsPartnersContactsAndTerms() throws Exception {
        Activity fields = signedIn();
        menu(fields, R.id.action_about);
        Activity about = next();
        assertTrue(about instanceof AboutViewController);
        String shown = texts(about);
        assertTrue(shown, shown.contains("RESEARCH | FSGA | www.floridastrawberry.org"));
        assertTrue(shown, shown.contains("WEATHER DATA | FAWN"));
        assertTrue(shown, shown.contains("CONTACTS | Clyde Fraisse"));

        ListView list = about.findViewById(R.id.list);
        // Tapping the row starts a view intent; the shadow application records it, so its data
        // string shows which link would open.
        tapRow(list, "FAWN");
        assertEquals("https://fawn.ifas.ufl.edu",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        tapRow(list, "Terms of use");
        Activity terms = next();
        assertTrue(terms instanceof TermsViewController);
        // The terms screen opens as its own activity from the about list.
        assertTrue(texts(terms), texts(terms).contains("By using this app you agree to its terms of use."));
    }
}
