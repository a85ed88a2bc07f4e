/*
 * Offers autocomplete suggestions for a typed query, merging tags fetched through the cards view
 * model with words from an optional Splitter, then showing each with query matches colored in the
 * theme accent. Filtering happens in publishResults, which starts the fetch; the callback replaces
 * the suggestion list and notifies the view.
 */
package app.ui;

import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bridge.TagsCore;
import app.catalog.CardsViewModel;
import app.di.ServiceLocator;
import app.filter.Splitter;
import app.model.Hashtag;
import app.model.Result;
import app.model.TagList;
import kotlin.Unit;

public class SuggestionAdapter extends BaseAdapter implements Filterable {

    private List<String> suggestions = new ArrayList<>();
    /**
     * Stays null until the first non-null filter, so early rows render without highlighting.
     */
    private String query;
    private Splitter source;

    /**
     * Colors every case-insensitive literal occurrence of text within search; for example
     * highlighting 'av' in 'Travel' spans indexes 2 to 4.
     */
    public static SpannableStringBuilder highlight(String search, String text, int color) {
        SpannableStringBuilder sb = new SpannableStringBuilder(search);

        // Find all occurrences of text to highlight
        try {
            Matcher m = Pattern.compile(Pattern.quote(text),
                    Pattern.CASE_INSENSITIVE).matcher(search);
            while (m.find()) {
                // A fresh span per match; reusing one would move it instead of adding another.
                ForegroundColorSpan fcs = new ForegroundColorSpan(color);
                // Attach CharacterStyle
                sb.setSpan(fcs, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            // Any failure, including a null text, leaves the string uncolored.
            e.printStackTrace();
        }

        return sb;
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    /**
     * Read each time results arrive, so it can change between queries.
     */
    public void setSource(Splitter source) {
        this.source = source;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null constraint keeps the current suggestions and only invalidates.
                if (constraint == null) {
                    notifyDataSetInvalidated();
                    return;
                }
                query = constraint.toString();
                CardsViewModel.Companion.launchCardsScreen(query, new Function1<Result, Unit>() {
                    @Override
                    public Unit invoke(Result result) {
                        TagList tl = result.getTags();
                        // Missing tag data yields an empty remote list rather than a failure.
                        List<Hashtag> remoteList = tl != null && tl.getTags() != null
                                ? tl.getTags()
                                : new ArrayList<Hashtag>();
                        HashSet<String> values = new HashSet<>();
                        for (Hashtag tag : remoteList) {
                            // Stripping '#' lets remote tags and split words dedupe in the same
                            // set.
                            values.add(tag.tag.replace("#", ""));
                        }
                        // Without a source, only remote tags are offered.
                        if (source != null) {
                            List<String> split = source.split(query);
                            values.addAll(split);
                        }
                        ArrayList<String> list = new ArrayList<>(values);
                        // Exact case-insensitive matches of the query sort first; all others tie,
                        // so their order follows the set's iteration.
                        Collections.sort(list, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                if (o1.equalsIgnoreCase(query) == o2.equalsIgnoreCase(query)) return 0;
                                else if (o1.equalsIgnoreCase(query)) return -1;
                                else return 1;
                            }
                        });

                        suggestions = list;

                        notifyDataSetChanged();
                        return Unit.INSTANCE;
                    }
                });

            }

        };
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The built-in layout's root is a TextView, and white text is set only on first
            // inflation.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) convertView).setTextColor(Color.WHITE);
        }

        final String suggest = getItem(position);
        ((TextView) convertView).setText(
                highlight(suggest, query, ServiceLocator.get(TagsCore.class).getTheme()
                        .accentColor));

        return convertView;

    }
}
