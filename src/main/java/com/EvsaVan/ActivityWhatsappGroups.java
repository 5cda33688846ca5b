/*
 * Lists the stored groups, each with its contact count, and lets the user add, edit or delete a
 * group, open a group's message screen, or add contacts to it. A single FcmMessageDataSource is
 * opened in onCreate, shared by the activity and its inner adapter, and closed in onDestroy. Every
 * add, edit or delete writes through that source and then rebuilds the list. The rebuild fetches
 * getGroupName again, builds a new TansAdapter and attaches it to the ListView. Both the back
 * button and the back image leave for ActivityWhatsappGroupsMessages rather than just closing the
 * screen.
 */
package com.EvsaVan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappGroups;
import com.EvsaVan.DatabaseCenter.WhatsappNumbers;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionUtil;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.ArrayList;
import java.util.List;

public class ActivityWhatsappGroups extends Activity {
    /**
     * Opened once in onCreate and used by click handlers and by TansAdapter.getView for each row's
     * count query, so it must stay open until onDestroy closes it.
     */
    private FcmMessageDataSource gcmMessageDataSource;
    /**
     * Replaced on every refresh by the list that getGroupName returns. The current adapter always
     * holds the list assigned just before it was built.
     */
    private List<WhatsappGroups> notificationListmsg = new ArrayList<WhatsappGroups>();
    private TansAdapter adapter;
    private ListView ListViewlast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);

        ImageView linlay_back = findViewById(R.id.linlay_back);
        ImageView img_addnumber = findViewById(R.id.img_addnumber);
        ListViewlast = findViewById(R.id.ListViewlast);


        //disable strict mode
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // The field is always null on a fresh activity, so this opens one connection per instance,
        // which onDestroy closes.
        if (gcmMessageDataSource == null) {
            gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappGroups.this);
            gcmMessageDataSource.open();
        }

        try {
            // clear() empties the list the previous adapter holds before the field is pointed at
            // the freshly queried list.
            notificationListmsg.clear();
            notificationListmsg = gcmMessageDataSource.getGroupName();
            // A new adapter is built around the new list instead of reusing the old one, so each
            // refresh shows exactly what getGroupName returned.
            adapter = new TansAdapter(ActivityWhatsappGroups.this, notificationListmsg);
            ListViewlast.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        img_addnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Dialog addGroupDialog = new Dialog(ActivityWhatsappGroups.this);
                    addGroupDialog.getWindow();
                    addGroupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    addGroupDialog.setContentView(R.layout.addgroupdialog);
                    // Full screen width and content height. The title bar is removed before the
                    // content view is set, which is the order requestWindowFeature needs.
                    addGroupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    try {
                        addGroupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        addGroupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                    } catch (Exception e) {
                    }

                    // Not cancelable, so the dialog only closes through its back image or a
                    // successful save.
                    addGroupDialog.setCancelable(false);
                    ImageView linlay_backaddgrp = addGroupDialog.findViewById(R.id.linlay_backaddgrp);
                    final EditText edt_grpname = addGroupDialog.findViewById(R.id.edt_grpname);
                    final EditText edt_grpremark = addGroupDialog.findViewById(R.id.edt_grpremark);
                    Button btn_addgroup = addGroupDialog.findViewById(R.id.btn_addgroup);

                    edt_grpname.setText("");
                    edt_grpremark.setText("");


                    linlay_backaddgrp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addGroupDialog.dismiss();
                        }
                });

                    btn_addgroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String grname = edt_grpname.getText().toString().trim();
                            String grremark = edt_grpremark.getText().toString().trim();

                            // An empty or all-blank name keeps the dialog open and shows an error
                            // on the field. Nothing is saved.
                            if (grname.length() <= 0) {
                                edt_grpname.setError("Invalid Group Name.");
                            } else {
                                if (grremark.length() <= 0) {
                                    // An empty remark is stored as "NA", so the list row's second
                                    // line is never blank for groups added here.
                                    grremark = "NA";
                                }

                                // The dialog is dismissed before saving, so a failed save only
                                // prints a stack trace and the list is reloaded anyway.
                                addGroupDialog.dismiss();
                                //Save to Database

                                try {

                                    gcmMessageDataSource.saveGroupName(grname, grremark, "", "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                try {
                                    notificationListmsg.clear();
                                    notificationListmsg = gcmMessageDataSource.getGroupName();
                                    adapter = new TansAdapter(ActivityWhatsappGroups.this, notificationListmsg);
                                    ListViewlast.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }


                        }
                    });

                    addGroupDialog.show();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        linlay_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The screen is finished before ActivityWhatsappGroupsMessages starts, so
                // returning from that screen does not come back here.
                finish();

                Intent i = new Intent(ActivityWhatsappGroups.this, ActivityWhatsappGroupsMessages.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        });
    }

    /**
     * Row adapter for the group list. It reads the enclosing activity's data source in getView to
     * count each group's contacts, so it only works while that source is open.
     */
    public class TansAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<WhatsappGroups> groupList;

        public TansAdapter(Context context, List<WhatsappGroups> groupList) {
            this.context = context;
            this.groupList = groupList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Row count is the size of the list given at construction. Later refreshes replace the
            // adapter rather than changing this list.
            return groupList.size();
        }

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

            // The holder caches the row's view lookups. It is stored as the row's tag when the row
            // is first inflated and read back when Android passes in a recycled row.
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.groupslistrow, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.txt_whatsaname = convertView.findViewById(R.id.txt_whatsaname);
                viewHolder.txt_whatsamobile = convertView.findViewById(R.id.txt_whatsamobile);
                viewHolder.txt_contactcount = convertView.findViewById(R.id.txt_contactcount);
                viewHolder.imgdelete = convertView.findViewById(R.id.imgdelete);
                viewHolder.imgedit = convertView.findViewById(R.id.imgedit);
                viewHolder.imgnext = convertView.findViewById(R.id.imgnext);
                viewHolder.imgmessagechat = convertView.findViewById(R.id.imgmessagechat);


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Listeners are set again on every call, so a recycled row's buttons always act on the
            // group now shown, captured as the final whatsappGroups.
            final WhatsappGroups whatsappGroups = groupList.get(position);
            viewHolder.txt_whatsaname.setText("" + whatsappGroups.getGrname());
            viewHolder.txt_whatsamobile.setText("" + whatsappGroups.getGrsubname());
            try {
                // Counts contacts by passing the group id as the bound argument of "contactgrid =
                // ?". For example, group id 7 gives the arguments {"7"}, and the row shows the
                // size of the returned list.
                String contactgrid = whatsappGroups.getGrid() + "";
                String[] arrayString = {contactgrid};
                String where = "contactgrid" + " = ?";
                List quelist = gcmMessageDataSource.getcountContacts(where, arrayString);
                System.out.println("quelist11.size()==" + quelist.size());
                int sizett = quelist.size();
                viewHolder.txt_contactcount.setVisibility(View.VISIBLE);
                viewHolder.txt_contactcount.setText("Total Contacts = " + sizett);
            } catch (Exception e) {
                e.printStackTrace();
                // If the count query throws, the count line is hidden for this row instead of
                // showing a stale number from a recycled row.
                viewHolder.txt_contactcount.setVisibility(View.GONE);
            }


            viewHolder.imgmessagechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String msgfrom = whatsappGroups.getGrname();
                        String wphid = "";
                        try {
                            List<WhatsappNumbers> numblist = gcmMessageDataSource.getnumbers();
                            String strtkn = "";
                            // The loop overwrites wphid on each pass, so only the last stored
                            // number's id is passed on. With no numbers, or if the query fails, an
                            // empty string is sent.
                            for (int i = 0; i < numblist.size(); i++) {
                                strtkn = numblist.get(i).getWwhatstoken();
                                wphid = numblist.get(i).getWphid();

                                System.out.println("strtkn==" + strtkn);
                                System.out.println("wphid==" + wphid);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        finish();

                        Intent io = new Intent(ActivityWhatsappGroups.this, ActivityWhatsappMessagePersonalGroup.class);
                        io.putExtra("msgphid", "" + wphid);
                        io.putExtra("msgfrom", "" + msgfrom);
                        // The "backto" value "grponly" is passed with the group name and number id
                        // to the message screen.
                        io.putExtra("backto", "grponly");
                        startActivity(io);
                        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            viewHolder.imgdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is captured before the dialog opens, so the delete acts on the group
                    // of the row that was tapped, even if the row is recycled while the dialog is
                    // showing.
                    final int grpid = whatsappGroups.getGrid();
                    String grouplabel = "Group Name : " + whatsappGroups.getGrname();
                    final Dialog dialogfloating2 = new Dialog(ActivityWhatsappGroups.this);
                    dialogfloating2.getWindow();
                    dialogfloating2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogfloating2.setContentView(R.layout.fancyalertdialog);
                    dialogfloating2.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    try {
                        dialogfloating2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogfloating2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                    } catch (Exception e) {
                    }
                    dialogfloating2.setCancelable(false);
                    TextView txtdtitletop = dialogfloating2.findViewById(R.id.title);
                    TextView txtdtimemessage = dialogfloating2.findViewById(R.id.message);
                    Button btncancel = dialogfloating2.findViewById(R.id.negativeBtn);
                    Button btndelete = dialogfloating2.findViewById(R.id.positiveBtn);
                    btndelete.setText("Delete");
                    txtdtitletop.setText("Delete !!!");
                    // The confirmation text includes the group name, so the user can see which
                    // group will be removed.
                    txtdtimemessage.setText("Are you sure want to delete?\n\n" + grouplabel);
                    btndelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogfloating2.dismiss();

                            try {
                                // A failed delete is only printed, and the list is still reloaded
                                // from the database, so the screen shows whatever the database now
                                // holds.
                                gcmMessageDataSource.deleteGroup(grpid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                notificationListmsg.clear();
                                notificationListmsg = gcmMessageDataSource.getGroupName();
                                adapter = new TansAdapter(ActivityWhatsappGroups.this, notificationListmsg);
                                ListViewlast.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    btncancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogfloating2.dismiss();
                        }
                    });
                    dialogfloating2.show();
                }
            });
            viewHolder.imgedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The edit dialog reuses the add-group layout with its title changed and
                        // its fields filled in. The captured id picks which group updateGroupname
                        // changes.
                        int grpid = whatsappGroups.getGrid();
                        String grpnam = whatsappGroups.getGrname();
                        String grpremar = whatsappGroups.getGrsubname();
                        final Dialog addGroupDialog = new Dialog(ActivityWhatsappGroups.this);
                        addGroupDialog.getWindow();
                        addGroupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        addGroupDialog.setContentView(R.layout.addgroupdialog);
                        addGroupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        try {
                            addGroupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            addGroupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                        } catch (Exception e) {
                        }

                        addGroupDialog.setCancelable(false);
                        TextView txttitlegroup = addGroupDialog.findViewById(R.id.txttitlegroup);
                        ImageView linlay_backaddgrp = addGroupDialog.findViewById(R.id.linlay_backaddgrp);
                        final EditText edt_grpname = addGroupDialog.findViewById(R.id.edt_grpname);
                        final EditText edt_grpremark = addGroupDialog.findViewById(R.id.edt_grpremark);
                        Button btn_addgroup = addGroupDialog.findViewById(R.id.btn_addgroup);

                        txttitlegroup.setText("Edit Group");
                        edt_grpname.setText("" + grpnam);
                        edt_grpremark.setText("" + grpremar);


                        linlay_backaddgrp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addGroupDialog.dismiss();
                            }
                        });

                        btn_addgroup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String grname = edt_grpname.getText().toString().trim();
                                String grremark = edt_grpremark.getText().toString().trim();

                                // Same checks as adding: a blank name is refused on the field and
                                // a blank remark becomes "NA" before the update.
                                if (grname.length() <= 0) {
                                    edt_grpname.setError("Invalid Group Name.");
                                } else {
                                    if (grremark.length() <= 0) {
                                        grremark = "NA";
                                    }

                                    addGroupDialog.dismiss();
                                    //Save to Database

                                    try {
                                        // Like the add path, the dialog is already dismissed. If
                                        // the update fails, the reload still shows the unchanged
                                        // stored values.
                                        gcmMessageDataSource.updateGroupname(grpid, grname, grremark, "", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    try {
                                        notificationListmsg.clear();
                                        notificationListmsg = gcmMessageDataSource.getGroupName();
                                        adapter = new TansAdapter(ActivityWhatsappGroups.this, notificationListmsg);
                                        ListViewlast.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }


                            }
                        });

                        addGroupDialog.show();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            viewHolder.imgnext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the contact picker needs READ_CONTACTS. The group id and name are
                    // passed as strings in "grpidd" and "grpnmm".
                    boolean granted = TedPermissionUtil.isGranted(Manifest.permission.READ_CONTACTS);
                    if (granted) {
                        System.out.println("alll granted==============");

                        finish();
                        Intent ig = new Intent(ActivityWhatsappGroups.this, ActivityAddContacttoGroup.class);
                        ig.putExtra("grpidd", "" + whatsappGroups.getGrid());
                        ig.putExtra("grpnmm", "" + whatsappGroups.getGrname());
                        startActivity(ig);
                        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else {
                        System.out.println("notttt granted==============");
                        // When permission is missing, only the request is started.
                        // permissionlistener does not navigate on grant, so the user must tap the
                        // arrow again afterwards.
                        TedPermission.create()
                                .setPermissionListener(permissionlistener)
                                .setPermissions(Manifest.permission.READ_CONTACTS)
                                .check();

                    }

                }
            });
            return convertView;
        }

        /**
         * Holds the row's views so getView can rebind a recycled row without calling findViewById
         * again.
         */
        public class ViewHolder {
            public TextView txt_whatsaname, txt_whatsamobile, txt_contactcount;
            public ImageView imgdelete, imgedit, imgnext, imgmessagechat;
        }
    }


    /**
     * Receives the result of the READ_CONTACTS request from the row's arrow button. Both outcomes
     * only print and leave the user on this screen.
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

    @Override
    public void onBackPressed() {
        // Same route as the back image: this screen is finished and ActivityWhatsappGroupsMessages
        // is opened in its place.
        finish();
        Intent i = new Intent(ActivityWhatsappGroups.this, ActivityWhatsappGroupsMessages.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the data source opened in onCreate, after which the adapter's count queries and
        // the dialog handlers can no longer use it.
        gcmMessageDataSource.close();
    }
}
