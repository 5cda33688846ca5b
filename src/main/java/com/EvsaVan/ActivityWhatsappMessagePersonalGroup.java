/*
 * Shows one group's chat history and sends text, image and template messages to each contact
 * stored under that group, with one Graph API messages request per contact. onCreate copies the
 * "msgphid" and "msgfrom" extras into static fields. The send handlers, the static chat adapter
 * and getChatMessagesDatabase all read those fields, together with the shared static
 * FcmMessageDataSource, to look up contacts, the access token and stored messages. Each send runs
 * as a sendGroupmessage22 task; when it finishes it saves the returned message id and reloads the
 * list. Templates come from the database, or from GetTemplateList when none are stored, and image
 * or PDF headers are uploaded first so their returned address can be kept on the template.
 * Incoming images with no local copy are fetched through GetImageurl and then GetImagedownload,
 * saved to storage and linked back to their message row.
 */
package com.EvsaVan;

import android.Manifest;
import android.annotation.SuppressLint;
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

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappGroupsContacts;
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
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state here is static so that the static TansAdapter, its filter and the static image tasks
 * can reach the context, data source, list view and current group without an activity reference.
 * Creating another instance of this activity replaces these fields for all of them, because
 * onCreate assigns conthm, ListViewlast and the two extras again.
 */
public class ActivityWhatsappMessagePersonalGroup extends Activity {

    /**
     * Context stored by onCreate. The static adapter and the static download tasks use it for
     * Glide, dialogs, toasts and for opening the data source when it is still null.
     */
    public static Context conthm;

    private String backto="";

    /**
     * One data source is shared by every handler in this class. Each path that touches it first
     * checks for null and opens a new one, so later calls reuse the already opened instance, even
     * across activity instances.
     */
    public static FcmMessageDataSource gcmMessageDataSource;
    /**
     * Backs the chat list. getChatMessagesDatabase and getChatMessagesDatabaseDelete clear it and
     * then replace it with a fresh query result, so holders of the old reference keep the old
     * rows.
     */
    public static List<WhatsappMessage> notificationListmsg = new ArrayList<WhatsappMessage>();

    public static ListView ListViewlast;

    /**
     * getbundlestr holds the "msgphid" extra and is placed into the messages URL path and passed
     * to getnumbersfromphid. grppnmm holds the "msgfrom" extra and is the contactgrname query
     * argument, the title text and the group name stored with each outgoing message.
     */
    public static String getbundlestr="",grppnmm="";

    /**
     * Rebuilt on each reload of the chat list, so a search typed before the first reload has no
     * adapter to filter. The resulting exception is caught inside the text watcher.
     */
    public static TansAdapter adapter=null;

    private ProgressDialog progressdilg;

    /**
     * realPath1 receives the picker result for request 100, a free image sent to the group.
     * realPath2 receives request 200, an image to attach to a template header. Each is reset to
     * empty before its picker starts.
     */
    private String realPath1="",realPath2="";

    /**
     * Kept as a field so openTemplateDialog can dismiss the dialog it showed before building a new
     * one. On the first call the field is null; the dismiss throws and the empty catch absorbs it.
     */
    private Dialog dialog2tmp;

