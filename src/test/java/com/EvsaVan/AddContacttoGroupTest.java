/*
 * Robolectric tests that run ActivityAddContacttoGroup over three phone contacts and a group named
 * Family, then read the group's rows back from the database. One test enters from the groups
 * screen and checks the stored ten-digit numbers and the count shown afterwards; the other starts
 * the screen directly with the extras and checks that a number the group already holds is skipped.
 * The tick helper clicks the real checkboxes, so the adapter's click listener records each
 * selection.
 */
package com.EvsaVan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.EvsaVan.DatabaseCenter.WhatsappGroupsContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Adding phone contacts to a group (ActivityAddContacttoGroup), reached from the groups screen. */
@RunWith(RobolectricTestRunner.class)
public class AddContacttoGroupTest {

    /**
     * Id of the Family group, passed to the screen as text in grpidd.
     */
    private int grid;

    @Before
    public void setUp() {
        Phone.start();
        // The screen sorts by name, so rows 0, 1 and 2 are Asha, Bala and Chitra.
        Phone.contacts("Asha", "+91 98765-43210", "Bala", "098765 01234", "Chitra", "9000000001");
        Phone.grant(Manifest.permission.READ_CONTACTS);
        Phone.db().saveGroupName("Family", "NA", "", "");
        grid = Phone.db().getGroupName().get(0).getGrid();
    }

    @Test
    public void tickTwoContactsAndSave() {
        ActivityWhatsappGroups groups = Robolectric.buildActivity(ActivityWhatsappGroups.class).setup().get();
        // Clicking imgnext on the first group row is expected to start the add screen; follow
        // picks up that started activity.
        GroupsTest.row(groups, 0).findViewById(R.id.imgnext).performClick();
        ActivityAddContacttoGroup add = Phone.follow(groups, ActivityAddContacttoGroup.class);
        assertEquals(3, ((ListView) add.findViewById(R.id.ListViewcontacts)).getCount());

        tick(add, 0);
        tick(add, 1);
        add.findViewById(R.id.btn_savecontacts).performClick();

        List<WhatsappGroupsContacts> stored = Phone.db().getcountContacts("contactgrid = ?", new String[]{"" + grid});
        assertEquals(2, stored.size());
        // "098765 01234" strips to "09876501234" and keeps its last ten digits "9876501234"; "+91
        // 98765-43210" becomes "9876543210".
        assertEquals("Bala 9876501234 Family", describe(stored.get(0)));
        assertEquals("Asha 9876543210 Family", describe(stored.get(1)));
        // Saving finishes the add screen and starts the groups list again, whose first row now
        // counts two contacts.
        groups = Phone.follow(add, ActivityWhatsappGroups.class);
        assertEquals("Family|NA|Total Contacts = 2", GroupsTest.rowText(groups, 0));
    }

    @Test
    public void aNumberAlreadyInTheGroupIsNotStoredAgain() {
        // Stored in the ten-digit form that Asha's "+91 98765-43210" reduces to, so ticking Asha
        // adds nothing.
        Phone.db().saveGroupContact("Asha", "9876543210", "", "", grid, "Family");
        ActivityAddContacttoGroup add = Robolectric.buildActivity(ActivityAddContacttoGroup.class,
                new Intent().putExtra("grpidd", "" + grid).putExtra("grpnmm", "Family")).setup().get();
        tick(add, 0);
        tick(add, 2);
        add.findViewById(R.id.btn_savecontacts).performClick();

        List<WhatsappGroupsContacts> stored = Phone.db().getcountContacts("contactgrid = ?", new String[]{"" + grid});
        // The earlier row plus Chitra; Asha's tick is skipped as a repeat.
        assertEquals(2, stored.size());
        assertEquals("Chitra 9000000001 Family", describe(stored.get(0)));
    }

    private static void tick(ActivityAddContacttoGroup add, int i) {
        ListView list = add.findViewById(R.id.ListViewcontacts);
        // Makes the ListView create its row views so getChildAt returns a row.
        shadowOf(list).populateItems();
        // performClick toggles the box and fires the adapter's click listener, which records the
        // tick.
        list.getChildAt(i).findViewById(R.id.chk_contactname).performClick();
    }

    private static String describe(WhatsappGroupsContacts c) {
        return c.getContname() + " " + c.getContmobile() + " " + c.getGrname();
    }
}
