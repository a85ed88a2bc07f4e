/*
 * Maps language codes to enabled flags and stores every key in the form produced by
 * HtmlTextHelper.encode. put and getValue encode the code they are given, and getEnabledNames
 * decodes keys on the way out, so callers work with plain codes. fromJson goes through put, so
 * JSON keys are encoded as well. getLocaleNames turns a code into a native name and a display
 * name, treating "em" in any case as "Emoji".
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core2.ErrorLogger;
import app.core2.HtmlTextHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageFlags extends HashMap<String, Boolean> {

    public interface Callback {
        void onComplete();
    }

    /**
     * Returns {native, display}, both encoded. For "EM" the result is {"em", "Emoji"}; for "fr"
     * the native name is the language in French and the display name uses the default locale.
     */
    public static String[] getLocaleNames(String code) {
        String nativeName = "em";
        String displayName;
        if (code.equalsIgnoreCase(nativeName)) {
            displayName = "Emoji";
        } else {
            Locale locale = new Locale(HtmlTextHelper.decode(code));
            nativeName = locale.getDisplayLanguage(locale);
            displayName = locale.getDisplayName();
        }
        return new String[]{HtmlTextHelper.encode(nativeName), HtmlTextHelper.encode(displayName)};
    }

    public static LanguageFlags fromJson(JSONObject json) throws JSONException {
        LanguageFlags languageFlags = new LanguageFlags();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getBoolean throws JSONException for a non-boolean value, which ends the copy and
            // leaves the map unreturned.
            languageFlags.put(key, Boolean.valueOf(json.getBoolean(key)));
        }
        return languageFlags;
    }

    public List<String> getEnabledNames() {
        List<String> names = new ArrayList<>();
        if (size() > 0) {
            // Only entries set to true are collected, in HashMap iteration order; null keys are
            // skipped, and a null value throws inside the try, so it is logged and the rest are
            // still read.
            for (Map.Entry<String, Boolean> entry : entrySet()) {
                String key = entry.getKey();
                if (key != null) {
                    try {
                        if (entry.getValue().booleanValue()) {
                            names.add(HtmlTextHelper.decode(key));
                        }
                    } catch (Throwable th) {
                        ErrorLogger.log(th);
                    }
                }
            }
        }

        return names;
    }

    public Boolean getValue(String code) {
        return super.get(HtmlTextHelper.encode(code));
    }

    public String getKeyAt(int i) {
        // Indexes a fresh array of the encoded keys in hash order, so positions can change after
        // any put; an index out of range throws.
        return (String) keySet().toArray()[i];
    }

    public boolean isEnabled(String code) {
        // getValue returns null for an unknown code, so this call throws NullPointerException
        // instead of returning false.
        return getValue(code).booleanValue();
    }

    public Boolean put(String code, Boolean enabled) {
        return super.put(HtmlTextHelper.encode(code), enabled);
    }
}
