package app.consent2;

/** Dimension ids of the onboarding image gallery. */
public final class DimenIds {
    public static final int CORNER_RADIUS = R.dimen.gallery_corner_radius;
    public static final int PADDING = R.dimen.gallery_padding;
}
