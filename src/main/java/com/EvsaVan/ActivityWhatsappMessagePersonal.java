/*
 * Shows one WhatsApp conversation from the local database and sends text, image and template
 * messages through the Graph API messages endpoint, using an access token looked up for the
 * sending number. onCreate copies the phone-number id, recipient and sender key from the launching
 * intent into static fields, loads the chat through getChatMessagesDatabase, and wires the search,
 * send, photo and template buttons. Each send runs on a plain Thread; its Handler parses the
 * reply, saves an OUTGOING row through FcmMessageDataSource and reloads the list. A picked image
 * or PDF goes first to an upload server, and the returned URL either opens an image-send dialog or
 * is stored as a template's header value. Templates come from the database or, when none are
 * stored, from the Graph template list, which GetTemplateList parses and saves before showing
 * them. TansAdapter draws the chat bubbles and starts the GetImageurl then GetImagedownload chain
 * for incoming media that has no local image yet.
 */
package com.EvsaVan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappMessage;
import com.EvsaVan.DatabaseCenter.WhatsappNumbers;
import com.EvsaVan.utils.AppUtils;
import com.EvsaVan.utils.BitmapUtils;
import com.EvsaVan.utils.CustomHttpClient;
import com.EvsaVan.utils.FilePathHelper;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionUtil;
import com.gun0912.tedpermission.normal.TedPermission;

import in.melverio.imagepicker.ImageSelectActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state is static so that the static getChatMessagesDatabase, the static TansAdapter and the
 * static download tasks can reach it without an activity reference; each onCreate overwrites these
 * fields for every instance in the process.
 */
public class ActivityWhatsappMessagePersonal extends Activity {

    /**
     * Opened lazily: every site that uses it first checks for null, then creates and opens it, so
     * whichever path runs first in the process creates the shared instance.
     */
    public static FcmMessageDataSource gcmMessageDataSource;
    /**
     * Static so that getChatMessagesDatabase can set a fresh adapter on it from static code; it
     * points at the list view of the most recently created activity.
     */
    public static ListView ListViewlast;
    /**
     * Non-cancelable wait dialog shared by every network job in this activity; each job shows it
     * before starting its thread and dismisses it in that thread's handler.
     */
    private ProgressDialog progressdilg;
    /**
     * The template list dialog currently open, or null before the first one; openTemplateDialog
     * dismisses it before building a replacement so only one stays on screen.
     */
    private Dialog dialog2tmp;
    /**
     * Rows of the current chat; each reload replaces the reference with a new list from the
     * database instead of refilling it.
     */
    public static List<WhatsappMessage> notificationListmsg = new ArrayList<>();
    /**
     * Activity context kept for static code: TansAdapter uses it for Glide, dialogs and
     * data-source creation, and GetImagedownload uses it for toasts.
     */
    public static Context conthm;
    /**
     * File paths returned by the image picker: realPath1 for request code 100 (image to send in
     * the chat) and realPath2 for request code 200 (header image of a template); each is reset to
     * empty before its picker is launched.
     */
    private String realPath1 = "", realPath2 = "";
    /**
     * Filled from the intent extras: getbundlestr is substituted into the messages endpoint path,
     * grppnmm is the "to" value of every outgoing payload and the screen title, and sendto is the
     * key given to getnumbersfrommobile to find the token.
     */
    public static String getbundlestr = "", grppnmm = "", sendto = "";
    /**
     * Rebuilt on every reload; the search text watcher filters through whichever adapter is
     * current.
     */
    public static TansAdapter adapter;
    /**
     * Templates shown in the template dialog; replaced by getallTemplate after a database read, or
     * cleared and refilled by GetTemplateList after a remote fetch.
     */
    private List<BeanTemplate> tmplist = new ArrayList<>();

