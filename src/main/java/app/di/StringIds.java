package app.di;

/** String ids of the info screen, the help videos and the feedback mail. */
public final class StringIds {
    public static final int message_title = R.string.message_title;
    public static final int name_format = R.string.name_format;
    public static final int settings_message = R.string.settings_message;
    public static final int title_text = R.string.title_text;
    public static final int token_text = R.string.token_text;
    public static final int itemLabel = R.string.item_label;
    public static final int itemLabelFormat = R.string.item_label_format;
    public static final int deviceInfo = R.string.device_info;
    public static final int feedback = R.string.feedback;
}
