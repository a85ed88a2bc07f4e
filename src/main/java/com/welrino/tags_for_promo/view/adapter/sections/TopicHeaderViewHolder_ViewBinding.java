/*
 * Binds TopicHeaderViewHolder's nameTextView to the topic_language_label view and clears it on
 * unbind. unbind works only once, because it nulls the holder reference and a repeat call throws.
 */
package com.welrino.tags_for_promo.view.adapter.sections;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sunraylabs.tags_for_promo.R;

public final class TopicHeaderViewHolder_ViewBinding implements Unbinder {
    private TopicHeaderViewHolder holder;

    public TopicHeaderViewHolder_ViewBinding(TopicHeaderViewHolder holder, View source) {
        this.holder = holder;

        // Throws if the layout lacks that id or the view found there is not a TextView.
        holder.nameTextView = Utils.findRequiredViewAsType(source, R.id.topic_language_label, "field 'nameTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        TopicHeaderViewHolder holder = this.holder;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.nameTextView = null;
    }
}
