package ui;

import com.sunraylabs.tags_for_promo.R;

/** View ids of the HTML page screen. */
public final class ViewIds {
    public static final int webView = R.id.web_view;
    public static final int progressBar = R.id.progress_bar;
}
