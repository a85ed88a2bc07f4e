/*
 * Sorts hashtag lists in place, either alphabetically ignoring case or by descending media count;
 * sortedCopy sorts a new list so the caller's collection stays unchanged.
 */
package app.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.core2.ListUtils;
import app.model.Hashtag;

public final class TagSorter {

    public static List<Hashtag> sortedCopy(Collection<Hashtag> tags) {
        // Empty or missing input yields null rather than an empty list.
        if (ListUtils.isEmpty(tags)) {
            return null;
        }
        List<Hashtag> data = new ArrayList<>(tags);
        sortByName(data);
        return data;
    }

    public static void sortByName(List<Hashtag> tags) {
        Collections.sort(tags, new Comparator<Hashtag>() {
            @Override
            public int compare(Hashtag first, Hashtag second) {
                // Case-insensitive, so 'Food' and 'food' tie and keep their relative order, since
                // the sort is stable.
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
    }

    public static void sortByCount(List<Hashtag> tags) {
        Collections.sort(tags, new Comparator<Hashtag>() {
            @Override
            public int compare(Hashtag ht1, Hashtag ht2) {
                long a = ht1.mediaCount;
                long b = ht2.mediaCount;
                // Larger counts come first; comparing instead of subtracting avoids long overflow.
                return a > b ? -1 : (a == b ? 0 : 1);
            }
        });
    }
}
