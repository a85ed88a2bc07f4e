package com.welrino.tags_for_promo.view.adapter.viewholder;

import android.view.View;

import app.base.BaseViewHolder;
import app.bridge.AppSettings;
import app.events.TagsUpdateEvent;
import app.model.Hashtag;
import app.model.TagGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenlavo.view.widget.shaper.ShaperFrameLayout;
import com.welrino.tags_for_promo.view.widget.TagCheckView;
import com.sunraylabs.tags_for_promo.R;

import org.greenrobot.eventbus.EventBus;

/**
 * A simple {@link RecyclerView.ViewHolder} that binds hashtag.
 */
public class TagViewHolder extends BaseViewHolder {

    @BindView(R.id.tag_checked_view)
    public TagCheckView hashTagCheckView;

    public TagViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bindTag(final Hashtag hashtag, int mWithoutHashColor) {
        hashTagCheckView.setText(hashtag.getFormattedName());
        // The stored selection overrides the hashtag's own flag before the view shows it.
        hashtag.setChecked(AppSettings.getInstance().isTagSelected(hashtag));
        hashTagCheckView.setChecked(hashtag.isChecked());

        // The listener captures this hashtag, so it is set on every bind. Each toggle updates
        // AppSettings first, then posts a TagsUpdateEvent for the hashtag's group through EventBus.
        hashTagCheckView.setOnCheckedChangeListener(new ShaperFrameLayout.CheckedChangeAdapter() {
            @Override
            public void onCheckedChanged(ShaperFrameLayout view, boolean checked) {
                if (checked) {
                    AppSettings.getInstance().addTag(hashtag);
                } else {
                    AppSettings.getInstance().removeTag(hashtag);
                }

                TagGroup group = hashtag.group;
                EventBus.getDefault().post(new TagsUpdateEvent(group));
            }
        });
    }
}
