/*
 * Inflates the socials layout into itself. Each setVisible(true) reloads the link list from
 * TransferRepository's config into the adapter and leaves the row gone when that list is empty.
 * With six links or fewer the columns split the screen width. Item clicks go through
 * handleItemClick to copyHashtag, which first hides the row.
 */
package com.welrino.tags_for_promo.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.bridge.AppSettings;
import app.core2.HtmlTextHelper;
import app.core2.ListUtils;
import app.di.ServiceLocator;
import app.layout.ViewUtils;
import app.model.SocialLink;
import app.tags.TransferRepository;

import com.fenlavo.view.recyclerview.AutoFitRecyclerView;
import com.welrino.tags_for_promo.view.adapter.SocialsAdapter;
import com.sunraylabs.tags_for_promo.R;

import app.base.OnItemClickListener;

import java.util.List;

/**
 * Row of social links; tapping one copies its id to the clipboard, shows a toast, marks the
 * link as used and opens its app or page.
 */
public class SocialsView extends LinearLayout {
    private AutoFitRecyclerView recyclerView;
    private final SocialsAdapter adapter = new SocialsAdapter();
    /**
     * Pixel size of l_size, taken off both sides of the screen width when sizing columns.
     */
    private int margin;

    public SocialsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_socials, this);

        recyclerView = findViewById(R.id.socials_recycler_view);

        margin = getResources().getDimensionPixelSize(R.dimen.l_size);
    }

    @SuppressLint("WrongConstant")
    private void copyHashtag(SocialLink item) {

        // The row hides itself before copying, so it is already gone when the link is opened.
        ViewUtils.setVisible(this, false);

        ServiceLocator.getInstance();
        HtmlTextHelper.copyToClipboard(item.getId());

        ViewUtils.showToast(R.string.hashtags_copied);

        AppSettings.getInstance().markUsed(item);

        item.openApp();
    }

    static void handleItemClick(SocialsView s, SocialLink item) {
        s.copyHashtag(item);
    }

    /**
     * Showing re-runs populateAdapter every time, so the items and the click listener follow the
     * current config.
     */
    public void setVisible(boolean visible) {
        if (visible)
            setVisibility(populateAdapter() ? VISIBLE : GONE);
        else setVisibility(GONE);
    }

    private boolean populateAdapter() {
        final List<SocialLink> socials = TransferRepository.INSTANCE.getConfig().getItems();

        boolean has = ListUtils.isNotEmpty(socials);

        if (has) {
            int count = socials.size();

            // with few socials the columns share the screen width
            if (count <= 6) {
                int[] screenSize = ViewUtils.getScreenSize(ServiceLocator.getApp().getContext());
                // Example: a 1080 px screen, a 32 px margin and 4 links give (1080 − 64) / 4 = 254
                // px per column. Math.max keeps the result at least 1.
                int width = Math.max(1, (screenSize[0] - margin * 2) / count);

                recyclerView.setColumnWidth(width);
            }

            adapter.setOnItemClickListener(
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            // The listener closes over this call's list, so positions index the
                            // same list that is passed to setItems below.
                            final SocialLink item = socials.get(position);

                            handleItemClick(SocialsView.this, item);
                        }
                    });
            recyclerView.setAdapter(adapter);
            adapter.setItems(socials);
        }

        return has;
    }
}
