/*
 * Stand-in for the Firebase Cloud Messaging client's RemoteMessage, which the registry here does not
 * serve: wraps the extras of a delivered push; getData() is the sender's data map (the String
 * extras, without the transport's own "google.*", "gcm.*", "from", "message_type" and
 * "collapse_key" entries).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Only getData is offered here, while Firebase's RemoteMessage also exposes the sender, message id
 * and notification.
 */
public class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? new Bundle(bundle) : new Bundle();
    }

    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!(value instanceof String) || key.startsWith("google.") || key.startsWith("gcm.")
                        || key.equals("from") || key.equals("message_type") || key.equals("collapse_key")) {
                    continue;
                }
                map.put(key, (String) value);
            }
            data = map;
        }
        return data;
    }
}
