/*
 * Gives dialog fragments a shared cancel and two show helpers; showing first checks the activity,
 * and any exception from that check or from show is swallowed, so the dialog is simply not shown.
 */
package app.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;

import app.util.ActivityUtils;

public abstract class BaseDialogFragment<D extends BaseDialogFragment> extends DialogFragment {
    protected View view;

    public void cancel() {
        getDialog().cancel();
    }

    public void showCurrent() {
        showIfActive(ActivityUtils.getCurrentActivity());
    }

    public void showIfActive(Activity activity) {
        try {
            if (!ActivityUtils.isDead(activity)) {
                show(activity.getFragmentManager(), getTag());
            }
        } catch (Throwable ignored) {}
    }
}
