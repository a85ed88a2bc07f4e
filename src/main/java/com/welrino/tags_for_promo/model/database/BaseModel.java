/*
 * Shared base for the stored models, adding id checks that treat a null database id as absent and
 * report it as -1.
 */
package com.welrino.tags_for_promo.model.database;

import com.activeandroid.Model;

public class BaseModel extends Model {

    public boolean hasId() {
        return getId() != null;
    }

    public final long getIdOrMinusOne() {
        return getId() == null ? -1 : getId();
    }

}
