/*
 * Lets the user edit a saved WhatsApp Business number record. The screen opens with the mobile
 * number in the "editmob" extra, loads the matching row from FcmMessageDataSource and fills seven
 * text fields. The device identifier and FCM token come from shared preferences or are fetched
 * again, and the business fields can be exported as plain text and imported back by pasting that
 * same text. Saving checks the fields, updates the local row, then posts a JSON body on a
 * background thread and returns to ActivityHome once the call ends. Each exit path finishes this
 * activity and starts ActivityHome with the same slide animation.
 */
package com.EvsaVan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Holds one data source for its whole life: it is opened in onCreate, reopened by the save button
 * if it is null, and closed in onDestroy.
 */
public class ActivityEditNumber extends Activity {

    /**
     * The seven editable fields. Export reads the first five, import writes those same five, and
     * save reads all seven.
     */
    private EditText edt_mobileno, edt_phoneid, edt_whatsappname, edt_whatsappid, edt_whatsapptoken,edt_devimei,edt_fcmtoken;


    /**
     * Last FCM token seen by the refresh button. It is written both on the UI thread and from the
     * token task callback, and each time it is copied into preferences and into the token field.
     */
    String regId = "";
    /**
     * DAO class instance
     */
    private FcmMessageDataSource gcmMessageDataSource;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editnumber);


        edt_mobileno = findViewById(R.id.edt_mobileno);
        edt_phoneid = findViewById(R.id.edt_phoneid);
        edt_whatsappname = findViewById(R.id.edt_whatsappname);
        edt_whatsappid = findViewById(R.id.edt_whatsappid);
        edt_whatsapptoken = findViewById(R.id.edt_whatsapptoken);
        edt_devimei = findViewById(R.id.edt_devimei);
        edt_fcmtoken = findViewById(R.id.edt_fcmtoken);

        ImageView keysImport = findViewById(R.id.icon_import);
        ImageView img_export = findViewById(R.id.icon_export);
        ImageView img_mobileno = findViewById(R.id.imgmobileno);
        ImageView img_refreshimei = findViewById(R.id.imgrefreshimei);
        ImageView img_refreshfcmtoken = findViewById(R.id.imgrefresffcmtoken);
        Button btn_addnumber = findViewById(R.id.btn_addnumber);
        ImageView linlay_back = findViewById(R.id.linlay_back);


        // A failure here is only logged and leaves the data source null. The save handler checks
        // for null and opens a new one before writing.
        try {
            gcmMessageDataSource = new FcmMessageDataSource(ActivityEditNumber.this);
            gcmMessageDataSource.open();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            final Bundle bundle = getIntent().getExtras();
            if (bundle != null) {

                // A missing extra makes mobno null, so length() throws and the catch below sends
                // the user home, just as for an unknown number.
                String mobno = bundle.getString("editmob");
                // Only numbers longer than five characters are looked up. Shorter ones, such as an
                // empty string, go straight back home.
                if(mobno.length()>5){
                    List<WhatsappNumbers> list = gcmMessageDataSource.getnumbersfrommobile(mobno);
                    if(list.size()>0)
                    {
                        // Only the first matching row is shown, so when one number has several
                        // rows only the first can be edited here.
                        WhatsappNumbers numbers = list.get(0);
                        edt_mobileno.setText("" + mobno);
                        edt_phoneid.setText("" + numbers.getWphid());
                        edt_whatsappname.setText("" + numbers.getWwhatsname());
                        edt_whatsappid.setText("" + numbers.getWwhatsid());
                        edt_whatsapptoken.setText("" + numbers.getWwhatstoken());
                        edt_devimei.setText("" + numbers.getWdevimei());
                        edt_fcmtoken.setText("" + numbers.getWfcmtoken());
                    }
                    else {
                        // finish() only marks the activity to close. onCreate keeps running and
                        // still wires up every listener below.
                        finish();

                        Intent intsh1 = new Intent(ActivityEditNumber.this, ActivityHome.class);
                        startActivity(intsh1);

                        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    }

                }
                else {
                    finish();

                    Intent intsh1 = new Intent(ActivityEditNumber.this, ActivityHome.class);
                    startActivity(intsh1);

                    overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                }

            }
            else {
                finish();

                Intent intsh1 = new Intent(ActivityEditNumber.this, ActivityHome.class);
                startActivity(intsh1);

                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

            }
        } catch (Exception e1) {
            e1.printStackTrace();
            finish();

            Intent intsh1 = new Intent(ActivityEditNumber.this, ActivityHome.class);
            startActivity(intsh1);

            overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
        }



        // Runs after the record is loaded. When the permission is already granted, getImei
        // replaces the device field loaded from the row with the stored or generated identifier.
        try {
            if (TedPermissionUtil.isGranted(Manifest.permission.READ_PHONE_STATE)) {
                System.out.println("alll granted==============");
                try {
                    getImei();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("notttt granted==============");
                // The request is asynchronous. The device field is filled later by
                // permissionlistener, and only if the user grants the permission.
                TedPermission.create()
                        .setPermissionListener(permissionlistener)
                        .setPermissions(Manifest.permission.READ_PHONE_STATE)
                        .check();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Also runs after the record load, so the preference token replaces the row's token in the
        // field. If the preference is empty, the field becomes blank.
        final String fcmtkn = PreferenceManager.getDefaultSharedPreferences(ActivityEditNumber.this).getString("fcmtokenpref", "");
        System.out.println("fcmtkn==" + fcmtkn);
        try {
            edt_fcmtoken.setText("" + fcmtkn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        keysImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    openImportDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        img_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Export needs each of these five fields to hold at least two characters. The
                    // device id and FCM token are not exported.
                    String mob = edt_mobileno.getText().toString();
                    String pid = edt_phoneid.getText().toString();
                    String wname = edt_whatsappname.getText().toString();
                    String wid = edt_whatsappid.getText().toString();
                    String wtoken = edt_whatsapptoken.getText().toString();

                    if (mob.length() <= 1) {
                        Toast.makeText(ActivityEditNumber.this, "Insert all details.", Toast.LENGTH_SHORT).show();
                    } else if (pid.length() <= 1) {
                        Toast.makeText(ActivityEditNumber.this, "Insert all details.", Toast.LENGTH_SHORT).show();
                    } else if (wname.length() <= 1) {
                        Toast.makeText(ActivityEditNumber.this, "Insert all details.", Toast.LENGTH_SHORT).show();
                    } else if (wid.length() <= 1) {
                        Toast.makeText(ActivityEditNumber.this, "Insert all details.", Toast.LENGTH_SHORT).show();
                    } else if (wtoken.length() <= 1) {
                        Toast.makeText(ActivityEditNumber.this, "Insert all details.", Toast.LENGTH_SHORT).show();
                    } else {

                        try {
                            // Each entry is followed by a comma and a newline, the same shape the
                            // import dialog splits on. For example,
                            // PhoneNo:9876543210,\nPhoneId:1234 splits into two pieces; each has
                            // its key stripped and its newline trimmed.
                            String exportdata = "PhoneNo:" + mob + ",\nPhoneId:" + pid + ",\nBusinessName:" + wname + ",\nBusinessId:" + wid + ",\nAccessToken:" + wtoken;

                            try {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, exportdata);
                                // The chooser lists the apps that accept plain text and lets the
                                // user pick one.
                                startActivity(Intent.createChooser(shareIntent, "Share with..."));


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        img_refreshimei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getImei();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        img_refreshfcmtoken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads a token held in a static field of the messaging service. It is used
                    // only when longer than five characters; otherwise a new token is requested
                    // from Firebase.
                    regId = MyFirebaseMessagingService.refreshedToken;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("regId0==" + regId);
                // The null check covers the case where the service has not stored any token yet.
                if (regId != null && regId.length() > 5) {
                    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivityEditNumber.this).edit();
                    editor.putString("fcmtokenpref", regId);
                    editor.apply();

                    System.out.println("regId01==" + regId);
                    try {
                        edt_fcmtoken.setText("" + regId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Task listeners added without an executor run on the main thread, so the
                        // callback can update the EditText directly.
                        FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(Task<String> task) {
                                        // On failure the field and the preference are left
                                        // unchanged.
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

                                        // Stored under fcmtokenpref, so the next onCreate shows
                                        // this token in the field.
                                        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivityEditNumber.this).edit();
                                        editor.putString("fcmtokenpref", regId);
                                        editor.apply();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        /**
         * pick mobile number from contacts
         */
        img_mobileno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // only list phone numbers
                // Request code 5 is the one onActivityResult checks for.
                startActivityForResult(intent, 5);

            }
        });


        /**
         * add Whatsapp Business
         */
        btn_addnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All spaces are removed from the business name before it is checked and saved, so
                // "My Shop" is stored as "MyShop".
                final String str_mobileno = edt_mobileno.getText().toString().trim();
                final String str_phoneid = edt_phoneid.getText().toString().trim();
                final String str_whatsappname = edt_whatsappname.getText().toString().replace(" ", "").trim();
                final String str_whatsappid = edt_whatsappid.getText().toString().trim();
                final String str_whatsapptoken = edt_whatsapptoken.getText().toString().trim();
                final String str_devimei = edt_devimei.getText().toString().trim();
                final String str_fcmtoken = edt_fcmtoken.getText().toString().trim();

                // Checks run in order and stop at the first failure. The minimum lengths are 10,
                // 4, 3, 4, 5, 6 and 6 characters, and every message is set on the mobile number
                // field.
                if (str_mobileno.length() <= 9) {
                    edt_mobileno.setError("Invalid Mobile Number");
                } else if (str_phoneid.length() <= 3) {
                    edt_mobileno.setError("Invalid Phone Number ID");
                } else if (str_whatsappname.length() <= 2) {
                    edt_mobileno.setError("Invalid Whatsapp Business Name");
                } else if (str_whatsappid.length() <= 3) {
                    edt_mobileno.setError("Invalid Whatsapp Business ID");
                } else if (str_whatsapptoken.length() <= 4) {
                    edt_mobileno.setError("Invalid Whatsapp Access Token");
                } else if (str_devimei.length() <= 5) {
                    edt_mobileno.setError("Invalid Device ID");
                } else if (str_fcmtoken.length() <= 5) {
                    edt_mobileno.setError("Invalid FCM Token");
                } else{
                    try {

                        if (gcmMessageDataSource == null) {
                            gcmMessageDataSource = new FcmMessageDataSource(ActivityEditNumber.this);
                            gcmMessageDataSource.open();
                        }
                        // The local row is updated before the network call, so it keeps the edits
                        // even if the post fails.
                        gcmMessageDataSource.updatealldetail(str_mobileno, str_phoneid, str_devimei, str_fcmtoken, str_whatsappname, str_whatsapptoken, str_whatsappid);



                        // The post runs off the UI thread. The handler field below is created
                        // while this Thread object is built on the UI thread, so it is bound to
                        // the main looper and can safely finish the activity.
                        new Thread() {
                            String res = "";

                            public void run() {
                                Message message = Message.obtain();
                                // The handler acts only when what is 2.
                                message.what = 2;

                                try {
                                    JSONObject bodyObj = new JSONObject();
                                    bodyObj.put("mob", str_mobileno);
                                    bodyObj.put("token", str_fcmtoken);
                                    bodyObj.put("name", str_whatsappname);
                                    bodyObj.put("imei", str_devimei);
                                    bodyObj.put("whatsapptoken", str_whatsapptoken);
                                    System.out.println("send1==https://api.example/WhatsappServices/api/1.0/addfcm");
                                    System.out.println("send==" + str_mobileno + "-" + str_fcmtoken + "-" + str_whatsappname + "-" + str_devimei);
                                    // The body carries the mobile number, FCM token, space-less
                                    // name, device id and access token. The phone id and business
                                    // id are saved only locally.
                                    res = CustomHttpClient.executeHttpPost("https://api.example/WhatsappServices/api/1.0/addfcm", bodyObj.toString());
                                    System.out.println("res==" + res);
                                    System.out.println(res);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("text", res);
                                    message.setData(bundle);

                                } catch (Exception e) {
                                    // On an exception, res keeps its last value, which is still
                                    // the empty string if the post never returned.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("text", res);
                                    message.setData(bundle);

                                    e.printStackTrace();
                                }
                                // Sent on both success and failure, so the screen always goes home
                                // after the attempt. The response text in the bundle is not read
                                // by the handler.
                                addfcmHandler.sendMessage(message);
                            }

                            private Handler addfcmHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 2) {

                                        // Uses the same finish, start-home and animate sequence as
                                        // every other exit from this screen.
                                        finish();

                                        Intent intsh = new Intent(ActivityEditNumber.this, ActivityHome.class);
                                        startActivity(intsh);

                                        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                                    }
                                }
                            };
                        }.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });



        linlay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The back icon leaves without saving any edits.
                finish();

                Intent intsh = new Intent(ActivityEditNumber.this, ActivityHome.class);
                startActivity(intsh);

                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

            }
        });

    }


    /**
     * Fills the device field with an identifier stored under the imeipref preference. A stored
     * value longer than four characters that differs from the fixed fourteen-character default is
     * reused. Otherwise, API levels above 28 store and use the secure ANDROID_ID, and older levels
     * store a fresh 14-character random string. Once a value is stored, later calls return it, so
     * the identifier stays the same across visits.
     */
    private void getImei() {

        // This default is shown if a SecurityException stops the branches below before they assign
        // a value.
        String IMEI = "12345678901234";
        String imipref = PreferenceManager.getDefaultSharedPreferences(ActivityEditNumber.this).getString("imeipref", "");
        try {
            if (!imipref.equalsIgnoreCase("12345678901234") && imipref.length() > 4) {
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivityEditNumber.this).edit();
                editor.putString("imeipref", imipref);
                editor.apply();
                IMEI = imipref;
            } else {
                // Build.VERSION_CODES.P is API 28, so this branch covers API 29 and later.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivityEditNumber.this).edit();
                    editor.putString("imeipref", androidId);
                    editor.apply();
                    IMEI = androidId;
                } else {
                    IMEI = getRandomString(14);
                    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivityEditNumber.this).edit();
                    editor.putString("imeipref", IMEI);
                    editor.apply();
                }
            }
        } catch (SecurityException e) {
            // The preference is set to the fixed default. Because the stored value then equals
            // that default, the next call goes through the generation branches again.
            e.printStackTrace();
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivityEditNumber.this).edit();
            editor.putString("imeipref", "12345678901234");
            editor.apply();
        }

        edt_devimei.setText("" + IMEI);

    }

    /**
     * Used only when READ_PHONE_STATE was not already granted in onCreate. A denial is only logged
     * and leaves the device field as it was.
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
     * Shows a non-cancelable dialog where exported text is pasted from the clipboard and applied
     * to the five business fields. It closes only through its back icon or after a non-empty
     * import.
     */
    private void openImportDialog() {
        try {
            final Dialog dialog = new Dialog(ActivityEditNumber.this);
            dialog.getWindow();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.importsettingdialog);
            dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
            }
            dialog.setCancelable(false);


            ImageView linlay_back = dialog.findViewById(R.id.linlay_backaddgrp);
            final TextView txtpastedata = dialog.findViewById(R.id.txtpastedata);
            Button btn_pastedata = dialog.findViewById(R.id.btn_pastedata);
            Button btn_addgroup = dialog.findViewById(R.id.btn_addgroup);


            txtpastedata.setText("");
            linlay_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn_pastedata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only plain-text clips are accepted. Any other clip shows the toast and
                    // leaves the text view unchanged.
                    if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        // Only the first item of the clip is used.
                        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();


                        txtpastedata.setText(text);

                    } else {
                        Toast.makeText(ActivityEditNumber.this, "Copied data not found. Please copy data first.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            btn_addgroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String pastedata = txtpastedata.getText().toString().trim();
                    // Empty or whitespace-only text shows a toast and keeps the dialog open.
                    if (pastedata.length() <= 0) {
                        Toast.makeText(ActivityEditNumber.this, "No data found in textview. Please paste data in textview.", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // Splits on commas, so a value that contains a comma is cut there and
                            // its remainder is ignored. Keys that are absent, and pieces without a
                            // known key, leave their fields untouched.
                            String[] pieces = pastedata.split(",");
                            for (int gg = 0; gg < pieces.length; gg++) {
                                String piece = pieces[gg];

                                // The first key found in a piece decides which field it fills.
                                // replaceAll then removes every occurrence of that key, and trim
                                // drops the newline that the export put after each comma.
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

                        // The dialog closes even if parsing threw; any fields set before the
                        // exception keep their new values.
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the phone number picked from contacts
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Get the URI and query the content provider for the phone number
                    Uri contactUri = data.getData();
                    String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor cursor = getContentResolver().query(contactUri, projection,
                            null, null, null);
                    // If the cursor returned is valid, get the phone number
                    if (cursor != null && cursor.moveToNext()) {
                        // Only the first row's number is used.
                        String number = cursor.getString(0).trim();
                        System.out.println("phone1=" + number);
                        // The number is reduced to digits, a leading 0 is dropped, then a leading
                        // 91 is dropped. For example, +91 98765 43210 becomes 919876543210 and
                        // then 9876543210, which fills the field. Both strips can apply in turn. A
                        // result shorter than ten digits leaves the field unchanged, as happens
                        // with a ten-digit number that begins with 91.
                        String phone = number.replaceAll("[\\D]", "").trim();
                        System.out.println("phone2=" + phone);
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
                    // The cursor is closed whether or not a row was found, but not when an
                    // exception is thrown before this line.
                    if (cursor != null) cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Builds a string of the given length, picking each character at random from a 36-character
     * pool of digits and lowercase letters. nextInt(36) matches the pool size, so every index is
     * in range.
     */
    private String getRandomString(int length) {
        String str = "0123456789qwertyuiopasdfghjklzxcvbnm";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(str.charAt(random.nextInt(36)));
        }
        System.out.println("getrandom===" + sb.toString());
        return sb.toString();
    }


    /**
     * Back navigation is replaced by the same finish-and-go-home sequence used by the back icon.
     */
    @Override
    public void onBackPressed() {
        finish();

        Intent intsh = new Intent(ActivityEditNumber.this, ActivityHome.class);
        startActivity(intsh);

        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the data source that was opened in onCreate or by the save handler.
        gcmMessageDataSource.close();
    }

}
