package com.EvsaVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappGroups;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The groups screen (ActivityWhatsappGroups). */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    @Test
    public void addEditAndDeleteAGroup() {
        ActivityWhatsappGroups groups = Robolectric.buildActivity(ActivityWhatsappGroups.class).setup().get();
        groups.findViewById(R.id.img_addnumber).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.btn_addgroup).performClick();
        // An empty name is refused with an error on the field, and nothing is saved.
        assertEquals("Invalid Group Name.", ((EditText) add.findViewById(R.id.edt_grpname)).getError().toString());
        assertTrue(Phone.db().getGroupName().isEmpty());

        ((EditText) add.findViewById(R.id.edt_grpname)).setText("Family");
        add.findViewById(R.id.btn_addgroup).performClick();
        WhatsappGroups saved = Phone.db().getGroupName().get(0);
        // A blank remark is stored as "NA".
        assertEquals("NA", saved.getGrsubname());
        assertEquals("Family|NA|Total Contacts = 0", rowText(groups, 0));

        // The same dialog serves editing, titled "Edit Group" and filled with the current name.
        row(groups, 0).findViewById(R.id.imgedit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Edit Group", ((TextView) edit.findViewById(R.id.txttitlegroup)).getText().toString());
        assertEquals("Family", ((EditText) edit.findViewById(R.id.edt_grpname)).getText().toString());
        ((EditText) edit.findViewById(R.id.edt_grpname)).setText("Relatives");
        ((EditText) edit.findViewById(R.id.edt_grpremark)).setText("weekend");
        edit.findViewById(R.id.btn_addgroup).performClick();
        // Editing updates the row in place, so the id stays the same.
        assertEquals(saved.getGrid(), Phone.db().getGroupName().get(0).getGrid());
        assertEquals("Relatives|weekend|Total Contacts = 0", rowText(groups, 0));

        row(groups, 0).findViewById(R.id.imgdelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.message)).getText().toString().contains("Group Name : Relatives"));
        assertEquals(1, Phone.db().getGroupName().size()); // nothing deleted before the confirmation
        confirm.findViewById(R.id.positiveBtn).performClick();
        assertTrue(Phone.db().getGroupName().isEmpty());
        assertEquals(0, ((ListView) groups.findViewById(R.id.ListViewlast)).getCount());
    }

    /** Each row counts the contacts whose contactgrid is its group's id, also after a rename. */
    @Test
    public void contactsAreCountedByGroupId() {
        FcmMessageDataSource db = Phone.db();
        db.saveGroupName("Family", "NA", "", "");
        db.saveGroupName("Work", "NA", "", "");
        // getGroupName lists the newest first, so Work is at index 0 and Family at 1.
        int family = db.getGroupName().get(1).getGrid(), work = db.getGroupName().get(0).getGrid();
        db.saveGroupContact("Asha", "9876543210", "", "", family, "Family");
        db.saveGroupContact("Bala", "9876501234", "", "", family, "Family");
        db.saveGroupContact("Chitra", "9000000001", "", "", work, "Work");

        // Rows follow getGroupName's order, newest first.
        ActivityWhatsappGroups groups = Robolectric.buildActivity(ActivityWhatsappGroups.class).setup().get();
        assertEquals("Work|NA|Total Contacts = 1", rowText(groups, 0));
        assertEquals("Family|NA|Total Contacts = 2", rowText(groups, 1));

        row(groups, 1).findViewById(R.id.imgedit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edt_grpname)).setText("Relatives");
        edit.findViewById(R.id.btn_addgroup).performClick();
        // The contacts still carry the name "Family", so only the group id can keep the count at
        // 2.
        assertEquals("Relatives|NA|Total Contacts = 2", rowText(groups, 1));
    }

    @Test
    public void rowIconsOpenTheGroupChatAndTheContactPicker() {
        FcmMessageDataSource db = Phone.db();
        db.savenumbers("9123456789", "PHID1", "imei", "fcm", "Shop", "TKN", "BIZ1");
        db.saveGroupName("Family", "NA", "", "");
        int grid = db.getGroupName().get(0).getGrid();
        ActivityWhatsappGroups groups = Robolectric.buildActivity(ActivityWhatsappGroups.class).setup().get();

        // Without READ_CONTACTS the tap asks for it through TedPermission, and the screen stays
        // open.
        row(groups, 0).findViewById(R.id.imgnext).performClick();
        Intent ask = shadowOf(groups).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, ask.getStringArrayExtra(TedPermissionActivity.EXTRA_PERMISSIONS));
        assertFalse(groups.isFinishing());

        Phone.grant(Manifest.permission.READ_CONTACTS);
        // Once the permission is granted, the same tap opens the picker with the group's id as a
        // string and its name.
        row(groups, 0).findViewById(R.id.imgnext).performClick();
        Intent add = shadowOf(groups).getNextStartedActivity();
        assertEquals(ActivityAddContacttoGroup.class.getName(), add.getComponent().getClassName());
        assertEquals("" + grid, add.getStringExtra("grpidd"));
        assertEquals("Family", add.getStringExtra("grpnmm"));

        // The chat opens on the phone id of the saved number, with backto "grponly".
        row(groups, 0).findViewById(R.id.imgmessagechat).performClick();
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ActivityWhatsappMessagePersonalGroup.class.getName(), chat.getComponent().getClassName());
        assertEquals("PHID1", chat.getStringExtra("msgphid"));
        assertEquals("Family", chat.getStringExtra("msgfrom"));
        assertEquals("grponly", chat.getStringExtra("backto"));

        // Back leads to the group chat list, not to home.
        groups.findViewById(R.id.linlay_back).performClick();
        Phone.follow(groups, ActivityWhatsappGroupsMessages.class);
    }

    static View row(ActivityWhatsappGroups groups, int i) {
        ListView list = groups.findViewById(R.id.ListViewlast);
        // populateItems lays out the items; without it getChildAt returns null.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    /** Name, remark and contact count of a row, joined by "|". */
    static String rowText(ActivityWhatsappGroups groups, int i) {
        View row = row(groups, i);
        return ((TextView) row.findViewById(R.id.txt_whatsaname)).getText() + "|"
                + ((TextView) row.findViewById(R.id.txt_whatsamobile)).getText() + "|"
                + ((TextView) row.findViewById(R.id.txt_contactcount)).getText();
    }
}
