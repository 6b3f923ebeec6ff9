package org.valtebex.saspro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

/** Jobs 17 to 20: nursery and variety of a season; adding, renaming and deleting a variety. */
public class VarietyJobsTest extends JobSupport {

    @Test
    public void explore() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        tapRow((ListView) fields.findViewById(R.id.list), "North block");
        Activity rec = next();
        menu(rec, R.id.action_edit_field);
        Activity loc = next();
        android.content.Intent in;
        while ((in = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null && in.getComponent() == null) {
            System.out.println("INTENT " + in);
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Activity edit = next();
        System.out.println("EDITFIELD " + edit.getClass() + " " + texts(edit));
        menu(edit, R.id.action_next);
        Activity season = next();
        System.out.println("SEASON " + season.getClass() + " " + texts(season));
    }
}
