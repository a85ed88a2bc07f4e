/*
 * Keeps a hashtag group in memory: a caller-supplied list, a name, a description and a checked
 * flag; it is never loading or hidden and is always selectable. The list is held by reference, so
 * caller changes show through getItems, getJoinedNames and getCountText.
 */
package app.model;

import android.text.TextUtils;

import app.core2.ListUtils;

import java.util.List;

public class SimpleTagGroup implements TagGroup {
    private boolean checked;
    private String description;
    private List<Hashtag> items;
    private String name;

    @Override
    public boolean isLoading() {
        return false;
    }

    /**
     * The name starts as null and the description as an empty string.
     */
    public SimpleTagGroup(List<Hashtag> items) {
        this.items = items;
        this.description = "";
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getJoinedNames() {
        List<Hashtag> tags = getItems();
        // TextUtils.join calls each Hashtag's toString, which is its tag, so tags "#a" and "#b"
        // give "#a #b".
        return ListUtils.isNotEmpty(tags) ? TextUtils.join(" ", tags) : "";
    }

    @Override
    public int getViewType() {
        return 6;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public List<Hashtag> getItems() {
        return this.items;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        // A group with no name prints as "unknown".
        return this.name == null ? "unknown" : this.name;
    }

    @Override
    public String getCountText() {
        // A null list counts as "0".
        return String.valueOf(this.items == null ? 0 : this.items.size());
    }
}
