/*
 * Collects the details for one sending number: mobile number, phone number id, business name,
 * business id, access token, a device identifier and an FCM token. It validates them, stores them
 * through FcmMessageDataSource and posts part of them to a remote endpoint before returning to
 * ActivityHome. The device identifier comes from getImei, which runs at start if READ_PHONE_STATE
 * is granted or after TedPermission grants it, and is cached under the "imeipref" preference. The
 * FCM token is read from the "fcmtokenpref" preference and can be refreshed on demand. The five
 * business fields can be shared as text through the export icon and filled back in from pasted
 * text of the same shape through openImportDialog, and the mobile number can be picked from
 * contacts through onActivityResult.
 */
package com.EvsaVan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.FCMNotification.MyFirebaseMessagingService;
import com.EvsaVan.utils.CustomHttpClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionUtil;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ActivityAddNumber extends Activity {

    /**
     * Form fields read by the export, save and import handlers. edt_devimei is filled by getImei
     * and edt_fcmtoken from the stored or refreshed token, while the rest come from the user, the
     * import dialog or the contact picker.
     */
    private EditText edt_mobileno, edt_devimei, edt_fcmtoken, edt_phoneid, edt_whatsapptoken, edt_whatsappid, edt_whatsappname;
    /**
     * Opened in onCreate and built again in the save handler if it is still null there. It is
     * closed in onDestroy.
     */
    private FcmMessageDataSource gcmMessageDataSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnumber);
        edt_mobileno = findViewById(R.id.edt_mobileno);
        edt_phoneid = findViewById(R.id.edt_phoneid);
        edt_whatsappname = findViewById(R.id.edt_whatsappname);
        edt_whatsappid = findViewById(R.id.edt_whatsappid);
        edt_whatsapptoken = findViewById(R.id.edt_whatsapptoken);
        edt_devimei = findViewById(R.id.edt_devimei);
        edt_fcmtoken = findViewById(R.id.edt_fcmtoken);
        ImageView icon_import = findViewById(R.id.icon_import);
        ImageView icon_export = findViewById(R.id.icon_export);
        ImageView imgmobileno = findViewById(R.id.imgmobileno);
        ImageView imgrefreshimei = findViewById(R.id.imgrefreshimei);
        ImageView imgrefresffcmtoken = findViewById(R.id.imgrefresffcmtoken);
        Button btn_addnumber = findViewById(R.id.btn_addnumber);
        ImageView linlay_back = findViewById(R.id.linlay_back);
        try {
            // With the permission already granted, the identifier is filled at once. Otherwise
            // TedPermission asks and permissionlistener calls getImei only after the grant, so
            // until then edt_devimei keeps whatever the layout gives it.
            if (TedPermissionUtil.isGranted(Manifest.permission.READ_PHONE_STATE)) {
                System.out.println("alll granted==============");
                try {
                    getImei();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("notttt granted==============");
                TedPermission.create().setPermissionListener(permissionlistener).setPermissions(Manifest.permission.READ_PHONE_STATE).check();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A failure to open is only logged; the save handler builds and opens a new data
            // source when the field is still null.
            gcmMessageDataSource = new FcmMessageDataSource(this);
            gcmMessageDataSource.open();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(ActivityAddNumber.this);
        // The token saved by an earlier refresh. It is empty when nothing has been stored yet, so
        // the field starts blank and the FCM token check in the save handler fails until a refresh
        // succeeds.
        String fcmtkn = getPrefs.getString("fcmtokenpref", "");
        System.out.println("fcmtkn==" + fcmtkn);
        try {
            edt_fcmtoken.setText("" + fcmtkn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the paste dialog that fills the business fields from exported text.
        icon_import.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    openImportDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        icon_export.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String phoneNo = edt_mobileno.getText().toString();
                    String phoneId = edt_phoneid.getText().toString();
                    String whatsappname = edt_whatsappname.getText().toString();
                    String whatsappid = edt_whatsappid.getText().toString();
                    String whatsapptoken = edt_whatsapptoken.getText().toString();
                    // Export needs each of the five business fields to hold at least two
                    // characters; the device identifier and FCM token are not part of the shared
                    // text.
                    if (phoneNo.length() > 1) {
                        if (phoneId.length() > 1) {
                            if (whatsappname.length() > 1) {
                                if (whatsappid.length() > 1) {
                                    if (whatsapptoken.length() > 1) {
                                        try {
                                            // Each line is "Key:value" and the lines are joined by
                                            // a comma and newline, which is the shape
                                            // openImportDialog splits on commas and matches by
                                            // key, so shared text can be pasted back into the
                                            // import dialog.
                                            String shareBody = "PhoneNo:" + phoneNo + ",\nPhoneId:" + phoneId + ",\nBusinessName:" + whatsappname + ",\nBusinessId:" + whatsappid + ",\nAccessToken:" + whatsapptoken;
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.setType("text/plain");
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                            startActivity(Intent.createChooser(sendIntent, "Share with..."));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(ActivityAddNumber.this, "Insert all details.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(ActivityAddNumber.this, "Insert all details.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ActivityAddNumber.this, "Insert all details.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ActivityAddNumber.this, "Insert all details.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ActivityAddNumber.this, "Insert all details.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs getImei again. With a valid cached identifier this just shows the same value, so a
        // new one appears only when the cache holds the fallback string or a value of four
        // characters or less.
        imgrefreshimei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getImei();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imgrefresffcmtoken.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Takes the token kept in MyFirebaseMessagingService.refreshedToken first;
                    // regId is the activity field that the asynchronous callback below also
                    // writes.
                    regId = MyFirebaseMessagingService.refreshedToken;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("regId0==" + regId);
                // A token longer than five characters is taken as usable and stored at once.
                // Otherwise, including null, a token is requested from FirebaseMessaging, and the
                // field and the preference change only when that task succeeds.
                if (regId != null && regId.length() > 5) {
                    SharedPreferences.Editor edtr = PreferenceManager.getDefaultSharedPreferences(ActivityAddNumber.this).edit();
                    edtr.putString("fcmtokenpref", regId);
                    edtr.apply();
                    System.out.println("regId01==" + regId);
                    try {
                        edt_fcmtoken.setText("" + regId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                // On failure the field and the stored preference keep their
                                // previous values.
                                if (!task.isSuccessful()) {
                                    Log.w("fhhfh", "Fetching FCM registration token failed", task.getException());
                                    return;
                                }
                                // Get new FCM registration token
                                regId = task.getResult();
                                System.out.println("regId===" + regId);
                                try {
                                    edt_fcmtoken.setText("" + regId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SharedPreferences.Editor edtr = PreferenceManager.getDefaultSharedPreferences(ActivityAddNumber.this).edit();
                                edtr.putString("fcmtokenpref", regId);
                                edtr.apply();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        imgmobileno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 5 is the value onActivityResult checks before reading the chosen
                // contact's phone number.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 5);
            }
        });

        btn_addnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String str_mobileno = edt_mobileno.getText().toString().trim();
                final String str_phoneid = edt_phoneid.getText().toString().trim();
                // Spaces are removed from the business name before both the length check and
                // saving, so "A B" becomes "AB", two characters, and fails the more-than-two rule.
                final String str_whatsappname = edt_whatsappname.getText().toString().replace(" ", "").trim();
                final String str_whatsappid = edt_whatsappid.getText().toString().trim();
                final String str_whatsapptoken = edt_whatsapptoken.getText().toString().trim();
                final String str_devimei = edt_devimei.getText().toString().trim();
                final String str_fcmtoken = edt_fcmtoken.getText().toString().trim();

                // Minimum lengths are checked in this order: mobile number 10 characters, phone
                // number id 4, business name 3, business id 4, access token 5, device identifier 6
                // and FCM token 6. The first short field stops the chain, and its message is set
                // as an error on the mobile-number field.
                if (str_mobileno.length() > 9) {
                    if (str_phoneid.length() > 3) {
                        if (str_whatsappname.length() > 2) {
                            if (str_whatsappid.length() > 3) {
                                if (str_whatsapptoken.length() > 4) {
                                    if (str_devimei.length() > 5) {
                                        if (str_fcmtoken.length() > 5) {
                                            try {

                                                if (gcmMessageDataSource == null) {

                                                    gcmMessageDataSource = new FcmMessageDataSource(ActivityAddNumber.this);

                                                    gcmMessageDataSource.open();
                                                }
                                                // Any stored row with the same mobile number blocks
                                                // the save and shows a message instead.
                                                List<com.EvsaVan.DatabaseCenter.WhatsappNumbers> listmobilenumbers = gcmMessageDataSource.getnumbersfrommobile(str_mobileno);
                                                if (listmobilenumbers.size() > 0) {
                                                    Toast.makeText(ActivityAddNumber.this, "This Mobile Number is already exist. So please enter new Mobile Number or edit details.", Toast.LENGTH_LONG).show();
                                                } else {

                                                    // The row is saved locally before the network call,
                                                    // so it stays stored whatever the post below
                                                    // returns.
                                                    gcmMessageDataSource.savenumbers(str_mobileno, str_phoneid, str_devimei, str_fcmtoken, str_whatsappname, str_whatsapptoken, str_whatsappid);
                                                    // The post runs off the main thread. The Handler
                                                    // field of this anonymous Thread subclass is
                                                    // initialised when the object is built inside
                                                    // onClick, so it binds to the main looper and
                                                    // handleMessage can finish the activity and start
                                                    // ActivityHome.
                                                    Thread addfcmThread = new Thread() {
                                                        String res = "";

                                                        @Override
                                                        public void run() {
                                                            Message msg = Message.obtain();
                                                            // what is set before the try, so the message sent
                                                            // below carries 2 whether the post returns or
                                                            // throws, and in both cases the screen moves on to
                                                            // ActivityHome.
                                                            msg.what = 2;
                                                            try {
                                                                // Only the mobile number, FCM token, business name,
                                                                // device identifier and access token are posted; the
                                                                // phone number id and business id stay local.
                                                                JSONObject jbo = new JSONObject();
                                                                jbo.put("mob", str_mobileno);
                                                                jbo.put("token", str_fcmtoken);
                                                                jbo.put("name", str_whatsappname);
                                                                jbo.put("imei", str_devimei);
                                                                jbo.put("whatsapptoken", str_whatsapptoken);
                                                                System.out.println("send1==https://webhook.example/WhatsappServices/api/1.0/addfcm");
                                                                System.out.println("send==" + str_mobileno + "-" + str_fcmtoken + "-" + str_whatsappname + "-" + str_devimei);
                                                                res = CustomHttpClient.executeHttpPost("https://webhook.example/WhatsappServices/api/1.0/addfcm", jbo.toString());

                                                                System.out.println("res==" + res);

                                                                System.out.println(res);
                                                                Bundle b = new Bundle();
                                                                // The response text is attached under "text", but
                                                                // handleMessage checks only what.
                                                                b.putString("text", res);
                                                                msg.setData(b);
                                                            } catch (Exception e) {
                                                                Bundle b = new Bundle();
                                                                b.putString("text", res);
                                                                msg.setData(b);
                                                                e.printStackTrace();
                                                            }
                                                            addfcmHandler.sendMessage(msg);
                                                        }

                                                        private Handler addfcmHandler = new Handler() {
                                                            @Override
                                                            public void handleMessage(Message msg) {

                                                                super.handleMessage(msg);
                                                                if (msg.what == 2) {
                                                                    finish();
                                                                    Intent intent = new Intent(ActivityAddNumber.this, ActivityHome.class);
                                                                    startActivity(intent);
                                                                    overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                                                                }
                                                            }
                                                        };
                                                    };
                                                    addfcmThread.start();


                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            edt_mobileno.setError("Invalid FCM Token");
                                        }
                                    } else {
                                        edt_mobileno.setError("Invalid Device ID");
                                    }
                                } else {
                                    edt_mobileno.setError("Invalid Whatsapp Access Token");
                                }
                            } else {
                                edt_mobileno.setError("Invalid Whatsapp Business ID");
                            }
                        } else {
                            edt_mobileno.setError("Invalid Whatsapp Business Name");
                        }
                    } else {
                        edt_mobileno.setError("Invalid Phone Number ID");
                    }
                } else {
                    edt_mobileno.setError("Invalid Mobile Number");
                }
            }
        });


        linlay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same way out as onBackPressed and a completed save: close this screen, open
                // ActivityHome and play the slide animation.
                ActivityAddNumber.this.finish();
                Intent intent = new Intent(ActivityAddNumber.this, ActivityHome.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        });

    }

    /**
     * Shows a dialog where the user pastes exported text and applies it to the five business
     * fields. It cannot be cancelled, so only the back icon or applying non-empty text closes it.
     */
    private void openImportDialog() {
        try {
            final Dialog dialog2 = new Dialog(ActivityAddNumber.this);
            dialog2.getWindow();
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setContentView(R.layout.importsettingdialog);
            dialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            try {
                dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception ignored) {
            }
            dialog2.setCancelable(false);
            ImageView linlay_backaddgrp = dialog2.findViewById(R.id.linlay_backaddgrp);
            TextView txtpastedata = dialog2.findViewById(R.id.txtpastedata);
            Button btn_pastedata = dialog2.findViewById(R.id.btn_pastedata);
            Button btn_addgroup = dialog2.findViewById(R.id.btn_addgroup);
            txtpastedata.setText("");
            linlay_backaddgrp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            btn_pastedata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) ActivityAddNumber.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only a plain-text primary clip is accepted, and only its first item is
                    // copied into the text view.
                    if (clipboard.hasPrimaryClip()
                            && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        String pasteData = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                        txtpastedata.setText(pasteData);
                    } else {
                        Toast.makeText(ActivityAddNumber.this, "Copied data not found. Please copy data first.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btn_addgroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pastedata = txtpastedata.getText().toString().trim();
                    if (pastedata.length() > 0) {
                        try {
                            // Splitting on commas gives one "Key:value" piece per field. For
                            // example, "PhoneNo:9876543210,\nPhoneId:1234" becomes
                            // "PhoneNo:9876543210" and "\nPhoneId:1234", and the trim after
                            // removing the key drops the newline. A value that holds a comma is
                            // cut there, and the part after it matches no key.
                            String[] pieces = pastedata.split(",");
                            for (int i = 0; i < pieces.length; i++) {
                                String piece = pieces[i];
                                // Pieces with no known key are ignored, and fields missing from
                                // the text keep their current contents; a key that appears again
                                // later overwrites the earlier value.
                                if (piece.contains("PhoneNo:")) {
                                    String value = piece.replaceAll("PhoneNo:", "").trim();
                                    edt_mobileno.setText("" + value);
                                } else if (piece.contains("PhoneId:")) {
                                    String value = piece.replaceAll("PhoneId:", "").trim();
                                    edt_phoneid.setText("" + value);
                                } else if (piece.contains("BusinessName:")) {
                                    String value = piece.replaceAll("BusinessName:", "").trim();
                                    edt_whatsappname.setText("" + value);
                                } else if (piece.contains("BusinessId:")) {
                                    String value = piece.replaceAll("BusinessId:", "").trim();
                                    edt_whatsappid.setText("" + value);
                                } else if (piece.contains("AccessToken:")) {
                                    String value = piece.replaceAll("AccessToken:", "").trim();
                                    edt_whatsapptoken.setText("" + value);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Dismissed even if parsing threw, leaving filled whatever fields were set
                        // before the exception.
                        dialog2.dismiss();


                    } else {
                        Toast.makeText(ActivityAddNumber.this, "No data found in textview. Please paste data in textview.", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            dialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Callback for the TedPermission request made in onCreate. A denial is only logged, and the
     * refresh icon can still call getImei later.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            System.out.println("permission granted==============");
            getImei();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            System.out.println("permission denied==============" + deniedPermissions.toString());
        }
    };

    /**
     * Last FCM token seen by the refresh handler, written both in the click handler and from the
     * getToken callback.
     */
    String regId = "";

    /**
     * Resolves the device identifier shown in edt_devimei and caches it under "imeipref". A cached
     * value longer than four characters that is not the fixed fallback string is reused.
     * Otherwise, above API level 28 (Build.VERSION_CODES.P) the ANDROID_ID setting is used, and on
     * older levels a 14-character string from getRandomString. Once cached, the same value comes
     * back on later calls and across launches.
     */
    private void getImei() {
        String IMEI = "12345678901234";
        String firstImei = PreferenceManager.getDefaultSharedPreferences(ActivityAddNumber.this).getString("imeipref", "");
        try {
            // The fallback string counts as no identifier yet, so a value stored by the
            // SecurityException branch leads to a fresh attempt on the next call.
            if (!(firstImei.equalsIgnoreCase("12345678901234")) && firstImei.length() > 4) {
                SharedPreferences.Editor edtr2 = PreferenceManager.getDefaultSharedPreferences(ActivityAddNumber.this).edit();
                edtr2.putString("imeipref", firstImei);
                edtr2.apply();
            } else {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    firstImei = Settings.Secure.getString(ActivityAddNumber.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                    SharedPreferences.Editor edtr2 = PreferenceManager.getDefaultSharedPreferences(ActivityAddNumber.this).edit();
                    edtr2.putString("imeipref", firstImei);
                    edtr2.apply();
                } else {
                    firstImei = getRandomString(14);
                    SharedPreferences.Editor edtr2 = PreferenceManager.getDefaultSharedPreferences(ActivityAddNumber.this).edit();
                    edtr2.putString("imeipref", firstImei);
                    edtr2.apply();
                }

            }
            // Reached only when no SecurityException was thrown; otherwise IMEI keeps
            // its initial fallback value and that is what the field shows.
            IMEI = firstImei;
        } catch (SecurityException e) {
            e.printStackTrace();
            // Storing the fallback makes the next call take the else branch again rather than
            // reuse it.
            SharedPreferences.Editor edtr2 = PreferenceManager.getDefaultSharedPreferences(ActivityAddNumber.this).edit();
            edtr2.putString("imeipref", "12345678901234");
            edtr2.apply();
        }
        edt_devimei.setText("" + IMEI);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed contact pick started with request code 5 is handled; a cancelled pick
        // changes nothing.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            try {

                Uri contactData = data.getData();
                // Only the NUMBER column is queried, and only the first row is read.
                Cursor c = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                if (c != null && c.moveToNext()) {
                    String phone1 = c.getString(0).trim();
                    System.out.println("phone1=" + phone1);
                    // Everything except digits is dropped, so "+91 98765-43210" becomes
                    // "919876543210".
                    String phone = phone1.replaceAll("[\\D]", "").trim();
                    System.out.println("phone2=" + phone);
                    // Numbers under ten digits are ignored. A leading 0 is dropped, then a leading
                    // 91, and the result is used only if it still has at least ten digits. For
                    // example, "919876543210" and "09876543210" both become "9876543210", while
                    // "9123456789" loses its first two digits, falls to eight and leaves the field
                    // unchanged.
                    if (phone.length() >= 10) {
                        if (phone.startsWith("0")) {
                            phone = phone.substring(1, phone.length()).trim();
                            System.out.println("phone3=" + phone);
                        }
                        if (phone.startsWith("91")) {
                            phone = phone.substring(2, phone.length()).trim();
                            System.out.println("phone4=" + phone);
                        }
                        if (phone.length() >= 10) {
                            edt_mobileno.setText("" + phone);
                        }
                    } else {
                        System.out.println("else phone1 length small");
                    }

                }
                if (c != null) c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * 36 characters: the ten digits and the 26 lowercase letters.
     */
    private static final String CHAR_LIST = "0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * Builds len characters, each drawn uniformly from CHAR_LIST with a new java.util.Random. With
     * len 14, the value getImei passes, there are 36^14 possible results.
     */
    private String getRandomString(int len) {
        Random rnd = new Random();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(CHAR_LIST.charAt(rnd.nextInt(CHAR_LIST.length())));
        System.out.println("getrandom===" + sb.toString());
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(ActivityAddNumber.this, ActivityHome.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gcmMessageDataSource.close();
    }
}
