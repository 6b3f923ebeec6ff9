/*
 * Drives the login, register and password-recovery screens under Robolectric and checks the
 * messages they show and the user state left behind. loginScreen launches the app and expects the
 * login screen. signIn, recover and register type into list rows, tap a menu action or dialog
 * button, and read the answer through message(). message() dismisses the alert it reads, so each
 * later call starts with no alert showing. The tests compare these messages to exact strings, so
 * changing the order or wording of a validation breaks them.
 */
package org.valtebex.saspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.valtebex.saspro.view.LoginViewController;
import org.valtebex.saspro.view.RegisterViewController;

/** Jobs 1 to 5: log in, log in again automatically, create an account, recover a password, log out. */
public class AccountJobsTest extends JobSupport {

    /** The login screen the launcher opens when nobody is stored. */
    Activity loginScreen() {
        // The launcher's own screen is dropped here; next() gives the screen it started, which
        // must be the login screen when nobody is stored.
        launch();
        Activity login = next();
        assertTrue(login instanceof LoginViewController);
        return login;
    }

    /** Types the credentials (a null password is left as it is) and taps Sign in; returns the message shown, or null. */
    String signIn(Activity login, String email, String password) {
        ListView list = login.findViewById(R.id.list);
        type(list, 0, email);
        // With null, row 1 keeps whatever it already holds, so the screen's own state decides the
        // password check.
        if (password != null) {
            type(list, 1, password);
        }
        menu(login, R.id.action_sign_in);
        return message();
    }

    static String message() {
        // The latest alert may be one that was already dismissed; the isShowing check keeps an old
        // message from being returned twice. A sign-in that succeeds leaves no new alert, so this
        // returns null.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        d.dismiss();
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** Opens the forgot password dialog, types the email and taps Send; returns the answer shown. */
    String recover(Activity login, String email) {
        tapRow((ListView) login.findViewById(R.id.list), "Forgot");
        // The Forgot row has just opened this alert; its custom view is the EditText that takes
        // the email.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(email);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer's alert is read only after settle(), once the Send click's work has run.
        settle();
        return message();
    }

    /** Fills the register screen from the create account row and taps Save; returns the message shown. */
    String register(Activity login, String... values) {
        tapRow((ListView) login.findViewById(R.id.list), "Create");
        Activity register = next();
        assertTrue(register instanceof RegisterViewController);
        // Values fill rows in order: first name, last name, email, password, confirmation. Passing
        // fewer values leaves the later rows empty, which is how the tests reach each validation
        // message.
        for (int i = 0; i < values.length; i++) {
            type((ListView) register.findViewById(R.id.list), i, values[i]);
        }
        menu(register, R.id.action_save);
        String shown = message();
        // The screen must finish exactly when no message or the activation message is shown. For
        // example, "Passwords don't match" is not null and does not start with "An activation", so
        // isFinishing must be false.
        assertEquals(shown == null || shown.startsWith("An activation"), register.isFinishing());
        return shown;
    }

    @Test
    public void logInShowsTheFields() throws Exception {
        String email = account("secret1");
        Activity fields = launch();
        Activity login = next();
        assertTrue(login instanceof LoginViewController);
        // null here means sign in raised no alert.
        assertEquals(null, signIn(login, email, "secret1"));
        assertTrue(login.isFinishing());
        assertEquals(email, app.getUser_2().getEmail());
        assertTrue(app.getUser_2().getAuthToken().startsWith("BEARER "));
        assertTrue(texts(fields), texts(fields).contains("No seasons registered"));
    }

    @Test
    public void savedCredentialsLogInOnTheNextStart() throws Exception {
        String email = account("secret1");
        Activity fields = launch();
        signIn(next(), email, "secret1");
        fieldWithSeason(fields, "North block");

        // The second launch gets no credentials typed; only what the first sign-in stored can make
        // the new login screen finish by itself.
        freshApp(); // the app starts again
        fields = launch();
        Activity login = next();
        assertTrue(login.isFinishing());
        assertEquals(email, app.getUser_2().getEmail());
        assertTrue(texts(fields), texts(fields).contains("North block"));
    }

    @Test
    public void createAnAccountThenSignIn() throws Exception {
        Activity login = loginScreen();
        String email = "new" + (++accounts) + "@farm.example";
        String shown = register(login, "Robin", "Berry", email, "berry1", "berry1");
        assertTrue(shown, shown.contains("An activation link was sent to " + email));
        assertEquals("Robin Berry", call("GET", "/social/user/email/" + email, null).getString("name"));
        // the login screen keeps the new email; the password signs in
        assertTrue(texts(login).contains(email));
        ListView list = login.findViewById(R.id.list);
        type(list, 1, "berry1");
        menu(login, R.id.action_sign_in);
        assertTrue(login.isFinishing());
    }

    @Test
    public void recoverAPassword() throws Exception {
        String email = account("secret1");
        String shown = recover(loginScreen(), email);
        assertEquals("An email was sent. " + email + ". Please check your inbox.", shown);
    }

    @Test
    public void logOutAsksThenShowsTheLoginWithTheEmail() throws Exception {
        Activity fields = signedIn();
        String email = app.getUser_2().getEmail();
        menu(fields, R.id.action_sign_out);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to sign out?", String.valueOf(shadowOf(ask).getTitle()));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Activity login = next();
        assertFalse(login.isFinishing());
        assertTrue(texts(login), texts(login).contains(email));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("hasLoginKey", true));
    }

