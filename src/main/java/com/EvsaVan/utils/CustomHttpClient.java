package com.EvsaVan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls for the app's own services and the WhatsApp Cloud API. Every method runs on
 * the calling thread, so callers use it from a worker thread or AsyncTask.
 */
public class CustomHttpClient {

    /**
     * RequestBody.create with this type encodes the json as UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * One client shared by all calls, so connections and threads are pooled.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * POSTs json and returns the response body, also for an error status.
     */
    public static String executeHttpPost(String url, String json) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, JSON))
                .build();
        return executeForString(request);
    }

    /**
     * POSTs json with "Authorization: Bearer accessToken" and returns the response body, also for
     * an error status, so the Cloud API's {"error":{...}} answer reaches the caller.
     */
    public static String executeHttpPostSendMsg(String url, String json, String accessToken) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + accessToken)
                .post(RequestBody.create(json, JSON))
                .build();
        return executeForString(request);
    }

    /**
     * GETs url with "Authorization: Bearer accessToken" and returns the response body, also for
     * an error status.
     */
    public static String executeHttpGetToken(String url, String accessToken) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + accessToken)
                .get()
                .build();
        return executeForString(request);
    }

    /**
     * POSTs json and decodes the answered bytes as an image. Returns null when the answer is not
     * an image, e.g. an error text.
     */
    public static Bitmap executeHttpGetImageToken(String url, String json) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, JSON))
                .build();
        try (Response response = client.newCall(request).execute()) {
            // The whole answer is read into memory before decoding. The try block closes the
            // response afterwards.
            byte[] bytes = response.body().bytes();
            // decodeByteArray returns null for bytes that are not a decodable image. The HTTP
            // status is never checked.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    private static String executeForString(Request request) throws IOException {
        // Closing the response returns its connection to the shared pool. The status code is not
        // checked, so only network failures throw.
        try (Response response = client.newCall(request).execute()) {
            // string() decodes by the charset in Content-Type and falls back to UTF-8.
            return response.body().string();
        }
    }

}
