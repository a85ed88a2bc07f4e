/*
 * Shows an editable title-and-details dialog and reports the result to a listener. A static
 * factory fills the inner ArgsBuilder held in params, and onCreateDialog calls buildView, which
 * inflates the layout and copies those params into the views. OK trims both fields and validates
 * them, then calls onSave with the stored action and payload. Cancel calls onCancel. After either
 * one, the dialog is cancelled. Params must be set before the dialog is created, because buildView
 * reads them only when it first inflates the view.
 */
package app.catalog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.bridge.TagsCore;
import app.core.Validator;
import app.core2.AndroidResources;
import app.core2.AppCharsets;
import app.di.ServiceLocator;
import app.layout.EditTextUtils;
import app.util.ActivityUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.sunraylabs.tags_for_promo.R;

public class CardEditorDialogFragment extends DialogFragment
        implements View.OnClickListener {

    // static factory

    public static CardEditorDialogFragment newInstance(String title, String details, int titleHint, int detailHint) {
        // Turns the two hint resource ids into strings and adds the platform OK text and the app's
        // cancel text. The action is fixed to "EDIT_ACTION", the payload is null and cancelable is
        // true.
        AndroidResources res = AppCharsets.getInstance().getResources();
        return CardEditorDialogFragment
                .createWithParams(title, details, res.getString(titleHint), res.getString(detailHint),
                        res.getString(android.R.string.ok), res.getString(R.string.cancel), "EDIT_ACTION", null, true);
    }

    /**
     * Chains the builder setters on the new instance's params, so the values are stored in fields
     * and not in fragment arguments.
     */
    public static CardEditorDialogFragment createWithParams(String title, String details, String hint, String hint2, String okText, String cancelText, String action, Object payload, boolean cancelable) {
        CardEditorDialogFragment instance = new CardEditorDialogFragment();
        instance.params
                .setTexts(title, details, hint, hint2, okText, cancelText)
                .setAction(action)
                .setCancelable(cancelable)
                .setPayload(payload);
        return instance;
    }


    // params

    public class ArgsBuilder {
        protected boolean cancelable = true;
        protected String title, details, titleHint, detailsHint, okText, cancelText;
        protected String action;
        protected Object payload;

        public final ArgsBuilder setCancelable(boolean value) {
            this.cancelable = value;
            return this;
        }

        public final ArgsBuilder setTexts(String title, String details, String hint, String hint2, String okText, String cancelText) {
            this.title = title;
            this.details = details;
            this.titleHint = hint;
            this.detailsHint = hint2;
            this.okText = okText;
            this.cancelText = cancelText;
            return this;
        }

        public ArgsBuilder setAction(String value) {
            this.action = value;
            return this;
        }

        public ArgsBuilder setPayload(Object value) {
            this.payload = value;
            return this;
        }


    }


    /**
     * Read by buildView for texts and hints and by onClick for the action and payload passed to
     * the listener.
     */
    public ArgsBuilder params = new ArgsBuilder();
    /**
     * Stays null until buildView inflates it, and the null check there makes inflation happen once
     * per instance.
     */
    protected View dialogView;

    // controls
    protected EditText titleEdit, detailsEdit;
    protected TextInputLayout titleLayout, detailsLayout;
    /**
     * These are null until buildView runs, so setOkVisible and setCancelVisible may only be called
     * after inflation.
     */
    protected AppCompatButton okButton, cancelButton;

    // listener
    public interface EditorListener {
        void onSave(String action, Object payload, String title, String details);

        void onCancel(String action, Object payload);
    }

    /**
     * May be null, in which case clicks only close the dialog.
     */
    public EditorListener listener;

    /**
     * Supplies an empty onCancel, so an implementer only has to write onSave.
     */
    public abstract static class EditorListenerAdapter implements EditorListener {
        @Override
        public void onCancel(String action, Object payload) {
        }
    }

    private CardEditorDialogFragment buildView() {
        // With no attached activity nothing is inflated and dialogView stays null, so
        // onCreateDialog then sets a null view.
        if (dialogView == null && getActivity() != null) {
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_card_editor_dialog, null);
            titleEdit = dialogView.findViewById(R.id.title_edit_text);
            titleLayout = dialogView.findViewById(R.id.title_input_layout);
            detailsEdit = dialogView.findViewById(R.id.details_edit_text);
            detailsLayout = dialogView.findViewById(R.id.details_input_layout);
            okButton = dialogView.findViewById(R.id.message_dialog_ok_button);
            cancelButton = dialogView.findViewById(R.id.message_dialog_cancel_button);

            // Each text is applied only when it is non-empty, so the layout's own text stays
            // otherwise. A failure while setting it falls back to a default.
            try {
                if (!TextUtils.isEmpty(params.okText))
                    okButton.setText(params.okText);
            } catch (Throwable ignored) {
                okButton.setText(android.R.string.ok);
            }
            try {
                if (!TextUtils.isEmpty(params.cancelText))
                    cancelButton.setText(params.cancelText);
            } catch (Throwable ignored) {
                cancelButton.setText("No");
            }
            try {
                if (!TextUtils.isEmpty(params.title)) {
                    titleEdit.setText(params.title);
                    // Puts the cursor after the prefilled text so typing continues at the end.
                    EditTextUtils.moveCursorToEnd(titleEdit);
                }
            } catch (Throwable ignored) {
                titleEdit.setText("");
            }
            try {
                if (!TextUtils.isEmpty(params.details)) {
                    detailsEdit.setText(params.details);
                    EditTextUtils.moveCursorToEnd(detailsEdit);
                }
            } catch (Throwable ignored) {
                detailsEdit.setText("");
            }
            // Hints are set even when null or empty.
            titleLayout.setHint(params.titleHint);
            detailsLayout.setHint(params.detailsHint);
            titleEdit.requestFocus();

            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            // A button whose text is empty is set to GONE. For example, createWithParams with
            // okText "" leaves only the cancel button visible.
            setOkVisible(!TextUtils.isEmpty(params.okText));
            setCancelVisible(!TextUtils.isEmpty(params.cancelText));
        }

        // Logged on every call, including calls where the view already exists.
        ServiceLocator.get(TagsCore.class).getAdsConfig().logEvent("lite_Editor", "");
        return this;
    }

    public void cancelDialog() {
        // Uses getDialog(), so the dialog must already have been created.
        getDialog().cancel();
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog on the current activity under a fixed tag, and does nothing when that
     * activity is dead.
     */
    public void showDialog() {
        Activity activity = ActivityUtils.getCurrentActivity();
        if (!ActivityUtils.isDead(activity)) {
            show(activity.getFragmentManager(), "CardEditorDialogFragment");
        }
    }

    public final CardEditorDialogFragment setCancelVisible(boolean cancel) {
        int visibility = cancel ? View.VISIBLE : View.GONE;
        cancelButton.setVisibility(visibility);
        return this;
    }

    /**
     * true makes the OK button VISIBLE, false makes it GONE.
     */
    public final CardEditorDialogFragment setOkVisible(boolean cancel) {
        int visibility = cancel ? View.VISIBLE : View.GONE;
        okButton.setVisibility(visibility);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_dialog_ok_button) {
            String title = titleEdit.getText().toString().trim();
            // When validate returns true, the click returns early. The dialog stays open and the
            // details field is not checked yet.
            if (Validator.validate(true, titleLayout, title, R.string.required_field))
                return;

            String details = detailsEdit.getText().toString().trim();
            if (Validator.validate(true, detailsLayout, details, R.string.required_field))
                return;

            // Both values are trimmed, so a title "  Sale " is passed as "Sale".
            if (listener != null)
                listener.onSave(params.action, params.payload, title, details);
        } else if (v.getId() == R.id.message_dialog_cancel_button) {
            if (listener != null)
                listener.onCancel(params.action, params.payload);
        }
        // Reached after the save or cancel branch, and also for a click from any other view id.
        cancelDialog();
    }

    // dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogAnimation);
        // Must run before setView, because dialogView is null until buildView inflates it.
        buildView();
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the dialog whenever the fragment pauses, so it does not survive the app going
        // to the background.
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