    @Test
    public void loginAnswersBadInputWrongPasswordAndUnknownEmail() throws Exception {
        String email = account("secret1");
        Activity login = loginScreen();
        // All calls reuse one login screen, so each call works on rows filled by the calls before
        // it.
        assertEquals("Please type an email.", signIn(login, "", null));
        assertEquals("User not found", signIn(login, email, "wrong1"));
        assertEquals("Please type your password.", signIn(login, email, null));
        assertEquals("Please type a valid email.", signIn(login, "grower@farm", "secret1"));
        assertEquals("Email not found or not confirmed", signIn(login, "nobody@farm.example", "secret1"));
        assertFalse(login.isFinishing());
        // None of the failed attempts leaves a user id behind.
        assertEquals(null, app.getUser_2().getUserId());
    }

    @Test
    public void registerChecksEachEntryAndRefusesAKnownEmail() throws Exception {
        String email = account("secret1");
        Activity login = loginScreen();
        // A single space is refused like an empty name.
        assertEquals("Please type your name.", register(login, " "));
        assertEquals("Please type your last name.", register(login, "Robin"));
        assertEquals("Please type an email.", register(login, "Robin", "Berry"));
        assertEquals("Please type a valid email.", register(login, "Robin", "Berry", "robin.farm"));
        assertEquals("Please type your password.", register(login, "Robin", "Berry", "robin@farm.example"));
        // "abc" fails the password rule, while "berry1" passes it in the next call.
        assertEquals("Please type a valid password.", register(login, "Robin", "Berry", "robin@farm.example", "abc", "abc"));
        assertEquals("Passwords don't match", register(login, "Robin", "Berry", "robin@farm.example", "berry1", "berry2"));
        // The email from account() is already known to the server.
        assertEquals("User already registered", register(login, "Robin", "Berry", email, "berry1", "berry1"));
        // a typed name stays in its box when the list draws its rows again
        tapRow((ListView) login.findViewById(R.id.list), "Create");
        Activity register = next();
        type((ListView) register.findViewById(R.id.list), 0, "Robin");
        assertTrue(texts(register).contains("Robin"));
    }

    @Test
    public void recoveryChecksTheEmailAndAnswersAnUnknownOne() throws Exception {
        Activity login = loginScreen();
        assertEquals("Please type an email.", recover(login, ""));
        assertEquals("Please type a valid email.", recover(login, "robin@farm"));
        // A well-formed but unknown email gets "Emails don't match" back from recovery.
        assertEquals("Emails don't match", recover(login, "nobody@farm.example"));
    }

    @Test
    public void aServerOutOfReachIsAConnectionError() throws Exception {
        String email = account("secret1");
        // With the URL unreachable, sign in, recovery and registration all give the same
        // connection message.
        app.setCropDataUrl(deadUrl());
        Activity login = loginScreen();
        String error = "Connection error. Please try again.";
        assertEquals(error, signIn(login, email, "secret1"));
        assertEquals(error, recover(login, email));
        assertEquals(error, register(login, "Robin", "Berry", "robin@farm.example", "berry1", "berry1"));
        assertFalse(login.isFinishing());
    }
}
