// Stand-in for ActiveAndroid's Select (see com.activeandroid.ActiveAndroid): starts a SELECT of the
// given columns ("*" by default), optionally DISTINCT.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    private final String columns;
    private boolean distinct;

    public Select() {
        this("*");
    }

    public Select(String columns) {
        this.columns = columns;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type, (distinct ? "DISTINCT " : "") + columns);
    }
}
