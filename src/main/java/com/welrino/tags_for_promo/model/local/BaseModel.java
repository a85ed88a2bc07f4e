package com.welrino.tags_for_promo.model.local;

import com.activeandroid.Model;

/**
 * Base for every stored model. getId() stays null until the row is first saved.
 */
public class BaseModel extends Model {
    // -1 while the model has not been saved yet
    public final long getIdValue() {
        return getId() == null ? -1 : getId();
    }

    /**
     * False until the model has been saved, matching the -1 from getIdValue.
     */
    public boolean hasId() {
        return getId() != null;
    }
}
