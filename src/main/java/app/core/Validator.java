package app.core;

import android.text.TextUtils;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Checks form fields and shows the error on the field's layout.
 */
public final class Validator {

    private Validator() {
    }

    /**
     * True when the value fails: a required value that is empty. The layout then shows the
     * message; otherwise its error is cleared.
     */
    public static boolean validate(boolean required, TextInputLayout layout, String value, int messageId) {
        boolean failed = required && TextUtils.isEmpty(value);
        layout.setError(failed ? layout.getContext().getString(messageId) : null);
        return failed;
    }
}
