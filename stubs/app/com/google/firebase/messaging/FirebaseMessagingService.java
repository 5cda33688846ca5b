/*
 * Stand-in for the Firebase Cloud Messaging client's FirebaseMessagingService, which the registry
 * here does not serve: a started Service that hands a delivered push (action
 * "com.google.firebase.MESSAGING_EVENT", data map as String extras) to onMessageReceived and a new
 * token (action "com.google.firebase.messaging.NEW_TOKEN", extra "token") to onNewToken, one at a
 * time on a worker thread, then stops itself with the start id. As in the real client, nothing
 * catches what those methods throw: it crashes the app, here by rethrowing it on the main thread,
 * where Robolectric reports it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String EXTRA_TOKEN = "token";

    private static final String TAG = "FirebaseMessagingSvc";

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "Firebase-Messaging-Intent-Handle");
            t.setDaemon(true);
            return t;
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String action = intent.getAction();
                    if (ACTION_NEW_TOKEN.equals(action)) {
                        onNewToken(intent.getStringExtra(EXTRA_TOKEN));
                    } else if (ACTION_MESSAGING_EVENT.equals(action)) {
                        // Every messaging event goes to onMessageReceived in this stub. Firebase
                        // also routes deleted-messages and send-result events to callbacks of
                        // their own.
                        onMessageReceived(new RemoteMessage(intent.getExtras()));
                    } else {
                        Log.w(TAG, "Unknown intent action: " + action);
                    }
                } catch (final RuntimeException | Error crash) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            throw crash;
                        }
                    });
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    /** Called on a worker thread for each delivered push. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called on a worker thread when a new registration token was made. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }
}