    /**
     * Templates shown by the template dialog. It is replaced by database reads after uploads and
     * after GetTemplateList saves, and the adapter receives the reference that is current when the
     * dialog is built.
     */
    private List<BeanTemplate> tmplist = new ArrayList<BeanTemplate>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagepersonal);
        conthm = this;

        ImageView linlay_back = findViewById(R.id.linlay_back);
        final TextView txttilefrom = findViewById(R.id.txttilefrom);
        ImageView img_search = findViewById(R.id.img_search);
        ListViewlast = findViewById(R.id.ListViewlast);
        final LinearLayout linlaysearchchat = findViewById(R.id.linlaysearchchat);
        ImageView img_backsearchhide = findViewById(R.id.img_backsearchhide);
        final EditText edt_chatsearchh = findViewById(R.id.edt_chatsearchh);
        final EditText edt_chatmsg = findViewById(R.id.edt_chatmsg);
        final ImageView img_templates = findViewById(R.id.img_templates);
        final ImageView img_photos = findViewById(R.id.img_photos);
        final FloatingActionButton img_sendmessage = findViewById(R.id.img_sendmessage);

        // permitAll builds a thread policy with no restrictions, so StrictMode reports nothing for
        // disk or network access made on this main thread from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // A single non-cancelable progress dialog shared by the three upload methods. Each shows
        // it before starting its thread, and the handler dismisses it when the thread's result
        // arrives, whether the upload succeeded or not.
        progressdilg = new ProgressDialog(ActivityWhatsappMessagePersonalGroup.this);
        progressdilg.setMessage("Please wait.....");
        progressdilg.setCancelable(false);

        // From Android 13 the storage permissions are split into per-media permissions, so the
        // request differs by API level. In either branch the listener only logs the outcome, so a
        // denial does not stop the activity; later file reads may still fail and are caught where
        // they happen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(TedPermissionUtil.isGranted(Manifest.permission.READ_MEDIA_IMAGES
                    ,Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO)){
                System.out.println("alll granted==============");
            }else{
                System.out.println("notttt granted==============");
                TedPermission.create()
                        .setPermissionListener(permissionlistener)
                        .setPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_AUDIO,
                                Manifest.permission.READ_MEDIA_VIDEO)
                        .check();
            }
        }else{
            if(TedPermissionUtil.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                System.out.println("alll granted==============");
            }else{
                System.out.println("notttt granted==============");
                TedPermission.create()
                        .setPermissionListener(permissionlistener)
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
            }
        }

        // Opened only when no earlier instance left the static data source in place. A failure
        // here is only printed, and later code repeats the same null check before each use.
        try{
            if(gcmMessageDataSource==null){
                gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonalGroup.this);
                gcmMessageDataSource.open();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        txttilefrom.setText("");
        try{
            // Requires non-empty "msgphid" and "msgfrom" extras. A missing bundle or an empty
            // value finishes this screen and opens ActivityHome. A missing key yields null, so
            // length() throws; the outer catch then takes the same route home.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                getbundlestr=bundle.getString("msgphid");
                grppnmm=bundle.getString("msgfrom");
                backto=bundle.getString("backto");

                System.out.println("msgphid=="+getbundlestr);
                System.out.println("msgfrom===" + grppnmm);

                if(getbundlestr.length()>0){
                    if(grppnmm.length()>0){
                        // The group name becomes the title, and the stored messages for this group
                        // and phone id are loaded into the list straight away.
                        txttilefrom.setText("" + grppnmm);

                        try{
                            getChatMessagesDatabase();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        finish();
                        Intent linhistory = new Intent(ActivityWhatsappMessagePersonalGroup.this, ActivityHome.class);
                        startActivity(linhistory);
                        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                }else{
                    finish();
                    Intent linhistory = new Intent(ActivityWhatsappMessagePersonalGroup.this, ActivityHome.class);
                    startActivity(linhistory);
                    overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                }
            }
            else
            {
                finish();
                Intent linhistory = new Intent(ActivityWhatsappMessagePersonalGroup.this, ActivityHome.class);
                startActivity(linhistory);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        }catch (Exception e){
            e.printStackTrace();

            finish();
            Intent linhistory = new Intent(ActivityWhatsappMessagePersonalGroup.this, ActivityHome.class);
            startActivity(linhistory);
            overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

        }

        // The "backto" extra chooses the return screen: "group" opens
        // ActivityWhatsappGroupsMessages, "grponly" opens ActivityWhatsappGroups, and any other
        // value opens ActivityHome. onBackPressed repeats the same three-way choice.
        linlay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(backto.equalsIgnoreCase("group")){
                    finish();
                    Intent linhistory = new Intent(ActivityWhatsappMessagePersonalGroup.this, ActivityWhatsappGroupsMessages.class);
                    startActivity(linhistory);
                    overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                }else if(backto.equalsIgnoreCase("grponly")){
                    finish();
                    Intent linhistory = new Intent(ActivityWhatsappMessagePersonalGroup.this, ActivityWhatsappGroups.class);
                    startActivity(linhistory);
                    overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                }else {
                    finish();
                    Intent linhistory = new Intent(ActivityWhatsappMessagePersonalGroup.this, ActivityHome.class);
                    startActivity(linhistory);
                    overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                }
            }
        });

        // Opens the search bar with an empty query. Setting the text fires the watcher, which
        // restores the full list before the user types.
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_chatsearchh.setText("");
                linlaysearchchat.setVisibility(View.VISIBLE);
            }
        });
        // Filters on every keystroke. A query that trims to empty passes "", which RecordFilter
        // treats as "no constraint" and answers with the complete message list.
        edt_chatsearchh.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2)
            {
                try{
                    String searchqry = edt_chatsearchh.getText().toString().trim();
                    if(searchqry.length()<=0){
                        adapter.getFilter().filter("");
                    }else{
                        adapter.getFilter().filter(searchqry);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Clearing the text first makes the watcher restore the full list; only then is the bar
        // hidden, so no filtered view is left behind it.
        img_backsearchhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_chatsearchh.setText("");
                linlaysearchchat.setVisibility(View.GONE);
            }
        });

        // Stored templates are used first. Only when the table is empty does this fetch them from
        // the API, using the first number row's getWwhatsid value and token for the
        // message_templates request.
        img_templates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(gcmMessageDataSource==null){
                        gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonalGroup.this);
                        gcmMessageDataSource.open();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    tmplist = gcmMessageDataSource.getallTemplate();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The network branch does not open the dialog itself.
                // GetTemplateList.onPostExecute saves the approved templates, reads them back and
                // then calls openTemplateDialog.
                if(tmplist.size()>0){
                    openTemplateDialog();
                }else{
                    try{
                        List<WhatsappNumbers> listnum = gcmMessageDataSource.getnumbersfromphid(getbundlestr);
                        System.out.println("listnum.size=="+listnum.size());

                        if(listnum.size()>0){
                            //  get whid and token
                            String whid = listnum.get(0).getWwhatsid();
                            System.out.println("whid==" + whid);
                            String strtkn = listnum.get(0).getWwhatstoken();

                            // The "<whid>" marker in the URL pattern is replaced by the id from
                            // the first number row for this phone id.
                            String templategeturl = "https://graph.facebook.com/v18.0/<whid>/message_templates".replaceAll("<whid>", ""+whid);

                            new GetTemplateList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, templategeturl, strtkn);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // Request code 100 routes the picked image through onActivityResult to uploadImagetoserver
        // and then to openDialogTosendImagemessage. realPath1 is cleared so a previous path cannot
        // be reused if the picker returns nothing.
        img_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realPath1="";
                try{
                    ImageSelectActivity.startImageSelectionForResult(ActivityWhatsappMessagePersonalGroup.this, true, true, true, false, 100);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        img_sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    if(gcmMessageDataSource==null){
                        gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonalGroup.this);
                        gcmMessageDataSource.open();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The text is sent as typed, including any leading or trailing spaces. Only a
                // message that is blank after trimming is rejected.
                final String strmsg = edt_chatmsg.getText().toString();
                if(strmsg.trim().length()<=0){
                    return;
                }

                if(getbundlestr.trim().length()<=0){
                    return;
                }
                String strtkn="",wphid="";
                // Contacts are selected by group name. Token and wphid come from the number rows
                // for this phone id; the loop overwrites them on each row, so with two rows the
                // second row's values are used.
                List<WhatsappGroupsContacts> quelist11 = new ArrayList<WhatsappGroupsContacts>();
                try {
                    String whereclause = "contactgrname = ?";
                    String whereargs[] = new String[]{""+grppnmm};
                    quelist11.clear();
                    quelist11 = gcmMessageDataSource.getcountContacts(whereclause, whereargs);
                    System.out.println("quelist11.size()==" + quelist11.size());

                    List<WhatsappNumbers> listnum = gcmMessageDataSource.getnumbersfromphid(getbundlestr);
                    for(int i=0;i<listnum.size();i++){
                        strtkn= listnum.get(i).getWwhatstoken();
                        wphid= listnum.get(i).getWphid();
                        System.out.println("wphid==" + wphid);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Without a token no request can be authorised, so the click does nothing and
                // shows no message.
                if(strtkn.length()<=0){
                    return;
                }

                final String strtkn1=strtkn;
                final String wphid1=wphid;

                try{
                    // Builds one individual-recipient request per contact, addressed to "91"
                    // followed by the stored mobile. Each task is posted with an 800 ms delay
                    // measured from when it is posted; with three contacts, all three tasks are
                    // scheduled for about 800 ms after the click.
                    for (int i = 0; i < quelist11.size(); i++) {
                        WhatsappGroupsContacts bean = quelist11.get(i);

                        String uid = "" + bean.getGrid();
                        String mobile = bean.getContmobile();

                        String sendMsg= "https://graph.facebook.com/v18.0/<phid>/messages".replaceAll("<phid>", ""+getbundlestr);
                        JSONObject jsonToSend = new JSONObject();
                        jsonToSend.put("messaging_product", "whatsapp");
                        jsonToSend.put("recipient_type", "individual");
                        jsonToSend.put("to", "91" + mobile);
                        jsonToSend.put("type", "text");

                        JSONObject bdy = new JSONObject();
                        bdy.put("preview_url", false);
                        bdy.put("body", ""+strmsg);

                        jsonToSend.put("text", bdy.toString());

                        System.out.println("send1=="+sendMsg);
                        System.out.println("send=="+jsonToSend.toString());

                        final String sendMsg2=sendMsg;
                        final JSONObject jsonToSend2=jsonToSend;
                        final String mobile2=mobile;
                        final String uid2=uid;
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        // Parameter order expected by sendGroupmessage22: URL,
                                        // JSON body, token, recipient, wphid, group name, contact
                                        // grid id, text stored in history, and image link, where
                                        // "NA" marks a message without an image.
                                        new sendGroupmessage22().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendMsg2, jsonToSend2.toString(), strtkn1,"91" + mobile2
                                                ,wphid1,grppnmm,uid2,""+strmsg,"NA");
                                    }
                                },
                                800);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both callbacks only log. The activity continues the same way whether the storage permissions
     * were granted or denied.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            System.out.println("permission granted==============");
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            System.out.println("permission denied=============="+deniedPermissions.toString());
        }
    };

    /**
     * Builds a full-screen dialog listing tmplist. The dialog is handed to the adapter so a row's
     * send button can close it. The dialog is rebuilt rather than refreshed after a header upload,
     * so the rows reflect the template list re-read from the database.
     */
    private void openTemplateDialog() {
        try{
            dialog2tmp.dismiss();
        }catch (Exception e){}
        try {
            dialog2tmp = new Dialog(ActivityWhatsappMessagePersonalGroup.this);
            dialog2tmp.getWindow();
            dialog2tmp.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2tmp.setContentView(R.layout.dialog_templatelist);
            dialog2tmp.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            try {
                dialog2tmp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog2tmp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
            } catch (Exception e) {
            }
            dialog2tmp.setCancelable(true);

            ImageView linlay_back = dialog2tmp.findViewById(R.id.linlay_backtmp);
            ListView ListViewlasttmp = dialog2tmp.findViewById(R.id.ListViewlasttmp);

            try {
                templateAdapter adaptertmp = new templateAdapter(ActivityWhatsappMessagePersonalGroup.this, tmplist, dialog2tmp);
                ListViewlasttmp.setAdapter(adaptertmp);
                adaptertmp.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            linlay_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2tmp.dismiss();
                }
            });

            dialog2tmp.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists templates in the dialog. Each row offers an attach button for IMAGE and DOCUMENT
     * headers and a send button that builds one template request per group contact.
     */
    public class templateAdapter extends BaseAdapter
    {

        private Context context;
        private List<BeanTemplate> detaillist2;
        private LayoutInflater inflater = null;
        private Dialog dialog22;

        /**
         * The list is kept by reference, not copied, and the dialog is held so that sending can
         * dismiss it.
         */
        public templateAdapter(Context contt, List<BeanTemplate> detaillist23,Dialog dialog221)
        {
            context = contt;
            detaillist2 = detaillist23;
            dialog22=dialog221;
            inflater = (LayoutInflater) contt
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return detaillist2.size();
        }

        @Override
        public Object getItem(int i)
        {
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int i, View v, ViewGroup viewGroup)
        {
            // Rows are recycled through the holder stored as the view tag, so every branch below
            // sets the attach icon's visibility explicitly to avoid showing a stale icon from
            // another template.
            final ViewHolder holder;
            if (v == null)
            {
                v = inflater.inflate(R.layout.templaterow, viewGroup, false);
                holder = new ViewHolder();

                holder.txt_whatsaname = v.findViewById(R.id.txt_whatsaname);
                holder.txt_whatsamobile = v.findViewById(R.id.txt_whatsamobile);
                holder.txt_contactcount = v.findViewById(R.id.txt_contactcount);

                holder.imgnext = v.findViewById(R.id.imgnext);
                holder.imgupdate = v.findViewById(R.id.imgupdate);

                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) v.getTag();
            }

            final BeanTemplate mlt = detaillist2.get(i);

            holder.txt_whatsaname.setText(""+mlt.getName());
            holder.txt_whatsamobile.setText("Category : "+mlt.getCategory());
            // The header summary depends on the format. TEXT shows the header text, IMAGE and
            // DOCUMENT show the format name with the matching attach icon, and any other value is
            // shown as is with the icon hidden. Templates with no header component have an empty
            // format and land in that last branch.
            String headerstr="";
            try{
                String formatval=mlt.getFormat();
                if(formatval.equalsIgnoreCase("TEXT")){
                    headerstr=""+mlt.getHEADER();

                    holder.imgupdate.setVisibility(View.GONE);
                }else if(formatval.equalsIgnoreCase("IMAGE")){
                    headerstr=""+formatval;

                    holder.imgupdate.setVisibility(View.VISIBLE);
                    holder.imgupdate.setImageResource(R.drawable.addimage);
                }else if(formatval.equalsIgnoreCase("DOCUMENT")){
                    headerstr=""+formatval;

                    holder.imgupdate.setVisibility(View.VISIBLE);
                    holder.imgupdate.setImageResource(R.drawable.adddocument);
                }else{
                    headerstr=""+formatval;
                    holder.imgupdate.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            holder.txt_contactcount.setText("Header : "+headerstr+"\nBody : "+mlt.getBODY()+"\nFooter : "+mlt.getFOOTER()
                    +"\nButton : " + mlt.getBUTTONtype() + " - " + mlt.getBUTTONtext());

            // Stores the template id under "templatidpref" because the upload result arrives
            // later, through onActivityResult and a handler, and must know which template row to
            // update. IMAGE opens the image picker with request 200, DOCUMENT opens a PDF chooser
            // with request 300, and other formats do nothing.
            holder.imgupdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    realPath2="";

                    String templateId = mlt.getId();
                    SharedPreferences.Editor editorpref = PreferenceManager.getDefaultSharedPreferences(ActivityWhatsappMessagePersonalGroup.this).edit();
                    editorpref.putString("templatidpref", templateId);
                    editorpref.apply();

                    String formatval=mlt.getFormat();
                    if(formatval.equalsIgnoreCase("IMAGE")){
                        try{
                            ImageSelectActivity.startImageSelectionForResult(ActivityWhatsappMessagePersonalGroup.this, true, true, true, false, 200);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if(formatval.equalsIgnoreCase("DOCUMENT")){
                        try {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("application/pdf");

                            startActivityForResult(Intent.createChooser(intent, "Select a File"), 300);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Checks the media header before anything else. A stored format value shorter than 9
            // characters counts as "not attached". Templates saved by GetTemplateList start with
            // an empty value (length 0), so they need an upload before they can be sent.
            holder.imgnext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    BeanTemplate template = detaillist2.get(i);
                    try{
                        String formatval=template.getFormat();
                        if(formatval.equalsIgnoreCase("IMAGE")){
                            if(mlt.getFormatvalue().length()<9){
                                Toast.makeText(ActivityWhatsappMessagePersonalGroup.this,"Image not available. Please attach Image.",Toast.LENGTH_LONG).show();
                                return;
                            }
                        }else if(formatval.equalsIgnoreCase("DOCUMENT")){
                            if(mlt.getFormatvalue().length()<9) {
                                Toast.makeText(ActivityWhatsappMessagePersonalGroup.this, "Document not available. Please attach Document.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The dialog closes before the phone id and token checks, so if either check
                    // fails the dialog is gone and nothing is sent.
                    try{
                        dialog22.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        if(gcmMessageDataSource==null){
                            gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonalGroup.this);
                            gcmMessageDataSource.open();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(getbundlestr.trim().length()<=0){
                        return;
                    }

                    // Same lookup as the text send: the contacts come from the group name, and the
                    // token and wphid are taken from the last number row for this phone id.
                    String strtkn="",wphid="";
                    List<WhatsappGroupsContacts> quelist11 = new ArrayList<WhatsappGroupsContacts>();
                    try {
                        String whereclause = "contactgrname = ?";
                        String whereargs[] = new String[]{""+grppnmm};
                        quelist11.clear();
                        quelist11 = gcmMessageDataSource.getcountContacts(whereclause, whereargs);
                        System.out.println("quelist11.size()==" + quelist11.size());

                        List<WhatsappNumbers> listnum = gcmMessageDataSource.getnumbersfromphid(getbundlestr);
                        for(int m=0;m<listnum.size();m++){
                            strtkn= listnum.get(m).getWwhatstoken();
                            wphid= listnum.get(m).getWphid();
                            System.out.println("wphid==" + wphid);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(strtkn.length()<=0){
                        return;
                    }

                    try{
                        BeanTemplate bean2 = detaillist2.get(i);

                        String bdyname=bean2.getName();
                        String bdylanguage=bean2.getLanguage();
                        String bdyphid=wphid;
                        String bdyformat=bean2.getFormat();
                        // Header value by format: TEXT uses the header text and IMAGE or DOCUMENT
                        // use the uploaded address. Any other format leaves it empty, and an empty
                        // value skips the header component entirely.
                        String bdyformatvalue = "";
                        try{
                            if(bdyformat.equalsIgnoreCase("TEXT")){
                                bdyformatvalue=""+mlt.getHEADER();
                            }else if(bdyformat.equalsIgnoreCase("IMAGE")){
                                bdyformatvalue=""+mlt.getFormatvalue();
                            }else if(bdyformat.equalsIgnoreCase("DOCUMENT")) {
                                bdyformatvalue=""+mlt.getFormatvalue();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // A full template payload is built separately for each contact, with only
                        // the recipient changing. Name and language come from the clicked
                        // template.
                        for (int m = 0; m < quelist11.size(); m++) {
                            WhatsappGroupsContacts bean = quelist11.get(m);

                            String uid = "" + bean.getGrid();
                            String mobile = bean.getContmobile();

                            String sendMsg = "https://graph.facebook.com/v18.0/<phid>/messages".replaceAll("<phid>", "" + getbundlestr);
                            JSONObject jsonToSend = new JSONObject();
                            jsonToSend.put("messaging_product", "whatsapp");
                            jsonToSend.put("recipient_type", "individual");
                            jsonToSend.put("to", "91" + mobile);
                            jsonToSend.put("type", "template");

                            JSONObject bdy = new JSONObject();
                            bdy.put("name", "" + bdyname);
                            //language
                            JSONObject bodyparm = new JSONObject();
                            bodyparm.put("code", "" + bdylanguage);
                            bdy.put("language", bodyparm);

                            /*---- components all---*/
                            JSONArray componentsall = new JSONArray();

                            // The header component is added only when it ended up with parameters.
                            // A TEXT header gets them only if it contains "{{". For example,
                            // "Welcome" produces no header component, while "Hi {{1}}" produces
                            // one text parameter.
                            if (bdyformatvalue.length() > 0) {
                                //header all
                                JSONObject componentsbdy = new JSONObject();
                                componentsbdy.put("type", "header");

                                JSONArray componentsparm = new JSONArray();

                                JSONObject compparm = new JSONObject();
                                compparm.put("type", "" + bdyformat.toLowerCase());


                                if(bdyformat.equalsIgnoreCase("TEXT")){
                                    if (bdyformatvalue.contains("{{")) {
                                        compparm.put("text", "0"); // a sample value, as for the body's placeholders
                                        componentsparm.put(compparm);

                                        componentsbdy.put("parameters", componentsparm);
                                    }
                                }else{
                                    // For media headers the parameter's type and its key are both
                                    // the lower-cased format, for example "image" or "document",
                                    // and its value holds the uploaded link under "link".
                                    JSONObject mediavalue = new JSONObject();
                                    mediavalue.put("link", "" + bdyformatvalue);

                                    compparm.put("" + bdyformat.toLowerCase(), "" + mediavalue);
                                    componentsparm.put(compparm);

                                    componentsbdy.put("parameters", componentsparm);
                                }
                                if (componentsbdy.has("parameters")) componentsall.put(componentsbdy);
                            }

                            //body all
                            String bodystrval = bean2.getBODY();

                            // One text parameter is added per "{{" in the body, with the values
                            // "0", "1" and so on. For example, "Order {{1}} ships {{2}}" counts 2
                            // and sends "0" and "1". A body without placeholders adds no body
                            // component.
                            if (bodystrval.contains("{{")) {
                                JSONObject componentsbdy = new JSONObject();
                                componentsbdy.put("type", "body");

                                int cntt = StringUtils.countMatches(bodystrval, "{{");
                                System.out.println("count==" + cntt);

                                JSONArray componentsparm = new JSONArray();
                                for (int j = 0; j < cntt; j++) {
                                    JSONObject compparm = new JSONObject();
                                    compparm.put("type", "text");
                                    compparm.put("text", "" + j);
                                    componentsparm.put(compparm);
                                }
                                componentsbdy.put("parameters", componentsparm);
                                componentsall.put(componentsbdy);
                            }/*----button Quick reply all---*/
                            // Only one button component is built, at index "0", from the single
                            // button type and text the template row stores. A quick-reply button
                            // sends its button text as the payload.
                            try {
                                if (bean2.getBUTTONtype().equalsIgnoreCase("QUICK_REPLY")) {
                                    JSONObject componentsbdy2 = new JSONObject();
                                    componentsbdy2.put("type", "button");
                                    componentsbdy2.put("sub_type", "quick_reply");
                                    componentsbdy2.put("index", "0");

                                    JSONArray componentsparm2 = new JSONArray();
                                    JSONObject compparm2 = new JSONObject();
                                    compparm2.put("type", "payload");
                                    compparm2.put("payload", "" + bean2.getBUTTONtext());
                                    componentsparm2.put(compparm2);

                                    componentsbdy2.put("parameters", componentsparm2);
                                    componentsall.put(componentsbdy2);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            /*----button url all---*/
                            try {
                                // Extra1 holds the URL saved by GetTemplateList. The component is
                                // added only when that URL contains "{{", and each "{{n}}" for n
                                // from 1 up to the number of "{{" found is replaced with a fixed
                                // sample address. The button text is sent as a text parameter
                                // ahead of the resulting URL.
                                if (bean2.getBUTTONtype().equalsIgnoreCase("URL")) {
                                    String urlstr = bean2.getExtra1();
                                    if (urlstr.contains("{{")) {
                                        int cntt = StringUtils.countMatches(urlstr, "{{");
                                        System.out.println("count==" + cntt);
                                        for (int j = 0; j < cntt; j++) {
                                            urlstr = urlstr.replace("{{" + (j + 1) + "}}", "http://google.com");
                                            System.out.println("urlstr==" + urlstr);
                                        }
                                        JSONObject componentsbdy2 = new JSONObject();
                                        componentsbdy2.put("type", "button");
                                        componentsbdy2.put("sub_type", "url");
                                        componentsbdy2.put("index", "0");

                                        JSONArray componentsparm2 = new JSONArray();

                                        JSONObject compparm3 = new JSONObject();
                                        compparm3.put("type", "text");
                                        compparm3.put("text", "" + bean2.getBUTTONtext());
                                        componentsparm2.put(compparm3);

                                        JSONObject compparm2 = new JSONObject();
                                        compparm2.put("type", "url");
                                        compparm2.put("url", "" + urlstr);
                                        componentsparm2.put(compparm2);

                                        componentsbdy2.put("parameters", componentsparm2);
                                        componentsall.put(componentsbdy2);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            /*----button PHONE_NUMBER all---*/
                            try {
                                // Mirrors the URL case for phone buttons. Extra1 holds the stored
                                // phone number, placeholders "{{1}}" and upwards are replaced with
                                // a fixed sample number, and the component is built only when a
                                // placeholder was present.
                                if (bean2.getBUTTONtype().equalsIgnoreCase("PHONE_NUMBER")) {
                                    String phonestr = bean2.getExtra1();
                                    if (phonestr.contains("{{")) {
                                        int cntt = StringUtils.countMatches(phonestr, "{{");
                                        System.out.println("count==" + cntt);
                                        for (int j = 0; j < cntt; j++) {
                                            phonestr = phonestr.replace("{{" + (j + 1) + "}}", "123456");
                                            System.out.println("phonestr==" + phonestr);
                                        }
                                        JSONObject componentsbdy2 = new JSONObject();
                                        componentsbdy2.put("type", "button");
                                        componentsbdy2.put("sub_type", "phone_number");
                                        componentsbdy2.put("index", "0");

                                        JSONArray componentsparm2 = new JSONArray();

                                        JSONObject compparm3 = new JSONObject();
                                        compparm3.put("type", "text");
                                        compparm3.put("text", "" + bean2.getBUTTONtext());
                                        componentsparm2.put(compparm3);

                                        JSONObject compparm2 = new JSONObject();
                                        compparm2.put("type", "phone_number");
                                        compparm2.put("phone_number", "" + phonestr);
                                        componentsparm2.put(compparm2);

                                        componentsbdy2.put("parameters", componentsparm2);
                                        componentsall.put(componentsbdy2);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            /*----button flow all---*/
                            try {
                                // For flow buttons Extra1 holds the flow_id read by
                                // GetTemplateList, and it is sent as the button payload.
                                if (bean2.getBUTTONtype().equalsIgnoreCase("FLOW")) {
                                    JSONObject componentsbdy2 = new JSONObject();
                                    componentsbdy2.put("type", "button");
                                    componentsbdy2.put("sub_type", "flow");
                                    componentsbdy2.put("index", "0");

                                    JSONArray componentsparm2 = new JSONArray();

                                    JSONObject compparm2 = new JSONObject();
                                    compparm2.put("type", "payload");
                                    compparm2.put("payload", "" + bean2.getExtra1());
                                    componentsparm2.put(compparm2);

                                    componentsbdy2.put("parameters", componentsparm2);
                                    componentsall.put(componentsbdy2);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            /*----footer all---*/
                            String footerstr = bean2.getFOOTER();
                            // A footer component is added only when the footer contains "{{", and
                            // in that case the whole footer text is sent as its single parameter.
                            if (footerstr.contains("{{")) {
                                JSONObject componentsbdy = new JSONObject();
                                componentsbdy.put("type", "footer");

                                JSONArray componentsparm = new JSONArray();
                                JSONObject compparm = new JSONObject();
                                compparm.put("type", "text");
                                compparm.put("text", "" + footerstr);
                                componentsparm.put(compparm);

                                componentsbdy.put("parameters", componentsparm);
                                componentsall.put(componentsbdy);
                            }

                            // With no component added (for example a plain body and no supported
                            // button), the template is sent with only its name and language.
                            if (componentsall.length() > 0) {
                                bdy.put("components", componentsall);
                            }

                            jsonToSend.put("template", bdy);

                            System.out.println("send1==" + sendMsg);
                            System.out.println("send==" + jsonToSend.toString());

                            final String sendMsg2 = sendMsg;
                            final JSONObject jsonToSend2 = jsonToSend;
                            final String mobile2 = mobile;
                            final String uid2 = uid;
                            // History stores "Template : " plus the template name as the message
                            // text, with "NA" as the image link.
                            String msgbody = "Template : " + bdyname;
                            final String msgbody2 = msgbody;
                            final String strtkn1 = strtkn;
                            final String wphid1 = bdyphid;
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            new sendGroupmessage22().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendMsg2, jsonToSend2.toString(), strtkn1, "91" + mobile2
                                                    , wphid1, grppnmm, uid2, "" + msgbody2, "NA");
                                        }
                                    },
                                    800);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            return v;
        }

        public class ViewHolder
        {
            public TextView txt_whatsaname,txt_whatsamobile,txt_contactcount;
            public ImageView imgnext,imgupdate;
        }
    }

    /**
     * Dispatches the three request codes: 100 sends a free image, 200 attaches an image to a
     * template header, and 300 attaches a PDF to a template header. A path shorter than 5
     * characters is treated as no selection. Request 300 checks only that data is present, not the
     * result code, and uploads only when the resolved path contains ".pdf".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try{
            if(requestCode == 100 && resultCode == Activity.RESULT_OK){
                realPath1 = data.getStringExtra("result_file_path");
                if(realPath1.length()<5){
                    Toast.makeText(ActivityWhatsappMessagePersonalGroup.this,"You did not select any image.", Toast.LENGTH_SHORT).show();
                }else{
                    uploadImagetoserver();
                }
            }else if(requestCode == 200 && resultCode == Activity.RESULT_OK){
                realPath2 = data.getStringExtra("result_file_path");
                if(realPath2.length()<5){
                    Toast.makeText(ActivityWhatsappMessagePersonalGroup.this,"You did not select any image.", Toast.LENGTH_SHORT).show();
                }else{
                    uploadImagetoserverDatabase();
                }
            }else if(requestCode == 300 && data != null){
                try{
                    Uri uri = data.getData();
                    System.out.println("=======uri========" + uri.toString());

                    String pdfPath = FilePathHelper.getRealPathFromURI(ActivityWhatsappMessagePersonalGroup.this, uri);
                    System.out.println("=======pdfPath========" + pdfPath);

                    if(pdfPath!=null){
                        if(pdfPath.contains(".pdf")){
                            uploadImagetoserverDatabasedocument(pdfPath);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uploads the chosen PDF as the multipart part "file" on a worker thread, then attaches the
     * returned address to the template saved in "templatidpref". The handler is created in a field
     * initializer, which runs on the calling main thread when the Thread object is built, so
     * handleMessage can touch the dialog and views.
     */
    private void uploadImagetoserverDatabasedocument(final String pdfPath) {
        try {
            progressdilg.show();

            new Thread() {
                // Written by the worker thread and read by the handler once the message arrives.
                // The "text" bundle attached to the message is not what the handler reads.
                String res = "";

                public void run() {
                    Message handlermsg = Message.obtain();
                    handlermsg.what = 2;
                    try {
                        File sourceFile = new File(pdfPath);
                        Log.d("TAG", "File1...::::" + sourceFile.getTotalSpace() + " : " + sourceFile.exists());
                        String filename = pdfPath.substring(pdfPath.lastIndexOf("/") + 1);

                        Log.d("TAG", "File1...::::" + sourceFile.getTotalSpace() + " : " + sourceFile.exists());

                        MediaType mediaType = MediaType.parse("*/*");

                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", filename, RequestBody.create(mediaType, sourceFile))
                                .build();

                        Request request = new Request.Builder()
                                .url("https://203.0.113.10:11021/api/AndroidUpload")
                                .post(requestBody)
                                .build();

                        OkHttpClient client = new OkHttpClient();
                        okhttp3.Response response = client.newCall(request).execute();

                        res=response.body().string();
                        System.out.println("res==" + res);

                        Bundle b = new Bundle();
                        b.putString("text", res);
                        handlermsg.setData(b);
                    } catch (Exception e) {
                        Bundle b = new Bundle();
                        b.putString("text", e.getMessage());
                        handlermsg.setData(b);
                        e.printStackTrace();
                    }
                    grpmessageHandler2.sendMessage(handlermsg);
                }

                private Handler grpmessageHandler2 = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 2) {
                            progressdilg.dismiss();
                            System.out.println("res1==" + res);
                            // Expects an object whose "urls" value is an array of entries with
                            // "urlNormal" and "fileName". The loop keeps the last entry. Both
                            // values must be longer than 5 characters, so a file name such as
                            // "a.pdf" (length 5) is rejected with the failure toast.
                            String urlresp = "", filename = "";
                            try {
                                JSONObject jobj = new JSONObject(res);
                                String urlsarray = jobj.getString("urls");
                                JSONArray jsnarr = new JSONArray(urlsarray);
                                for (int j = 0; j < jsnarr.length(); j++) {
                                    JSONObject jobjarr = jsnarr.getJSONObject(j);
                                    urlresp = jobjarr.getString("urlNormal");
                                    filename = jobjarr.getString("fileName");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (urlresp.length() > 5 && filename.length() > 5) {
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ActivityWhatsappMessagePersonalGroup.this);
                                String templatId = settings.getString("templatidpref", "");
                                // An empty stored id means no attach button set one, so the upload
                                // is reported as failed. Otherwise the template's format value is
                                // updated, the list is re-read and the dialog is reopened, which
                                // lets the row pass the length check on send.
                                if (templatId.length() > 0) {
                                    try{
                                        if(gcmMessageDataSource==null){
                                            gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonalGroup.this);
                                            gcmMessageDataSource.open();
                                        }
                                        gcmMessageDataSource.updateformatvalue_template(""+urlresp, ""+templatId);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    try{
                                        tmplist.clear();
                                        tmplist = gcmMessageDataSource.getallTemplate();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    try {
                                        openTemplateDialog();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(ActivityWhatsappMessagePersonalGroup.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ActivityWhatsappMessagePersonalGroup.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the PDF upload, but for the image in realPath2 with an image media type. On
     * success the template selected through "templatidpref" gets the returned address as its
     * header value.
     */
    private void uploadImagetoserverDatabase() {
        try {
            progressdilg.show();

            new Thread() {
                String res = "";

                public void run() {
                    Message handlermsg = Message.obtain();
                    handlermsg.what = 2;
                    try {
                        File sourceFile = new File(realPath2);
                        Log.d("TAG", "File1...::::" + sourceFile.getTotalSpace() + " : " + sourceFile.exists());
                        String filename = realPath2.substring(realPath2.lastIndexOf("/") + 1);
                        MediaType mediaType = MediaType.parse("image/*");

                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", filename, RequestBody.create(mediaType, sourceFile))
                                .build();

                        Request request = new Request.Builder()
                                .url("https://203.0.113.10:11021/api/AndroidUpload")
                                .post(requestBody)
                                .build();

                        OkHttpClient client = new OkHttpClient();
                        okhttp3.Response response = client.newCall(request).execute();

                        res = response.body().string();
                        System.out.println("res==" + res);

                        Bundle b = new Bundle();
                        b.putString("text", res);
                        handlermsg.setData(b);
                    } catch (Exception e) {
                        Bundle b = new Bundle();
                        b.putString("text", e.getMessage());
                        handlermsg.setData(b);
                        e.printStackTrace();
                    }
                    grpmessageHandler2.sendMessage(handlermsg);
                }

                private Handler grpmessageHandler2 = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 2) {
                            progressdilg.dismiss();
                            System.out.println("res1==" + res);
                            String urlresp = "",filename="";
                            try {
                                JSONObject jobj = new JSONObject(res);
                                String urlsarray = jobj.getString("urls");
                                JSONArray jsnarr = new JSONArray(urlsarray);
                                for (int j = 0; j < jsnarr.length(); j++) {
                                    JSONObject jobjarr = jsnarr.getJSONObject(j);
                                    urlresp = jobjarr.getString("urlNormal");
                                    filename = jobjarr.getString("fileName");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(urlresp.length()>5 && filename.length()>5){
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ActivityWhatsappMessagePersonalGroup.this);
                                String templatId = settings.getString("templatidpref", "");
                                if (templatId.length() > 0) {
                                    try{
                                        if(gcmMessageDataSource==null){
                                            gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonalGroup.this);
                                            gcmMessageDataSource.open();
                                        }
                                        gcmMessageDataSource.updateformatvalue_template(""+urlresp, ""+templatId);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    try{
                                        tmplist.clear();
                                        tmplist = gcmMessageDataSource.getallTemplate();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        openTemplateDialog();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(ActivityWhatsappMessagePersonalGroup.this,"Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(ActivityWhatsappMessagePersonalGroup.this,"Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the image in realPath1 the same way. Instead of updating a template, a usable
     * address and file name open the dialog that previews the image and sends it to the group.
     */
    private void uploadImagetoserver() {
        try {
            progressdilg.show();

            new Thread() {
                String res = "";

                public void run() {
                    Message handlermsg = Message.obtain();
                    handlermsg.what = 2;
                    try {
                        File sourceFile = new File(realPath1);
                        Log.d("TAG", "File1...::::" + sourceFile.getTotalSpace() + " : " + sourceFile.exists());
                        String filename = realPath1.substring(realPath1.lastIndexOf("/") + 1);
                        MediaType mediaType = MediaType.parse("image/*");

                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", filename, RequestBody.create(mediaType, sourceFile))
                                .build();

                        Request request = new Request.Builder()
                                .url("https://203.0.113.10:11021/api/AndroidUpload")
                                .post(requestBody)
                                .build();

                        OkHttpClient client = new OkHttpClient();
                        okhttp3.Response response = client.newCall(request).execute();

                        res = response.body().string();
                        System.out.println("res==" + res);

                        Bundle b = new Bundle();
                        b.putString("text", res);
                        handlermsg.setData(b);
                    } catch (Exception e) {
                        Bundle b = new Bundle();
                        b.putString("text", e.getMessage());
                        handlermsg.setData(b);
                        e.printStackTrace();
                    }
                    grpmessageHandler2.sendMessage(handlermsg);
                }

                private Handler grpmessageHandler2 = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 2) {
                            progressdilg.dismiss();
                            System.out.println("res1==" + res);
                            String urlresp = "", filename = "";
                            try {
                                JSONObject jobj = new JSONObject(res);
                                String urlsarray = jobj.getString("urls");
                                JSONArray jsnarr = new JSONArray(urlsarray);
                                for (int j = 0; j < jsnarr.length(); j++) {
                                    JSONObject jobjarr = jsnarr.getJSONObject(j);
                                    urlresp = jobjarr.getString("urlNormal");
                                    filename = jobjarr.getString("fileName");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (urlresp.length() > 5 && filename.length() > 5) {
                                openDialogTosendImagemessage(filename, urlresp);
                            } else {
                                Toast.makeText(ActivityWhatsappMessagePersonalGroup.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable preview dialog that sends the uploaded image to each group contact by its
     * link. When a caption is entered, a separate text message follows for each contact. The back
     * icon is the only way to close it without sending.
     */
    private void openDialogTosendImagemessage(final String filename, final String urlresp) {
        try {
            final Dialog dialog222 = new Dialog(ActivityWhatsappMessagePersonalGroup.this);
            dialog222.getWindow();
            dialog222.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog222.setContentView(R.layout.dialogimagemessage_send);
            dialog222.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            try {
                dialog222.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog222.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
            } catch (Exception e) {
            }
            dialog222.setCancelable(false);

            ImageView linlay_back = dialog222.findViewById(R.id.linlay_back2);
            ImageView img_selected = dialog222.findViewById(R.id.img_selected);
            final EditText edt_chatmsg2= dialog222.findViewById(R.id.edt_chatmsg2);
            final ImageView img_sendmessage2 = dialog222.findViewById(R.id.img_sendmessage2);

            // The preview loads the uploaded address, so what is shown is what the server now
            // serves, not the local file.
            try{
                Glide.with(ActivityWhatsappMessagePersonalGroup.this).load(urlresp).into(img_selected);
            }catch (Exception e){
                e.printStackTrace();
            }

            img_sendmessage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try{
                        if(gcmMessageDataSource==null){
                            gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappMessagePersonalGroup.this);
                            gcmMessageDataSource.open();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    final String strmsgcap = edt_chatmsg2.getText().toString();

                    if(getbundlestr.trim().length()<=0){
                        return;
                    }
                    String strtkn="",wphid="";
                    List<WhatsappGroupsContacts> quelist11 = new ArrayList<WhatsappGroupsContacts>();
                    try {
                        String whereclause = "contactgrname = ?";
                        String whereargs[] = new String[]{""+grppnmm};
                        quelist11.clear();
                        quelist11 = gcmMessageDataSource.getcountContacts(whereclause, whereargs);
                        System.out.println("quelist11.size()==" + quelist11.size());

                        List<WhatsappNumbers> listnum = gcmMessageDataSource.getnumbersfromphid(getbundlestr);
                        for(int m=0;m<listnum.size();m++){
                            strtkn= listnum.get(m).getWwhatstoken();
                            wphid= listnum.get(m).getWphid();
                            System.out.println("wphid==" + wphid);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The dialog stays open when no token is found, so the user can go back
                    // without losing the image.
                    if(strtkn.length()<=0){
                        return;
                    }
                    dialog222.dismiss();

                    // Image requests carry the link, record "Image" as the history text and pass
                    // the address as the image link, so the chat row can display it.
                    try{
                        for (int m = 0; m < quelist11.size(); m++) {
                            WhatsappGroupsContacts bean = quelist11.get(m);

                            String uid = "" + bean.getGrid();
                            String mobile = bean.getContmobile();

                            String sendMsg = "https://graph.facebook.com/v18.0/<phid>/messages".replaceAll("<phid>", "" + getbundlestr);
                            JSONObject jsonToSend = new JSONObject();
                            jsonToSend.put("messaging_product", "whatsapp");
                            jsonToSend.put("recipient_type", "individual");
                            jsonToSend.put("to", "91" + mobile);
                            jsonToSend.put("type", "image");

                            JSONObject bdy = new JSONObject();
                            bdy.put("link", "" + urlresp);
                            jsonToSend.put("image", bdy.toString());

                            System.out.println("send1==" + sendMsg);
                            System.out.println("send==" + jsonToSend.toString());

                            final String sendMsg2 = sendMsg;
                            final JSONObject jsonToSend2 = jsonToSend;
                            final String mobile2 = mobile;
                            final String uid2 = uid;
                            final String strtkn1 = strtkn;
                            final String wphid1 = wphid;
                            final String finalUrlresp = urlresp;
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            new sendGroupmessage22().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendMsg2, jsonToSend2.toString(), strtkn1, "91" + mobile2
                                                    , wphid1, grppnmm, uid2, "Image", "" + finalUrlresp);
                                        }
                                    },
                                    800);

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Caption requests are posted with the same 800 ms delay as the image requests
                    // and run on the same thread pool.
                    try{
                        if(strmsgcap.trim().length()>0){
                            for (int m = 0; m < quelist11.size(); m++) {
                                WhatsappGroupsContacts bean = quelist11.get(m);

                                String uid = "" + bean.getGrid();
                                String mobile = bean.getContmobile();

                                String sendMsg = "https://graph.facebook.com/v18.0/<phid>/messages".replaceAll("<phid>", "" + getbundlestr);
                                JSONObject jsonToSend = new JSONObject();
                                jsonToSend.put("messaging_product", "whatsapp");
                                jsonToSend.put("recipient_type", "individual");
                                jsonToSend.put("to", "91" + mobile);
                                jsonToSend.put("type", "text");

                                JSONObject bdy = new JSONObject();
                                bdy.put("preview_url", false);
                                bdy.put("body", "" + strmsgcap);

                                jsonToSend.put("text", bdy.toString());

                                System.out.println("send1==" + sendMsg);
                                System.out.println("send==" + jsonToSend.toString());

                                final String sendMsg2 = sendMsg;
                                final JSONObject jsonToSend2 = jsonToSend;
                                final String mobile2 = mobile;
                                final String uid2 = uid;
                                final String strtkn1 = strtkn;
                                final String wphid1 = wphid;
                                new Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                new sendGroupmessage22().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendMsg2, jsonToSend2.toString(), strtkn1, "91" + mobile2
                                                        , wphid1, grppnmm, uid2, "" + strmsgcap, "NA");
                                            }
                                        },
                                        800);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            linlay_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog222.dismiss();
                }
            });

            dialog222.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends one prepared request and records the outcome. doInBackground keeps the recipient and
     * history fields from its parameters so onPostExecute can save the outgoing message; every
     * completion reloads the chat list.
     */
    private class sendGroupmessage22 extends AsyncTask<String, Void, String> {
        String sendto = "",whphid="",msggrpnm="",msggrpid="",msgstr="",imglink="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                System.out.println(urls[0]);
                System.out.println(urls[1]);

                System.out.println("sendto="+urls[3]);
                System.out.println("whphid="+urls[4]);
                System.out.println("msggrpnm="+urls[5]);

                System.out.println("msggrpid="+urls[6]);
                System.out.println("msgstr="+urls[7]);
                System.out.println("imglink="+urls[8]);

                sendto = ""+urls[3];
                whphid=""+urls[4];
                msggrpnm = ""+urls[5];
                msggrpid=""+urls[6];
                msgstr = ""+urls[7];
                imglink = ""+urls[8];

                return CustomHttpClient.executeHttpPostSendMsg(urls[0],urls[1],urls[2]);
            }
            catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            String strmadeid ="";
            try{
                // A response containing "error" shows the nested error.message as a toast and
                // saves nothing. Otherwise the id of the first entry in "messages" is the saved
                // message id; an empty or unparsable response leaves it empty.
                if(response.contains("\"error\"")){
                    try{
                        String errjsn = new JSONObject(response).getString("error");
                        String errjsnstr = new JSONObject(errjsn).getString("message");

                        Toast.makeText(ActivityWhatsappMessagePersonalGroup.this,""+errjsnstr,Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    try {
                        String results = new JSONObject(response).getString("messages");
                        JSONArray resultsarray = new JSONArray(results);
                        if(resultsarray.length()>0) {
                            strmadeid = resultsarray.getJSONObject(0).getString("id");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        strmadeid="";
                    }
                    try{
                        // Timestamp in a 12-hour clock with an AM/PM marker. Messages are saved as
                        // "OUTGOING" only when an id came back, so failed sends never reach the
                        // history.
                        SimpleDateFormat sdfdate = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa");
                        String msgdate = sdfdate.format(new Date());

                        try{
                            if(strmadeid.length()>0)
                            gcmMessageDataSource.save_whatsapp_message("WHATSAPP",msgdate,imglink,sendto,whphid,msggrpnm,""+msgstr,"OUTGOING",""+strmadeid,"","",""+msggrpid);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Runs for errors as well, so the list is rebuilt after every send task.
                try{
                    getChatMessagesDatabase();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-reads this group's messages for the current phone id, builds a new adapter, which also
     * drops any active search filter, and scrolls to the last row. With one message (size 1) no
     * selection is made because that row is already the first.
     */
    private static void getChatMessagesDatabase(){
        try{
            notificationListmsg.clear();
            notificationListmsg = gcmMessageDataSource.getmessages_fromGroup(grppnmm,getbundlestr);

            adapter=new TansAdapter(conthm, notificationListmsg);
            ListViewlast.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            if(notificationListmsg.size()>1) {
                ListViewlast.setSelection(notificationListmsg.size() - 1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same reload as getChatMessagesDatabase, but it selects the given position instead of the
     * last row. It is used after a delete to stay near the removed message.
     */
    private static void getChatMessagesDatabaseDelete(int number){
        try{
            notificationListmsg.clear();
            notificationListmsg = gcmMessageDataSource.getmessages_fromGroup(grppnmm,getbundlestr);

            adapter=new TansAdapter(conthm, notificationListmsg);
            ListViewlast.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            if(notificationListmsg.size()>1) {
                ListViewlast.setSelection(number);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chat list adapter. detaillist2 is what is displayed, and detaillist3 keeps the unfiltered
     * list that RecordFilter searches; both start as the same list reference.
     */
    public static class TansAdapter extends BaseAdapter
    {

        private Context context;
        private List<WhatsappMessage> detaillist2;
        private List<WhatsappMessage> detaillist3;
        private LayoutInflater inflater = null;
        private Filter fRecords;

        public TansAdapter(Context contt, List<WhatsappMessage> detaillist23)
        {
            context = contt;
            detaillist2 = detaillist23;
            detaillist3 = detaillist23;

            inflater = (LayoutInflater) contt
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return detaillist2.size();
        }

        @Override
        public Object getItem(int i)
        {
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View v, ViewGroup viewGroup)
        {
            // Recycled rows keep their old visibility, so the status icon, photo and spacer are
            // hidden on every bind before the message decides what to show.
            final ViewHolder holder;
            if (v == null)
            {
                v = inflater.inflate(R.layout.chatbubblerow, viewGroup, false);
                holder = new ViewHolder();

                holder.linlaychat = v.findViewById(R.id.linlaychat);

                holder.txt_whatsaname = v.findViewById(R.id.txt_whatsaname);
                holder.txt_whatsamobile = v.findViewById(R.id.txt_whatsamobile);

                holder.imgstatus = v.findViewById(R.id.imgstatus);
                holder.imgsrcphoto = v.findViewById(R.id.imgsrcphoto);
                holder.txt_space = v.findViewById(R.id.txt_space);

                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) v.getTag();
            }

            final WhatsappMessage mlt = detaillist2.get(position);

            holder.txt_whatsaname.setText(""+mlt.getMsgtext());
            holder.txt_whatsamobile.setText(""+mlt.getMsdtimestamp());

            holder.imgstatus.setVisibility(View.GONE);
            holder.imgsrcphoto.setVisibility(View.GONE);
            holder.txt_space.setVisibility(View.GONE);

            // Msgextra1 gives the direction, and only "INCOMING" is tested; any other value is
            // drawn as outgoing.
            final String messagetype = mlt.getMsgextra1();

            String img = mlt.getMsgimage();
            // A stored image value longer than 5 characters shows the photo. A value starting with
            // the remote download prefix is loaded by Glide as an address, and anything else is
            // loaded as a local file path. The spacer appears only for outgoing images.
            if(img.length()>5){
                holder.imgsrcphoto.setVisibility(View.VISIBLE);
                try{
                    System.out.println("image=="+img);

                    if ((img.startsWith("https://download"))) {
                        System.out.println("startsWith https://download.example:==========");
                        Glide.with(conthm).load(img).into(holder.imgsrcphoto);

                    }else{
                        File imgFile = new File(img);
                        Glide.with(conthm).load(imgFile).into(holder.imgsrcphoto);
                    }
                    if(messagetype.equalsIgnoreCase("INCOMING")) {
                        holder.txt_space.setVisibility(View.GONE);
                    }else{
                        holder.txt_space.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();

                    holder.imgsrcphoto.setVisibility(View.GONE);
                    holder.txt_space.setVisibility(View.GONE);
                }
            }else{
                holder.imgsrcphoto.setVisibility(View.GONE);
                holder.txt_space.setVisibility(View.GONE);

                // An incoming row without an image whose msgextra4 is "NO" and whose msgextra3
                // media id is longer than 3 characters starts a media lookup. This repeats each
                // time the row is bound until GetImagedownload stores a path, after which the
                // image branch above is taken.
                if(messagetype.equalsIgnoreCase("INCOMING")){
                    String imgynext = mlt.getMsgextra4();
                    String mediaid = mlt.getMsgextra3();
                    String whmsgid = mlt.getMsgextra2();

                    if (imgynext.equalsIgnoreCase("NO")) {
                        System.out.println("imgynext4.equalsIgnoreCase NO==========" + mediaid);
                        if (mediaid.length() > 3) {
                            try{
                                if(gcmMessageDataSource==null){
                                    gcmMessageDataSource = new FcmMessageDataSource(conthm);
                                    gcmMessageDataSource.open();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            String strtkn="";
                            List<WhatsappGroupsContacts> quelist11 = new ArrayList<WhatsappGroupsContacts>();
                            try {
                                String whereclause = "contactgrname = ?";
                                String whereargs[] = new String[]{""+grppnmm};
                                quelist11.clear();
                                quelist11 = gcmMessageDataSource.getcountContacts(whereclause, whereargs);
                                System.out.println("quelist11.size()==" + quelist11.size());

                                List<WhatsappNumbers> listnum = gcmMessageDataSource.getnumbersfromphid(getbundlestr);
                                for(int i=0;i<listnum.size();i++) {
                                    strtkn = listnum.get(i).getWwhatstoken();
                                    String wphid = listnum.get(i).getWphid();
                                    System.out.println("wphid==" + wphid);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // The media id goes into the Graph API URL, and msgextra2 is passed
                            // along so the saved file path can be written back to this message.
                            if(strtkn.length()>0){
                                String getimauri1= "https://graph.facebook.com/v18.0/<msgid>".replaceAll("<msgid>", ""+mediaid);
                                System.out.println("imgurl="+getimauri1);
                                new GetImageurl().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getimauri1,strtkn,whmsgid);
                            }
                        }
                    }else if (imgynext.equalsIgnoreCase("YES")) {
                    }
                }
            }

            if(messagetype.equalsIgnoreCase("INCOMING")) {
                holder.linlaychat.setBackgroundResource(R.drawable.shape_bg_incoming_bubble);
                holder.txt_whatsaname.setGravity(Gravity.LEFT);
                holder.txt_whatsamobile.setGravity(Gravity.RIGHT);

                holder.txt_whatsaname.setPadding(115, 0, 5, 0);
            }else{
                holder.linlaychat.setBackgroundResource(R.drawable.shape_bg_outgoing_bubble);
                holder.txt_whatsaname.setGravity(Gravity.RIGHT);
                holder.txt_whatsamobile.setGravity(Gravity.LEFT);

                holder.txt_whatsaname.setPadding(0, 5, 115, 0);

                // For outgoing rows msgextra3 holds the delivery status rather than a media id:
                // "read", "delivered" and "sent" pick three, two or one ticks, and any other value
                // hides the icon.
                String msgstt=""+mlt.getMsgextra3();
                System.out.println(position+"==msgstt=="+msgstt);
                if(msgstt.equalsIgnoreCase("read")){
                    holder.imgstatus.setVisibility(View.VISIBLE);
                    holder.imgstatus.setImageResource(R.drawable.threetick);
                }else if(msgstt.equalsIgnoreCase("delivered")){
                    holder.imgstatus.setVisibility(View.VISIBLE);
                    holder.imgstatus.setImageResource(R.drawable.twotick);
                }else if(msgstt.equalsIgnoreCase("sent")){
                    holder.imgstatus.setVisibility(View.VISIBLE);
                    holder.imgstatus.setImageResource(R.drawable.onetick);
                }else{
                    holder.imgstatus.setVisibility(View.GONE);
                }
            }

            // Long press opens a dialog whose negative button copies the text and whose positive
            // button deletes. Returning false reports the long press as not consumed.
            holder.linlaychat.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        final Dialog dialog2 = new Dialog(conthm);
                        dialog2.getWindow();
                        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog2.setContentView(R.layout.deletedialog);
                        dialog2.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        try {
                            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                        } catch (Exception e) {
                        }
                        dialog2.setCancelable(true);

                        final Button negativeBtn = dialog2.findViewById(R.id.negativeBtn);
                        final Button positiveBtn = dialog2.findViewById(R.id.positiveBtn);

                        negativeBtn.setOnClickListener(new View.OnClickListener() {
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

                        positiveBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog2.dismiss();

                                try{
                                    if(gcmMessageDataSource==null){
                                        gcmMessageDataSource = new FcmMessageDataSource(conthm);
                                        gcmMessageDataSource.open();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // Deletes every stored message of this group and phone id whose
                                // text equals this row's text, not only this row. For example, two
                                // messages reading "ok" are both removed by one delete.
                                List<WhatsappMessage> copies = gcmMessageDataSource.getmessages_from(grppnmm, getbundlestr);
                                for (int i = 0; i < copies.size(); i++) {
                                    if (Objects.equals(copies.get(i).getMsgtext(), mlt.getMsgtext())) {
                                        gcmMessageDataSource.delete_whatsappsinglemessage(copies.get(i).getMsgid());
                                    }
                                }


                                // After a delete the list reloads at the previous position;
                                // deleting the first row reloads and scrolls to the end instead.
                                try{
                                    if(position>0){
                                        getChatMessagesDatabaseDelete(position-1);
                                    }else{
                                        getChatMessagesDatabase();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        dialog2.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            // Opens a full-screen viewer for the stored image value, which Glide accepts as either
            // an address or a path string.
            holder.imgsrcphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        String imgurl= mlt.getMsgimage();

                        final Dialog dialog = new Dialog(conthm);
                        dialog.getWindow();
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialogimageshow);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        try {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                        } catch (Exception e) {
                        }
                        dialog.setCancelable(true);

                        ImageView linlay_back = dialog.findViewById(R.id.linlay_back23);
                        ImageView img_selected = dialog.findViewById(R.id.img_selected3);

                        try{
                            Glide.with(conthm).load(imgurl).into(img_selected);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        linlay_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            return v;
        }

        public class ViewHolder
        {
            public TextView txt_whatsaname,txt_whatsamobile,txt_space;
            public LinearLayout linlaychat;
            public ImageView imgstatus,imgsrcphoto;
        }

        /**
         * The filter is created once per adapter. Because the adapter is replaced on each reload,
         * a reload also gives the list a new filter.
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
                List<WhatsappMessage> allrecords = new ArrayList<>();
                if (constraint != null && !constraint.equals("")) {
                    for (WhatsappMessage r : detaillist3) {
                        if (r.getMsgtext().toUpperCase().contains(constraint.toString().toUpperCase())||
                                r.getMsgfrom().toUpperCase().contains(constraint.toString().toUpperCase())||
                                r.getMsgdisplayphoneno().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            allrecords.add(r);
                        }
                    }
                    results.values = allrecords;
                    results.count = allrecords.size();
                } else {
                    results.values = detaillist3;
                    results.count = detaillist3.size();
                }
                return results;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both branches replace the displayed list with the result, so no match shows an
                // empty list rather than keeping the previous one.
                if (results.count == 0) {
                    detaillist2 = (List<WhatsappMessage>) results.values;
                    notifyDataSetChanged();
                } else {
                    detaillist2 = (List<WhatsappMessage>) results.values;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * First step of fetching an incoming image: asks the Graph API for the media's download
     * address with the access token, then hands that address, the token and the message id to
     * GetImagedownload.
     */
    private static class GetImageurl extends AsyncTask<String, Void, String> {
        String whacctoken="",whmsgid="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                System.out.println(urls[0]);

                whacctoken=""+urls[1];
                whmsgid=""+urls[2];

                return CustomHttpClient.executeHttpGetToken(urls[0],urls[1]);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try{
                String urllnk="";
                JSONObject json2 = new JSONObject(response);

                try{
                    urllnk=json2.getString("url");
                }catch (Exception ee){
                    ee.printStackTrace();
                }
                // Continues only when a "url" value came back. The address and token are packed
                // into a JSON object with "Url" and "Token" keys as the body for the download
                // service.
                if (urllnk.length() > 1) {
                    JSONObject jsnentry = new JSONObject();
                    try {
                        jsnentry.put("Url", urllnk);
                        jsnentry.put("Token", whacctoken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new GetImagedownload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,jsnentry.toString(),whacctoken,whmsgid);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Second step: posts the packed address and token to the image service, which returns a
     * Bitmap. It then saves the image under a downloads subfolder and writes the file path onto
     * the message identified by whmsgid.
     */
    private static class GetImagedownload extends AsyncTask<String, Void, Bitmap> {
        String whacctoken="",whmsgid="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                whacctoken=""+urls[1];
                whmsgid=""+urls[2];

                return CustomHttpClient.executeHttpGetImageToken("https://webhook.example/WhatsappServices/api/1.0/GetImage",urls[0]);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap resource) {
            super.onPostExecute(resource);
            try {

                String extstr = "/" + AppUtils.FOLDER_NAME;
                String extstorgestr = "";
                // From Android 11 the public Downloads directory is used as the base; earlier
                // versions use the external storage root.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        extstorgestr=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                    }else{
                        extstorgestr= Environment.getExternalStorageDirectory().toString();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // mkdir creates only the last path segment, so the app folder is created before
                // its "DownloadImages" child. An existing folder simply makes mkdir return false.
                File newgroupImageFolder = new File(extstorgestr + extstr);
                newgroupImageFolder.mkdir();

                newgroupImageFolder = new File(extstorgestr + extstr+"/DownloadImages");
                newgroupImageFolder.mkdir();

                File file = new File(extstorgestr + extstr+"/DownloadImages");

                String a = new SimpleDateFormat("ddMMMyyyy_HHmmss").format(new Date());

                file = File.createTempFile(a + "_", ".jpg", file); // a name of its own, even within the same second

                String path = file.getPath();

                // A null Bitmap, such as when the service call threw, is only logged and nothing
                // is written to the message row.
                if (resource != null) {
                    System.out.println("resource not null = saveBitmapToFile");
                    BitmapUtils.saveBitmapToFile(resource, path, new BitmapUtils.BitmapSaveCallback() {
                        @Override
                        public void onSuccess(File file) {
                            try {
                                Toast.makeText(conthm, "Image downloaded", Toast.LENGTH_SHORT).show();
                                try{
                                    if(gcmMessageDataSource==null){
                                        gcmMessageDataSource = new FcmMessageDataSource(conthm);
                                        gcmMessageDataSource.open();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // Once the message holds the local path, rebinding the row loads
                                // the file instead of starting another media lookup.
                                gcmMessageDataSource.updateMessageImagepath(""+whmsgid,""+path);

                                try{
                                    getChatMessagesDatabase();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();

                                Toast.makeText(conthm, "Error saving image", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                        }
                    });
                }else{
                    System.out.println("resource===null");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same destinations as the back icon, chosen by "backto". This activity is finished before the
     * next screen starts.
     */
    @Override
    public void onBackPressed() {
        if(backto.equalsIgnoreCase("group")){
            finish();
            Intent linhistory = new Intent(ActivityWhatsappMessagePersonalGroup.this, ActivityWhatsappGroupsMessages.class);
            startActivity(linhistory);
            overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
        }else if(backto.equalsIgnoreCase("grponly")){
            finish();
            Intent linhistory = new Intent(ActivityWhatsappMessagePersonalGroup.this, ActivityWhatsappGroups.class);
            startActivity(linhistory);
            overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
        }else{
            finish();
            Intent linhistory = new Intent(ActivityWhatsappMessagePersonalGroup.this, ActivityHome.class);
            startActivity(linhistory);
            overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
        }

    }

    /**
     * Fetches the account's message templates, keeps only APPROVED ones, saves them to the
     * database and opens the template dialog from the saved rows. An empty result shows a toast
     * instead.
     */
    private class GetTemplateList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {

            try {
                System.out.println(urls[0]);

                return CustomHttpClient.executeHttpGetToken(urls[0], urls[1]);
            }
            catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Starts from an empty list so the dialog shows only what this response provides.
            tmplist.clear();

            try{
                // Each template needs name, components, language, status, category and id. A
                // missing key throws into the outer catch, which stops the loop; templates already
                // added are kept and saved.
                JSONArray arrdata=new JSONArray(new JSONObject(response).getString("data"));
                for(int i=0;i<arrdata.length();i++){
                    JSONObject json2 = arrdata.getJSONObject(i);

                    String tmpname = json2.getString("name").trim();
                    String components = json2.getString("components").trim();
                    String tmplanguage = json2.getString("language").trim();
                    String tmpstatus = json2.getString("status").trim();
                    String tmpcategory = json2.getString("category").trim();
                    String tmpid = json2.getString("id").trim();

                    // These values are declared inside the loop, so each template starts from
                    // empty values and cannot inherit another template's header, body or buttons.
                    String tmpheader="",format="",tmpbody="",tmpfooter="",button_type="",button_text="",tmpflow_id="",tmpflow_action="",tmpnavigate="";
                    JSONArray componentsarr=new JSONArray(components);

                    // a malformed component ends parsing of this template's components
                    try {
                        for(int j=0;j<componentsarr.length();j++){
                            JSONObject jsonbody = componentsarr.getJSONObject(j);

                            String typ = jsonbody.getString("type").trim();

                            try {
                                // Only a TEXT header stores text. IMAGE and DOCUMENT headers keep
                                // just the format, and their address is added later by an upload.
                                if (typ.trim().equalsIgnoreCase("HEADER")) {
                                    format="";
                                    try{
                                        format = jsonbody.getString("format").trim();
                                    }catch (Exception e){}

                                    tmpheader="";
                                    try{
                                        if(format.equalsIgnoreCase("TEXT")){
                                            tmpheader = jsonbody.getString("text").trim();
                                        }
                                    }catch (Exception e){}
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (typ.trim().equalsIgnoreCase("BODY")) {
                                    tmpbody = jsonbody.getString("text").trim();
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (typ.trim().equalsIgnoreCase("BUTTONS")) {
                                    String buttons = jsonbody.getString("buttons").trim();
                                    JSONArray buttonsarr = new JSONArray(buttons);

                                    // Every button is read, but each one overwrites button_type
                                    // and button_text, so with two buttons only the second is
                                    // stored. URL and PHONE_NUMBER buttons put their target in
                                    // tmpflow_id, which is saved as Extra1.
                                    for(int k=0;k<buttonsarr.length();k++) {
                                        JSONObject jsonbutt = buttonsarr.getJSONObject(k);

                                        button_type = "";
                                        try{
                                            button_type = jsonbutt.getString("type").trim();
                                        }catch (Exception e){}
                                        button_text = "";
                                        try{
                                            button_text = jsonbutt.getString("text").trim();
                                        }catch (Exception e){}
                                        try{
                                            if (button_type.equalsIgnoreCase("URL")) {
                                                tmpflow_id=jsonbutt.getString("url").trim();
                                            } else if (button_type.equalsIgnoreCase("PHONE_NUMBER")) {
                                                tmpflow_id=jsonbutt.getString("phone_number").trim();
                                            }
                                        }catch (Exception e){
                                            tmpflow_id="";
                                        }
                                        try {
                                            // Flow buttons store their flow_id, their flow_action
                                            // and, for NAVIGATE actions, the target screen; these
                                            // become Extra1, Extra2 and Extra3.
                                            if (button_type.equalsIgnoreCase("FLOW")) {
                                                tmpflow_id="";
                                                try{
                                                    tmpflow_id=jsonbutt.getString("flow_id").trim();
                                                }catch (Exception e){}

                                                tmpflow_action="";
                                                try{
                                                    tmpflow_action=jsonbutt.getString("flow_action").trim();
                                                }catch (Exception e){}
                                                try{
                                                    if(tmpflow_action.equalsIgnoreCase("NAVIGATE")){
                                                        tmpnavigate=jsonbutt.getString("navigate_screen").trim();
                                                    }
                                                }catch (Exception e){
                                                    tmpnavigate="";
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (typ.trim().equalsIgnoreCase("FOOTER")) {
                                    tmpfooter = jsonbody.getString("text").trim();
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }

                    if(tmpstatus.equalsIgnoreCase("APPROVED")){

                        BeanTemplate mlt1 = new BeanTemplate();
                        mlt1.setId(""+tmpid);
                        mlt1.setCategory("" + tmpcategory);
                        mlt1.setStatus("" + tmpstatus);
                        mlt1.setLanguage("" + tmplanguage);
                        mlt1.setHEADER("" + tmpheader);
                        mlt1.setFormat(""+format);
                        // The format value starts empty, which is why media templates fail the
                        // length-9 check until an image or PDF has been uploaded for them.
                        mlt1.setFormatvalue("");
                        mlt1.setBODY("" + tmpbody);
                        mlt1.setFOOTER("" + tmpfooter);
                        mlt1.setBUTTONtype("" + button_type);
                        mlt1.setBUTTONtext("" + button_text);
                        mlt1.setName(""+tmpname);
                        mlt1.setExtra1(""+tmpflow_id);
                        mlt1.setExtra2(""+tmpflow_action);
                        mlt1.setExtra3(""+tmpnavigate);

                        tmplist.add(mlt1);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Templates are written to the database and then read back, so the dialog shows the
            // stored rows, including any media address kept from an earlier upload.
            if(tmplist.size()>0){
                for(int j=0;j<tmplist.size();j++){
                    BeanTemplate bean = tmplist.get(j);
                    gcmMessageDataSource.saveTemplate(bean.getId(),bean.getName(),bean.getHEADER(),
                            bean.getFormat(),bean.getFormatvalue(),bean.getBODY(),
                            bean.getFOOTER(),bean.getBUTTONtype(), bean.getBUTTONtext(), bean.getLanguage(),
                            bean.getCategory(),bean.getStatus(),bean.getExtra1(),bean.getExtra2(),bean.getExtra3());
                }
                try{
                    tmplist.clear();
                    tmplist = gcmMessageDataSource.getallTemplate();
                    openTemplateDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(ActivityWhatsappMessagePersonalGroup.this,"Template data not available.",Toast.LENGTH_LONG).show();
            }
        }
    }
}
