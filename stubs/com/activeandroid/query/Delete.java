// Stand-in for ActiveAndroid's Delete (see com.activeandroid.ActiveAndroid): starts a DELETE.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, null);
    }
}
