package org.valtebex.saspro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

/** Jobs 32 to 36 and 39 to 41: registering, reviewing, editing and deleting sprays. */
public class SprayJobsTest extends JobSupport {

    @Test
    public void explore() throws Exception {
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        tapRow((ListView) fields.findViewById(R.id.list), "North block");
        Activity rec = next();
        System.out.println("REC SCREEN " + rec.getClass() + " " + texts(rec));
        tapRow((ListView) rec.findViewById(R.id.list), "Register a fungicide");
        Activity reg = next();
        System.out.println("REG SCREEN " + reg.getClass() + " " + texts(reg));
    }
}
