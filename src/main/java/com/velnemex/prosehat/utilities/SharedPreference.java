package com.velnemex.prosehat.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;

/**
 * Key/value store of the app: every value is kept as its Gson JSON text in one preferences file,
 * so any model (User, Cart, Order, ...) or plain value round-trips through Save and Get.
 */
public class SharedPreference {
    private static final String PREFS_NAME = "prosehat_prefs";

    /**
     * Files (the prescription images) are kept as their path.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(File.class, new TypeAdapter<File>() {
                @Override
                public void write(JsonWriter out, File file) throws IOException {
                    if (file == null) out.nullValue();
                    else out.value(file.getPath());
                }

                @Override
                public File read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return new File(in.nextString());
                }
            })
            .create();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores value (null included) under key. apply() updates the in-memory copy at once, so a
     * Get right after a Save sees the new value.
     */
    public static void Save(Context context, String key, Object value) {
        prefs(context).edit().putString(key, gson.toJson(value)).apply();
    }

    /**
     * Returns the value stored under key read as type, or null when the key is absent.
     */
    public static <T> T Get(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        if (json == null) return null;
        return gson.fromJson(json, type);
    }

    public static void Clear(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
