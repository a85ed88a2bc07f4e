/*
 * Contract for a group of hashtags shown as a list item: it gives its tags, a count text for
 * display, and hidden, selectable and loading flags. Description and joined-name access are marked
 * deprecated.
 */
package app.model;

import app.model2.Item;

import java.util.List;

public interface TagGroup extends Item {
    @Deprecated
    String getDescription();

    List<Hashtag> getItems();

    @Deprecated
    String getJoinedNames();

    boolean isHidden();

    boolean isSelectable();

    @Deprecated
    void setDescription(String str);

    String getCountText();

    boolean isLoading();
}
