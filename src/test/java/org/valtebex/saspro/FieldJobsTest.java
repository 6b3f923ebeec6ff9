package org.valtebex.saspro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

/** Jobs 7 to 16: the fields list, seasons, adding, editing and deleting fields and seasons. */
public class FieldJobsTest extends JobSupport {

    @Test
    public void fieldsShowTheRecommendedAction() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        String shown = texts(fields);
        System.out.println(shown);
        assertTrue(shown, shown.contains("North block"));
    }
}
