/*
 * Stand-in for the JPush SDK (push needs its vendor's servers and native libraries, which can't
 * run here). Only the members the app calls: a registration id made once and kept, and the
 * device's tags kept in private preferences.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class JPushInterface {
    private static final String PREFS = "jpush_stub";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_TAGS = "tags";

    private JPushInterface() {
    }

    /**
     * Does nothing here; the SDK turns its debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        getRegistrationID(context);
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }

    /**
     * Adds to the kept tags, whereas the SDK's setTags replaces the whole set; sequence is
     * ignored, and no result callback follows.
     */
    public static synchronized void setTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = new HashSet<>(prefs(context).getStringSet(KEY_TAGS, new HashSet<>()));
        kept.addAll(tags);
        prefs(context).edit().putStringSet(KEY_TAGS, kept).apply();
    }

    public static synchronized void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = new HashSet<>(prefs(context).getStringSet(KEY_TAGS, new HashSet<>()));
        kept.removeAll(tags);
        prefs(context).edit().putStringSet(KEY_TAGS, kept).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
