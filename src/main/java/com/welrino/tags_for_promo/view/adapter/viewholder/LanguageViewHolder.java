/*
 * Holder for one language row. bindLanguage sets the row title from the locale names for a code
 * and styles the row's circle checkbox from the current theme. It also installs a listener that,
 * when the check animation ends, saves whether the language is enabled and then notifies the
 * optional callback.
 */
package com.welrino.tags_for_promo.view.adapter.viewholder;

import android.graphics.Color;
import android.view.View;

import app.base.BaseViewHolder;
import app.bridge.TagsCore;
import app.core2.ErrorLogger;
import app.di.ServiceLocator;
import app.model.LanguageFlags;
import app.tags2.SyncStore;
import app.tags2.TagTheme;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenlavo.common.view.widget.CheckedTitleButton;
import com.fenlavo.common.view.widget.CircleCheckBox;
import com.sunraylabs.tags_for_promo.R;

public class LanguageViewHolder extends BaseViewHolder {

    private final LanguageFlags.Callback listener;

    @BindView(R.id.language_button)
    CheckedTitleButton checkedButton;

    private final TagTheme settings = ServiceLocator.get(TagsCore.class).getTheme();

    public LanguageViewHolder(View view, LanguageFlags.Callback listener) {
        super(view);
        this.listener = listener;
        ButterKnife.bind(this, view);

        checkedButton.getCheckBox().setShadowEnabled(false);
    }

    public void bindLanguage(final String code, boolean selected) {
        try {
            String[] bound = LanguageFlags.getLocaleNames(code);
            // The title is the second entry of the names array. A shorter array throws here, and
            // the catch below only logs the error, which leaves the row partly bound.
            checkedButton.withTitle(bound[1]);
            checkedButton.getCheckBox().applyStyle(settings.checkIcon, "", "", "", 18, 4, settings.buttonColor, settings.selectedTagColor, Color.GRAY);
            checkedButton.getCheckBox().setCheckedAnimated(selected, true, false);
            checkedButton.getCheckBox().setBorderWidthAndColor(0.9f, settings.grayBorderColor);
            checkedButton.withCheckedChangeListener(new CircleCheckBox.NoOpCheckedChangeListener() {
                @Override
                public void onCheckedAnimationEnd(CircleCheckBox buttonView, boolean isChecked) {
                    SyncStore ss = ServiceLocator.get(TagsCore.class).getSyncStore();
                    // The change is committed right away, but only after the animation finishes,
                    // so the store and the callback both see the final checked state.
                    ss.setLanguageEnabled(code, isChecked);
                    ss.commit();

                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });

        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }
}
