package org.valtebex.saspro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.valtebex.saspro.view.LoginViewController;

/** Jobs 1 to 5: log in, log in again automatically, create an account, recover a password, log out. */
public class AccountJobsTest extends JobSupport {

    @Test
    public void logInShowsTheFields() throws Exception {
        String email = account("secret1");
        Activity fields = launch();
        Activity login = next();
        assertTrue(login instanceof LoginViewController);
        ListView list = login.findViewById(R.id.list);
        type(list, 0, email);
        type(list, 1, "secret1");
        menu(login, R.id.action_sign_in);
        assertTrue(login.isFinishing());
        System.out.println(texts(fields));
    }
}
