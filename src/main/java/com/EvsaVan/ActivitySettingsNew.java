/*
 * Lists stored WhatsApp number records and lets the user add, view, edit, delete or re-register
 * each one. On create it makes sure a device id string and an FCM token are saved in the default
 * SharedPreferences, opens the FcmMessageDataSource and fills the ListView through TansAdapter
 * from getnumbers(). Each row's buttons act on that record: refresh writes the current FCM token
 * into the local record and posts it with the record's details to a server on a background thread,
 * delete removes the record and rebuilds the list, and the info dialog leads to
 * ActivityEditNumber. Every exit finishes this activity before starting the next screen.
 */
package com.EvsaVan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappNumbers;
import com.EvsaVan.FCMNotification.MyFirebaseMessagingService;
import com.EvsaVan.utils.CustomHttpClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionUtil;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ActivitySettingsNew extends Activity {

    private ListView ListViewlast;
    private TansAdapter adapter;
    /**
     * Created and opened in onCreate and closed in onDestroy; row handlers reuse it and build a
     * new one only if it is still null.
     */
    private FcmMessageDataSource gcmMessageDataSource;
    /**
     * Rows shown by the current adapter; a delete clears this list and replaces it with a fresh
     * one from the data source.
     */
    private List<WhatsappNumbers> notificationListmsg = new ArrayList<>();
    /**
     * Last FCM token seen, shared by onCreate and every row's refresh handler, and overwritten
     * later by asynchronous token callbacks.
     */
    private String regId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsnew);

        ImageView imgback = findViewById(R.id.linlay_back);
        ImageView imgaddnumber = findViewById(R.id.img_addnumber);

        ListViewlast = findViewById(R.id.ListViewlast);


        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            // If READ_PHONE_STATE is already granted getImei runs at once; otherwise TedPermission
            // asks for it and permissionlistener calls getImei only on a grant, so a denial leaves
            // imeipref as it was.
            if (TedPermissionUtil.isGranted(Manifest.permission.READ_PHONE_STATE))
            {
                System.out.println("alll granted==============");
                try {
                    getImei();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                  }
            else {
                System.out.println("notttt granted==============");
                TedPermission.create().setPermissionListener(permissionlistener)
                        .setPermissions(Manifest.permission.READ_PHONE_STATE).check();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // On a fresh create the field is still null here, so the data source is built and opened
        // before getnumbers is read.
        if (gcmMessageDataSource == null) {
            gcmMessageDataSource = new FcmMessageDataSource(ActivitySettingsNew.this);
            gcmMessageDataSource.open();
        }

        try {
            // If the query throws, the list keeps its empty initial value and no adapter is set on
            // the ListView.
            notificationListmsg = gcmMessageDataSource.getnumbers();

            adapter = new TansAdapter(ActivitySettingsNew.this, notificationListmsg);
            ListViewlast.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ActivitySettingsNew.this);
        String fcmtk = pref.getString("fcmtokenpref", "");
        System.out.println("fcmtkkkk==" + fcmtk);
        try {
            // A stored token of five characters or fewer, including the empty default, counts as
            // missing; the static refreshedToken kept by the messaging service is tried first, and
            // FirebaseMessaging is asked only when that is also null or too short.
            if (fcmtk.length() <= 5) {
                try {
                    regId = MyFirebaseMessagingService.refreshedToken;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("regId0==" + regId);
                if (regId != null && regId.length() > 5) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivitySettingsNew.this).edit();
                    editor.putString("fcmtokenpref", regId);
                    editor.apply();
                } else {
                    try {
                        // getToken is asynchronous: the listener runs later on the main thread,
                        // and only a successful result updates regId and fcmtokenpref, while
                        // onCreate carries on without waiting.
                        FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(Task<String> task) {
                                        if (!task.isSuccessful()) {
                                            Log.w("fhhfh", "Fetching FCM registration token failed", task.getException());
                                            return;
                                        }
                                        // Get new FCM registration token
                                        regId = task.getResult();
                                        System.out.println("regId===" + regId);
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivitySettingsNew.this).edit();
                                        editor.putString("fcmtokenpref", regId);
                                        editor.apply();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        // Opens ActivityAddNumber and finishes this screen, so the list is rebuilt from the
        // database when the user comes back here.
        imgaddnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(ActivitySettingsNew.this, ActivityAddNumber.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        });


        imgback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(ActivitySettingsNew.this, ActivityHome.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

            }
        });

    }

    /**
     * Posts the given JSON string to the token endpoint with CustomHttpClient on a new thread and
     * reports back to the calling thread through a Handler.
     */
    private void updateFCMTokenonline(final String jostring)
    {
        try {
            Thread t = new Thread() {
                String res = "";

                // This field initialiser runs while the Thread object is built, on the caller's
                // thread, so the no-argument Handler binds to that thread's Looper; the callers
                // here are click and Task callbacks on the main thread, which lets handleMessage
                // show a Toast.
                private Handler addfcmHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 2) {
                            Toast.makeText(ActivitySettingsNew.this, "Updated",Toast.LENGTH_LONG).show();
                        }
                    }
                };

                public void run() {
                    Message m = Message.obtain();
                    // what is set to 2 before the request, so both the success and the exception
                    // path send it and the toast appears in either case; the response text put in
                    // the bundle is not read by the handler.
                    m.what = 2;
                    try {
                        System.out.println("send1==" + "https://webhook-bot.example/WhatsappServices/api/1.0/addfcm");
                        res = CustomHttpClient.executeHttpPost("https://webhook-bot.example/WhatsappServices/api/1.0/addfcm", jostring);
                        System.out.println("res==" + res);
                        System.out.println(res);
                        Bundle b = new Bundle();
                        b.putString("text", res);
                        m.setData(b);
                    } 
					catch (Exception e1) {
                        Bundle b = new Bundle();
                        b.putString("text", res);
                        m.setData(b);
                        e1.printStackTrace();
                    }
                    // Sent from the worker thread; the Handler delivers it on the thread it was
                    // bound to.
                    addfcmHandler.sendMessage(m);
                }
            };
            t.start();
        } 
		catch (Exception e) {
            e.printStackTrace();
        }
    }	
    /** Permission Listener */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            System.out.println("permission granted==============");
            try {
                getImei();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            System.out.println("permission denied==============" + deniedPermissions.toString());
        }

    };

    /**
     * Keeps a stored imeipref that is longer than four characters and not equal to 12345678901234;
     * otherwise replaces it, with Settings.Secure.ANDROID_ID on API levels above 28 (P) and with a
     * 14-character random string on older ones. Example: an empty pref on API 30 fails the length
     * check and gets the ANDROID_ID value.
     */
    private void getImei() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ActivitySettingsNew.this);
        String imeistr = pref.getString("imeipref", "");

        try {
            if (!(imeistr.equalsIgnoreCase("12345678901234")) && (imeistr.length() > 4)) {
                // Writes back the value that is already stored, so the pref is left unchanged.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivitySettingsNew.this).edit();
                editor.putString("imeipref", imeistr);
                editor.apply();
            } 
			else {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivitySettingsNew.this).edit();
                    editor.putString("imeipref", android_id);
                    editor.apply();
                } else {
                    String imeistring = getRandomString(14);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivitySettingsNew.this).edit();
                    editor.putString("imeipref", imeistring);
                    editor.apply();
                }
            }
        } 
		catch (SecurityException ex) {
            ex.printStackTrace();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivitySettingsNew.this).edit();
            editor.putString("imeipref", "12345678901234");
            editor.apply();
        }

    }

    /**
     * Builds a string of length characters, each picked uniformly from the 36 digits and lowercase
     * letters with java.util.Random; a length of zero gives an empty string and a negative length
     * makes the StringBuilder constructor throw.
     */
    private String getRandomString(int length)
    {
        // chose a Character random from this String
        String AlphaNumericString = "0123456789"+ "qwertyuiopasdfghjklzxcvbnm";

        Random random = new Random();

        // create StringBuilder with capacity of the requested length
        StringBuilder sb = new StringBuilder(length);

        for(int i = 0; i < length; i++){
            // pick a random index into AlphaNumericString
            int index = random.nextInt(AlphaNumericString.length());

            // add Character one by one in end of sb
            sb.append(AlphaNumericString        .charAt(index));
        }

        System.out.println("getrandom===" + sb.toString());
        return sb.toString();
    }


    /**
     * Adapter over a list of WhatsappNumbers; it keeps the very list reference it is given, so
     * clearing that list from outside empties what it reports too. Its row controls write into the
     * activity's regId, notificationListmsg, adapter and data source fields.
     */
    public class TansAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<WhatsappNumbers> detaillist2;

        public TansAdapter(Context context,
                                           List<WhatsappNumbers> detaillist2) {
            this.context = context;
            this.detaillist2 = detaillist2;
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count comes straight from the held list, so it changes as soon as that list
            // is cleared.
            return detaillist2.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the record; getView reads the record from
            // detaillist2 directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the row's child views in the row's tag so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView txt_whatsamobile, txt_whatsaname;
            public ImageView imgnext, imgdelete,imgrefreshtoken;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; listeners are set again
            // on every call so they always refer to the record at the current position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settingslistrow, parent, false);

                holder = new ViewHolder();

                holder.txt_whatsaname = convertView.findViewById(R.id.txt_whatsaname);
                holder.txt_whatsamobile = convertView.findViewById(R.id.txt_whatsamobile);
                holder.imgnext = convertView.findViewById(R.id.imgnext);
                holder.imgdelete = convertView.findViewById(R.id.imgdelete);
                holder.imgrefreshtoken = convertView.findViewById(R.id.imgrefreshtoken);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();



            // Captured as final so each row's click handlers act on this record even after the row
            // is recycled and rebound.
            final WhatsappNumbers mlt = detaillist2.get(position);

            // The empty-string prefix turns a null value into the text "null" instead of throwing.
            holder.txt_whatsaname.setText("" + mlt.getWwhatsname());
            holder.txt_whatsamobile.setText("" + mlt.getWmobno());

            holder.imgrefreshtoken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String str_mobileno = mlt.getWmobno();
                    // Spaces are removed from the name before it is sent, e.g. "My Shop" becomes
                    // "MyShop".
                    final String str_whatsappname = (mlt.getWwhatsname()).replace(" ","");
                    final String str_devimei = mlt.getWdevimei();
                    final String str_whatsapptoken = mlt.getWwhatstoken();

                    try {
                        // Prefers the token kept statically by the messaging service; a value over
                        // five characters is used at once, otherwise a fresh one is fetched
                        // asynchronously and the same store-and-post steps run inside the
                        // callback.
                        regId = MyFirebaseMessagingService.refreshedToken;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.out.println("regId0==" + regId);
                    if (regId != null && regId.length() > 5) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivitySettingsNew.this).edit();
                        editor.putString("fcmtokenpref", regId);
                        editor.apply();
                        System.out.println("regId01==" + regId);

                        try {
                            if (gcmMessageDataSource == null) {
                                gcmMessageDataSource = new FcmMessageDataSource(ActivitySettingsNew.this);
                                gcmMessageDataSource.open();
                            }
                            // Writes the token into the local record for this mobile number before
                            // the server post, so the local update stays even if the post fails.
                            gcmMessageDataSource.updatefcmtoken(str_mobileno, regId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Request body keys are mob, token, name, imei and whatsapptoken,
                            // filled from this row's record plus the current token.
                            JSONObject jobj = new JSONObject();
                            jobj.put("mob", str_mobileno);
                            jobj.put("token", regId);
                            jobj.put("name", str_whatsappname);
                            jobj.put("imei", str_devimei);
                            jobj.put("whatsapptoken",str_whatsapptoken);

                            updateFCMTokenonline(jobj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // The callback returns early on failure, so neither the local record
                            // nor the server is updated in that case.
                            FirebaseMessaging.getInstance().getToken()
                                    .addOnCompleteListener(new OnCompleteListener<String>() {
                                        @Override
                                        public void onComplete(Task<String> task) {
                                            if (!task.isSuccessful()) {
                                                Log.w("fhhfh", "Fetching FCM registration token failed", task.getException());
                                                return;
                                            }
                                            // Get new FCM registration token
                                            regId = task.getResult();
                                            System.out.println("regId===" + regId);
                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivitySettingsNew.this).edit();
                                            editor.putString("fcmtokenpref", regId);
                                            editor.apply();


                                            try {
                                                if (gcmMessageDataSource == null) {
                                                    gcmMessageDataSource = new FcmMessageDataSource(ActivitySettingsNew.this);
                                                    gcmMessageDataSource.open();
                                                }
                                                gcmMessageDataSource.updatefcmtoken(str_mobileno, regId);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                            try {
                                                JSONObject jobj = new JSONObject();
                                                jobj.put("mob", str_mobileno);
                                                jobj.put("token", regId);
                                                jobj.put("name", str_whatsappname);
                                                jobj.put("imei", str_devimei);
                                                jobj.put("whatsapptoken",str_whatsapptoken);

                                                updateFCMTokenonline(jobj.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

            holder.imgdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shown in the confirm dialog so the user can see which record will be
                    // removed.
                    String numberdetails = "Whatsapp Name : " + mlt.getWwhatsname()
                            + "\nWhatsapp Mobile No : " + mlt.getWmobno();

                    final Dialog dialog = new Dialog(ActivitySettingsNew.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.fancyalertdialog);

                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    try {
                        // Styling errors are swallowed so the dialog still shows with the default
                        // look.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                    } catch (Exception e) {
                    }

                    // Not cancelable, so only the two buttons can close it.
                    dialog.setCancelable(false);

                    TextView title = dialog.findViewById(R.id.title);
                    TextView message = dialog.findViewById(R.id.message);
                    Button negativeBtn = dialog.findViewById(R.id.negativeBtn);
                    Button positiveBtn = dialog.findViewById(R.id.positiveBtn);

                    positiveBtn.setText("Delete");
                    title.setText("Delete !!!");
                    message.setText("Are you sure want to delete?\n\n" + numberdetails);
                    positiveBtn.setOnClickListener(new View.OnClickListener() {// delete
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            try {
                                // Deletes by the record's getSrid value; the list is reloaded
                                // afterwards even if this call fails.
                                int deleteid = mlt.getSrid();
                                gcmMessageDataSource.deletenumber(deleteid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                // Clearing first empties the list the old adapter still holds; a
                                // new list from getnumbers and a new adapter then replace both
                                // fields and the ListView's adapter.
                                notificationListmsg.clear();
                                notificationListmsg = gcmMessageDataSource.getnumbers();

                                adapter = new TansAdapter(ActivitySettingsNew.this, notificationListmsg);
                                ListViewlast.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    negativeBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

            holder.imgnext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects every stored field of the record into one message for the detail
                    // dialog.
                    String info_str = "Whatsapp Mobile No : " + mlt.getWmobno()
                            + "\nPhone Number ID : " + mlt.getWphid()
                            + "\nDevice ID : " + mlt.getWdevimei()
                            + "\nFCM Token : " + mlt.getWfcmtoken()
                            + "\nWhatsapp Business Name : " + mlt.getWwhatsname()
                            + "\nWhatsapp Access Token : " + mlt.getWwhatstoken()
                            + "\nWhatsapp Business ID : " + mlt.getWwhatsid();

                    final Dialog dialog = new Dialog(ActivitySettingsNew.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.fancyalertdialog);

                    // Unlike the delete dialog, this one takes the full screen height as well as
                    // the full width.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    try {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                    } catch (Exception e) {
                    }

                    dialog.setCancelable(false);

                    TextView title = dialog.findViewById(R.id.title);
                    TextView message = dialog.findViewById(R.id.message);
                    Button negativeBtn = dialog.findViewById(R.id.negativeBtn);
                    Button positiveBtn = dialog.findViewById(R.id.positiveBtn);

                    positiveBtn.setText("Edit");
                    title.setText("Detail Information !!!");
                    message.setText("" + info_str);
                    positiveBtn.setOnClickListener(new View.OnClickListener() {// edit
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // This screen is finished before the edit screen starts, so returning
                            // from it rebuilds the list; only the mobile number travels, as the
                            // editmob extra.
                            finish();
                            Intent intent = new Intent(ActivitySettingsNew.this, ActivityEditNumber.class);
                            intent.putExtra("editmob", "" + mlt.getWmobno());
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        }
                    });
                    negativeBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });



            return convertView;

        }


    }

    /**
     * Back goes to ActivityHome instead of the previous screen, with the same transition as the
     * back image.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(ActivitySettingsNew.this, ActivityHome.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

    /**
     * Closes the data source opened in onCreate once the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        gcmMessageDataSource.close();
    }
}
