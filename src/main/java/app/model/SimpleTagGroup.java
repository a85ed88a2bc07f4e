package app.model;

import android.text.TextUtils;

import app.core2.ListUtils;

import java.util.List;

/**
 * Always visible and selectable, and never loading. The name stays null until setName is called.
 */
public class SimpleTagGroup implements TagGroup {
    private boolean checked;
    private String description;
    private List<Hashtag> items;
    private String name;

    @Override
    public boolean isLoading() {
        return false;
    }

    public SimpleTagGroup(List<Hashtag> list) {
        this.items = list;
        this.description = "";
    }

    @Override
    public void setDescription(String str) {
        this.description = str;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getJoinedNames() {
        List<Hashtag> items2 = getItems();
        // Joins with Hashtag.toString, so tags keep their "#" and are separated by spaces. A null
        // or empty list gives "".
        return ListUtils.isNotEmpty(items2) ? TextUtils.join(" ", items2) : "";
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
    public void setChecked(boolean z) {
        this.checked = z;
    }

    @Override
    public void setName(String str) {
        this.name = str;
    }

    public String toString() {
        String str = this.name;
        // Only toString falls back to "unknown"; getName still returns null.
        return str == null ? "unknown" : str;
    }

    @Override
    public String getCountText() {
        List<Hashtag> list = this.items;
        // A null list counts as "0".
        return String.valueOf(list == null ? 0 : list.size());
    }
}
