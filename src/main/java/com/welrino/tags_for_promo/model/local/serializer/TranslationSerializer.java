/*
 * Converts Translations to and from JSON text so ActiveAndroid can store them in String columns.
 * serialize and deserialize log failures and return null instead of throwing. toJson and fromJson
 * do the map-to-object conversion. parseTranslation reads a separate "key:value, key:value" format
 * and always returns a non-null result.
 */
package com.welrino.tags_for_promo.model.local.serializer;

import android.text.TextUtils;

import app.core2.ErrorLogger;

import app.prefs.Translations;

import com.activeandroid.serializer.TypeSerializer;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslationSerializer extends TypeSerializer {
    /**
     * Every key of the object is copied; getString throws JSONException for a key whose value it
     * cannot return.
     */
    public static Translations fromJson(final JSONObject json) throws JSONException {
        final Translations collection = new Translations();
        final Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            collection.put(key, json.getString(key));
        }
        return collection;
    }

    public static JSONObject toJson(final Translations collection) {
        final JSONObject json = new JSONObject();
        // A null or empty collection gives "{}", and entries with null keys are skipped.
        if (collection != null) {
            if (collection.size() > 0) {
                final Set<Map.Entry<String, String>> entries = collection.entrySet();
                for (final Map.Entry<String, String> entry : entries) {
                    final String key = entry.getKey();
                    if (key != null) {
                        try {
                            json.put(key, entry.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return json;
    }

    @Override
    public Class<?> getDeserializedType() {
        return Translations.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public String serialize(final Object object) {
        // A null field is stored as a null column value.
        if (object == null) {
            return null;
        }
        String result = null;
        try {
            result = toJson((Translations) object).toString();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return result;
    }

    @Override
    public Translations deserialize(final Object object) {
        // Malformed or null column text yields null. The models' getTranslation then substitutes
        // an empty Translations.
        if (object != null) {
            final String json = (String) object;
            try {
                return fromJson(new JSONObject(json));
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
        return null;
    }

    public Translations parseTranslation(final String str) {
        Translations translations = null;
        final boolean isEmpty = TextUtils.isEmpty(str);
        if (!isEmpty) {
            try {
                translations = new Translations();
                // "en:Food, de:Essen" gives en=Food and de=Essen. In "a:b:c" only "b" is kept as
                // the value.
                final String[] pairs = str.split(",");
                for (final String pair : pairs) {
                    final String[] keyVal = pair.split(":");
                    translations.put(keyVal[0].trim(), keyVal[1].trim());
                }
            } catch (Throwable e) {
                // A pair without a colon throws, and is caught here. Pairs read before it stay in
                // the result, and later ones are lost.
                ErrorLogger.log(e);
            }
        }
        return (translations != null)? translations : new Translations();
    }
}
