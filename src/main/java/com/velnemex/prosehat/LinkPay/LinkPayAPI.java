/*
 * Wraps an OkHttp client that stamps every outgoing request with device, OS and client-version
 * headers, plus token headers once a session exists. It uses that client to fetch a payment page
 * address by id. The constructor builds the client and base address once. getPaymentUrl then makes
 * one blocking call, parses the JSON reply, and either returns the address or shows a toast and
 * returns null.
 */
package com.velnemex.prosehat.LinkPay;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.Utilities;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LinkPayAPI {
    protected OkHttpClient httpClient;
    protected  String baseUrl;

    public LinkPayAPI() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                String identifier = Utilities.getIdentifier();
                String token = Utilities.getTokenAuth();
                Headers.Builder headers = new Headers.Builder()
                        .add("Connection", "close")
                        .add("Accept", "application/json")
                        .add("X-API-DeviceId", API.getIMEI())
                        .add("X-API-Client", "HealthPay")
                        .add("X-OS", "android")
                        .add("X-OS-Version", String.valueOf(API.getSDKVersion()))
                        .add("X-Client-Version", String.valueOf(API.getAppBuild()));

                // Token headers are added only when both the token and the identifier are present;
                // if either is null the request goes out with the device headers alone.
                if (token != null && identifier != null) {
                    headers
                            .add("X-API-Token", token)
                            .add("X-API-Identifier", identifier)
                            .add("Authorization",token);
                }

                Headers requestHeaders = headers.build();
                // headers(...) replaces every header of the original request, so a header set by
                // the caller is dropped and only the ones built above are sent.
                Request request = original.newBuilder()
                        .headers(requestHeaders)
                        .build();

                return chain.proceed(request);
            }
        });

        httpClient = builder.build();
        baseUrl  = "https://v2bridge.api.healthpay.example";
    }

    public String getPaymentUrl(Context context, String id) {
        Request request = new Request.Builder()
                .url(baseUrl + "/payment/" + id)
                .build();

        Response response;
        String url = null;

        try {
            // execute() blocks the calling thread until the response arrives; any exception here,
            // including a network failure, ends the call with a toast and null.
            response = httpClient.newCall(request).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.toast(context, "Gagal mengambil data");
            return null;
        }

        String responseData;
        try {
            responseData = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            Utilities.toast(context, "Gagal mengambil data");
            return null;
        }
        JsonObject json;
        String status;
        try {
            json = new JsonParser().parse(responseData).getAsJsonObject();
            // A reply with no status field makes get() return null and the next call throw, which
            // is caught here like a parse error; lowercasing lets OK and ok match alike.
            status = json.get("status").getAsString().toLowerCase();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Utilities.toast(context, "Gagal mengambil data");
            return null;
        }
        // Only ok yields a result; error shows the server message or a default toast, and any
        // other status falls through and returns null with no toast.
        switch (status) {
            case "ok":
                url = json.get("data").getAsJsonObject().get("uri").getAsString();
                break;

            case "error":
                String errMsg = json.has("message") && !json.get("message").isJsonNull() ? json.get("message").getAsString() : null;
                Utilities.toast(context, errMsg != null ? errMsg : "Terjadi kesalahan");
                break;
        }

        return url;
    }
}
