/*
 * Lists language toggles from a LanguageFlags set, binding each row's key and enabled state into a
 * view holder that reports changes to the supplied callback. The set starts empty, so nothing
 * shows until reload fetches flags from the sync store and redraws every row.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welrino.tags_for_promo.view.adapter.viewholder.LanguageViewHolder;
import com.sunraylabs.tags_for_promo.R;

import app.bridge.TagsCore;
import app.di.ServiceLocator;
import app.model.LanguageFlags;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {

    /**
     * Replaced wholesale by reload, never mutated here.
     */
    private LanguageFlags languages = new LanguageFlags();
    private final LanguageFlags.Callback listener;

    public LanguageAdapter(LanguageFlags.Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        // Position maps to a key by the flags' own ordering.
        String key = languages.getKeyAt(position);
        holder.bindLanguage(key, languages.isEnabled(key));
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_language, parent, false);
        return new LanguageViewHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public void reload() {
        TagsCore core = ServiceLocator.get(TagsCore.class);
        languages = core.getSyncStore().loadLanguageFlags();
        notifyDataSetChanged();
    }
}
