/*
 * Shows a message dialog whose content comes from a Builder: build() creates the fragment and
 * attaches that builder, and onCreateDialog inflates and fills the layout through bindViews before
 * wrapping it in an AlertDialog with the builder's theme. Button clicks and the back key are
 * passed to an optional Listener with the builder's action and data. Any click then cancels the
 * dialog. Pausing always dismisses it and reports onDismiss, so the dialog does not outlive the
 * screen that showed it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;

import app.core2.HtmlTextHelper;
import app.layout.ViewUtils;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class MessageDialog extends BaseDialogFragment<MessageDialog> implements View.OnClickListener {
    protected TextView titleView;
    protected TextView messageView;
    protected AppCompatButton positiveButton;
    protected AppCompatButton negativeButton;
    protected AppCompatButton neutralButton;
    protected ImageView imageView;

    /**
     * Gives getAction and bindViews usable values when the fragment is created through its
     * no-argument constructor rather than Builder.build.
     */
    private Builder builder = new Builder();
    private Listener listener;

    /**
     * Preset with title, message, all three button texts and the info icon, so all three buttons
     * are shown.
     */
    public static MessageDialog create() {
        return new Builder()
                .setTitle(StringIds.TITLE)
                .setMessage(StringIds.MESSAGE)
                .setPositiveText(StringIds.POSITIVE)
                .setNegativeText(StringIds.NEGATIVE)
                .setNeutralText(StringIds.NEUTRAL)
                .setImage((DrawableIds.INFO_ICON))
                .build();
    }

    /**
     * Sets no neutral text, so bindViews hides the neutral button; only the message is supplied by
     * the caller.
     */
    public static MessageDialog createWithMessage(String message) {
        return new Builder()
                .setTitle(StringIds.TITLE)
                .setMessage(message)
                .setPositiveText(StringIds.CONFIRM)
                .setNegativeText(StringIds.NEUTRAL)
                .setImage((DrawableIds.QUESTION_ICON))
                .build();
    }

    /**
     * Falls back to NONE_ACTION when there is no builder or the action is null or empty, so
     * listeners never receive an empty action.
     */
    protected String getAction() {
        if (builder != null) {
            if (!TextUtils.isEmpty(builder.action)) {
                return builder.action;
            }
        }
        return "NONE_ACTION";
    }

    /**
     * Runs its body only while view is still null and an activity is attached, so a fragment
     * inflates and configures its layout at most once. Without an activity nothing is bound and
     * the button fields stay null.
     */
    protected MessageDialog bindViews() {
        Activity activity = getActivity();
        if (view == null && activity != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(LayoutIds.DIALOG_MESSAGE, null);

            titleView = view.findViewById(ViewIds.TITLE);
            messageView = view.findViewById(ViewIds.MESSAGE);
            imageView = view.findViewById(ViewIds.IMAGE);
            positiveButton = view.findViewById(ViewIds.POSITIVE_BUTTON);
            negativeButton = view.findViewById(ViewIds.NEGATIVE_BUTTON);
            neutralButton = view.findViewById(ViewIds.NEUTRAL_BUTTON);

            if (builder.titleColor != 0){
                titleView.setTextColor(builder.titleColor);
            }
            if (builder.messageColor != 0){
                messageView.setTextColor(builder.messageColor);
            }

            if (builder.buttonColor != 0){
                positiveButton.setTextColor(builder.buttonColor);
                negativeButton.setTextColor(builder.buttonColor);
                neutralButton.setTextColor(builder.buttonColor);

                // Each button gets its own drawable instance rather than sharing one, so pressed
                // state on one button does not show on the others.
                final Drawable drawablePositive = ViewUtils.createPressedBackground(activity, builder.buttonColor, false);
                final Drawable drawableNegative = ViewUtils.createPressedBackground(activity, builder.buttonColor, false);
                final Drawable drawableNeutral = ViewUtils.createPressedBackground(activity, builder.buttonColor, false);

                positiveButton.setBackground(drawablePositive);
                negativeButton.setBackground(drawableNegative);
                neutralButton.setBackground(drawableNeutral);
            }

            if (builder.backgroundTint != 0){
                // mutate() gives the background its own state before tinting, so the tint does not
                // spread to other users of the same drawable resource.
                Drawable background = DrawableCompat.wrap(view.getBackground());
                if (background != null) {
                    DrawableCompat.setTint(background.mutate(), builder.backgroundTint);
                    view.setBackground(background);
                }
            }

            // Empty text leaves the layout's text in place; a failure in setText falls back to a
            // fixed label instead. Visibility is decided separately further down.
            try {
                if (!TextUtils.isEmpty(builder.positiveText)) {
                    positiveButton.setText(builder.positiveText);
                }
            } catch (Throwable ignored) {
                positiveButton.setText("OK");
            }

            try {
                if (!TextUtils.isEmpty(builder.negativeText)) {
                    negativeButton.setText(builder.negativeText);
                }
            } catch (Throwable ignored) {
                negativeButton.setText("No");
            }

            try {
                if (!TextUtils.isEmpty(builder.neutralText)) {
                    neutralButton.setText(builder.neutralText);
                }
            } catch (Throwable ignored) {
                neutralButton.setText("");
            }

            try {
                // An empty title hides the title view entirely rather than showing a blank line.
                if (TextUtils.isEmpty(builder.title)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(builder.title);
                }
            } catch (Throwable ignored) {
                titleView.setVisibility(View.GONE);
            }

            try {
                // A drawable takes precedence over imageUrl; the URL is loaded by Glide in the
                // background. With neither, the image view keeps its layout visibility.
                if (builder.image != null){
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(builder.image);
                } else if (!TextUtils.isEmpty(builder.imageUrl)){
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(imageView.getContext()).load(builder.imageUrl).into(imageView);
                }
            } catch (Throwable ignored) {}

            try {
                if (TextUtils.isEmpty(builder.message)) {
                    messageView.setVisibility(View.GONE);
                } else {
                    // The message is rendered as HTML, and LinkMovementMethod makes any links in
                    // it clickable.
                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    HtmlTextHelper.setHtml(messageView, builder.message);
                }
            } catch (Throwable ignored) {
                messageView.setVisibility(View.GONE);
            }

            positiveButton.setOnClickListener(this);
            negativeButton.setOnClickListener(this);
            neutralButton.setOnClickListener(this);

            // A button is shown only when its text is non-empty, whatever fallback label was set
            // above.
            setPositiveButtonVisible(!TextUtils.isEmpty(builder.positiveText));
            setNegativeButtonVisible(!TextUtils.isEmpty(builder.negativeText));
            setNeutralButtonVisible(!TextUtils.isEmpty(builder.neutralText));
        }

        return this;
    }

    public MessageDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Needs the button fields, so it only works after bindViews has run.
     */
    public final MessageDialog setNegativeButtonVisible(boolean visible) {
        int visibility = View.GONE;
        if (visible) {
            visibility = View.VISIBLE;
        }
        negativeButton.setVisibility(visibility);
        return this;
    }

    public final MessageDialog setNeutralButtonVisible(boolean visible) {
        int visibility = View.GONE;
        if (visible) {
            visibility = View.VISIBLE;
        }
        neutralButton.setVisibility(visibility);
        return this;
    }

    public final MessageDialog setPositiveButtonVisible(boolean visible) {
        int visibility = View.GONE;
        if (visible) {
            visibility = View.VISIBLE;
        }
        positiveButton.setVisibility(visibility);
        return this;
    }

    /**
     * Any click notifies the matching listener callback, then always closes the dialog through
     * cancel.
     */
    @Override
    public void onClick(View view) {
        // Views are matched by id; a click from any other view reaches no callback but still
        // cancels the dialog.
        int id = view.getId();
        if (id == ViewIds.POSITIVE_BUTTON){
            if (listener != null){
                listener.onPositiveClick(getAction(), builder.data);
            }
        } else if (id == ViewIds.NEGATIVE_BUTTON){
            if (listener != null){
                listener.onNegativeClick(getAction(), builder.data);
            }
        } else if (id == ViewIds.NEUTRAL_BUTTON){
            if (listener != null){
                listener.onNeutralClick(getAction(), builder.data);
            }
        }
        cancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // bindViews must run before setView, because view stays null until it does.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), builder.theme);
        bindViews();
        dialogBuilder.setView(view);
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed and reported as a negative click
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the key release is reported, so one press gives one callback. Returning
                    // true for both press and release stops the default back handling from
                    // cancelling the dialog.
                    if (listener != null && event.getAction() == KeyEvent.ACTION_UP) {
                        listener.onNegativeClick(getAction(), builder.data);
                    }
                    return true;
                }
                return false;
            }
        });

        Dialog dialog = dialogBuilder.create();
        dialog.onBackPressed();
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window lets the layout's own, possibly tinted, background show instead
            // of the default frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // dismiss runs before onDismiss, so the listener is told after the dialog is already
        // closing.
        dismiss();
        if (listener != null) {
            listener.onDismiss(getAction(), builder.data);
        }
    }

    /**
     * Every callback is an empty method, so callers override only the events they care about.
     */
    public static class Listener {
        public void onDismiss(String action, Object data) {
        }

        public void onNegativeClick(String action, Object data) {
        }

        public void onNeutralClick(String action, Object data) {
        }

        public void onPositiveClick(String action, Object data) {
        }
    }

    public static final class Builder extends BaseBuilder<Builder> {
        /**
         * Each call creates a new fragment holding this same builder, so changing the builder
         * afterwards also changes any dialog already built from it.
         */
        public MessageDialog build() {
            MessageDialog dialogFragment = new MessageDialog();
            dialogFragment.builder = this;
            return dialogFragment;
        }
    }
}
