package app.model;

import android.text.SpannableStringBuilder;

import app.json.JsonModel;
import app.model2.Item;
import app.tags.TransferRepository;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality and hash use only tag; group, mediaCount and checked state are ignored.
 */
public class Hashtag extends JsonModel implements Comparable<Hashtag>, Item {
    private boolean checked;
    private SpannableStringBuilder formattedName;

    public String tag;
    public long mediaCount;
    public TagGroup group;

    @Override
    public void populate(JSONObject jSONObject) throws Throwable {
        if (jSONObject != null) {
            try {
                // Accepts either a nested {"hashtag": {...}} object or the flat form. A missing
                // name still gets the "#" prefix, giving a tag of just "#".
                if (jSONObject.has("hashtag")) {
                    JSONObject jSONObject2 = jSONObject.getJSONObject("hashtag");
                    this.tag = "#" + jSONObject2.optString("name");
                    this.mediaCount = jSONObject2.optLong("media_count");
                    return;
                }
                this.tag = "#" + jSONObject.optString("name");
                this.mediaCount = jSONObject.optLong("media_count");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public JSONObject toJsonObject() throws Throwable {
        JSONObject jSONObject = new JSONObject();
        // Removes every "#", not only the leading one. So "#a#b" is written as "ab" and reads back
        // as "#ab".
        jSONObject.put("name", this.tag.replace("#", ""));
        jSONObject.put("media_count", this.mediaCount);
        return jSONObject;
    }

    /**
     * The tag is stored as given; no "#" is added here, unlike populate.
     */
    public Hashtag(String str, long j) {
        this.tag = str;
        this.mediaCount = j;
    }

    /**
     * mediaCount stays 0 with this constructor.
     */
    public Hashtag(TagGroup tagGroup, String str) {
        this.tag = str;
        this.group = tagGroup;
    }

    public Hashtag() {
    }

    @Override
    public int compareTo(Hashtag hashtag) {
        return 0;
    }

    public SpannableStringBuilder getFormattedName() {
        // Built once and cached; later changes to tag or mediaCount are not reflected.
        if (this.formattedName == null) {
            this.formattedName = TransferRepository.INSTANCE.getAnalytics().styledLabel(this.mediaCount, getName());
        }
        return this.formattedName;
    }

    @Override
    public int getViewType() {
        return 8;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Hashtag hashtag = (Hashtag) obj;
        String str = this.tag;
        String str2 = hashtag.tag;
        return str != null ? str.equals(str2) : str2 == null;
    }

    public String getName() {
        return this.tag;
    }

    @Override
    public void setName(String name) {
        this.tag = name;
    }

    public int hashCode() {
        String str = this.tag;
        return str != null ? str.hashCode() : super.hashCode();
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean z) {
        this.checked = z;
    }

    public String toString() {
        return getName();
    }
}
