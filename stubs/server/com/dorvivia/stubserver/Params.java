// Stand-in for the app's backend, for local runs and tests: request parameters.
package com.dorvivia.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Query parameters and body fields of one request, merged into one JSON object (body wins).
 * Getters are lenient: numbers may arrive as strings and strings as numbers.
 */
final class Params {
    private final JsonObject o;

    private Params(JsonObject o) {
        this.o = o;
    }

    static Params of(String rawQuery, String body) {
        JsonObject o = new JsonObject();
        addForm(o, rawQuery);
        String b = body == null ? "" : body.trim();
        if (b.startsWith("{")) {
            try {
                JsonObject parsed = JsonParser.parseString(b).getAsJsonObject();
                parsed.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            } catch (RuntimeException e) {
                throw new Store.ApiError(Store.BAD_PARAM, "请求体不是有效的 JSON");
            }
        } else if (!b.isEmpty()) {
            addForm(o, b);
        }
        return new Params(o);
    }

    private static void addForm(JsonObject o, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            o.addProperty(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The value as trimmed text, or null when absent, null or not a plain value. */
    String str(String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        // A whole number sent as 12.0 still names id 12.
        if (e.getAsJsonPrimitive().isNumber() && s.endsWith(".0")) s = s.substring(0, s.length() - 2);
        return s;
    }

    /** Like {@link #str} but blank counts as missing and gives a parameter error. */
    String required(String key) {
        String s = str(key);
        if (s == null || s.isEmpty()) throw new Store.ApiError(Store.BAD_PARAM, "缺少参数 " + key);
        return s;
    }

    /** An int from a number or numeric text; absent or blank gives def, anything else an error. */
    int integer(String key, int def) {
        String s = str(key);
        if (s == null || s.isEmpty()) return def;
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Store.ApiError(Store.BAD_PARAM, "参数 " + key + " 不是数字: " + s);
        }
    }

    int requiredInt(String key) {
        required(key);
        return integer(key, 0);
    }
}
