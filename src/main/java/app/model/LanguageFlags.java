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

/**
 * Keys are stored encoded. put and getValue encode for the caller, so they take plain codes, but
 * the inherited get does not.
 */
public class LanguageFlags extends HashMap<String, Boolean> {

    public interface Callback {
        void onComplete();
    }

    public static String[] getLocaleNames(String str) {
        String str2 = "em";
        String str3;
        // "em" in any case maps to "Emoji", and the first name stays "em". The result is then
        // {encode("em"), encode("Emoji")}.
        if (str.equalsIgnoreCase(str2)) {
            str3 = "Emoji";
        } else {
            // The first name is the language in its own locale. The second is the full name in the
            // default locale.
            Locale locale = new Locale(HtmlTextHelper.decode(str));
            str2 = locale.getDisplayLanguage(locale);
            str3 = locale.getDisplayName();
        }
        return new String[]{HtmlTextHelper.encode(str2), HtmlTextHelper.encode(str3)};
    }

    public static LanguageFlags fromJson(JSONObject jSONObject) throws JSONException {
        LanguageFlags languageFlags = new LanguageFlags();
        Iterator keys = jSONObject.keys();
        while (keys.hasNext()) {
            String str = (String) keys.next();
            // Goes through put, so each JSON key is encoded once more. getBoolean throws for
            // non-boolean values.
            languageFlags.put(str, Boolean.valueOf(jSONObject.getBoolean(str)));
        }
        return languageFlags;
    }

    public List<String> getEnabledNames() {
        List<String> arrayList = new ArrayList<>();
        if (size() > 0) {
            for (Map.Entry entry : entrySet()) {
                String str = (String) entry.getKey();
                if (str != null) {
                    try {
                        if (((Boolean) entry.getValue()).booleanValue()) {
                            // Keys are decoded back to plain codes. An entry whose value fails to
                            // read is logged and skipped.
                            arrayList.add(HtmlTextHelper.decode(str));
                        }
                    } catch (Throwable th) {
                        ErrorLogger.log(th);
                    }
                }
            }
        }

        return arrayList;
    }

    public Boolean getValue(String str) {
        return (Boolean) super.get(HtmlTextHelper.encode(str));
    }

    public String getKeyAt(int i) {
        // Index order follows HashMap iteration, not insertion, and the key set is copied on every
        // call.
        return (String) keySet().toArray()[i];
    }

    public boolean isEnabled(String str) {
        // Throws NullPointerException for a code that has no entry.
        return getValue(str).booleanValue();
    }

    public Boolean put(String str, Boolean bool) {
        return (Boolean) super.put(HtmlTextHelper.encode(str), bool);
    }
}
