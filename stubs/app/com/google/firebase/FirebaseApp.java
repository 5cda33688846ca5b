/*
 * Stand-in for the Firebase core client (com.google.firebase.FirebaseApp), which the registry here
 * does not serve: it only records the application context so that FirebaseMessaging can keep this
 * install's push token in that context's SharedPreferences. No Google servers are contacted.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Initializes (or returns the already initialized) default app for this context's application. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the default app in this stub, while Firebase
        // keeps the first one.
        if (defaultApp == null || defaultApp.applicationContext != app) {
            defaultApp = new FirebaseApp(app);
        }
        return defaultApp;
    }

    /**
     * The default app. Like the real client, whose content provider initializes Firebase when the
     * process starts, it falls back to the running Application when initializeApp was not called.
     */
    public static synchronized FirebaseApp getInstance() {
        Context current = currentApplication();
        if (current != null && (defaultApp == null || defaultApp.applicationContext != current)) {
            defaultApp = new FirebaseApp(current);
        }
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }
}
