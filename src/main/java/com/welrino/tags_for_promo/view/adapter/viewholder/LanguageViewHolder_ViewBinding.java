/*
 * Connects LanguageViewHolder.checkedButton to the language_button view and clears it on unbind.
 * The stored holder shows whether bindings are live, so unbind works only once.
 */
package com.welrino.tags_for_promo.view.adapter.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlavo.common.view.widget.CheckedTitleButton;
import com.sunraylabs.tags_for_promo.R;

public class LanguageViewHolder_ViewBinding implements Unbinder {
    private LanguageViewHolder holder;

    public LanguageViewHolder_ViewBinding(LanguageViewHolder holder, View source) {
        this.holder = holder;

        // Throws if the id is missing or the view found there is not a CheckedTitleButton.
        holder.checkedButton = Utils.findRequiredViewAsType(source, R.id.language_button, "field 'checkedButton'", CheckedTitleButton.class);
    }

    @Override
    public void unbind() {
        LanguageViewHolder holder = this.holder;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.checkedButton = null;
    }
}
