package com.velnemex.prosehat.utilities;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.ArrayList;

/**
 * Requests of the signed-in account that API does not cover. They go through API's request
 * manager, so they carry the same headers, with the session token, and answer on the main looper.
 */
public class APIAuth {

    /**
     * Uploads the profile photo as multipart part "photo" to v1.5 user/photo. The server answers
     * {"photo": "<url>"} on 200, or {"message": ...} on a 4xx.
     */
    public static void uploadImage(ArrayList<File> files, final ResponseCallback callback, final ErrorCallback errorCallback) {
        MultipartBuilder multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);
        for (File file : files) {
            multipartBuilder.addFormDataPart("photo", file.getName(),
                    RequestBody.create(MediaType.parse(Utilities.getMimeType(file.getPath())), file));
        }
        API.RequestManager.createHttpRequest(API.RequestManager.getRequest(API.getApiEndPoint("user/photo"),
                multipartBuilder.build()), callback, errorCallback);
    }
}
