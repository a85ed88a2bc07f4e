/*
 * Holds a persisted set of cached tag strings under its storage key and loads it in the
 * constructor. mergeWith replaces the set with the tags from a BundleTagsData and saves it.
 * removeCachedTags and filterCached remove every cached entry from the collection the caller
 * passes in.
 */
package settings.bundle.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import app.core2.ListUtils;
import app.json.ConfigBase;
import app.json.JsonParser;
import app.json.Mergeable;
import app.model.Hashtag;

import org.json.JSONObject;

public class CachedTagsModel extends ConfigBase implements Mergeable<BundleTagsData> {
    static Set<String> tagsOf(CachedTagsModel model) {
        return model.cchTags;
    }

    public CachedTagsModel() {
        // Loads the stored set at construction. A missing or unreadable array becomes an empty set
        // in fromJson.
        load();
    }

    @Override
    public void fromJson(JSONObject json) throws Throwable {
        try {
            this.cchTags = JsonParser.parseStringSet(json.getJSONArray(FIELD_cachedtags));
        } catch (Throwable ignored) {
            this.cchTags = new HashSet<>();
        }
    }

    @Override
    public void toJson(JSONObject json) throws Throwable {
        json.put(FIELD_cachedtags, JsonParser.toJsonArray(this.cchTags));
    }

    @Override
    protected String getStorageKey() {
        return FIELD_cachedtags;
    }

    private Set<String> cchTags = new HashSet<>();

    public void removeCachedTags(Collection<String> collection) {
        // Changes the argument, not cchTags. For example, passing {a,b} while {b} is cached leaves
        // {a}.
        collection.removeAll(cchTags);
    }

    public void filterCached(Collection<Hashtag> collection) {
        ListUtils.removeIf(collection, new ListUtils.Predicate<Hashtag>() {
            @Override
            public boolean test(Hashtag hashtag) {
                // Matches on the hashtag's tag string against the current cached set.
                return tagsOf(CachedTagsModel.this).contains(hashtag.tag);
            }
        });
    }

    private static final String FIELD_cachedtags = "cch_tag:p8uC8IVU0H";

    @Override
    public void mergeWith(BundleTagsData data) {
        if (data != null) {
            // Keeps the same set object that the data returns, not a copy, then persists it. Null
            // data is ignored.
            this.cchTags = data.getBundleTags();
            save();
        }
    }
}
