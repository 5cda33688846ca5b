/*
 * Stand-in for the Firebase Cloud Messaging client (com.google.firebase.messaging.FirebaseMessaging),
 * which the registry here does not serve: getToken() hands out this install's registration token,
 * made once (random UUID based) and then kept in the app's SharedPreferences. Google's push servers
 * are not involved; a push is delivered by starting the app's FirebaseMessagingService with a
 * "com.google.firebase.MESSAGING_EVENT" intent.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

    static final String PREFS = "com.google.firebase.messaging";
    static final String KEY_TOKEN = "token";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    /**
     * This never fails here. Firebase's getInstance throws when the default app is not
     * initialized; in this stub, getToken fails instead.
     */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A completed task holding this install's token, or failed when Firebase has no context. */
    public Task<String> getToken() {
        try {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            synchronized (FirebaseMessaging.class) {
                String token = prefs.getString(KEY_TOKEN, null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "") + ":APA91b"
                            + UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString(KEY_TOKEN, token).commit();
                }
                return Tasks.forResult(token);
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
