package org.valtebex.saspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.widget.ListView;

import org.junit.Test;
import org.valtebex.saspro.view.RecommendationViewController;
import org.valtebex.saspro.view.SprayConditionsViewController;

/** Jobs 37, 38 and 42: spray conditions, weather limits, the weather forecast. */
public class ForecastJobsTest extends JobSupport {

    /** The spray conditions screen, reached from a field's recommendation screen. */
    Activity sprayConditions() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        System.out.println("FIELDS: " + texts(fields));
        tapRow((ListView) fields.findViewById(R.id.list), "North block");
        Activity recommendation = next();
        assertTrue(recommendation instanceof RecommendationViewController);
        ((ActionMenuView) recommendation.findViewById(R.id.bottom_toolbar)).getMenu()
                .performIdentifierAction(R.id.action_conditions, 0);
        Activity conditions = next();
        assertTrue(conditions instanceof SprayConditionsViewController);
        return conditions;
    }

    static String subtitle(Activity a) {
        return String.valueOf(((AppCompatActivity) a).getSupportActionBar().getSubtitle());
    }

    @Test
    public void sprayConditionsForTheNext48Hours() throws Exception {
        Activity conditions = sprayConditions();
        String shown = texts(conditions);
        System.out.println(subtitle(conditions) + " :: " + shown);
        assertEquals("Forecast for the next 48 hours", subtitle(conditions));
    }
}
