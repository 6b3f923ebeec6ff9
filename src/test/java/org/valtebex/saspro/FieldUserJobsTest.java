/*
 * Drives the field users screen the way a user does: sharing a field by email, removing or
 * e-mailing a member through a row's swipe buttons, checking the typed email, and showing
 * connection errors. fieldUsers must run first. It signs in, builds a field with a season, adds
 * any members by direct server calls, and opens the users screen, leaving the signed-in email in
 * me and the list in rows for swipeTap. addUser leaves a dialog up, which message then reads and
 * closes. sheetAction taps the bottom sheet that a swipe button opens.
 */
package org.valtebex.saspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.valtebex.saspro.list_setup.SwipeHelper;
import org.valtebex.saspro.view.FieldsViewController;

/** Jobs 21 to 23: share a field by email, remove a field user, e-mail a field user. */
public class FieldUserJobsTest extends JobSupport {

    /**
     * A loopback URL on port 1; failedCallsShowAConnectionError expects every call to it to end in
     * a connection error.
     */
    static final String DEAD = "http://127.0.0.1:1/api";

    /**
     * The signed-in user's email, which each test expects to stay listed.
     */
    String me;
    RecyclerView rows;

    /** A signed-in grower's field, shared first with these accounts; opened in Field users (Edit field → users). */
    Activity fieldUsers(String... members) throws Exception {
        Activity fields = signedIn();
        me = app.getUser_2().getEmail();
        // season returns the season JSON with its field embedded; the field's id is what the add
        // calls need.
        String fieldId = season(fieldWithSeason(fields, "North block")).getJSONObject("field").getString("_id");
        for (String email : members) {
            // Each member's user id is looked up by email, then added to the field as a non-admin,
            // all as the signed-in user.
            call("PUT", "/landunit/field/user/add", "{\"fieldId\":\"" + fieldId + "\",\"user\":{\"user\":\""
                    + call("GET", "/social/user/email/" + email, null).getString("_id") + "\",\"admin\":false}}");
        }
        ((FieldsViewController) fields).refreshData();
        // The refresh has to settle first so that the users screen opened below lists the members
        // just added.
        settle();
        menu(editField(fields, "North block"), R.id.action_user);
        Activity users = next();
        rows = users.findViewById(R.id.recyclerView);
        return users;
    }

    /** Add user: types the email into the dialog and sends it. */
    static void addUser(Activity users, String email) {
        menu(users, R.id.action_add_user);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(email);
        // The confirm button is clicked and then settled, so any dialog that validation or the
        // server lookup opens is already showing when this returns.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The message of the dialog on screen, which is then closed. */
    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fails when no dialog is showing. The dialog is closed before its message is read so it
        // does not stay over the screen.
        assertTrue("no message shown", d != null && d.isShowing());
        d.dismiss();
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** Swipes a row open and taps its n-th underlay button (from the left), the way SwipeHelper reads taps. */
    void swipeTap(int row, int n) throws Exception {
        SwipeHelper helper = null;
        // The SwipeHelper is the ItemTouchHelper's private callback, read by reflection. If no
        // ItemTouchHelper is found, helper stays null and the draw call below throws.
        for (int i = 0; i < rows.getItemDecorationCount(); i++) {
            if (rows.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                helper = (SwipeHelper) callback.get(rows.getItemDecorationAt(i));
            }
        }
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(row);
        View v = holder.itemView;
        // Draws the row swiped fully left (dX is minus its width) on a throwaway bitmap, as an
        // active swipe.
        helper.onChildDraw(new Canvas(Bitmap.createBitmap(rows.getWidth(), rows.getHeight(), Bitmap.Config.ARGB_8888)),
                rows, holder, -v.getWidth(), 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        helper.onSwiped(holder, ItemTouchHelper.LEFT);
        // the buttons fill the space the row moved out of, side by side
        List<SwipeHelper.UnderlayButton> buttons = new ArrayList<>();
        helper.instantiateUnderlayButton(holder, buttons);
        // The buttons share the gap the row moved out of. For example, with the row's right edge
        // at 1000, a translation of -300 and two buttons, w is 150, so n = 1 taps x = 700 + 225 =
        // 925.
        float w = -v.getTranslationX() / buttons.size();
        float x = v.getRight() + v.getTranslationX() + w * (n + .5f), y = (v.getTop() + v.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make one tap.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper's clock just past the double-tap timeout, so anything posted to
        // run after that wait has run before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1));
        settle();
    }

    /** Taps the action of the bottom sheet on screen; returns its label. */
    static String sheetAction() {
        // The latest dialog is the bottom sheet. Its label is read after the click's work has
        // settled.
        TextView action = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_action);
        action.performClick();
        settle();
        return action.getText().toString();
    }

    @Test
    public void shareAFieldByEmail() throws Exception {
        String other = account("other1");
        Activity users = fieldUsers();
        addUser(users, other);
        // Adding asks for confirmation first; the positive button confirms it.
        assertEquals("Are you sure you want to add " + other + " to North block?", String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        String shown = texts(users);
        // texts joins every label with " | ", so this checks that the signed-in user's row (admin,
        // with the name every account registers) is followed by the added email.
        assertTrue(shown, shown.contains(me + " | Admin | Pat Grower | " + other));
    }

    @Test
    public void removeAFieldUser() throws Exception {
        String other = account("other1");
        Activity users = fieldUsers(other);
        assertTrue(texts(users).contains(other));
        // Row 1 is the added member; its first underlay button leads to Delete.
        swipeTap(1, 0);
        assertEquals("Delete", sheetAction());
        String shown = texts(users);
        assertFalse(shown, shown.contains(other));
        assertTrue(shown, shown.contains(me));
    }

    @Test
    public void emailAFieldUser() throws Exception {
        String other = account("other1");
        fieldUsers(other);
        // The member's second underlay button leads to Send email.
        swipeTap(1, 1);
        assertEquals("Send email", sheetAction());
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // The mailto address must be followed by a query.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:" + other + "?"));
    }

    @Test
    public void addingAUserNeedsTheEmailOfAnAccountNotOnTheField() throws Exception {
        Activity users = fieldUsers();
        // The cases in order are empty, no "@", a one-letter ending, the user's own email, and an
        // email with no account.
        addUser(users, "");
        assertEquals("Please type an email.", message());
        addUser(users, "pat.farm.example");
        assertEquals("Please type a valid email.", message());
        addUser(users, "pat@farm.e");
        assertEquals("Please type a valid email.", message());
        addUser(users, me);
        assertEquals(me + " is already registered in North block.", message());
        addUser(users, "nobody@farm.example");
        assertEquals("Field user email not found", message());
    }

    @Test
    public void failedCallsShowAConnectionError() throws Exception {
        String other = account("other1");
        Activity users = fieldUsers(other);
        // The list has already loaded from the working URL, so only the add and the delete below
        // meet the failing one.
        app.setCropDataUrl(DEAD);
        addUser(users, account("other2"));
        assertEquals("Connection error. Please try again.", message());
        swipeTap(1, 0);
        sheetAction();
        assertEquals("Connection error. Please try again.", message());
        // A failed delete keeps the member listed.
        assertTrue(texts(users).contains(other));
    }
}
