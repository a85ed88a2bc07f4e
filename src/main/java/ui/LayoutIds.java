package ui;

import com.sunraylabs.tags_for_promo.R;

/** Layout ids of the HTML page screen. */
public final class LayoutIds {
    public static final int activityHtml = R.layout.activity_html;
}
