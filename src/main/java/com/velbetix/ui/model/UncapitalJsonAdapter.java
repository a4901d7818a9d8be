/*
 * One shared Gson with UPPER_CAMEL_CASE naming matches each Java field to the same name with its
 * first letter capitalized.
 */
package com.velbetix.ui.model;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Reads the old web services' JSON, whose keys are the field names with a capital first letter
 * ("TeamID" fills teamID, "HomeCNAlias" fills homeCNAlias, "SLogoUrl" fills sLogoUrl).
 */
class UncapitalJsonAdapter {
    /**
     * Gson instances are thread-safe, so this one static parser serves all callers.
     */
    private static final Gson sGson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    static <T> T fromJson(String json, Class<T> classOfT) {
        return sGson.fromJson(json, classOfT);
    }
}
