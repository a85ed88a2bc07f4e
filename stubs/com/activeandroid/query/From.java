// Stand-in for ActiveAndroid's From (see com.activeandroid.ActiveAndroid): the rest of a SELECT or
// DELETE on one model's table. where() starts the condition, and()/or() append to it as written;
// the values given with a clause are bound as parameters ("?"), a boolean as 1/0, a model as its
// id. execute() returns new model instances (they also go to the model cache).
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final String columns; // null for a DELETE
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String groupBy;
    private String orderBy;

    From(Class<? extends Model> type, String columns) {
        this.type = type;
        this.columns = columns;
    }

    public From where(String clause, Object... values) {
        where.setLength(0);
        args.clear();
        return append("", clause, values);
    }

    public From and(String clause, Object... values) {
        return append(" AND ", clause, values);
    }

    public From or(String clause, Object... values) {
        return append(" OR ", clause, values);
    }

    private From append(String op, String clause, Object[] values) {
        if (where.length() > 0) {
            where.append(op);
        }
        where.append(clause);
        for (Object value : values) {
            args.add(value);
        }
        return this;
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public String toSql() {
        String table = Cache.getTableInfo(type).getTableName();
        StringBuilder sql = new StringBuilder(columns == null ? "DELETE FROM " + table : "SELECT " + columns + " FROM " + table);
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return sql.toString();
    }

    /** The rows as models; for a DELETE, deletes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        if (columns == null) {
            Cache.openDatabase().execSQL(toSql(), getArguments());
            Cache.clear();
            return new ArrayList<>();
        }
        return query(toSql());
    }

    public <T extends Model> T executeSingle() {
        List<T> list = query(toSql() + " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String sql) {
        List<T> out = new ArrayList<>();
        try (Cursor cursor = Cache.openDatabase().rawQuery(sql, getArguments())) {
            while (cursor.moveToNext()) {
                Model model = type.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                out.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (T model : out) {
            Cache.addEntity(model);
        }
        return out;
    }

    /** The values bound to the clauses, in order, for a raw query of toSql(). */
    public String[] getArguments() {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object value = args.get(i);
            out[i] = value instanceof Model ? String.valueOf(((Model) value).getId())
                    : value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
        }
        return out;
    }
}
