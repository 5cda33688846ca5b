/*
 * Checks navigation from ActivitySettingsMain and the ActivitySettings router behind its numbers
 * button. The hub's buttons start the router or the template list, and back starts ActivityHome.
 * With no numbers saved, the router leads to ActivityAddNumber; with numbers saved, it opens
 * ActivityEditNumber for the first one getnumbers() returns.
 */
package com.EvsaVan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings hub and the number router behind it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    /**
     * A new hub is built for each click, because the next started activity is read from the
     * activity that was clicked.
     */
    private static Activity hub() {
        return Robolectric.buildActivity(ActivitySettingsMain.class).setup().get();
    }

    @Test
    public void theHubOpensNumbersTemplatesOrGoesHome() {
        Activity hub = hub();
        hub.findViewById(R.id.btn_addeditnumber).performClick();
        Activity router = Phone.follow(hub, ActivitySettings.class);
        // setUp saved no numbers, so the router goes on to ActivityAddNumber.
        Phone.follow(router, ActivityAddNumber.class);

        hub = hub();
        hub.findViewById(R.id.btn_template).performClick();
        Phone.follow(hub, ActivityTemplateList.class);

        hub = hub();
        hub.findViewById(R.id.linlay_back).performClick();
        assertEquals(ActivityHome.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRouterEditsTheFirstListedNumber() {
        // Two numbers are saved so that the choice of the first row is actually exercised.
        Phone.db().savenumbers("9000000001", "PHID1", "", "", "First", "T1", "B1");
        Phone.db().savenumbers("9000000002", "PHID2", "", "", "Second", "T2", "B2");
        Activity router = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The router starts the editor as soon as it is created, with no click needed.
        Intent edit = shadowOf(router).getNextStartedActivity();
        assertEquals(ActivityEditNumber.class.getName(), edit.getComponent().getClassName());
        // The expected mobile is read back from getnumbers() instead of being fixed, so the check
        // holds whatever order that method returns.
        assertEquals(Phone.db().getnumbers().get(0).getWmobno(), edit.getStringExtra("editmob"));
    }
}
