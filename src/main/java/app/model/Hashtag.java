/*
 * Models one hashtag that is read from JSON, either flat or nested under a "hashtag" object, and
 * written back as a flat object with name and media_count. After populate the tag carries a
 * leading "#", which toJsonObject strips again. Equality and hashing look only at the tag text, so
 * two instances with the same tag match in sets and maps even when their counts differ. The styled
 * label is built from the count and name on first use and then cached, so later changes to tag or
 * mediaCount don't refresh it.
 */
package app.model;

import android.text.SpannableStringBuilder;

import app.json.JsonModel;
import app.model2.Item;
import app.tags.TransferRepository;

import org.json.JSONException;
import org.json.JSONObject;

public class Hashtag extends JsonModel implements Comparable<Hashtag>, Item {
    private boolean checked;
    private SpannableStringBuilder formattedName;

    public String tag;
    public long mediaCount;
    public TagGroup group;

    @Override
    public void populate(JSONObject json) throws Throwable {
        if (json != null) {
            try {
                if (json.has("hashtag")) {
                    JSONObject hashtagJson = json.getJSONObject("hashtag");
                    this.tag = "#" + hashtagJson.optString("name");
                    this.mediaCount = hashtagJson.optLong("media_count");
                    return;
                }
                this.tag = "#" + json.optString("name");
                this.mediaCount = json.optLong("media_count");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public JSONObject toJsonObject() throws Throwable {
        JSONObject json = new JSONObject();
        // replace drops every "#", not only the leading one, so "#a#b" is written as "ab".
        json.put("name", this.tag.replace("#", ""));
        json.put("media_count", this.mediaCount);
        return json;
    }

    public Hashtag(String tag, long mediaCount) {
        this.tag = tag;
        this.mediaCount = mediaCount;
    }

    public Hashtag(TagGroup group, String tag) {
        this.tag = tag;
        this.group = group;
    }

    public Hashtag() {
    }

    @Override
    public int compareTo(Hashtag hashtag) {
        return 0;
    }

    public SpannableStringBuilder getFormattedName() {
        // The label is built once; the analytics styling gets the count and the name as they are
        // at this first call.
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
        return this.tag != null ? this.tag.equals(hashtag.tag) : hashtag.tag == null;
    }

    public String getName() {
        return this.tag;
    }

    @Override
    public void setName(String name) {
        this.tag = name;
    }

    /**
     * The hash uses the same tag text that equals compares; with no tag it falls back to the
     * inherited hash.
     */
    public int hashCode() {
        return this.tag != null ? this.tag.hashCode() : super.hashCode();
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String toString() {
        return getName();
    }
}
