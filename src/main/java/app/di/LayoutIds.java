package app.di;

/** Layout ids of the info screen. */
public final class LayoutIds {
    public static final int activityInfo = R.layout.activity_info;
    public static final int purchase_fragment = R.layout.purchase_fragment;
}
