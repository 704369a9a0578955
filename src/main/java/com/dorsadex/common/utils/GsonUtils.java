package com.dorsadex.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared Gson for the health reports.
 */
public final class GsonUtils {
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private GsonUtils() {
    }
}
