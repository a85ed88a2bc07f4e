/*
 * Placeholder TagGroup with no content. It reports view type 7 and no name, description, count or
 * joined names. It is never hidden, checked, loading or selectable. Both setters and setChecked
 * discard their input, so its state never changes.
 */
package app.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.model.Hashtag;
import app.model.TagGroup;

/**
 * 何も持たない空の項目.
 */
public
class EmptyCheckableItem
        implements TagGroup {

    @Override
    public
    int getViewType() {

        return 7;
    }

    @Nullable
    @Override
    public
    String getDescription() {

        return null;
    }

    @Override
    public
    void setDescription(@Nullable final String description) {

    }

    @Override
    public
    List<Hashtag> getItems() {

        // Returns a new empty list on each call, so a caller that adds to it does not affect later
        // results.
        return new ArrayList<>();
    }

    @Override
    @NonNull
    public
    String getName() {

        return "";
    }

    @Override
    public
    void setName(@NonNull final String name) {

    }

    @Nullable
    @Override
    public
    String getCountText() {

        return null;
    }

    @Override
    public
    boolean isHidden() {

        return false;
    }

    @Nullable
    @Override
    public
    String getJoinedNames() {

        return null;
    }

    @Override
    public
    boolean isChecked() {

        return false;
    }

    @Override
    public
    boolean isLoading() {

        return false;
    }

    @Override
    public
    boolean isSelectable() {

        return false;
    }

    @Override
    public
    void setChecked(final boolean checked) {

    }
}
