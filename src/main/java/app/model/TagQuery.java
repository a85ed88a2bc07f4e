package app.model;

import app.json.ConfigBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Query settings persisted through ConfigBase. Defaults are source 2 and a range of 0 to 1000.
 */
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
        this.generatorSource = 2;
        load();
    }

    @Override
    protected void fromJson(JSONObject jSONObject) throws Throwable {
        if (jSONObject != null) {
            try {
                JSONArray optJSONArray = jSONObject.optJSONArray("queryTags");
                // queryTags is replaced only when the array is present; otherwise the previous
                // list is kept.
                if (optJSONArray != null) {
                    this.queryTags = new ArrayList();
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        this.queryTags.add(optJSONArray.getString(i));
                    }
                }
                // A missing generatorSource becomes 0, not the default 2. Missing range keys fall
                // back to 0 and 1000.
                this.generatorSource = jSONObject.optInt("generatorSource");
                this.minRangeCount = jSONObject.optInt("minRangeCount", 0);
                this.maxRangeCount = jSONObject.optInt("maxRangeCount", 1000);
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
        this.queryTags = null;
        super.clear();
    }

    @Override
    public int getOffset() {
        return this.minRangeCount;
    }

    @Override
    protected void toJson(JSONObject jSONObject) throws Throwable {
        jSONObject.put("queryTags", new JSONArray(this.queryTags));
        jSONObject.put("generatorSource", this.generatorSource);
        jSONObject.put("minRangeCount", this.minRangeCount);
        jSONObject.put("maxRangeCount", this.maxRangeCount);
    }

    @Deprecated
    public void setQueryTagsLegacy(List<String> list) {
    }

    public void setGeneratorSource(int i) {
        this.generatorSource = i;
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
        List<String> list = this.queryTags;
        // A null list yields a fresh empty list on each call, so anything added to it is not
        // stored.
        return list == null ? new ArrayList() : list;
    }
}
