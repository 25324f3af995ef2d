/*
 * Builds, on first use, the single Apollo client for the account GraphQL endpoint and returns it
 * to later callers. Its OkHttp interceptor adds the device, client and OS headers to every
 * request. It reads the session token and identifier anew each time, so signing in or out takes
 * effect without rebuilding the client.
 */
package com.velnemex.prosehat.app;

import com.apollographql.apollo.ApolloClient;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.Utilities;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Apollo client of the account API (GraphQL): sign-up, SMS verification, password reset,
 * Facebook sign-in and the profile. Its requests carry the same headers as API's REST requests,
 * with the session token read anew for each request.
 */
public class MyGraphql {
    /** OAuth client of this app, sent with setNewUser and facebookLogin. */
    public static String client_id = "prosehat-android";
    public static String client_secret = "prosehat-android-secret";

    /**
     * Created lazily; getMyGraphql is synchronized, so two threads calling it first still share
     * one client.
     */
    private static ApolloClient apolloClient;

    public static synchronized ApolloClient getMyGraphql() {
        if (apolloClient == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(25L, TimeUnit.SECONDS)
                    .readTimeout(25L, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // Read inside the interceptor rather than when the client is built, so
                            // the values current at each request are used.
                            String identifier = Utilities.getIdentifier();
                            String token = Utilities.getTokenAuth();
                            // header() replaces any value of the same name already on the request
                            // instead of adding a second one.
                            Request.Builder builder = chain.request().newBuilder()
                                    .header("Connection", "close")
                                    .header("Accept", "application/json")
                                    .header("X-API-DeviceId", API.getIMEI())
                                    .header("X-API-Client", "ClientApp")
                                    .header("X-OS", "android")
                                    .header("X-OS-Version", "" + API.getSDKVersion())
                                    .header("X-Client-Version", "" + API.getAppBuild());
                            // The token and identifier headers are sent only as a pair. The Bearer
                            // header below needs just the token, so a token without an identifier
                            // still sends Authorization.
                            if (token != null && identifier != null) {
                                builder.header("X-API-Token", token)
                                        .header("X-API-Identifier", identifier);
                            }
                            if (token != null) {
                                builder.header("Authorization", "Bearer " + token);
                            }
                            return chain.proceed(builder.build());
                        }
                    })
                    .build();

            // The endpoint is read only once, when the client is built, and "graphql" is added
            // straight to it, e.g. an endpoint ending in "/api/" gives ".../api/graphql".
            apolloClient = ApolloClient.builder()
                    .serverUrl(Utilities.getEndPoint() + "graphql")
                    .okHttpClient(okHttpClient)
                    .build();
        }
        return apolloClient;
    }
}
