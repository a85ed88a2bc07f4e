package com.welrino.tags_for_promo.model.database.serializer;

import com.activeandroid.serializer.TypeSerializer;
import app.core2.ErrorLogger;
import com.welrino.tags_for_promo.model.translation.Translation;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets ActiveAndroid store a Translation column as a JSON object string of key to text and rebuild
 * it on load. serialize and deserialize delegate to the value methods, which return null on null
 * input and log the error and return null when conversion fails. fromJson and toJson do the
 * mapping between the map and JSON.
 */
public class TranslationSerializer extends TypeSerializer {
    @Override
    public Class<?> getDeserializedType() {
        return Translation.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public Object serialize(Object data) {
        return serializeValue(data);
    }

    @Override
    public Object deserialize(Object data) {
        return deserializeValue(data);
    }

    public String serializeValue(Object data) {
        if (data == null) {
            return null;
        }
        try {
            // A non-Translation argument fails the cast here and is logged, giving null.
            return toJson((Translation) data).toString();
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
        return null;
    }

    public Translation deserializeValue(Object data) {
        if (data != null) {
            String dataStr = (String) data;
            try {
                // Malformed text lands in the catch and loads as a null Translation;
                // getTranslation in Card and Category then replaces it with an empty one.
                JSONObject jsonObject = new JSONObject(dataStr);
                return fromJson(jsonObject);
            } catch (Throwable throwable) {
                ErrorLogger.log(throwable);
            }
        }
        return null;
    }

    public static Translation fromJson(JSONObject json) throws JSONException {
        Translation map = new Translation();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            // Each key is copied with its value read as a string; a key the map already holds
            // would be overwritten.
            map.put(key, json.getString(key));
        }
        return map;
    }

    public static JSONObject toJson(Translation map) {
        JSONObject json = new JSONObject();
        // A null or empty map gives an empty object "{}" rather than null.
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                // Entries with a null key are skipped. A JSONException from put is printed and
                // only that entry is dropped, while the rest are still written.
                if (key != null) {
                    try {
                        json.put(key, entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return json;
    }

}
