/*
 * Receives Firebase Cloud Messaging callbacks: a new registration token is saved to default shared
 * preferences under "fcmtokenpref" and broadcast locally, while each data push is unwrapped into a
 * webhook payload. handleDataMessage decodes that payload, saves incoming text or image messages
 * and status updates through FcmMessageDataSource, and raises a notification with or without a
 * remote image. After every push it posts to the main thread to reload the chat lists held in
 * static fields of ActivityHome and the two chat activities. The data source is opened lazily on
 * the first push and closed in onDestroy, and the static title, timestamp, popup and image fields
 * carry the last push's header values between the parsing steps.
 */
package com.EvsaVan.FCMNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.EvsaVan.ActivityHome;
import com.EvsaVan.ActivityWhatsappMessagePersonal;
import com.EvsaVan.ActivityWhatsappMessagePersonalGroup;
import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Overwritten on every push. Each falls back to an empty string, or "NA" for image, when its
     * key is missing or decoding fails, so a value from an earlier push never carries over.
     */
    public static String title,timestamp,popup,image;
    /**
     * The service itself as a Context, used for preferences, the data source, Glide and ringtones.
     */
    Context context=this;

    /**
     * message1 holds the decoded webhook JSON text of the last push; refreshedToken holds the last
     * token passed to onNewToken.
     */
    public static String message1,refreshedToken;

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Null until the first push opens it; then reused by later pushes and by the main-thread list
     * refresh.
     */
    FcmMessageDataSource gcmMessageDataSource;

    /**
     * Keeps the token in the static field and persists it, then tells any local receiver of
     * "registrationComplete", with the token in the "token" extra. Storing comes before the
     * broadcast, so a receiver that reads preferences finds the new value.
     */
    @Override
    public void onNewToken(String refreshedToken1) {
        try{
            Log.d(TAG, "Refreshed token: " + refreshedToken1);
            refreshedToken =refreshedToken1;
            Log.e(TAG, "token:" + refreshedToken);
            storeRegIdInPref(refreshedToken);
            sendRegistrationToServer(refreshedToken);

            // Notify UI that registration has completed
            Intent registrationComplete = new Intent("registrationComplete");
            registrationComplete.putExtra("token", refreshedToken);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void sendRegistrationToServer(String refreshedToken) {

        Log.e(TAG, "sendRegistrationToServer: " + refreshedToken);
    }

    private void storeRegIdInPref(String st) {
        SharedPreferences sharedPreference =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor et=sharedPreference.edit();
        et.putString("fcmtokenpref",st);
        // commit writes synchronously, so the token is on disk before onNewToken sends its
        // broadcast.
        et.commit();

        System.out.println("token=="+st);
    }


    /**
     * Only data messages are handled. The data map's string form is parsed as JSON, and its "data"
     * entry, itself a JSON string, is parsed again and passed to handleDataMessage. Any parse
     * failure is logged and the push is dropped without a notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if(remoteMessage==null) {
            Log.e(TAG, "===========remoteMessage nullllllll==============: ");
            return;
        }
        try {
            if (remoteMessage.getData().size() > 0) {
                try {
                    JSONObject json2 = new JSONObject(remoteMessage.getData().toString());
                    String ds =json2.getString("data");
                    JSONObject json = new JSONObject(ds);
                    handleDataMessage(json);
                }catch(Exception e){
                    Log.e(TAG, "Exception: " + e.getMessage());
                    e.printStackTrace();
                }

            } else {
                Log.e(TAG, "===========not data get==============: ");
            }
        }catch(Exception e){
            Log.e(TAG, "Exception2: " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a service destroyed before any push opened the source.
        if (gcmMessageDataSource != null) gcmMessageDataSource.close();
    }

    /**
     * Decodes with the platform default charset; decodeBase64Message returns the raw bytes so the
     * caller can pick UTF-8.
     */
    public String decodeBase64Messagestring(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT));
    }
    public byte[] decodeBase64Message(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    // Parses the pushed WhatsApp webhook payload, stores the message or status update,
    // shows a notification and refreshes any open chat screens
    private void handleDataMessage(JSONObject json) {
        Log.e("MyFirebaseMsgService", "push json: " + json.toString());

try {

    // If the constructor throws, the field stays null; if open throws, it holds the unopened
    // source. Either way the save calls below fail inside their own catches.
    if(gcmMessageDataSource ==null) {
        gcmMessageDataSource = new FcmMessageDataSource(context);
        gcmMessageDataSource.open();
    }
}catch(Exception e){
    e.printStackTrace();
}
        try {

            try {

                // Each header field is decoded in its own try, so one missing key doesn't stop the
                // others; title is saved with every message.
                title = json.getString("title");
                title = URLDecoder.decode(title, "UTF-8");
            }catch(Exception e){
                e.printStackTrace();
					title="";
            }

            try {
                timestamp = json.getString("timestamp");
                timestamp = URLDecoder.decode(timestamp, "UTF-8");
                Log.e(TAG, "timestamp22: " + timestamp);
            }catch(Exception e){
                e.printStackTrace();
					timestamp="";
            }

            try {
                popup = json.getString("popup");
                popup = URLDecoder.decode(popup, "UTF-8");
            }catch(Exception e){
                e.printStackTrace();
					popup="";
            }

            try {
                image = json.getString("img");
                // Spaces become %20 before the single-argument decode. When "img" is absent the
                // value is "NA", whose length of 2 fails the length-greater-than-5 checks below,
                // so the plain notification is used.
                image = URLDecoder.decode(image.replace(" ", "%20"));
            }catch(Exception e){
                e.printStackTrace();
					image="NA";
            }


            Log.e(TAG, "title: " + title);
            Log.e(TAG, "timestamp: " + timestamp);
            Log.e(TAG, "popup: " + popup);
            Log.e(TAG, "image: " + image);

            try {
                String encodedMessage = json.getString("message");

                // The message passes through four layers: URL decoding here, then Base64, then
                // UTF-8 bytes to text, then a second URL decoding before the text is parsed as
                // JSON.
                encodedMessage = URLDecoder.decode(encodedMessage, "UTF-8");

                System.out.println("message2=" + encodedMessage);

                // The message is Base64 encoded, URL encoded JSON
                byte[] data=decodeBase64Message(encodedMessage);
                message1 = new String(data, "UTF-8");
                System.out.println("message1=" + message1);
                message1 = URLDecoder.decode(message1, "UTF-8");


                System.out.println("message0=" + message1);

                // Webhook layout: entry[0].changes[0].value
                JSONObject webhookobj = new JSONObject(message1);
                // Only the first entry and the first change are read, and any further elements are
                // ignored. An empty array throws, and the enclosing catch absorbs it.
                String entryobj = webhookobj.getString("entry");
                JSONArray entryobjarray = new JSONArray(entryobj);
                String changes = entryobjarray.getJSONObject(0).getString("changes");
                JSONArray changesarray = new JSONArray(changes);
                String value = changesarray.getJSONObject(0).getString("value");
                JSONObject valueobj = new JSONObject(value);
                String metadata = valueobj.getString("metadata");
                JSONObject metadataobj = new JSONObject(metadata);
                // The receiving number and its id are stored with every message saved from this
                // push.
                String display_phone_number = metadataobj.getString("display_phone_number");
                System.out.println("display_phone_number1=" +display_phone_number);
                String phone_number_id = metadataobj.getString("phone_number_id");
                System.out.println("phone_number_id1=" +phone_number_id);

                String from="";
                String id="";
                String type="";
                String body="";
                // Messages saved from a push are always marked INCOMING; for text messages the
                // image fields keep their empty defaults.
                String messagestatus="INCOMING";

                String imagepth="";
                String sha256="";
                String mime_type="";
                String caption="";
                String imgdownloadstatus="";
                String imageresponce="";
                try {
                    // A payload without a "messages" key throws here and goes straight on to the
                    // statuses block below, which is how pure status updates get through.
                    String messages = valueobj.getString("messages");
                    JSONArray messagesarray = new JSONArray(messages);

                    from = messagesarray.getJSONObject(0).getString("from");
                    System.out.println("from1=" +from);
                    id = messagesarray.getJSONObject(0).getString("id");
                    System.out.println("id1=" +id);
                    type = messagesarray.getJSONObject(0).getString("type");
                    System.out.println("type1=" +type);

                    try{
                        if(type.equalsIgnoreCase("text")){
                            String text = messagesarray.getJSONObject(0).getString("text");
                            JSONObject jsontextobj = new JSONObject(text);
                            body = jsontextobj.getString("body");

                            System.out.println("body1=" +body);



                            // The timestamp header is read as epoch milliseconds and formatted as
                            // day, short month name, year and 12-hour time with an AM/PM marker.
                            // An empty or non-numeric timestamp throws NumberFormatException, so
                            // the message is neither saved nor notified.
                            long dateMillis=Long.parseLong(timestamp);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa");
                            String msgdate = dateFormat.format(new Date(dateMillis));



                            // Saved before notifying, so the chat lists refreshed below already
                            // contain the message.
                            gcmMessageDataSource.save_whatsapp_message(title,msgdate,image,display_phone_number,phone_number_id,from,body,messagestatus,""+id,imagepth,imgdownloadstatus,caption);

                            // The static image URL from the push header, not the message, picks
                            // the notification style: "NA" or any value of five characters or
                            // fewer gets the plain one.
                            if(image.length()>5){
                                sendNotificationWithImage(from,body, image);
                            }else{
                                sendNotificationWithTimeStamp(from,body);

                            }
                        }
                        else if(type.equalsIgnoreCase("image")){
                            // Attachment JSON; the static image field keeps the notification image URL
                            String imageJson = messagesarray.getJSONObject(0).getString("image");
                            JSONObject jsonimageobj = new JSONObject(imageJson);
                            // sha256, id and mime_type are required, and missing any of them
                            // throws before the save, so the image message is lost; caption alone
                            // is optional.
                            sha256 = jsonimageobj.getString("sha256");
                            System.out.println("sha2561=" +sha256);
                            String mediaid = jsonimageobj.getString("id");
                            System.out.println("mediaid=" +mediaid);
                            mime_type = jsonimageobj.getString("mime_type");
                            System.out.println("mime_type2=" +mime_type);
                            try{
                                caption = jsonimageobj.getString("caption");
                            }catch(Exception e){
                                e.printStackTrace();
                                caption="";
                            }


                            // "NO" is stored as the download status of the attachment.
                            imgdownloadstatus="NO";
                            long dateMillis=Long.parseLong(timestamp);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa");
                            String msgdate = dateFormat.format(new Date(dateMillis));

                            // Stores the caption as the message text and the media id in the slot
                            // where the text branch passes an empty image path.
                            gcmMessageDataSource.save_whatsapp_message(title,msgdate,image,display_phone_number,phone_number_id,from,caption,messagestatus,""+id,""+mediaid,imgdownloadstatus,imageresponce);
                            // The placeholder is applied after saving, so the stored text stays
                            // empty while the notification reads "Image".
                            if(caption.equalsIgnoreCase("")){
                                caption="Image";
                            }

                            if(image.length()>5){
                                sendNotificationWithImage(from,caption, image);
                            }else{
                                sendNotificationWithTimeStamp(from,caption);

                            }


                        }


                    }catch(Exception e){
                        e.printStackTrace();

                    }

                }catch(Exception e){
                    e.printStackTrace();

                }



                try{
                    // Runs whether or not the messages block succeeded. Only the first status is
                    // applied, and it updates the saved row whose id matches.
                    String statuses = valueobj.getString("statuses");
                    JSONArray statusesobjarray = new JSONArray(statuses);

                    id = statusesobjarray.getJSONObject(0).getString("id");
                    System.out.println("id1=" +id);
                    String status  = statusesobjarray.getJSONObject(0).getString("status");
                    System.out.println("status0=" +status);
                    gcmMessageDataSource.updateMessageStatus(""+id,status);
                }catch(Exception e){
                    e.printStackTrace();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            // Refresh any open chat screens on the UI thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try{
                        // A non-null static adapter is taken as the sign that the screen exists.
                        // Each screen is refreshed in its own try, so a failure in one doesn't
                        // block the others.
                        if(ActivityHome.adapterchat !=null){
                            ActivityHome.getChathomescreen();

                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }


                    try {
                        if (ActivityWhatsappMessagePersonal.adapter != null) {
                            try {
                                // The list for the open conversation is reloaded from the database
                                // and a new adapter is bound, instead of updating the old adapter.
                                ActivityWhatsappMessagePersonal.notificationListmsg.clear();
                                ActivityWhatsappMessagePersonal.notificationListmsg = gcmMessageDataSource.getmessages_from(ActivityWhatsappMessagePersonal.grppnmm, ActivityWhatsappMessagePersonal.getbundlestr);
                                ActivityWhatsappMessagePersonal.adapter = new ActivityWhatsappMessagePersonal.TansAdapter(ActivityWhatsappMessagePersonal.conthm, ActivityWhatsappMessagePersonal.notificationListmsg);
                                ActivityWhatsappMessagePersonal.ListViewlast.setAdapter(ActivityWhatsappMessagePersonal.adapter);
                                ActivityWhatsappMessagePersonal.adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try{
                                // Scrolls to the newest row: with 8 messages it selects position
                                // 7. A one-item list is left as it is.
                                if (ActivityWhatsappMessagePersonal.notificationListmsg.size()>1){
                                    ActivityWhatsappMessagePersonal.ListViewlast.setSelection(ActivityWhatsappMessagePersonal.notificationListmsg.size() - 1);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    try {
                        if (ActivityWhatsappMessagePersonalGroup.adapter != null) {
                            try {
                                ActivityWhatsappMessagePersonalGroup.notificationListmsg.clear();
                                // Same reload as above, but through the group query
                                // getmessages_fromGroup.
                                ActivityWhatsappMessagePersonalGroup.notificationListmsg = gcmMessageDataSource.getmessages_fromGroup(ActivityWhatsappMessagePersonalGroup.grppnmm, ActivityWhatsappMessagePersonalGroup.getbundlestr);
                                ActivityWhatsappMessagePersonalGroup.adapter = new ActivityWhatsappMessagePersonalGroup.TansAdapter(ActivityWhatsappMessagePersonalGroup.conthm, ActivityWhatsappMessagePersonalGroup.notificationListmsg);
                                ActivityWhatsappMessagePersonalGroup.ListViewlast.setAdapter(ActivityWhatsappMessagePersonalGroup.adapter);
                                ActivityWhatsappMessagePersonalGroup.adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (ActivityWhatsappMessagePersonalGroup.notificationListmsg.size() > 1) {
                                    ActivityWhatsappMessagePersonalGroup.ListViewlast.setSelection(ActivityWhatsappMessagePersonalGroup.notificationListmsg.size() - 1);
                                }
                            }catch(Exception e5){
                                e5.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a plain notification that opens ActivityHome, then plays the default notification
     * sound. It uses the platform Notification.Builder with a channel id, which needs API 26 or
     * newer, and the title parameter shadows the static field.
     */
    public void sendNotificationWithTimeStamp(String title,String text){

        System.out.println("generate notification");
        try {
            String channelId = context.getString(R.string.default_notification_channel_id);

            Intent intent = new Intent(this, ActivityHome.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with the same intent in both notification methods yields the same
            // PendingIntent. A mutability flag such as FLAG_IMMUTABLE is required when targeting
            // Android 12 or later.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);


            NotificationCompat.InboxStyle inboxStyle =
                    new NotificationCompat.InboxStyle();

            inboxStyle.addLine(text);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            try {

                Notification notification = new Notification.Builder(this, channelId)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSmallIcon(R.drawable.smallicon)
                        .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.smallicon))
                        .setChannelId(channelId)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .build();
                Log.e("Push", "Push received oriooooo..");


                // Creating the channel on every call is accepted for an existing id: only its name
                // and description are updated, here to the latest sender and text, while the
                // importance set first stays.
                NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(text);
                notificationManager.createNotificationChannel(channel);
                // Fixed id 100, shared with sendNotificationWithImage, so each new push replaces
                // the previous notification instead of stacking.
                notificationManager.notify(100, notification);

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // Played in its own try after notify, so a missing ringtone doesn't affect the
                // notification already shown.
                Uri notificationTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); /*Get New Notification Tone*/
                Ringtone r = RingtoneManager.getRingtone(context, notificationTone);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows an expanded custom layout with the sender, text and pushed image; the small icon stays
     * in place when the image can't be loaded.
     */
    private void sendNotificationWithImage(String title,String text, String imageUrl) {
        try {
            try{
                Intent intent = new Intent(this, ActivityHome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                String channelId = getString(R.string.default_notification_channel_id);
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_row);
                contentView.setTextViewText(R.id.title, title);
                contentView.setTextViewText(R.id.text, text);
                contentView.setImageViewResource(R.id.img, R.drawable.smallicon);

            try{
                // Load the remote image only when the URL has a file name
                String fname="";
                // fname is the text after the last slash. For "a/b/pic.jpg" it is "pic.jpg" and
                // the image is loaded, while "a/b/" gives "" and the small icon remains.
                if(imageUrl.contains("/")) {
                    fname = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length()).trim();
                }
                if(fname.length()>1){
                    // Glide's get blocks until the full-size bitmap arrives.
                    // FirebaseMessagingService delivers messages off the main thread, where this
                    // wait is allowed, and a failed load only leaves the icon.
                    contentView.setImageViewBitmap(R.id.img, Glide.with(context).asBitmap().load(imageUrl).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get());

                }

            }catch(Exception e){
                e.printStackTrace();
            }

                // The custom view is set as the big content view, so it appears only when the
                // notification is expanded; collapsed, the title and text show.
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.smallicon)
                                .setContentTitle(title)
                                .setContentText(text)
                                .setAutoCancel(true)
                                .setCustomBigContentView(contentView)
                                .setContentIntent(contentIntent);
                try {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                    NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
                    // As in the plain path, the channel is re-created with the sender as its name,
                    // which only renames an existing channel.
                    notificationManager.createNotificationChannel(channel);

                    notificationManager.notify(100, builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Uri notificationTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); /*Get New Notification Tone*/
                    Ringtone r = RingtoneManager.getRingtone(context, notificationTone);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }


    }

}
