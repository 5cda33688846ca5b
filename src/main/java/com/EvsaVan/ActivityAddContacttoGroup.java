/*
 * Shows every phone number from the device contacts as a tickable row and adds the ticked ones to
 * the group whose id and name arrive in the starting intent. onCreate opens the data source, loads
 * the contacts into contactList and hands that same list to TansAdapter, whose checked array uses
 * the same positions, so saveCheckedContacts can walk contactList and ask the adapter which rows
 * are ticked. Saving first reads the numbers the group already holds and skips repeats. The Save
 * button, the back row and the system back key all end in backToGroups, and the data source opened
 * in onCreate is closed in onDestroy.
 */
package com.EvsaVan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappGroupsContacts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the phone's contacts so the user can tick some and add them to one group. Started from
 * ActivityWhatsappGroups with the group id ("grpidd") and name ("grpnmm") as strings, once
 * READ_CONTACTS is granted.
 */
public class ActivityAddContacttoGroup extends Activity {
    /**
     * Opened in onCreate and closed in onDestroy; saveCheckedContacts reads and writes group rows
     * through it.
     */
    private FcmMessageDataSource gcmMessageDataSource;
    /**
     * Phone contacts read into WhatsappGroupsContacts beans; only contname and contmobile are set.
     */
    private List<WhatsappGroupsContacts> contactList = new ArrayList<WhatsappGroupsContacts>();
    /**
     * Built on the same list object as contactList, so an index means the same contact in both.
     */
    private TansAdapter adapter;
    private ListView ListViewcontacts;
    /**
     * Overwritten in onCreate by the intent extras; a missing extra leaves null, which the "" +
     * concatenations below turn into the text "null".
     */
    private String grpidd = "", grpnmm = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcontacttogroup);

        LinearLayout linlay_back = findViewById(R.id.linlay_back);
        TextView txt_groupname = findViewById(R.id.txt_groupname);
        Button btn_savecontacts = findViewById(R.id.btn_savecontacts);
        ListViewcontacts = findViewById(R.id.ListViewcontacts);

        grpidd = getIntent().getStringExtra("grpidd");
        grpnmm = getIntent().getStringExtra("grpnmm");
        txt_groupname.setText("" + grpnmm);

        if (gcmMessageDataSource == null) {
            gcmMessageDataSource = new FcmMessageDataSource(ActivityAddContacttoGroup.this);
            gcmMessageDataSource.open();
        }

        // If reading contacts throws, adapter stays null, so a Save tap only shows the "Please
        // select contacts." toast.
        try {
            contactList = getPhoneContacts();
            adapter = new TansAdapter(ActivityAddContacttoGroup.this, contactList);
            ListViewcontacts.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_savecontacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written unless at least one row is ticked, and the screen then stays
                // open.
                if (adapter == null || adapter.getCheckedCount() <= 0) {
                    Toast.makeText(ActivityAddContacttoGroup.this, "Please select contacts.", Toast.LENGTH_SHORT).show();
                    return;
                }
                int saved = 0;
                // If saveCheckedContacts throws, the exception is only logged, saved keeps its 0
                // and the screen still returns to the groups list.
                try {
                    saved = saveCheckedContacts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(ActivityAddContacttoGroup.this, saved + " contacts added to " + grpnmm, Toast.LENGTH_SHORT).show();
                backToGroups();
            }
        });

        linlay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backToGroups();
            }
        });
    }

    /**
     * Reads every phone number row, sorted by name. A contact with several numbers gives one row
     * per number.
     */
    private List<WhatsappGroupsContacts> getPhoneContacts() {
        List<WhatsappGroupsContacts> phoneContacts = new ArrayList<WhatsappGroupsContacts>();
        // The projection order fixes the indexes read below: column 0 is the display name, column
        // 1 the number as typed.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // A null cursor gives an empty list and so an empty screen.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WhatsappGroupsContacts contact = new WhatsappGroupsContacts();
                contact.setContname(cursor.getString(0));
                contact.setContmobile(cursor.getString(1));
                phoneContacts.add(contact);
            }
            cursor.close();
        }
        return phoneContacts;
    }

    /**
     * Stores each ticked contact under its number's last ten digits. Numbers with fewer than ten
     * digits, and numbers the group already holds (also ones ticked twice), are skipped. Returns
     * how many were stored.
     */
    private int saveCheckedContacts() {
        // Parsed before anything is written, so a grpidd that is not a number throws before any
        // row is stored.
        int groupId = Integer.parseInt(grpidd);
        Set<String> groupMobiles = new HashSet<String>();
        // New numbers are compared as text with these stored values, so they match only an entry
        // kept in the same ten-digit form.
        List<WhatsappGroupsContacts> existing = gcmMessageDataSource.getcountContacts("contactgrid = ?", new String[]{grpidd});
        for (int i = 0; i < existing.size(); i++) {
            groupMobiles.add(existing.get(i).getContmobile());
        }

        int saved = 0;
        // i is both the contactList index and the adapter's checked index.
        for (int i = 0; i < contactList.size(); i++) {
            if (!adapter.isChecked(i)) {
                continue;
            }
            WhatsappGroupsContacts contact = contactList.get(i);
            // Keeps digits only; "+91 98765-43210" gives "919876543210". A null number becomes
            // "null" and then "", which the length check skips.
            String mobile = ("" + contact.getContmobile()).replaceAll("[\\D]", "");
            if (mobile.length() < 10) {
                continue;
            }
            // Keeps the last ten digits: "919876543210" gives "9876543210" and "09876501234" gives
            // "9876501234".
            mobile = mobile.substring(mobile.length() - 10);
            // add returns false for a number the group already holds or one ticked earlier in this
            // pass, so each number is stored once; both extras are stored empty.
            if (groupMobiles.add(mobile)) {
                gcmMessageDataSource.saveGroupContact("" + contact.getContname(), mobile, "", "", groupId, grpnmm);
                saved++;
            }
        }
        return saved;
    }

    private void backToGroups() {
        // Finishing first keeps this screen off the back stack; a groups screen is then started
        // with a slide transition.
        finish();
        Intent i = new Intent(ActivityAddContacttoGroup.this, ActivityWhatsappGroups.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

    /**
     * Binds contact rows and remembers which positions are ticked.
     */
    public class TansAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<WhatsappGroupsContacts> contacts;
        /**
         * Ticks are kept by position here, not in the views, because rows are recycled.
         */
        private boolean[] checked;

        public TansAdapter(Context context, List<WhatsappGroupsContacts> contacts) {
            this.context = context;
            this.contacts = contacts;
            // Sized once from the list, so the list must keep its size while this adapter is in
            // use or isChecked goes out of range.
            checked = new boolean[contacts.size()];
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public boolean isChecked(int position) {
            return checked[position];
        }

        /**
         * Scans the whole array on each call; onClick only needs to know whether the count is
         * above zero.
         */
        public int getCheckedCount() {
            int count = 0;
            for (boolean tick : checked) {
                if (tick) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        /**
         * Returns the position, not the contact; the contact is read from contacts directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A new row inflates its views and caches them in a holder; a recycled row gets the
            // holder back from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contactlistrow, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.chk_contactname = convertView.findViewById(R.id.chk_contactname);
                viewHolder.txt_contactnumber = convertView.findViewById(R.id.txt_contactnumber);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            WhatsappGroupsContacts contact = contacts.get(position);
            viewHolder.chk_contactname.setText("" + contact.getContname());
            viewHolder.txt_contactnumber.setText("" + contact.getContmobile());
            // Overwrites whatever tick the recycled row last showed with this position's own
            // state.
            viewHolder.chk_contactname.setChecked(checked[position]);
            // A click listener (not a change listener) so that setChecked on a recycled row does
            // not tick another position.
            viewHolder.chk_contactname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled when the click listener runs, so its new state
                    // is read rather than flipped here.
                    checked[position] = ((CheckBox) v).isChecked();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public CheckBox chk_contactname;
            public TextView txt_contactnumber;
        }
    }

    @Override
    public void onBackPressed() {
        backToGroups();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the open in onCreate.
        gcmMessageDataSource.close();
    }
}
