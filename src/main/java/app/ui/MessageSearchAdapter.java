/*
 * Backs a searchable list of saved messages with a database cursor from the tag repository,
 * turning the row at each position into a Message on demand. Filtering swaps in a new cursor for
 * the query and closes the old one; each row offers a delete icon that removes its message and
 * invalidates the list.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fenlavo.common.view.widget.FontIconView;
import com.welrino.tags_for_promo.model.local.Message;
import com.sunraylabs.tags_for_promo.R;

import app.bridge.TagsCore;
import app.di.ServiceLocator;
import app.core2.ErrorLogger;

public class MessageSearchAdapter extends BaseAdapter implements Filterable {
    /**
     * Null until applyFilter first runs, so count and item lookups need a filter pass first.
     */
    private Cursor cursor;

    @Override
    public Message getItem(int position) {
        // Positions the shared cursor before mapping its current row to a Message.
        cursor.moveToPosition(position);
        return (Message) ServiceLocator.get(TagsCore.class).getTagRepository().createModel(cursor, Message.class);

    }

    public final void applyFilter(CharSequence query) {
        if (query == null) {
            query = "";
        }
        Cursor previous = cursor;
        cursor = ServiceLocator.get(TagsCore.class).getTagRepository().getCursor(query.toString(), Message.class);
        // Closing only after the replacement exists, and not when the repository returns the same
        // instance, keeps a live cursor from being closed.
        if (previous != null && previous != cursor) {
            previous.close();
        }
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // No background work: the query runs in publishResults, on the UI thread.
                return null;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                applyFilter(constraint);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message message = getItem(position);

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.message_search, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.message_text_view)).setText(message.text);
        try {
            FontIconView deleteTextView = ((FontIconView) convertView.findViewById(R.id.delete_text_view));
            // Captures this row's message, so a recycled view gets a fresh listener on each bind.
            deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ServiceLocator.get(TagsCore.class).getTagRepository().deleteMessage(message);
                    notifyDataSetInvalidated();

                }
            });
            deleteTextView.setIcon(ServiceLocator.get(TagsCore.class).getTheme().crossIcon);
        } catch (Throwable e) {
            // Failures wiring the delete icon are logged so the message text still shows.
            ErrorLogger.log(e);
        }
        return convertView;
    }
}
