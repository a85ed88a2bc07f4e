/*
 * Binds TopicItemViewHolder's checkView to a RectCheckView from the item layout and nulls it on
 * unbind. unbind works once; later calls throw because the holder reference is gone.
 */
package com.welrino.tags_for_promo.view.adapter.sections;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrino.tags_for_promo.view.widget.RectCheckView;
import com.sunraylabs.tags_for_promo.R;

public final class TopicItemViewHolder_ViewBinding implements Unbinder {
    private TopicItemViewHolder holder;

    public TopicItemViewHolder_ViewBinding(TopicItemViewHolder holder, View source) {
        this.holder = holder;

        // The id must resolve to a RectCheckView or one of its subclasses, otherwise the lookup
        // throws.
        holder.checkView = Utils.findRequiredViewAsType(source, R.id.topic_checked_view, "field 'checkView'", RectCheckView.class);
    }

    @Override
    public void unbind() {
        TopicItemViewHolder holder = this.holder;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.checkView = null;
    }
}