    /**
     * Only logs the outcome; no code here waits for or branches on the grant.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagepersonal);
        conthm = ActivityWhatsappMessagePersonal.this;
        ImageView back1 = findViewById(R.id.linlay_back);
        TextView ttle = findViewById(R.id.txttilefrom);
        ImageView srch = findViewById(R.id.img_search);
        ListViewlast = findViewById(R.id.ListViewlast);
        LinearLayout linlaysearchchat = findViewById(R.id.linlaysearchchat);
        ImageView img_backsearchs = findViewById(R.id.img_backsearchhide);
        EditText edt_search = findViewById(R.id.edt_chatsearchh);
        EditText edt_chatmsg = findViewById(R.id.edt_chatmsg);
        ImageView img_templates = findViewById(R.id.img_templates);
        ImageView images = findViewById(R.id.img_photos);
        FloatingActionButton sentmsg = findViewById(R.id.img_sendmessage);
        // permitAll turns off StrictMode detection for the main thread, so disk or network work
        // done on it is not flagged or penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Created once per activity and reused by the send, upload and template actions;
        // setCancelable(false) keeps the user from dismissing it while a request runs.
        progressdilg = new ProgressDialog(ActivityWhatsappMessagePersonal.this);
        progressdilg.setMessage("Please wait.....");
        progressdilg.setCancelable(false);

        // From API 33 the media read permissions replace the external storage permissions, so the
        // set requested depends on the platform level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (TedPermissionUtil.isGranted(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)) {
                System.out.println("alll granted==============");
            } else {
                System.out.println("notttt granted==============");

                // The request is asynchronous: onCreate carries on immediately, and the listener
                // only logs the result.
                TedPermission.create()
                        .setPermissionListener(permissionlistener)
                        .setPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
                        .check();
            }
        } else {
            if (TedPermissionUtil.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                System.out.println("alll granted==============");
            } else {
                System.out.println("notttt granted==============");

                TedPermission.create()
                        .setPermissionListener(permissionlistener)
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
            }
        }
        // Opened here so that getChatMessagesDatabase below has a data source; a failure is only
        // logged, and the later reload then fails inside its own try.
        try {
            if (gcmMessageDataSource == null) {
                gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonal.this);
                gcmMessageDataSource.open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared first so that no stale title shows if the extras prove invalid and the activity
        // closes.
        ttle.setText("");
        try {
            // Any missing extra makes getString return null, and the length() call below then
            // throws; the outer catch turns that into the same leave-for-home path as an empty
            // value.
            Bundle b = getIntent().getExtras();
            if (b != null) {
                getbundlestr = b.getString("msgphid");
                grppnmm = b.getString("msgfrom");
                sendto = b.getString("msgto");
                System.out.println("msgphid==" + getbundlestr);
                System.out.println("msgfrom===" + grppnmm);
                System.out.println("sendto===" + sendto);
                // Both the phone-number id and the recipient must be non-empty; for example
                // msgphid present but msgfrom empty finishes the activity without loading the
                // chat.
                if (getbundlestr.length() > 0) {
                    if (grppnmm.length() > 0) {
                        ttle.setText("" + grppnmm);
                        try {
                            getChatMessagesDatabase();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Each invalid-extras path ends the same way: finish this screen, open
                        // ActivityHome, and play the slide transition.
                        ActivityWhatsappMessagePersonal.this.finish();
                        Intent inten31g = new Intent(ActivityWhatsappMessagePersonal.this, ActivityHome.class);
                        ActivityWhatsappMessagePersonal.this.startActivity(inten31g);
                        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                } else {
                    ActivityWhatsappMessagePersonal.this.finish();
                    Intent inten31g = new Intent(ActivityWhatsappMessagePersonal.this, ActivityHome.class);
                    ActivityWhatsappMessagePersonal.this.startActivity(inten31g);
                    overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                }
            } else {
                ActivityWhatsappMessagePersonal.this.finish();
                Intent inten31g = new Intent(ActivityWhatsappMessagePersonal.this, ActivityHome.class);
                ActivityWhatsappMessagePersonal.this.startActivity(inten31g);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityWhatsappMessagePersonal.this.finish();
            Intent inten31g = new Intent(ActivityWhatsappMessagePersonal.this, ActivityHome.class);
            ActivityWhatsappMessagePersonal.this.startActivity(inten31g);
            overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
        }
        // The back icon does not return to the previous screen: it finishes and starts
        // ActivityHome, the same as onBackPressed.
        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityWhatsappMessagePersonal.this.finish();
                Intent inten31g = new Intent(ActivityWhatsappMessagePersonal.this, ActivityHome.class);
                ActivityWhatsappMessagePersonal.this.startActivity(inten31g);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        });
        // Opening the search bar clears any old query first, which through the text watcher
        // restores the full list.
        srch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_search.setText("");
                linlaysearchchat.setVisibility(View.VISIBLE);
            }
        });
        // Filters the chat on every keystroke through the current adapter's Filter.
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is trimmed, so a query of only spaces shows everything; if no adapter
                // has been created yet, the call throws and the exception is only logged.
                try {
                    String strsearch = edt_search.getText().toString().trim();
                    if (strsearch.length() <= 0) {
                        adapter.getFilter().filter("");
                    } else {
                        adapter.getFilter().filter(strsearch);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Setting the text to empty fires onTextChanged, which resets the filter to the full list
        // before the bar is hidden.
        img_backsearchs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_search.setText("");
                linlaysearchchat.setVisibility(View.GONE);
            }
        });
        // Templates stored in the database are used first; only when none are stored does a remote
        // fetch run, and it saves what it finds, so later clicks read the stored list.
        img_templates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (gcmMessageDataSource == null) {
                        gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonal.this);
                        gcmMessageDataSource.open();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // If the read throws, tmplist keeps whatever it held before, so the size check
                    // below works on the old list.
                    tmplist = gcmMessageDataSource.getallTemplate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tmplist.size() > 0) {
                    openTemplateDialog();
                } else {
                    try {
                        // The first entry matching sendto supplies both the business account id
                        // placed in the template URL and the bearer token; with no entry nothing
                        // happens and no message is shown.
                        List<WhatsappNumbers> listnum = gcmMessageDataSource.getnumbersfrommobile(sendto);
                        System.out.println("listnum.size==" + listnum.size());
                        if (listnum.size() > 0) {
                            String whid = listnum.get(0).getWwhatsid();
                            System.out.println("whid==" + whid);
                            String strtoken = listnum.get(0).getWwhatstoken();

                            // The account id replaces the placeholder to give the template-list
                            // endpoint for that account.
                            String urltemplate = "https://graph.facebook.com/v18.0/<whid>/message_templates";
                            String strpass = "" + whid;
                            strpass = urltemplate.replaceAll("<whid>", strpass);
                            try {
                                // THREAD_POOL_EXECUTOR lets this fetch run alongside other
                                // AsyncTasks instead of queuing behind them on the serial
                                // executor; GetTemplateList opens the dialog itself when it
                                // finishes.
                                new GetTemplateList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strpass, strtoken);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Request code 100 routes the picked file through onActivityResult to uploadImagetoserver,
        // which then opens the image-send dialog.
        images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realPath1 = "";
                try {
                    ImageSelectActivity.startImageSelectionForResult(ActivityWhatsappMessagePersonal.this, true, true, true, false, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Sends the typed text as a WhatsApp text message; nothing is saved locally until the
        // reply carries a message id.
        sentmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (gcmMessageDataSource == null) {
                        gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonal.this);
                        gcmMessageDataSource.open();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The text is sent untrimmed; only an all-whitespace message is rejected, without
                // any notice.
                String sendmsg = edt_chatmsg.getText().toString();
                if (sendmsg.trim().length() <= 0) {
                    return;
                }
                if (getbundlestr.trim().length() <= 0) {
                    return;
                }
                // The loop overwrites on each pass, so when several entries match sendto the last
                // one's token is used.
                String strtkn = "", wphid = "";
                try {
                    List<WhatsappNumbers> listnum = gcmMessageDataSource.getnumbersfrommobile(sendto);
                    System.out.println("listnum.size==" + listnum.size());
                    for (int i = 0; i < listnum.size(); i++) {
                        strtkn = listnum.get(i).getWwhatstoken();
                        wphid = listnum.get(i).getWphid();
                        System.out.println("wphid==" + wphid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a token the click does nothing and the progress dialog is never shown.
                if (strtkn.length() <= 0) {
                    return;
                }
                try {
                    progressdilg.show();
                    // An anonymous class can capture only effectively final locals, and strtkn is
                    // reassigned above, so it is copied first.
                    String finalStrtkn = strtkn;
                    // The Handler field is initialised when this Thread object is constructed on
                    // the UI thread, so it binds to the main looper and handleMessage may touch
                    // views and dialogs.
                    new Thread() {
                        String res = "";
                        private Handler responseHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // run() always sets what to 2, so this branch handles both success
                                // and failure; the handler reads the thread's res field.
                                if (msg.what == 2) {
                                    progressdilg.dismiss();
                                    String wemsgid = "";
                                    try {
                                        // Expects a reply of the form {"messages":[{"id":...}]};
                                        // an error reply or an empty res fails the parse and
                                        // leaves wemsgid empty.
                                        JSONObject job_result22 = new JSONObject(res);
                                        String strmsg = job_result22.getString("messages");
                                        JSONArray apiInfo_admn = new JSONArray(strmsg);
                                        if (apiInfo_admn.length() > 0) {
                                            JSONObject c1 = apiInfo_admn.getJSONObject(0);
                                            wemsgid = c1.getString("id");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // With no id the typed text stays in the box so the user can
                                    // resend, and no row is saved.
                                    if (wemsgid.length() <= 0) {
                                        return;
                                    }
                                    edt_chatmsg.setText("");
                                    try {
                                        // Day, abbreviated month, year, then 12-hour time with an
                                        // AM/PM marker; this string is what the chat row later
                                        // shows as the timestamp.
                                        String currentDateandTime22 = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa").format(new Date());
                                        // Saves the sent text as an OUTGOING row, with "NA" in the
                                        // image slot, the sender key, phone-number id and
                                        // recipient, and the id the server returned.
                                        gcmMessageDataSource.save_whatsapp_message("WHATSAPP", currentDateandTime22, "NA", sendto, getbundlestr, grppnmm, sendmsg, "OUTGOING",
                                                "" + wemsgid, "", "", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Reloading rebuilds the adapter from the database, so the
                                        // new row appears and the list scrolls to the end.
                                        getChatMessagesDatabase();
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                }
                            }
                        };

                        @Override
                        public void run() {
                            Bundle data = null;
                            Message msg = Message.obtain();
                            msg.what = 2;
                            try {
                                // Runs on the worker thread: the phone-number id replaces the
                                // placeholder to give this number's messages endpoint.
                                String urltemplate = "https://graph.facebook.com/v18.0/<phid>/messages";
                                String strpass = "" + getbundlestr;
                                strpass = urltemplate.replaceAll("<phid>", strpass);
                                String strurl = "" + strpass;
                                JSONObject parmlist = new JSONObject();
                                parmlist.put("messaging_product", "whatsapp");
                                parmlist.put("recipient_type", "individual");
                                // The recipient comes from the msgfrom extra held in grppnmm.
                                parmlist.put("to", grppnmm);
                                parmlist.put("type", "text");

                                JSONObject jtxt = new JSONObject();
                                jtxt.put("preview_url", false);
                                jtxt.put("body", "" + sendmsg);
                                parmlist.put("text", jtxt.toString());
                                System.out.println("send1==" + strurl);
                                System.out.println("send==" + parmlist.toString());
                                // CustomHttpClient posts the JSON body with the token; its reply
                                // string is what the handler parses.
                                res = CustomHttpClient.executeHttpPostSendMsg(strurl, parmlist.toString(), finalStrtkn);
                                System.out.println("res==" + res);
                                System.out.println(res);
                                data = new Bundle();
                                data.putString("text", res);
                                msg.setData(data);
                            } catch (Exception e2) {
                                // On any exception res keeps its last value, usually empty, so the
                                // handler finds no id and returns.
                                data = new Bundle();
                                data.putString("text", res);
                                msg.setData(data);
                                e2.printStackTrace();
                            }
                            // The message is posted in every case, so the progress dialog is
                            // always dismissed even when the request failed.
                            responseHandler.sendMessage(msg);
                        }
                    }.start();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds and shows a full-screen dialog listing tmplist through templateAdapter; callers first
     * fill tmplist from the database or from GetTemplateList.
     */
    private void openTemplateDialog() {
        try {
            // On the first call dialog2tmp is null; the empty catch absorbs that, and later calls
            // close the previous dialog before it is replaced.
            dialog2tmp.dismiss();
        } catch (Exception e) {
        }
        try {
            dialog2tmp = new Dialog(ActivityWhatsappMessagePersonal.this);
            dialog2tmp.getWindow();
            dialog2tmp.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2tmp.setContentView(R.layout.dialog_templatelist);
            // Both dimensions match the parent, giving a full-screen window on a transparent
            // background.
            dialog2tmp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            try {
                dialog2tmp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog2tmp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
            } catch (Exception e) {
            }
            dialog2tmp.setCancelable(true);
            ImageView linlay_back = dialog2tmp.findViewById(R.id.linlay_backtmp);
            ListView ListViewlast = dialog2tmp.findViewById(R.id.ListViewlasttmp);
            try {
                // The dialog is handed to the adapter so a row's send action can close it before
                // sending.
                templateAdapter adapter = new templateAdapter(ActivityWhatsappMessagePersonal.this, tmplist, dialog2tmp);
                ListViewlast.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            // The back icon only closes the dialog; tmplist keeps its contents for the next
            // opening.
            linlay_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2tmp.dismiss();
                }
            });
            dialog2tmp.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the three request codes used here: 100 for a chat image, 200 for a template
     * header image and 300 for a template PDF.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A null path extra makes length() throw and the outer catch ends the handling
            // silently; a path shorter than 5 characters is treated as no selection and reported
            // with a toast.
            if (requestCode == 100 && resultCode == RESULT_OK) {
                realPath1 = data.getStringExtra("result_file_path");
                if (realPath1.length() < 5) {
                    Toast.makeText(ActivityWhatsappMessagePersonal.this, "You did not select any image.", Toast.LENGTH_SHORT).show();
                } else {
                    uploadImagetoserver();
                }
            } else if (requestCode == 200 && resultCode == RESULT_OK) {
                realPath2 = data.getStringExtra("result_file_path");
                if (realPath2.length() < 5) {
                    Toast.makeText(ActivityWhatsappMessagePersonal.this, "You did not select any image.", Toast.LENGTH_SHORT).show();
                } else {
                    uploadImagetoserverDatabase();
                }
            } else if (requestCode == 300) {
                if (data != null) {
                    try {
                        Uri returnUri = data.getData();
                        System.out.println("=======uri========" + returnUri.toString());
                        // FilePathHelper turns the content URI into a file path; a null result, or
                        // a path without ".pdf" in it, is dropped without any notice.
                        String pdfPath = FilePathHelper.getRealPathFromURI(ActivityWhatsappMessagePersonal.this, returnUri);
                        System.out.println("=======pdfPath========" + pdfPath);
                        if (pdfPath != null && pdfPath.contains(".pdf")) {
                            uploadImagetoserverDatabasedocument(pdfPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a PDF to the upload server on a worker thread, then stores the returned URL as the
     * header value of the template whose id is in preferences, and reopens the template dialog.
     */
    private void uploadImagetoserverDatabasedocument(String pdfPath) {
        try {
            progressdilg.show();
            new Thread() {
                String res = "";
                private Handler responseHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Runs on the UI thread because the Handler was created there; it reads
                        // res, not the bundle in the message.
                        if (msg.what == 2) {
                            progressdilg.dismiss();
                            System.out.println("res1==" + res);
                            String urlNormal = "", fileName = "";
                            try {
                                JSONObject job_result22 = new JSONObject(res);
                                // Expects {"urls":[{"urlNormal":...,"fileName":...}]}; the loop
                                // overwrites on each entry, so the last entry's values are kept.
                                String strarray1 = job_result22.getString("urls");
                                JSONArray apiInfo_admn = new JSONArray(strarray1);
                                for (int i = 0; i < apiInfo_admn.length(); i++) {
                                    JSONObject c1 = apiInfo_admn.getJSONObject(i);
                                    urlNormal = c1.getString("urlNormal");
                                    fileName = c1.getString("fileName");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Both values must be longer than 5 characters; an empty or short
                            // value, including one left empty by a failed parse, ends with the
                            // failure toast.
                            if (urlNormal.length() > 5) {
                                if (fileName.length() > 5) {
                                } else {
                                    Toast.makeText(ActivityWhatsappMessagePersonal.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                Toast.makeText(ActivityWhatsappMessagePersonal.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The id was written by the attach icon's click just before the
                            // chooser opened; without it the upload result cannot be tied to a
                            // template.
                            SharedPreferences pref1 = PreferenceManager.getDefaultSharedPreferences(ActivityWhatsappMessagePersonal.this);
                            String templidpref = pref1.getString("templatidpref", "");
                            if (templidpref.length() > 0) {
                                try {
                                    if (gcmMessageDataSource == null) {
                                        gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonal.this);
                                        gcmMessageDataSource.open();
                                    }
                                    // The uploaded URL becomes the template's format value, which
                                    // the send icon requires to be at least 9 characters for IMAGE
                                    // and DOCUMENT headers.
                                    gcmMessageDataSource.updateformatvalue_template(urlNormal, templidpref);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Reloading from the database picks up the new header value,
                                    // and openTemplateDialog replaces the open dialog with one
                                    // showing it.
                                    tmplist.clear();
                                    tmplist = gcmMessageDataSource.getallTemplate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    openTemplateDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(ActivityWhatsappMessagePersonal.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };

                @Override
                public void run() {
                    Bundle data = null;
                    Message msg = Message.obtain();
                    msg.what = 2;
                    try {
                        // The form field "file" carries the file with a generic media type; the
                        // name is the part after the last slash, so "/storage/x/report.pdf" is
                        // sent as "report.pdf".
                        File fileSave = new File(pdfPath);
                        Log.d("TAG", "File1...::::" + fileSave.getTotalSpace() + " : " + fileSave.exists());
                        String filename = pdfPath.substring((pdfPath.lastIndexOf("/")) + 1);
                        Log.d("TAG", "File1...::::" + fileSave.getTotalSpace() + " : " + fileSave.exists());
                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", filename, RequestBody.create(MediaType.parse("*/*"), fileSave))
                                .build();

                        Request request = new Request.Builder()
                                .url("https://203.0.113.10:11021/api/AndroidUpload")
                                .post(requestBody)
                                .build();

                        OkHttpClient client = new OkHttpClient();
                        // execute() blocks, which is why this runs on the worker thread rather
                        // than the UI thread.
                        okhttp3.Response response = client.newCall(request).execute();
                        res = response.body().string();
                        System.out.println("res==" + res);
                        data = new Bundle();
                        data.putString("text", res);
                        msg.setData(data);
                    } catch (Exception e2) {
                        // The exception text goes into the bundle, but res stays empty, so the
                        // handler's parse fails and it shows the failure toast.
                        data = new Bundle();
                        data.putString("text", e2.getMessage());
                        msg.setData(data);
                        e2.printStackTrace();
                    }
                    responseHandler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void uploadImagetoserverDatabase() {
        try {
            progressdilg.show();
            new Thread() {
                String res = "";
                private Handler responseHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Identical handling to the document upload: keep the last urls entry,
                        // check both values are longer than 5 characters, then update and reopen
                        // the templates.
                        if (msg.what == 2) {
                            progressdilg.dismiss();
                            System.out.println("res1==" + res);
                            String urlNormal = "", fileName = "";
                            try {
                                JSONObject job_result22 = new JSONObject(res);
                                String strarray1 = job_result22.getString("urls");
                                JSONArray apiInfo_admn = new JSONArray(strarray1);
                                for (int i = 0; i < apiInfo_admn.length(); i++) {
                                    JSONObject c1 = apiInfo_admn.getJSONObject(i);
                                    urlNormal = c1.getString("urlNormal");
                                    fileName = c1.getString("fileName");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (urlNormal.length() > 5) {
                                if (fileName.length() > 5) {
                                } else {
                                    Toast.makeText(ActivityWhatsappMessagePersonal.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                Toast.makeText(ActivityWhatsappMessagePersonal.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            SharedPreferences pref1 = PreferenceManager.getDefaultSharedPreferences(ActivityWhatsappMessagePersonal.this);
                            String templidpref = pref1.getString("templatidpref", "");
                            if (templidpref.length() > 0) {
                                try {
                                    if (gcmMessageDataSource == null) {
                                        gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonal.this);
                                        gcmMessageDataSource.open();
                                    }
                                    gcmMessageDataSource.updateformatvalue_template(urlNormal, templidpref);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    tmplist.clear();
                                    tmplist = gcmMessageDataSource.getallTemplate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    openTemplateDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(ActivityWhatsappMessagePersonal.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };

                @Override
                public void run() {
                    Bundle data = null;
                    Message msg = Message.obtain();
                    msg.what = 2;
                    try {
                        File fileSave = new File(realPath2);
                        Log.d("TAG", "File1...::::" + fileSave.getTotalSpace() + " : " + fileSave.exists());
                        MediaType fileMIMEType = MediaType.parse("image/*");
                        String filename = realPath2.substring((realPath2.lastIndexOf("/")) + 1);
                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", filename, RequestBody.create(fileMIMEType, fileSave))
                                .build();

                        Request request = new Request.Builder()
                                .url("https://203.0.113.10:11021/api/AndroidUpload")
                                .post(requestBody)
                                .build();

                        OkHttpClient client = new OkHttpClient();
                        okhttp3.Response response = client.newCall(request).execute();
                        res = response.body().string();
                        System.out.println("res==" + res);
                        data = new Bundle();
                        data.putString("text", res);
                        msg.setData(data);
                    } catch (Exception e2) {
                        data = new Bundle();
                        data.putString("text", e2.getMessage());
                        msg.setData(data);
                        e2.printStackTrace();
                    }
                    responseHandler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Uploads the image in realPath1 and, on a usable reply, hands the hosted URL to
     * openDialogTosendImagemessage so the user can add a caption and send it.
     */
    private void uploadImagetoserver() {
        try {
            progressdilg.show();
            new Thread() {
                String res = "";
                private Handler responseHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The same urls parsing and length checks as the other uploads; only the
                        // final step differs.
                        if (msg.what == 2) {
                            progressdilg.dismiss();
                            System.out.println("res1==" + res);
                            String urlNormal = "", fileName = "";
                            try {
                                JSONObject job_result22 = new JSONObject(res);
                                String strarray1 = job_result22.getString("urls");
                                JSONArray apiInfo_admn = new JSONArray(strarray1);
                                for (int i = 0; i < apiInfo_admn.length(); i++) {
                                    JSONObject c1 = apiInfo_admn.getJSONObject(i);
                                    urlNormal = c1.getString("urlNormal");
                                    fileName = c1.getString("fileName");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (urlNormal.length() > 5) {
                                if (fileName.length() > 5) {
                                } else {
                                    Toast.makeText(ActivityWhatsappMessagePersonal.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                Toast.makeText(ActivityWhatsappMessagePersonal.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The uploaded URL, not the local file, is what the dialog previews
                            // and what the message payload links to.
                            openDialogTosendImagemessage(fileName, urlNormal);
                        }
                    }
                };

                @Override
                public void run() {
                    Bundle data = null;
                    Message msg = Message.obtain();
                    msg.what = 2;
                    try {
                        File fileSave = new File(realPath1);
                        Log.d("TAG", "File1...::::" + fileSave.getTotalSpace() + " : " + fileSave.exists());
                        MediaType fileMIMEType = MediaType.parse("image/*");
                        String filename = realPath1.substring((realPath1.lastIndexOf("/")) + 1);
                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", filename, RequestBody.create(fileMIMEType, fileSave))
                                .build();

                        Request request = new Request.Builder()
                                .url("https://203.0.113.10:11021/api/AndroidUpload")
                                .post(requestBody)
                                .build();

                        OkHttpClient client = new OkHttpClient();
                        okhttp3.Response response = client.newCall(request).execute();
                        res = response.body().string();
                        System.out.println("res==" + res);
                        data = new Bundle();
                        data.putString("text", res);
                        msg.setData(data);
                    } catch (Exception e2) {
                        data = new Bundle();
                        data.putString("text", e2.getMessage());
                        msg.setData(data);
                        e2.printStackTrace();
                    }
                    responseHandler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Shows a full-screen preview of the uploaded image with a caption box; sending posts an image
     * message that links to urlimg, then, if a caption was typed, a separate text message.
     */
    private void openDialogTosendImagemessage(String fileName, String urlimg) {
        try {
            Dialog dialog2 = new Dialog(ActivityWhatsappMessagePersonal.this);
            dialog2.getWindow();
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setContentView(R.layout.dialogimagemessage_send);
            dialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            try {
                dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
            } catch (Exception e) {
            }
            // Not cancelable: only the back icon or a send that passes validation closes it.
            dialog2.setCancelable(false);
            ImageView linlay_back22 = dialog2.findViewById(R.id.linlay_back2);
            ImageView img_selected1 = dialog2.findViewById(R.id.img_selected);
            EditText edt_chatmsg2 = dialog2.findViewById(R.id.edt_chatmsg2);
            ImageView img_sendimgmsg = dialog2.findViewById(R.id.img_sendmessage2);

            try {
                // Glide loads the hosted copy from the upload server, so the preview confirms the
                // upload is reachable.
                Glide.with(ActivityWhatsappMessagePersonal.this).load(urlimg).into(img_selected1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Validates the phone-number id and token before closing the dialog, so a failed check
            // leaves it open.
            img_sendimgmsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (gcmMessageDataSource == null) {
                            gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonal.this);
                            gcmMessageDataSource.open();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The caption may be empty; it decides only whether the follow-up text message
                    // is sent.
                    String msgstr = edt_chatmsg2.getText().toString();
                    if (getbundlestr.trim().length() <= 0) {
                        return;
                    }
                    String strtkn = "", wphid = "";
                    try {
                        List<WhatsappNumbers> listnum = gcmMessageDataSource.getnumbersfrommobile(sendto);
                        System.out.println("listnum.size==" + listnum.size());
                        // Unlike the text send, which keeps the last matching entry, this takes
                        // the first entry for sendto.
                        if (listnum.size() > 0) {
                            strtkn = listnum.get(0).getWwhatstoken();
                            wphid = listnum.get(0).getWphid();
                            System.out.println("wphid==" + wphid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (strtkn.length() <= 0) {
                        return;
                    }
                    // Closed only after the checks pass; from here the progress dialog takes over.
                    dialog2.dismiss();
                    try {
                        progressdilg.show();
                        String finalStrtkn = strtkn;
                        new Thread() {
                            String res = "";
                            private Handler responseHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    // Runs on the UI thread, where the outer thread object was
                                    // constructed.
                                    if (msg.what == 2) {
                                        progressdilg.dismiss();
                                        String wemsgid = "";
                                        try {
                                            JSONObject job_result22 = new JSONObject(res);
                                            String strmsg = job_result22.getString("messages");
                                            JSONArray apiInfo_admn = new JSONArray(strmsg);
                                            if (apiInfo_admn.length() > 0) {
                                                JSONObject c1 = apiInfo_admn.getJSONObject(0);
                                                wemsgid = c1.getString("id");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            String currentDateandTime22 = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa").format(new Date());
                                            // The image row carries the hosted URL in the image
                                            // slot and empty text; it is saved only when a message
                                            // id came back.
                                            if (wemsgid.length() > 0)
                                            gcmMessageDataSource.save_whatsapp_message("WHATSAPP", currentDateandTime22, "" + urlimg, sendto, getbundlestr, grppnmm, "", "OUTGOING",
                                                    "" + wemsgid, "", "", "");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            getChatMessagesDatabase();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // the caption is sent as a separate text message after the image
                                        if (msgstr.trim().length() > 0) {
                                            try {
                                                progressdilg.show();
                                                // Created inside handleMessage on the UI thread, so
                                                // this thread's Handler also binds to the main
                                                // looper.
                                                new Thread() {
                                                    String res = "";
                                                    private Handler responseHandler = new Handler() {
                                                        @Override
                                                        public void handleMessage(Message msg) {
                                                            super.handleMessage(msg);
                                                            if (msg.what == 2) {
                                                                progressdilg.dismiss();
                                                                String wemsgid = "";
                                                                try {
                                                                    JSONObject job_result22 = new JSONObject(res);
                                                                    String strmsg = job_result22.getString("messages");
                                                                    JSONArray apiInfo_admn = new JSONArray(strmsg);
                                                                    if (apiInfo_admn.length() > 0) {
                                                                        JSONObject c1 = apiInfo_admn.getJSONObject(0);
                                                                        wemsgid = c1.getString("id");
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    String currentDateandTime22 = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa").format(new Date());
                                                                    // The caption is saved as its own OUTGOING text row
                                                                    // with "NA" in the image slot.
                                                                    if (wemsgid.length() > 0)
                                                                    gcmMessageDataSource.save_whatsapp_message("WHATSAPP", currentDateandTime22, "NA", sendto, getbundlestr, grppnmm, msgstr, "OUTGOING",
                                                                            "" + wemsgid, "", "", "");
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    getChatMessagesDatabase();
                                                                } catch (Exception e3) {
                                                                    e3.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    };

                                                    @Override
                                                    public void run() {
                                                        Bundle data = null;
                                                        Message msg = Message.obtain();
                                                        msg.what = 2;
                                                        try {
                                                            String urltemplate = "https://graph.facebook.com/v18.0/<phid>/messages";
                                                            String strpass = "" + getbundlestr;
                                                            strpass = urltemplate.replaceAll("<phid>", strpass);
                                                            String strurl = "" + strpass;
                                                            JSONObject parmlist = new JSONObject();
                                                            parmlist.put("messaging_product", "whatsapp");
                                                            parmlist.put("recipient_type", "individual");
                                                            parmlist.put("to", grppnmm);
                                                            parmlist.put("type", "text");

                                                            JSONObject jtxt = new JSONObject();
                                                            jtxt.put("preview_url", false);
                                                            jtxt.put("body", "" + msgstr);
                                                            parmlist.put("text", jtxt.toString());
                                                            System.out.println("send1==" + strurl);
                                                            System.out.println("send==" + parmlist.toString());
                                                            res = CustomHttpClient.executeHttpPostSendMsg(strurl, parmlist.toString(), finalStrtkn);
                                                            System.out.println("res==" + res);
                                                            System.out.println(res);
                                                            data = new Bundle();
                                                            data.putString("text", res);
                                                            msg.setData(data);
                                                        } catch (Exception e2) {
                                                            data = new Bundle();
                                                            data.putString("text", res);
                                                            msg.setData(data);
                                                            e2.printStackTrace();
                                                        }
                                                        responseHandler.sendMessage(msg);
                                                    }
                                                }.start();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            };

                            @Override
                            public void run() {
                                Bundle data = null;
                                Message msg = Message.obtain();
                                msg.what = 2;
                                try {
                                    // Runs on the outer worker thread: builds an image message
                                    // whose image object holds only a link to the uploaded file.
                                    String urltemplate = "https://graph.facebook.com/v18.0/<phid>/messages";
                                    String strpass = "" + getbundlestr;
                                    strpass = urltemplate.replaceAll("<phid>", strpass);
                                    String strurl = "" + strpass;
                                    JSONObject parmlist = new JSONObject();
                                    parmlist.put("messaging_product", "whatsapp");
                                    parmlist.put("recipient_type", "individual");
                                    parmlist.put("to", grppnmm);
                                    parmlist.put("type", "image");

                                    JSONObject jtxt = new JSONObject();
                                    jtxt.put("link", "" + urlimg);
                                    parmlist.put("image", jtxt.toString());
                                    System.out.println("send1==" + strurl);
                                    System.out.println("send==" + parmlist.toString());
                                    // The reply is kept in res for the handler, which looks for
                                    // messages[0].id.
                                    res = CustomHttpClient.executeHttpPostSendMsg(strurl, parmlist.toString(), finalStrtkn);
                                    System.out.println("res==" + res);
                                    System.out.println(res);
                                    data = new Bundle();
                                    data.putString("text", res);
                                    msg.setData(data);
                                } catch (Exception e2) {
                                    data = new Bundle();
                                    data.putString("text", res);
                                    msg.setData(data);
                                    e2.printStackTrace();
                                }
                                responseHandler.sendMessage(msg);
                            }
                        }.start();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });

            linlay_back22.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2.dismiss();
                }
            });
            dialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so that the static adapter and download tasks can call it; it relies on conthm,
     * ListViewlast, gcmMessageDataSource, grppnmm and getbundlestr having been set by onCreate.
     */
    private static void getChatMessagesDatabase() {
        try {
            // The old list object is emptied, then the reference is replaced by the rows for this
            // recipient and phone-number id.
            notificationListmsg.clear();
            notificationListmsg = gcmMessageDataSource.getmessages_from(grppnmm, getbundlestr);
            // A new adapter per reload means a new filter too, so a query in the search bar is not
            // reapplied to the reloaded rows.
            adapter = new TansAdapter(conthm, notificationListmsg);
            ListViewlast.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Scrolls to the newest row; for example 5 rows select index 4, while a single row
            // needs no scroll.
            if (notificationListmsg.size() > 1) {
                ListViewlast.setSelection(notificationListmsg.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same reload as getChatMessagesDatabase, but keeps the view near a deleted row by selecting
     * the given position instead of the last row.
     */
    private static void getChatMessagesDatabaseDelete(int position) {
        try {
            notificationListmsg.clear();
            notificationListmsg = gcmMessageDataSource.getmessages_from(grppnmm, getbundlestr);
            adapter = new TansAdapter(conthm, notificationListmsg);
            ListViewlast.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (notificationListmsg.size() > 1) {
                // TansAdapter passes the deleted row's position minus one, so the list stays near
                // where the user was.
                ListViewlast.setSelection(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of incoming media download: fetches the image as a Bitmap through a relay
     * endpoint, saves it under the app's download folder and records the file path on the message.
     */
    private static class GetImagedownload extends AsyncTask<String, Void, Bitmap> {
        /**
         * Parameters are [0] a JSON string with Url and Token, [1] the token and [2] the message
         * key passed to updateMessageImagepath.
         */
        String whacctoken = "", whmsgid = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                whacctoken = "" + strings[1];
                whmsgid = "" + strings[2];
                // The relay endpoint receives the JSON holding the media URL and token; a failure
                // returns null, which onPostExecute reports only in the log.
                return CustomHttpClient.executeHttpGetImageToken("https://webhook.example/WhatsappServices/api/1.0/GetImage", strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap resource) {
            super.onPostExecute(resource);
            try {
                // AppUtils.FOLDER_NAME names the app folder; from API 30 it sits under the public
                // Downloads directory, before that under the external storage root.
                String FilePth = "/" + AppUtils.FOLDER_NAME;
                String ParentPath = "";
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        ParentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                    } else {
                        ParentPath = Environment.getExternalStorageDirectory().toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File mediaStorage1 = new File(ParentPath + FilePth);
                // mkdir creates one level only, so the app folder is made before its
                // DownloadImages child; it returns false when the folder already exists, which is
                // harmless here.
                mediaStorage1.mkdir();
                File mediaStorage = new File(ParentPath + FilePth + "/DownloadImages");
                mediaStorage.mkdir();
                String finalpth = File.createTempFile(new SimpleDateFormat("ddMMMyyyy_HHmmss").format(new Date()) + "_", ".jpg", mediaStorage).getPath(); // a name of its own, even within the same second

                if (resource != null) {
                    System.out.println("resource not null = saveBitmapToFile");
                    // Use bitmap
                    BitmapUtils.saveBitmapToFile(resource, finalpth, new BitmapUtils.BitmapSaveCallback() {
                        @Override
                        public void onSuccess(File file) {
                            // Image saved successfully
                            try {
                                Toast.makeText(conthm, "Image downloaded", Toast.LENGTH_SHORT).show();
                                try {
                                    if (gcmMessageDataSource == null) {
                                        gcmMessageDataSource = new FcmMessageDataSource(conthm);
                                        gcmMessageDataSource.open();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Storing the local path makes the row's image field long enough
                                // that the next bind loads the file instead of starting another
                                // download.
                                gcmMessageDataSource.updateMessageImagepath("" + whmsgid, finalpth);
                                try {
                                    // The reload is what makes the new image appear, since
                                    // TansAdapter reads image paths only from the database rows.
                                    getChatMessagesDatabase();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(conthm, "Error saving image", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // Failed to save the image
                            e.printStackTrace();
                        }
                    });

                } else {
                    // With a null bitmap nothing is saved and the message keeps no image path.
                    System.out.println("resource===null");

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First step of incoming media download: asks the Graph API for the media object and, if it
     * holds a URL, starts GetImagedownload with that URL and the token.
     */
    private static class GetImageurl extends AsyncTask<String, Void, String> {
        String whacctoken = "", whmsgid = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Parameters are [0] the media URL, [1] the token and [2] the message key; any exception
         * returns an empty string, which then fails the JSON parse in onPostExecute.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                System.out.println(strings[0]);
                whacctoken = "" + strings[1];
                whmsgid = "" + strings[2];
                return CustomHttpClient.executeHttpGetToken(strings[0], strings[1]);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject job_result22 = new JSONObject(result);
                String strurl = "";

                try {
                    strurl = job_result22.getString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any URL longer than one character is passed on; the relay receives it with the
                // token as a small JSON object.
                if (strurl.length() > 1) {
                    JSONObject job22 = new JSONObject();
                    try {
                        job22.put("Url", strurl);
                        job22.put("Token", whacctoken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs on the thread pool so several rows can download at once.
                    new GetImagedownload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, job22.toString(), whacctoken, whmsgid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Non-static so it can refill tmplist and call openTemplateDialog; it fetches the account's
     * template list with the token, keeps approved templates, saves them and opens the dialog.
     */
    private class GetTemplateList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                System.out.println(strings[0]);
                // strings[0] is the template-list URL and strings[1] the token; any failure
                // returns an empty string, which later leaves the list empty.
                return CustomHttpClient.executeHttpGetToken(strings[0], strings[1]);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared first so that a failed parse ends with an empty list and the "not available"
            // toast rather than old templates.
            tmplist.clear();
            try {
                System.out.println("template res==" + result);
                JSONObject job_result22 = new JSONObject(result);
                // Expects {"data":[ template, ... ]}; each template has name, components,
                // language, status, category and id.
                String strdata = job_result22.getString("data");
                JSONArray apiInfo_admn = new JSONArray(strdata);
                for (int i = 0; i < apiInfo_admn.length(); i++) {
                    JSONObject c1 = apiInfo_admn.getJSONObject(i);
                    String templateName = c1.getString("name").trim();
                    String strcomponents = c1.getString("components").trim();
                    JSONArray componentsarray = new JSONArray(strcomponents);
                    // These accumulators are declared inside the template loop, so each template
                    // starts empty and a template without a header, footer or button stores empty
                    // strings.
                    String strcomponentsTYPE = "", strcomponentsformat = "", strcomponentstext = "", strcomponentsBODYtext = "", strcomponentsFOOTERtext = "";
                    String strbuTYPE = "", strbuText = "";

                    String strcomponentsbuttonType_FLOW_flow_id = "", strcomponentsbuttonType_FLOW_flow_action = "", strcomponentsbuttonType_FLOW_navigate_screen = "";

                    for (int j = 0; j < componentsarray.length(); j++) {
                        JSONObject component;
                        try {
                            component = componentsarray.getJSONObject(j);
                            // A component without a readable type ends the component loop for this
                            // template; fields gathered so far are still used.
                            strcomponentsTYPE = component.getString("type");
                            strcomponentsTYPE = strcomponentsTYPE.trim();
                        } catch (Exception e) {
                            // an unreadable component ends parsing of this template
                            break;
                        }
                        try {
                            // A HEADER records its format; header text is kept only for TEXT,
                            // while IMAGE or DOCUMENT headers keep an empty text and later get a
                            // value from an upload.
                            if (strcomponentsTYPE.equalsIgnoreCase("HEADER")) {
                                try {
                                    strcomponentsformat = "" + component.getString("format");
                                    strcomponentsformat = strcomponentsformat.trim();
                                } catch (Exception E) {
                                    strcomponentsformat = "";
                                }
                                try {
                                    if (strcomponentsformat.equalsIgnoreCase("TEXT")) {
                                        strcomponentstext = component.getString("text");
                                        strcomponentstext = strcomponentstext.trim();
                                    } else {
                                        strcomponentstext = "";
                                    }
                                } catch (Exception E) {
                                    strcomponentstext = "";
                                }

                            }
                        } catch (Exception e) {
                        }
                        try {
                            // BODY text keeps its placeholders, such as {{1}}; the send action
                            // counts them later to build parameters.
                            if (strcomponentsTYPE.equalsIgnoreCase("BODY")) {
                                strcomponentsBODYtext = component.getString("text");
                                strcomponentsBODYtext = strcomponentsBODYtext.trim();
                            }
                        } catch (Exception e) {

                        }
                        try {
                            // For several buttons the loop overwrites the type, text and extra
                            // value each time, so the stored template describes the last button
                            // only.
                            if (strcomponentsTYPE.equalsIgnoreCase("BUTTONS")) {
                                String strcomponentsbutton = "" + component.getString("buttons");
                                strcomponentsbutton = strcomponentsbutton.trim();
                                JSONArray buttonsarray = new JSONArray(strcomponentsbutton);
                                for (int k = 0; k < buttonsarray.length(); k++) {
                                    JSONObject button = buttonsarray.getJSONObject(k);
                                    try {
                                        strbuTYPE = button.getString("type");
                                        strbuTYPE = strbuTYPE.trim();
                                    } catch (Exception e) {
                                        strbuTYPE = "";
                                    }
                                    try {
                                        strbuText = button.getString("text");
                                        strbuText = strbuText.trim();
                                    } catch (Exception e) {
                                        strbuText = "";
                                    }


                                    try {
                                        // URL and PHONE_NUMBER buttons reuse the flow id variable,
                                        // so their URL or phone number ends up in Extra1 just as a
                                        // flow id does.
                                        if (strbuTYPE.equalsIgnoreCase("URL")) {
                                            strcomponentsbuttonType_FLOW_flow_id = button.getString("url").trim();
                                        } else if (strbuTYPE.equalsIgnoreCase("PHONE_NUMBER")) {
                                            strcomponentsbuttonType_FLOW_flow_id = button.getString("phone_number").trim();
                                        }
                                    } catch (Exception e) {
                                        strcomponentsbuttonType_FLOW_flow_id = "";
                                    }
                                    try {
                                        // A FLOW button stores its flow id in Extra1 and action in
                                        // Extra2; the navigate screen in Extra3 is read only when
                                        // the action is NAVIGATE.
                                        if (strbuTYPE.equalsIgnoreCase("FLOW")) {
                                            try {
                                                strcomponentsbuttonType_FLOW_flow_id = button.getString("flow_id");
                                                strcomponentsbuttonType_FLOW_flow_id = strcomponentsbuttonType_FLOW_flow_id.trim();
                                            } catch (Exception e) {
                                                strcomponentsbuttonType_FLOW_flow_id = "";
                                            }
                                            try {
                                                strcomponentsbuttonType_FLOW_flow_action = button.getString("flow_action");
                                                strcomponentsbuttonType_FLOW_flow_action = strcomponentsbuttonType_FLOW_flow_action.trim();
                                            } catch (Exception e) {
                                                strcomponentsbuttonType_FLOW_flow_action = "";
                                            }
                                            try {

                                                if (strcomponentsbuttonType_FLOW_flow_action.equalsIgnoreCase("NAVIGATE")) {
                                                    strcomponentsbuttonType_FLOW_navigate_screen = button.getString("navigate_screen");
                                                    strcomponentsbuttonType_FLOW_navigate_screen = strcomponentsbuttonType_FLOW_navigate_screen.trim();
                                                }
                                            } catch (Exception e) {
                                                strcomponentsbuttonType_FLOW_navigate_screen = "";
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // FOOTER text is stored as written; the send action adds a footer
                            // component only when it holds a placeholder.
                            if (strcomponentsTYPE.equalsIgnoreCase("FOOTER")) {
                                strcomponentsFOOTERtext = component.getString("text");
                                strcomponentsFOOTERtext = strcomponentsFOOTERtext.trim();
                            }
                        } catch (Exception e) {
                        }

                    }
                    // If any of these four fields is missing, the exception skips this template
                    // without adding it.
                    try {
                        String strlanguage = c1.getString("language").trim();
                        String strstatus = c1.getString("status").trim();
                        String strcategory = c1.getString("category").trim();
                        String strid = c1.getString("id").trim();

                        // Only approved templates are kept, since these are the ones offered for
                        // sending in the dialog.
                        if (strstatus.equalsIgnoreCase("APPROVED")) {
                            BeanTemplate templateBean = new BeanTemplate();
                            templateBean.setId(strid);
                            templateBean.setCategory(strcategory);
                            templateBean.setStatus(strstatus);
                            templateBean.setLanguage(strlanguage);
                            templateBean.setHEADER(strcomponentstext);
                            templateBean.setFormat(strcomponentsformat);
                            // Empty until an image or PDF upload fills it through
                            // updateformatvalue_template.
                            templateBean.setFormatvalue("");
                            templateBean.setBODY(strcomponentsBODYtext);
                            templateBean.setFOOTER(strcomponentsFOOTERtext);
                            templateBean.setBUTTONtype(strbuTYPE);
                            templateBean.setBUTTONtext(strbuText);
                            templateBean.setName(templateName);
                            templateBean.setExtra1(strcomponentsbuttonType_FLOW_flow_id);
                            templateBean.setExtra2(strcomponentsbuttonType_FLOW_flow_action);
                            templateBean.setExtra3(strcomponentsbuttonType_FLOW_navigate_screen);
                            tmplist.add(templateBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each kept template is written to the database, then the list is read back so the
            // dialog shows the stored form, including any format values.
            if (tmplist.size() > 0) {
                for (int io = 0; io < tmplist.size(); io++) {
                    BeanTemplate templateBean = tmplist.get(io);
                    String strid = templateBean.getId();
                    String strname = templateBean.getName();
                    String strHEADERtxt = templateBean.getHEADER();
                    String strformat = templateBean.getFormat();
                    String strformatvalue = templateBean.getFormatvalue();
                    String strBODY = templateBean.getBODY();
                    String strFOOTER = templateBean.getFOOTER();
                    String strBUTTONtype = templateBean.getBUTTONtype();
                    String strBUTTONtext = templateBean.getBUTTONtext();
                    String strlanguage = templateBean.getLanguage();
                    String strcategory = templateBean.getCategory();
                    String strstatus = templateBean.getStatus();
                    String strExtra1 = templateBean.getExtra1();
                    String strExtra2 = templateBean.getExtra2();
                    String strExtra3 = templateBean.getExtra3();
                    // Arguments follow the bean's fields in order: id, name, header text, format,
                    // format value, body, footer, button type and text, language, category, status
                    // and the three extras.
                    gcmMessageDataSource.saveTemplate(strid, strname, strHEADERtxt, strformat, strformatvalue, strBODY, strFOOTER, strBUTTONtype, strBUTTONtext, strlanguage, strcategory, strstatus, strExtra1, strExtra2, strExtra3);
                }
                try {
                    tmplist.clear();
                    tmplist = gcmMessageDataSource.getallTemplate();
                    openTemplateDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Also reached when the request or parse failed, since tmplist was cleared first.
                Toast.makeText(ActivityWhatsappMessagePersonal.this, "Template data not available.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Back always leads to ActivityHome with the slide transition rather than to the screen that
     * opened this one.
     */
    @Override
    public void onBackPressed() {
        ActivityWhatsappMessagePersonal.this.finish();
        Intent inten31g = new Intent(ActivityWhatsappMessagePersonal.this, ActivityHome.class);
        ActivityWhatsappMessagePersonal.this.startActivity(inten31g);
        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

    /**
     * Non-static inner adapter so its rows can reach realPath2, progressdilg,
     * startActivityForResult and openTemplateDialog; each row summarises a template, offers an
     * attach icon for media headers and a send icon.
     */
    public class templateAdapter extends BaseAdapter {
        private List<BeanTemplate> detaillist2;
        private Context context;
        private LayoutInflater inflater;
        private Dialog dialog22;

        public templateAdapter(Context context, List<BeanTemplate> detaillist2, Dialog dialog22) {
            this.context = context;
            this.detaillist2 = detaillist2;
            this.dialog22 = dialog22;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return detaillist2.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the bean; the click handlers read beans from
            // detaillist2 directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Standard holder pattern: a new row is inflated and its views cached in the tag, a
            // recycled row reuses them.
            if (view == null) {
                view = inflater.inflate(R.layout.templaterow, viewGroup, false);
                holder = new ViewHolder();
                holder.txt_whatsaname = view.findViewById(R.id.txt_whatsaname);
                holder.txt_whatsamobile = view.findViewById(R.id.txt_whatsamobile);
                holder.txt_contactcount = view.findViewById(R.id.txt_contactcount);
                holder.imgnext = view.findViewById(R.id.imgnext);
                holder.imgupdate = view.findViewById(R.id.imgupdate);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            BeanTemplate mlt = detaillist2.get(position);
            holder.txt_whatsaname.setText("" + mlt.getName());
            holder.txt_whatsamobile.setText("Category : " + mlt.getCategory());
            // The header line shows the header text for TEXT, or the format name otherwise; the
            // attach icon is shown only for IMAGE and DOCUMENT, with an icon matching the format.
            String strexttop = "";
            try {
                String strformat = mlt.getFormat();
                if (strformat.equalsIgnoreCase("TEXT")) {
                    strexttop = "" + mlt.getHEADER();
                    holder.imgupdate.setVisibility(View.GONE);
                } else if (strformat.equalsIgnoreCase("IMAGE")) {
                    strexttop = "" + strformat;
                    holder.imgupdate.setVisibility(View.VISIBLE);
                    holder.imgupdate.setImageResource(R.drawable.addimage);
                } else if (strformat.equalsIgnoreCase("DOCUMENT")) {
                    strexttop = "" + strformat;
                    holder.imgupdate.setVisibility(View.VISIBLE);
                    holder.imgupdate.setImageResource(R.drawable.adddocument);
                } else {
                    strexttop = "" + strformat;
                    holder.imgupdate.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Four lines: header summary, body, footer, and button type joined to button text with
            // a dash.
            holder.txt_contactcount.setText("Header : " + strexttop + "\nBody : " + mlt.getBODY() + "\nFooter : " + mlt.getFOOTER() + "\nButton : " + mlt.getBUTTONtype() + " - " + mlt.getBUTTONtext());

            // Reattached on every bind so it always acts on the template now shown in this
            // recycled row.
            holder.imgupdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    realPath2 = "";
                    String strid = mlt.getId();
                    // The id must be stored before the picker opens, because the upload handler
                    // reads it to know which template gets the URL; apply updates the in-memory
                    // preferences at once.
                    SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(ActivityWhatsappMessagePersonal.this).edit();
                    pref.putString("templatidpref", strid);
                    pref.apply();

                    String strformat = mlt.getFormat();
                    if (strformat.equalsIgnoreCase("IMAGE")) {
                        try {
                            // Request code 200 routes the picked image to
                            // uploadImagetoserverDatabase.
                            ImageSelectActivity.startImageSelectionForResult(ActivityWhatsappMessagePersonal.this, true, true, true, false, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (strformat.equalsIgnoreCase("DOCUMENT")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("application/pdf");
                            // Request code 300 routes the chosen PDF through FilePathHelper to
                            // uploadImagetoserverDatabasedocument.
                            startActivityForResult(Intent.createChooser(intent, "Select a File"), 300);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Sends this template to the recipient with sample values filled into its
            // placeholders, then saves a row naming the template.
            holder.imgnext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String strexttop = "";
                    BeanTemplate mlt22 = detaillist2.get(position);
                    try {
                        String strformat = mlt22.getFormat();
                        if (strformat.equalsIgnoreCase("IMAGE")) {
                            // A media header needs an uploaded URL first: a format value of fewer
                            // than 9 characters, including the empty value new templates get,
                            // blocks the send with a toast.
                            if (mlt.getFormatvalue().length() < 9) {
                                Toast.makeText(ActivityWhatsappMessagePersonal.this, "Image not available. Please attach Image.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        } else if (strformat.equalsIgnoreCase("DOCUMENT")) {
                            if (mlt.getFormatvalue().length() < 9) {
                                Toast.makeText(ActivityWhatsappMessagePersonal.this, "Document not available. Please attach Document.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The dialog closes before the token lookup, so a later early return
                        // leaves no dialog and no message shown.
                        dialog22.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (gcmMessageDataSource == null) {
                            gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonal.this);
                            gcmMessageDataSource.open();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (getbundlestr.trim().length() <= 0) {
                        return;
                    }
                    System.out.println("getbundlestr==" + getbundlestr);
                    String strtkn = "", wphid = "";
                    try {
                        List<WhatsappNumbers> listnum = gcmMessageDataSource.getnumbersfrommobile(sendto);
                        System.out.println("listnum.size==" + listnum.size());
                        // The loop overwrites on each pass, so the last entry matching sendto
                        // supplies the token.
                        for (int i = 0; i < listnum.size(); i++) {
                            strtkn = listnum.get(i).getWwhatstoken();
                            wphid = listnum.get(i).getWphid();
                            System.out.println("wphid==" + wphid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String finalStrtkn = strtkn;
                    if (finalStrtkn.length() <= 0) {
                        return;
                    }
                    BeanTemplate mlt33 = detaillist2.get(position);
                    String strnm = mlt33.getName();
                    String strlng = mlt33.getLanguage();
                    String strformat33 = mlt33.getFormat();
                    // The header value is the header text for TEXT and the uploaded URL for IMAGE
                    // or DOCUMENT; any other format leaves it empty, so no header component is
                    // built.
                    try {
                        if (strformat33.equalsIgnoreCase("TEXT")) {
                            strexttop = "" + mlt.getHEADER();
                        } else if (strformat33.equalsIgnoreCase("IMAGE")) {
                            strexttop = "" + mlt.getFormatvalue();
                        } else if (strformat33.equalsIgnoreCase("DOCUMENT")) {
                            strexttop = "" + mlt.getFormatvalue();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String finalStrheader = strexttop;
                    try {
                        progressdilg.show();
                        new Thread() {
                            String res = "";
                            private Handler responseHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 2) {
                                        progressdilg.dismiss();
                                        try {
                                            // A reply containing an "error" key shows the server's
                                            // error.message in a toast and saves nothing; the list
                                            // is still reloaded below.
                                            if (res.contains("\"error\"")) {
                                                try {
                                                    JSONObject job_result22 = new JSONObject(res);
                                                    String strerror = job_result22.getString("error");
                                                    JSONObject job_result222 = new JSONObject(strerror);
                                                    String strerrormsg = job_result222.getString("message");
                                                    Toast.makeText(ActivityWhatsappMessagePersonal.this, "" + strerrormsg, Toast.LENGTH_SHORT).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                String wemsgid = "";
                                                try {
                                                    JSONObject job_result22 = new JSONObject(res);
                                                    String strmsg = job_result22.getString("messages");
                                                    JSONArray apiInfo_admn = new JSONArray(strmsg);
                                                    if (apiInfo_admn.length() > 0) {
                                                        JSONObject c1 = apiInfo_admn.getJSONObject(0);
                                                        wemsgid = c1.getString("id");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    String currentDateandTime22 = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa").format(new Date());
                                                    // The row records only "Template : " followed by the
                                                    // template name, not the rendered text.
                                                    if (wemsgid.length() > 0)
                                                    gcmMessageDataSource.save_whatsapp_message("WHATSAPP", currentDateandTime22, "NA", sendto, getbundlestr, grppnmm, "Template : " + strnm, "OUTGOING",
                                                            "" + wemsgid, "", "", "");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            getChatMessagesDatabase();
                                        } catch (Exception e3) {
                                            e3.printStackTrace();
                                        }
                                    }
                                }
                            };

                            @Override
                            public void run() {
                                Bundle data = null;
                                Message msg = Message.obtain();
                                msg.what = 2;
                                try {
                                    // Runs on the worker thread; the payload is a template message
                                    // holding the name, language code and the components built
                                    // below.
                                    String urltemplate = "https://graph.facebook.com/v18.0/<phid>/messages";
                                    String strpass = "" + getbundlestr;
                                    strpass = urltemplate.replaceAll("<phid>", strpass);
                                    String strurl = "" + strpass;
                                    JSONObject parmlist = new JSONObject();
                                    parmlist.put("messaging_product", "whatsapp");
                                    parmlist.put("recipient_type", "individual");
                                    parmlist.put("to", grppnmm);
                                    parmlist.put("type", "template");

                                    JSONObject jtxt = new JSONObject();
                                    jtxt.put("name", "" + strnm);

                                    JSONObject jlang = new JSONObject();
                                    jlang.put("code", "" + strlng);
                                    jtxt.put("language", jlang);
                                    JSONArray cmpjar = new JSONArray();
                                    // For example a TEXT header "Hello {{1}}" yields one parameter
                                    // of type text, while a TEXT header without a placeholder
                                    // yields no parameters.
                                    if (finalStrheader.length() > 0) {
                                        JSONObject mlt211 = new JSONObject();
                                        mlt211.put("type", "header");

                                        JSONArray cmpjar1 = new JSONArray();
                                        JSONObject mlt2111 = new JSONObject();
                                        mlt2111.put("type", "" + strformat33.toLowerCase());

                                        if (strformat33.equalsIgnoreCase("TEXT")) {
                                            if (finalStrheader.contains("{{")) {
                                                int counts = StringUtils.countMatches(finalStrheader, "{{");
                                                System.out.println("count==" + counts);
                                                mlt2111.put("text", "0"); // a sample value, as for the body's placeholders

                                                cmpjar1.put(mlt2111);
                                                mlt211.put("parameters", cmpjar1);
                                            }
                                        } else {
                                            // For IMAGE or DOCUMENT the parameter is keyed by the
                                            // lower-cased format and holds the link object as a
                                            // JSON string, for example type "image" with an image
                                            // entry.
                                            JSONObject jlink2 = new JSONObject();
                                            jlink2.put("link", "" + finalStrheader);
                                            mlt2111.put("" + strformat33.toLowerCase(), "" + jlink2);

                                            cmpjar1.put(mlt2111);
                                            mlt211.put("parameters", cmpjar1);
                                        }

                                        // Only a header that received parameters is added, so a
                                        // TEXT header without placeholders adds no header
                                        // component.
                                        if (mlt211.has("parameters")) cmpjar.put(mlt211);
                                    }
                                    String strbody = mlt33.getBODY();
                                    // Placeholders are counted by their opening braces: a body "Hi
                                    // {{1}}, order {{2}}" gives 2, so two text parameters with the
                                    // texts "0" and "1" are sent.
                                    if (strbody.contains("{{")) {
                                        int counts = StringUtils.countMatches(strbody, "{{");
                                        System.out.println("count==" + counts);

                                        JSONObject mlt211 = new JSONObject();
                                        mlt211.put("type", "body");

                                        // one sample text parameter per body placeholder
                                        JSONArray cmpjar1 = new JSONArray();
                                        for (int i = 0; i < counts; i++) {
                                            JSONObject mlt2111 = new JSONObject();
                                            mlt2111.put("type", "text");
                                            mlt2111.put("text", "" + i);
                                            cmpjar1.put(mlt2111);
                                        }
                                        mlt211.put("parameters", cmpjar1);

                                        cmpjar.put(mlt211);
                                    }
                                    try {
                                        // A quick-reply button gets a payload parameter equal to
                                        // the button text, always at index "0".
                                        if (mlt33.getBUTTONtype().equalsIgnoreCase("QUICK_REPLY")) {
                                            JSONObject mlt212 = new JSONObject();
                                            mlt212.put("type", "button");
                                            mlt212.put("sub_type", "quick_reply");
                                            mlt212.put("index", "0");
                                            JSONArray cmpjar2 = new JSONArray();
                                            JSONObject mlt2112 = new JSONObject();
                                            mlt2112.put("type", "payload");
                                            mlt2112.put("payload", "" + mlt33.getBUTTONtext());
                                            cmpjar2.put(mlt2112);

                                            mlt212.put("parameters", cmpjar2);
                                            cmpjar.put(mlt212);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // A URL button is sent only when its stored URL (Extra1)
                                        // has placeholders; each {{n}} for n from 1 to the count
                                        // is replaced by a fixed sample URL.
                                        if (mlt33.getBUTTONtype().equalsIgnoreCase("URL")) {
                                            String strurl1 = mlt33.getExtra1();
                                            if (strurl1.contains("{{")) {
                                                int counts = StringUtils.countMatches(strurl1, "{{");
                                                System.out.println("count==" + counts);
                                                // fill the URL placeholders with sample values
                                                for (int i = 0; i < counts; i++) {
                                                    // Replacement assumes placeholders are numbered from
                                                    // 1 upward; a URL holding only {{2}} has count 1 and
                                                    // replaces just {{1}}, leaving {{2}} in place.
                                                    strurl1 = strurl1.replace("{{" + (i + 1) + "}}", "http://google.com");
                                                    System.out.println("urlstr==" + strurl1);
                                                }

                                                JSONObject mlt213 = new JSONObject();
                                                mlt213.put("type", "button");
                                                mlt213.put("sub_type", "url");
                                                mlt213.put("index", "0");
                                                JSONArray cmpjar3 = new JSONArray();
                                                JSONObject mlt2113 = new JSONObject();
                                                mlt2113.put("type", "text");
                                                mlt2113.put("text", "" + mlt33.getBUTTONtext());
                                                cmpjar3.put(mlt2113);


                                                JSONObject mlt2113w = new JSONObject();
                                                mlt2113w.put("type", "url");
                                                mlt2113w.put("url", "" + strurl1);
                                                cmpjar3.put(mlt2113w);

                                                mlt213.put("parameters", cmpjar3);
                                                cmpjar.put(mlt213);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // Same scheme as the URL button: the stored phone number
                                        // (Extra1) must contain placeholders, and each {{n}} is
                                        // replaced by a fixed sample digit string.
                                        if (mlt33.getBUTTONtype().equalsIgnoreCase("PHONE_NUMBER")) {
                                            String strphone = mlt33.getExtra1();
                                            if (strphone.contains("{{")) {
                                                int counts = StringUtils.countMatches(strphone, "{{");
                                                System.out.println("count==" + counts);
                                                for (int i = 0; i < counts; i++) {
                                                    strphone = strphone.replace("{{" + (i + 1) + "}}", "123456");
                                                    System.out.println("phonestr==" + strphone);
                                                }
                                                JSONObject mlt213 = new JSONObject();
                                                mlt213.put("type", "button");
                                                mlt213.put("sub_type", "phone_number");
                                                mlt213.put("index", "0");
                                                JSONArray cmpjar3 = new JSONArray();
                                                JSONObject mlt2113 = new JSONObject();
                                                mlt2113.put("type", "text");
                                                mlt2113.put("text", "" + mlt33.getBUTTONtext());
                                                cmpjar3.put(mlt2113);


                                                JSONObject mlt2113w = new JSONObject();
                                                mlt2113w.put("type", "phone_number");
                                                mlt2113w.put("phone_number", "" + strphone);
                                                cmpjar3.put(mlt2113w);

                                                mlt213.put("parameters", cmpjar3);
                                                cmpjar.put(mlt213);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    try {
                                        // A flow button sends the stored flow id from Extra1 as
                                        // its payload.
                                        if (mlt33.getBUTTONtype().equalsIgnoreCase("FLOW")) {
                                            JSONObject mlt212 = new JSONObject();
                                            mlt212.put("type", "button");
                                            mlt212.put("sub_type", "flow");
                                            mlt212.put("index", "0");
                                            JSONArray cmpjar2 = new JSONArray();
                                            JSONObject mlt2112 = new JSONObject();
                                            mlt2112.put("type", "payload");
                                            mlt2112.put("payload", "" + mlt33.getExtra1());
                                            cmpjar2.put(mlt2112);

                                            mlt212.put("parameters", cmpjar2);
                                            cmpjar.put(mlt212);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    String strfooter = mlt33.getFOOTER();
                                    // A footer with a placeholder is sent as one text parameter
                                    // holding the whole footer text.
                                    if (strfooter.contains("{{")) {
                                        JSONObject mlt212 = new JSONObject();
                                        mlt212.put("type", "footer");
                                        JSONArray cmpjar2 = new JSONArray();
                                        JSONObject mlt2112 = new JSONObject();
                                        mlt2112.put("type", "text");
                                        mlt2112.put("text", "" + strfooter);

                                        cmpjar2.put(mlt2112);
                                        mlt212.put("parameters", cmpjar2);

                                        cmpjar.put(mlt212);
                                    }

                                    // With no components the template is sent with only its name
                                    // and language.
                                    if (cmpjar.length() > 0) {
                                        jtxt.put("components", cmpjar);
                                    }
                                    parmlist.put("template", jtxt);

                                    System.out.println("send1==" + strurl);
                                    System.out.println("send==" + parmlist.toString());
                                    // The reply string is left in res for the handler, which looks
                                    // for an error or for messages[0].id.
                                    res = CustomHttpClient.executeHttpPostSendMsg(strurl, parmlist.toString(), finalStrtkn);
                                    System.out.println("res==" + res);
                                    System.out.println(res);
                                    data = new Bundle();
                                    data.putString("text", res);
                                    msg.setData(data);
                                } catch (Exception e) {
                                    data = new Bundle();
                                    data.putString("text", res);
                                    msg.setData(data);
                                    e.printStackTrace();
                                }
                                // Posted on both success and failure, so the progress dialog is
                                // always dismissed.
                                responseHandler.sendMessage(msg);
                            }
                        }.start();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            });

            return view;
        }

        /**
         * Caches the row's name, category and summary text views and its send and attach icons.
         */
        public class ViewHolder {

            public TextView txt_whatsaname;
            public TextView txt_whatsamobile, txt_contactcount;
            public ImageView imgnext;
            public ImageView imgupdate;
        }
    }

    /**
     * Static nested adapter that draws chat bubbles; it reaches the outer class only through
     * static fields such as conthm, sendto and gcmMessageDataSource.
     */
    public static class TansAdapter extends BaseAdapter {
        /**
         * detaillist2 is what the list shows and detaillist3 the full set; both start as the same
         * list, and filtering replaces only detaillist2.
         */
        private List<WhatsappMessage> detaillist2, detaillist3;
        private Context context;
        private LayoutInflater inflater;

        public TansAdapter(Context context, List<WhatsappMessage> detaillist2) {
            this.context = context;
            this.detaillist2 = detaillist2;
            this.detaillist3 = detaillist2;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return detaillist2.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the message; getView reads messages from detaillist2.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * One filter per adapter is created on first use and reused for later queries.
         */
        public Filter getFilter() {
            if (fRecords == null) {
                fRecords = new RecordFilter();
            }
            return fRecords;
        }

        private Filter fRecords;

        private class RecordFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A non-empty query keeps messages whose text, sender or display phone number
                // contains it, ignoring case: "ok" matches the text "Okay" since both sides are
                // upper-cased.
                if (constraint != null && !constraint.equals("")) {
                    List<WhatsappMessage> filt = new ArrayList<WhatsappMessage>();
                    for (WhatsappMessage mcdm : detaillist3) {
                        if ((mcdm.getMsgtext().toUpperCase().contains(constraint.toString().toUpperCase()))
                                || (mcdm.getMsgfrom().toUpperCase().contains(constraint.toString().toUpperCase()))
                                || (mcdm.getMsgdisplayphoneno().toUpperCase().contains(constraint.toString().toUpperCase()))) {
                            filt.add(mcdm);
                        }
                    }
                    results.values = filt;
                    results.count = filt.size();
                } else {
                    // An empty query restores the full list from detaillist3.
                    results.values = detaillist3;
                    results.count = detaillist3.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.count == 0) {
                    // The displayed list is swapped for the filter result, and an empty result
                    // gives an empty chat view.
                    detaillist2 = (List<WhatsappMessage>) results.values;
                    notifyDataSetChanged();
                } else {
                    detaillist2 = (List<WhatsappMessage>) results.values;
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // Rows are recycled through the holder, so every visibility set below must be
                // reset on each bind.
                view = inflater.inflate(R.layout.chatbubblerow, viewGroup, false);
                holder = new ViewHolder();
                holder.linlaychat = view.findViewById(R.id.linlaychat);
                holder.txt_whatsaname = view.findViewById(R.id.txt_whatsaname);
                holder.txt_whatsamobile = view.findViewById(R.id.txt_whatsamobile);
                holder.imgstatus = view.findViewById(R.id.imgstatus);
                holder.imgsrcphoto = view.findViewById(R.id.imgsrcphoto);
                holder.txt_space = view.findViewById(R.id.txt_space);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            WhatsappMessage mlt = detaillist2.get(position);
            holder.txt_whatsaname.setText("" + mlt.getMsgtext());
            holder.txt_whatsamobile.setText("" + mlt.getMsdtimestamp());

            // Both icons start hidden and are shown only when this message needs them.
            holder.imgstatus.setVisibility(View.GONE);
            holder.imgsrcphoto.setVisibility(View.GONE);

            holder.txt_space.setVisibility(View.GONE);
            // Msgextra1 holds the direction: "INCOMING" gives a left-aligned incoming bubble, any
            // other value an outgoing one.
            String strextra1 = mlt.getMsgextra1();
            String strextra5 = mlt.getMsgimage();
            // An image field longer than 5 characters means there is something to show, which
            // rules out the "NA" saved for text rows.
            if (strextra5.length() > 5) {
                holder.imgsrcphoto.setVisibility(View.VISIBLE);
                try {
                    System.out.println("image==" + strextra5);
                    // Values starting with the remote-URL prefix checked here are loaded over the
                    // network; anything else is treated as a local file path saved by
                    // GetImagedownload.
                    if (strextra5.startsWith("https://download")) {
                        System.out.println("startsWith https://download.example:==========");
                        Glide.with(conthm).load(strextra5).into(holder.imgsrcphoto);
                    } else {
                        File f = new File(strextra5);
                        Glide.with(conthm).load(f).into(holder.imgsrcphoto);
                    }
                    // The spacer is shown only beside images in outgoing rows.
                    if (strextra1.equalsIgnoreCase("INCOMING")) {
                        holder.txt_space.setVisibility(View.GONE);
                    } else {
                        holder.txt_space.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.imgsrcphoto.setVisibility(View.GONE);
                    holder.txt_space.setVisibility(View.GONE);
                }
            } else {
                holder.imgsrcphoto.setVisibility(View.GONE);
                holder.txt_space.setVisibility(View.GONE);
                // An incoming row without an image may hold media that has not been fetched yet.
                if (strextra1.equalsIgnoreCase("INCOMING")) {
                    String imgynext4 = mlt.getMsgextra4();
                    String imgynext33 = mlt.getMsgextra3();
                    String imgynext22 = mlt.getMsgextra2();

                    // incoming media not yet downloaded: resolve its URL and fetch it
                    if (imgynext4.equalsIgnoreCase("NO")) {
                        System.out.println("imgynext4.equalsIgnoreCase NO==========" + imgynext33);
                        // Msgextra3 must be longer than 3 characters to be used as the media id in
                        // the Graph URL.
                        if (imgynext33.length() > 3) {
                            try {
                                if (gcmMessageDataSource == null) {
                                    gcmMessageDataSource = new FcmMessageDataSource(conthm);
                                    gcmMessageDataSource.open();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String strtkn = "";
                            try {
                                // As in the send paths, the last entry for sendto supplies the
                                // token.
                                List<WhatsappNumbers> listnum = gcmMessageDataSource.getnumbersfrommobile(sendto);
                                System.out.println("listnum.size==" + listnum.size());
                                for (int i = 0; i < listnum.size(); i++) {
                                    strtkn = listnum.get(i).getWwhatstoken();
                                    String wphid = listnum.get(i).getWphid();
                                    System.out.println("wphid==" + wphid);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (strtkn.length() > 0) {
                                // The media id from Msgextra3 completes the media URL; Msgextra2
                                // is passed on as the key later given to updateMessageImagepath.
                                String urltemplate = "https://graph.facebook.com/v18.0/<msgid>";
                                String strpass = "" + imgynext33;
                                strpass = urltemplate.replaceAll("<msgid>", strpass);
                                System.out.println("imgurl=" + strpass);
                                try {
                                    // Started from getView, so it runs again each time the row is
                                    // bound while the row still has no image path and its
                                    // Msgextra4 is "NO".
                                    new GetImageurl().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strpass, strtkn, imgynext22);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                    } else if (imgynext4.equalsIgnoreCase("YES")) {

                    }
                }
            }

            // Incoming bubbles align text left with a left padding of 115 pixels, and outgoing
            // ones mirror this; both the padding and the timestamp alignment swap with direction.
            if (strextra1.equalsIgnoreCase("INCOMING")) {
                holder.linlaychat.setBackgroundResource(R.drawable.shape_bg_incoming_bubble);
                holder.txt_whatsaname.setGravity(Gravity.LEFT);
                holder.txt_whatsamobile.setGravity(Gravity.RIGHT);
                holder.txt_whatsaname.setPadding(115, 0, 5, 0);
            } else {
                holder.linlaychat.setBackgroundResource(R.drawable.shape_bg_outgoing_bubble);
                holder.txt_whatsaname.setGravity(Gravity.RIGHT);
                holder.txt_whatsamobile.setGravity(Gravity.LEFT);
                holder.txt_whatsaname.setPadding(0, 5, 115, 0);

                // For outgoing rows Msgextra3 holds the delivery status: "read", "delivered" and
                // "sent" pick three, two or one tick, and any other value hides the icon.
                String strstt = "" + mlt.getMsgextra3();
                System.out.println(position + "==msgstt==" + strstt);
                if (strstt.equalsIgnoreCase("read")) {
                    holder.imgstatus.setVisibility(View.VISIBLE);
                    holder.imgstatus.setImageResource(R.drawable.threetick);
                } else if (strstt.equalsIgnoreCase("delivered")) {
                    holder.imgstatus.setVisibility(View.VISIBLE);
                    holder.imgstatus.setImageResource(R.drawable.twotick);
                } else if (strstt.equalsIgnoreCase("sent")) {
                    holder.imgstatus.setVisibility(View.VISIBLE);
                    holder.imgstatus.setImageResource(R.drawable.onetick);
                } else {
                    holder.imgstatus.setVisibility(View.GONE);
                }
            }
            // A long press opens a small dialog whose two buttons copy the message text or delete
            // the message.
            holder.linlaychat.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        Dialog dialog2 = new Dialog(conthm);
                        dialog2.getWindow();
                        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog2.setContentView(R.layout.deletedialog);
                        dialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        try {
                            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                        } catch (Exception e) {
                        }
                        dialog2.setCancelable(true);
                        Button negative = dialog2.findViewById(R.id.negativeBtn);
                        Button positive = dialog2.findViewById(R.id.positiveBtn);
                        // The negative button copies the message text to the clipboard.
                        negative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog2.dismiss();
                                try {
                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("Copied Text", mlt.getMsgtext());
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(context, "Text copied to clipboard", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The positive button deletes the message by its database id and reloads
                        // the list.
                        positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog2.dismiss();
                                try {
                                    if (gcmMessageDataSource == null) {
                                        gcmMessageDataSource = new FcmMessageDataSource(conthm);
                                        gcmMessageDataSource.open();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                int id = mlt.getMsgid();
                                gcmMessageDataSource.delete_whatsappsinglemessage(id);
                                try {
                                    // Reloads keeping the view near the deleted row: deleting at
                                    // position 3 selects 2, while deleting the first row reloads
                                    // and scrolls to the end.
                                    if (position > 0) {
                                        getChatMessagesDatabaseDelete(position - 1);
                                    } else {
                                        getChatMessagesDatabase();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog2.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            // Tapping an image opens it full screen; Glide takes the stored string whether it is a
            // remote URL or a local path.
            holder.imgsrcphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String strextra5 = mlt.getMsgimage();
                        Dialog dialog2 = new Dialog(conthm);
                        dialog2.getWindow();
                        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog2.setContentView(R.layout.dialogimageshow);
                        dialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        try {
                            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                        } catch (Exception e) {
                        }
                        dialog2.setCancelable(true);
                        ImageView linlay_back23 = dialog2.findViewById(R.id.linlay_back23);
                        ImageView img_selected1 = dialog2.findViewById(R.id.img_selected3);
                        try {
                            Glide.with(conthm).load(strextra5).into(img_selected1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        linlay_back23.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog2.dismiss();
                            }
                        });
                        dialog2.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return view;
        }

        /**
         * Caches the bubble layout, message text, timestamp, spacer, status icon and image view of
         * a row.
         */
        public class ViewHolder {
            public LinearLayout linlaychat;
            public TextView txt_whatsaname;
            public TextView txt_whatsamobile, txt_space;
            public ImageView imgstatus, imgsrcphoto;
        }
    }
}
