/*
 * Reads a set of bundle tag strings from the "bnd" array of a JSON object. A missing or malformed
 * array gives an empty set. Writing back is not supported, since toJsonObject returns null.
 */
package settings.bundle.model;

import java.util.HashSet;
import java.util.Set;

import app.json.JsonModel;
import app.json.JsonParser;

import org.json.JSONObject;

public class BundleTagsData extends JsonModel {
    @Override
    public void populate(JSONObject json) throws Throwable {
        try {
            this.bundleTags = JsonParser.parseStringSet(json.getJSONArray(FIELD_bundle));
        } catch (Throwable ignored) {
            this.bundleTags = new HashSet<>();
        }
        // Marks the field as populated even when parsing failed and the set is empty.
        setFieldSet(true);
    }

    @Override
    public JSONObject toJsonObject() throws Throwable {
        return null;
    }

    private Set<String> bundleTags = new HashSet<>();

    /**
     * Bundle tags collection
     *
     * @return collection of tags
     */
    public Set<String> getBundleTags() {
        return bundleTags;
    }

    private static final String FIELD_bundle = "bnd";
}
