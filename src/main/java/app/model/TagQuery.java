/*
 * Persisted settings for a tag query: a tag list, a generator source and a min/max count range,
 * kept under a fixed storage key through ConfigBase. The constructor sets the key names and a
 * source default of 2 before calling load. As QueryParams, the minimum count serves as the offset
 * and the maximum as the result limit, while getQueries never returns null. clear also drops the
 * tag list, which resetState leaves alone.
 */
package app.model;

import app.json.ConfigBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagQuery extends ConfigBase implements QueryParams {
    private int generatorSource;
    private int maxRangeCount;
    private final String maxRangeKey;
    private int minRangeCount;
    private final String minRangeKey;
    private List<String> queryTags;

    @Override
    protected String getStorageKey() {
        return "cch_tag:27cfJmD3mq";
    }

    public TagQuery() {
        this.maxRangeKey = "maxRangeCount";
        this.minRangeKey = "minRangeCount";
        // This default is set before load runs.
        this.generatorSource = 2;
        load();
    }

    @Override
    protected void fromJson(JSONObject json) throws Throwable {
        if (json != null) {
            try {
                // If the JSON has no "queryTags" array, the current list is kept as it is.
                JSONArray tagsJson = json.optJSONArray("queryTags");
                if (tagsJson != null) {
                    this.queryTags = new ArrayList();
                    for (int i = 0; i < tagsJson.length(); i++) {
                        this.queryTags.add(tagsJson.getString(i));
                    }
                }
                // A missing "generatorSource" reads as 0, not the constructor's 2; the range falls
                // back to 0 and 1000.
                this.generatorSource = json.optInt("generatorSource");
                this.minRangeCount = json.optInt("minRangeCount", 0);
                this.maxRangeCount = json.optInt("maxRangeCount", 1000);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    @Override
    protected void resetState() {
        this.generatorSource = 2;
        this.minRangeCount = 0;
        this.maxRangeCount = 1000;
        // save runs after the defaults are set. queryTags is not touched here, only in clear().
        save();
    }

    public void clear() {
        // The tags are dropped here before ConfigBase's own clear runs.
        this.queryTags = null;
        super.clear();
    }

    @Override
    public int getOffset() {
        return this.minRangeCount;
    }

    @Override
    protected void toJson(JSONObject json) throws Throwable {
        json.put("queryTags", new JSONArray(this.queryTags));
        json.put("generatorSource", this.generatorSource);
        json.put("minRangeCount", this.minRangeCount);
        json.put("maxRangeCount", this.maxRangeCount);
    }

    @Deprecated
    public void setQueryTagsLegacy(List<String> list) {
    }

    public void setGeneratorSource(int generatorSource) {
        this.generatorSource = generatorSource;
    }

    public void setQueryTags(List<String> list) {
        this.queryTags = list;
    }

    @Override
    public int getMaxResults() {
        return this.maxRangeCount;
    }

    @Override
    public List<String> getQueries() {
        // With no tags set, a new empty list comes back, so items added to it are not kept.
        List<String> list = this.queryTags;
        return list == null ? new ArrayList() : list;
    }
}
