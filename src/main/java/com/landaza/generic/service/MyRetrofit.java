/*
 * Builds a Gson that skips fields declared as RealmObject and reads RealmList<RealmString> values
 * from JSON string arrays. It then asks DnsManager to resolve the API server URL asynchronously.
 * On success it hands the caller a Retrofit built with that URL and Gson; on failure it passes the
 * error text on. The Retrofit instance only reaches the caller through the callback, never as a
 * return value.
 */
package com.landaza.generic.service;

import android.content.Context;
import android.net.Uri;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.landaza.generic.interfaces.GetRetrofitCallback;
import com.landaza.generic.interfaces.GetUrlCallback;
import com.landaza.generic.manager.DnsManager;
import com.landaza.generic.model.RealmString;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Get instance of Retrofit
 */
public class MyRetrofit {

    // Get instance of non-authenticated Retrofit
    public static void getInstance(final Context context, final GetRetrofitCallback callback) {

        // Gson with custom adapter for RealmList
        Type type = new TypeToken<RealmList<RealmString>>() {
        }.getType();

        final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Matches only fields whose declared type is exactly RealmObject, because equals
                // does not match subclasses.
                return (f.getDeclaredClass().equals(RealmObject.class));
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).registerTypeAdapter(type, new TypeAdapter<RealmList<RealmString>>() {

            public void write(JsonWriter writer, RealmList<RealmString> list) throws IOException {
            }

            // Expects a JSON array, so ["a","b"] yields two RealmString entries; any other token
            // makes beginArray throw.
            public RealmList<RealmString> read(JsonReader reader) throws IOException {
                RealmList<RealmString> list = new RealmList<RealmString>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(new RealmString(reader.nextString()));
                }
                reader.endArray();
                return list;
            }

        }).create();

        DnsManager.findUrlFromDns(context, DnsManager.SERVER_API_URL, new GetUrlCallback() {
            @Override
            public void onUrlFound(String url) {
                Uri uri = Uri.parse(url);

                callback.onSuccess(new Retrofit.Builder().baseUrl(uri.toString() + "/")
                        .addConverterFactory(GsonConverterFactory.create(gson)).build());
            }

            @Override
            public void onError(String errorText) {
                // The error text is forwarded unchanged and no Retrofit is built.
                callback.onFailure(errorText);
            }
        });

    }

}
