package com.velnemex.prosehat.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.app.ProSehatApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Requests of the signed-in account that API does not cover. They carry the same headers as
 * API's requests, with the session token, and answer on the main looper.
 */
public class APIAuth {

    /**
     * Uploads the profile photo as multipart part "photo" to v1.5 user/photo. The server answers
     * {"photo": "<url>"} on 200, or {"message": ...} on a 4xx.
     */
    public static void uploadImage(ArrayList<File> files, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/photo");

        MultipartBuilder multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);
        for (File file : files) {
            multipartBuilder.addFormDataPart("photo", file.getName(),
                    RequestBody.create(MediaType.parse(Utilities.getMimeType(file.getPath())), file));
        }

        String identifier = Utilities.getIdentifier();
        String token = Utilities.getTokenAuth();
        Request.Builder builder = new Request.Builder()
                .url(endpoint)
                .header("Connection", "close")
                .header("Accept", "application/json")
                .header("X-API-DeviceId", API.getIMEI())
                .header("X-API-Client", "ClientApp")
                .header("X-OS", "android")
                .header("X-OS-Version", "" + API.getSDKVersion())
                .header("X-Client-Version", "" + API.getAppBuild());
        if (token != null && identifier != null) {
            builder.header("X-API-Token", token)
                    .header("X-API-Identifier", identifier);
        }
        builder.header("Authorization", "Bearer " + token);
        Request request = builder.post(multipartBuilder.build()).build();

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(25L, TimeUnit.SECONDS);
        client.setReadTimeout(25L, TimeUnit.SECONDS);
        client.newCall(request).enqueue(new Callback() {
            Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onFailure(Request request, IOException ex) {
                Crashlytics.logException(ex);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCallback != null) {
                            errorCallback.doAction();
                            Context context = ProSehatApp.getAppContext();
                            Toast.makeText(context, context.getString(R.string.error_connection_2), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException ex) {
                    body = "{}";
                }
                final String responseContent = body;
                final int statusCode = response.code();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.doAction(responseContent, statusCode);
                    }
                });
            }
        });
    }
}
