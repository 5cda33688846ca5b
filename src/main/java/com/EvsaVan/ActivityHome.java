/*
 * Shows the list of stored chat messages, lets the user search, open or delete a chat, and start a
 * new chat by picking a phone contact. onCreate sets the shared static context and list view, asks
 * for contact, media or storage permissions, then calls getChathomescreen to load messages from
 * FcmMessageDataSource into a TansAdapterchat. The adapter's filter narrows the rows as search
 * text changes, and its row handlers open a chat screen or delete a chat and reload. A contact
 * picked through the floating button comes back in onActivityResult, is cut to ten digits and
 * opens the personal chat screen.
 */
package com.EvsaVan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappMessage;
import com.EvsaVan.DatabaseCenter.WhatsappNumbers;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionUtil;
import com.gun0912.tedpermission.normal.TedPermission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityHome extends Activity {

    private FloatingActionButton fab;
    /**
     * The static views, context, adapter and data source let the static getChathomescreen and the
     * static adapter's click handlers reach this screen's state; they hold whatever the most
     * recent onCreate set.
     */
    public static ListView ListViewchats;
    public static Context conthome;
    public static TansAdapterchat adapterchat;
    /**
     * Replaced by a fresh list on every getChathomescreen call, so references to an earlier list
     * keep their own contents.
     */
    public static List<WhatsappMessage> notificationListmsg = new ArrayList<WhatsappMessage>();
    /**
     * Opened lazily by getChathomescreen or by the delete handler, whichever runs first, and then
     * shared by both.
     */
    public static FcmMessageDataSource gcmMessageDataSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must be set before getChathomescreen runs, because that method builds the data source
        // and the adapter from this context.
        conthome = this;
        final LinearLayout linlaysearchchat = findViewById(R.id.linlaysearchchat);
        final LinearLayout linlaychatgrouprow = findViewById(R.id.linlaychatgrouprow);
        final ImageView img_backsearch = findViewById(R.id.img_backsearch);
        final EditText edt_chatsearch = findViewById(R.id.edt_chatsearch);
        ImageView img_search = findViewById(R.id.img_search);
        Button btn_whatschats = findViewById(R.id.btn_whatschats);
        Button btn_whatsgroups = findViewById(R.id.btn_whatsgroups);
        Button btn_whatssettings = findViewById(R.id.btn_whatssettings);
        fab = findViewById(R.id.fab);
        ListViewchats = findViewById(R.id.ListViewchats);
        final AppBarLayout appbarlay = findViewById(R.id.appbarlay);
        // Starts in browse mode: header and tab row visible, search bar hidden; img_search and
        // img_backsearch switch between the two modes.
        appbarlay.setVisibility(View.VISIBLE);
        linlaychatgrouprow.setVisibility(View.VISIBLE);
        linlaysearchchat.setVisibility(View.GONE);

        // Lifts every StrictMode thread check for this thread, so work that StrictMode would
        // otherwise flag on the main thread is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // From API 33 (TIRAMISU) the three READ_MEDIA permissions replace the external storage
        // pair; either way READ_CONTACTS is asked for together with them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (TedPermissionUtil.isGranted(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_MEDIA_IMAGES
            ,Manifest.permission.READ_MEDIA_AUDIO,Manifest.permission.READ_MEDIA_VIDEO)) {
                System.out.println("alll granted==============");
            } else {
                System.out.println("notttt granted==============");
                // The listener only logs the outcome, so nothing on this screen reloads when the
                // user grants the permissions.
                TedPermission.create().setPermissionListener(permissionlistener).setPermissions
                        (Manifest.permission.READ_CONTACTS,Manifest.permission.READ_MEDIA_IMAGES
                        ,Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO).check();
            }
        } else {
            if (TedPermissionUtil.isGranted(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                System.out.println("alll granted==============");
            } else {
                System.out.println("notttt granted==============");
                TedPermission.create().setPermissionListener(permissionlistener).setPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE).check();
            }
        }

        try {
            // The try guards the request path.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Fills the list once the views and conthome are set; any failure is caught so the
            // screen still opens.
            getChathomescreen();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only READ_CONTACTS is checked here. If it is missing the request is made and
                    // the picker is not opened, so the user has to tap again after granting.
                    if (TedPermissionUtil.isGranted(Manifest.permission.READ_CONTACTS)) {
                        System.out.println("alll granted==============");
                        // Limits the picker to phone entries, so the returned URI can be queried
                        // for a phone number; request code 5 is the one onActivityResult handles.
                        Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        in.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(in, 5);
                    } else {
                        System.out.println("notttt granted==============");
                        TedPermission.create().setPermissionListener(permissionlistener).setPermissions(Manifest.permission.READ_CONTACTS).check();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        edt_chatsearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Trimmed text is passed to the filter; the empty-string branch makes
                    // performFiltering return the full list again.
                    String text = edt_chatsearch.getText().toString().trim();
                    if (text.length() > 0) {
                        adapterchat.getFilter().filter(text);
                    } else {
                        adapterchat.getFilter().filter("");
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });

        edt_chatsearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        img_backsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // unfiltered list before the search bar is hidden.
                edt_chatsearch.setText("");
                appbarlay.setVisibility(View.VISIBLE);
                linlaychatgrouprow.setVisibility(View.VISIBLE);
                linlaysearchchat.setVisibility(View.GONE);
            }
        });

        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts each search from an empty box, which also resets any filter left from the
                // last search.
                edt_chatsearch.setText("");
                appbarlay.setVisibility(View.GONE);
                linlaychatgrouprow.setVisibility(View.GONE);
                linlaysearchchat.setVisibility(View.VISIBLE);
            }
        });

        btn_whatsgroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab closes this screen before starting the next one, so it is not left
                // underneath on the back stack.
                finish();
                Intent intenet = new Intent(ActivityHome.this, ActivityWhatsappGroupsMessages.class);
                startActivity(intenet);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        });
        btn_whatssettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intenet = new Intent(ActivityHome.this, ActivitySettingsMain.class);
                startActivity(intenet);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        });
    }

    /**
     * Opens the data source on first use, reloads all messages and binds a new adapter to
     * ListViewchats. Needs conthome and ListViewchats set first; a failure at either step is
     * printed and the list stays as it was. Because a new adapter is built on every call, any
     * search filter in effect is dropped.
     */
    public static void getChathomescreen() {
        try {
            if (gcmMessageDataSource == null) {
                gcmMessageDataSource = new FcmMessageDataSource(conthome);
                gcmMessageDataSource.open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Empties the list object that the previous adapter still points at, before the field
            // is pointed at the fresh result.
            notificationListmsg.clear();
            notificationListmsg = gcmMessageDataSource.get_whatsappmessages();
            adapterchat = new TansAdapterchat(conthome, notificationListmsg);
            ListViewchats.setAdapter(adapterchat);
            adapterchat.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing and then moving the task to the back leaves the app rather than returning to
        // an earlier screen.
        finish();
        moveTaskToBack(true);
        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        // Matches the request code used by the floating button's contact picker.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri result = data.getData();
                    ContentResolver cr = getContentResolver();
                    // Asks only for the number column of the picked phone entry.
                    Cursor c = cr.query(result, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                    if (c == null) {

                    } else {
                        // Only the first row is read. If there are no rows nothing happens and the
                        // cursor is still closed below.
                        if (c.moveToNext()) {
                            String phone1 = c.getString(0);
                            phone1 = phone1.trim();
                            System.out.println("phone1=" + phone1);
                            // Removes every non-digit. Example: "+1 (555) 012-3456" becomes
                            // "15550123456", eleven digits.
                            phone1 = phone1.replaceAll("[\\D]", "");
                            phone1 = phone1.trim();
                            System.out.println("phone2=" + phone1);
                            // Numbers with fewer than ten digits are dropped silently, with only a
                            // log line.
                            if (phone1.length() < 10) {
                                System.out.println("else phone1 length small");
                            } else {
                                // keep only the last ten digits of the picked number
                                StringBuffer sb = new StringBuffer(phone1);
                                // Reverses the digits, takes the first ten and reverses them back.
                                // Example: "15550123456" reversed is "65432105551", its first ten
                                // are "6543210555", and reversed back that gives "5550123456".
                                sb = sb.reverse();
                                String strphone2 = sb.toString();
                                strphone2 = strphone2.trim();
                                strphone2 = strphone2.substring(0, 10);
                                strphone2 = strphone2.trim();
                                StringBuffer sb2 = new StringBuffer(strphone2);
                                sb2 = sb2.reverse();
                                strphone2 = sb2.toString();
                                strphone2 = strphone2.trim();
                                String whmobno = "";
                                String wphid = "";

                                // The length is always ten here, since at least ten digits were
                                // present and exactly ten were taken.
                                if (strphone2.length() != 10) {

                                } else {
                                    try {
                                        // The loop keeps overwriting both values, so the last
                                        // stored number wins; with no stored numbers both stay
                                        // empty strings and are sent that way.
                                        List<WhatsappNumbers> notificationListmn = gcmMessageDataSource.getnumbers();
                                        for (int i = 0; i < notificationListmn.size(); i++) {
                                            whmobno = notificationListmn.get(i).getWmobno();
                                            wphid = notificationListmn.get(i).getWphid();
                                            System.out.println("whmobno==" + whmobno);
                                            System.out.println("wphid==" + wphid);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        finish();
                                        Intent intenetact = new Intent(ActivityHome.this, ActivityWhatsappMessagePersonal.class);
                                        intenetact.putExtra("msgphid", "" + wphid);
                                        // The ten digits are sent with the literal prefix "91"
                                        // added in front.
                                        intenetact.putExtra("msgfrom", "91" + strphone2);
                                        intenetact.putExtra("msgto", "" + whmobno);
                                        startActivity(intenetact);
                                        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                        c.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both callbacks only print to standard output; granting or denying changes nothing else on
     * this screen.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            System.out.println("permission granted==============");
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            System.out.println("permission denied==============" + deniedPermissions.toString());
        }
    };

    /**
     * Adapter for the chat rows. It keeps the full list for filtering and a separate shown list
     * for display, and wires each row's click and long-click actions.
     */
    public static class TansAdapterchat extends BaseAdapter {
        /**
         * detaillist2 is what the rows show and detaillist3 is what the filter searches. Both
         * start as the same list, and only detaillist2 is replaced by filter results.
         */
        private List<WhatsappMessage> detaillist2, detaillist3;
        private LayoutInflater inflater;
        private Context context;
        private Filter fRecords;

        public TansAdapterchat(Context context, List<WhatsappMessage> detaillist) {
            this.context = context;
            detaillist2 = detaillist;
            detaillist3 = detaillist;
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        public class ViewHolder {
            public TextView txt_whatsaname;
            public TextView txt_whatsamobile;
            public ImageView imgnext, imglive;
            public LinearLayout linlaychat;
        }

        @Override
        public int getCount() {
            // Follows the filtered list, so the row count shrinks while a search is active.
            return detaillist2.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the message; getView reads messages straight from
            // detaillist2.
            return position;
        }

        /**
         * One filter instance is created on first use and reused for every search.
         */
        public Filter getFilter() {
            if (fRecords == null) {
                fRecords = new RecordFilter();
            }
            return fRecords;
        }

        private class RecordFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint returns the full source list, which is how clearing
                // the search box restores every row.
                if (constraint == null || constraint.equals("")) {
                    results.values = detaillist3;
                    results.count = detaillist3.size();
                } else {
                    List<WhatsappMessage> filterList = new ArrayList<WhatsappMessage>();

                    for (WhatsappMessage g : detaillist3) {
                        // The match ignores case and looks at message text, sender and display
                        // phone number. Example: "abc" matches a message whose sender contains
                        // "ABC".
                        if (g.getMsgtext().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                g.getMsgfrom().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                g.getMsgdisplayphoneno().toUpperCase().contains(constraint.toString().toUpperCase())
                        ) {
                            filterList.add(g);
                        }
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both branches do the same thing: the shown list is replaced and the view
                // refreshed, even when nothing matched.
                if (results.count == 0) {
                    detaillist2 = (List<WhatsappMessage>) results.values;
                    notifyDataSetChanged();
                } else {
                    detaillist2 = (List<WhatsappMessage>) results.values;
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder stored in its tag, so the findViewById lookups run
            // only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.messagemainrow, parent, false);
                holder = new ViewHolder();
                holder.linlaychat = convertView.findViewById(R.id.linlaychat);
                holder.txt_whatsaname = convertView.findViewById(R.id.txt_whatsaname);
                holder.txt_whatsamobile = convertView.findViewById(R.id.txt_whatsamobile);
                holder.imgnext = convertView.findViewById(R.id.imgnext);
                holder.imglive = convertView.findViewById(R.id.imglive);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position indexes the filtered list, so it must match getCount on that same list.
            final WhatsappMessage item = detaillist2.get(position);
            holder.txt_whatsaname.setText("" + item.getMsgfrom());
            holder.txt_whatsamobile.setText("" + item.getMsgtext());

            try {
                String stardate = item.getMsdtimestamp();
                // The timestamp must match this pattern in the device locale. Example:
                // "05-Mar-2024 10:00:00 AM".
                SimpleDateFormat in_format_gcm = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.getDefault());
                Date date_server = in_format_gcm.parse(stardate);

                Date date_phone = new Date();
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date_server);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(date_phone);
                // messages from the last 24 hours are marked as live
                calendar1.add(Calendar.HOUR_OF_DAY, 24);
                // Example: a message stamped yesterday at 10:00 plus 24 hours gives today at
                // 10:00; at 09:00 today that is still later than now, so the live icon shows.
                if (calendar1.compareTo(calendar2) >= 0) {
                    holder.imglive.setVisibility(View.VISIBLE);
                } else {
                    holder.imglive.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // If parsing fails, imglive keeps whatever visibility the recycled row last had.
                e.printStackTrace();
            }

            // Returns true, so the release after a long press does not also open the chat.
            holder.linlaychat.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View longClickedView) {
                    try {
                        // Captured before the dialog opens, because the delete handler runs later
                        // and needs these two keys.
                        final String msgPhid = item.getMsgdisplayphoneid();
                        final String msgFrom = item.getMsgfrom();

                        // The dialog is built on conthome, which is the home activity set in
                        // onCreate.
                        final Dialog dialog = new Dialog(conthome);
                        final Window window = dialog.getWindow();
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.deletedialog);
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        try {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                        } catch (Exception e) {

                        }
                        dialog.setCancelable(true);
                        Button negmsg = dialog.findViewById(R.id.negativeBtn);
                        Button posmsg = dialog.findViewById(R.id.positiveBtn);
                        TextView titletext = dialog.findViewById(R.id.titletext);
                        titletext.setText("Are you sure want to Delete this Chat messages?");

                        // The negative button does not only close the dialog: it also copies this
                        // message's text to the clipboard.
                        negmsg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                try {
                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("Copied Text", item.getMsgtext());
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(context, "Text copied to clipboard",
                                            Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The positive button deletes this chat and reloads the list, opening the
                        // data source first if no one has opened it yet.
                        posmsg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                try {
                                    if (gcmMessageDataSource == null) {
                                        gcmMessageDataSource = new FcmMessageDataSource(conthome);
                                        gcmMessageDataSource.open();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Deletion is keyed by sender and display phone id, so it removes
                                // that whole conversation, not just this one row.
                                gcmMessageDataSource.delete_whatsappchatmessage(msgFrom, msgPhid);
                                try {
                                    // Rebuilds the adapter from storage so the deleted chat
                                    // disappears; any search filter in effect is dropped.
                                    getChathomescreen();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            holder.linlaychat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A non-empty msgextra5 sends the user to the group chat screen with a
                        // "home" back target; otherwise the personal chat screen gets the display
                        // phone number as its target.
                        if (item.getMsgextra5().length() > 0) {
                            ((Activity) conthome).finish();
                            Intent redi = new Intent(conthome, ActivityWhatsappMessagePersonalGroup.class);
                            redi.putExtra("msgphid", "" + item.getMsgdisplayphoneid());
                            redi.putExtra("msgfrom", "" + item.getMsgfrom());
                            redi.putExtra("backto", "home");
                            conthome.startActivity(redi);
                            ((Activity) conthome).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        } else {
                            ((Activity) conthome).finish();
                            Intent redi = new Intent(conthome, ActivityWhatsappMessagePersonal.class);
                            redi.putExtra("msgphid", "" + item.getMsgdisplayphoneid());
                            redi.putExtra("msgfrom", "" + item.getMsgfrom());
                            redi.putExtra("msgto", "" + item.getMsgdisplayphoneno());
                            conthome.startActivity(redi);
                            ((Activity) conthome).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return convertView;
        }
    }
}
