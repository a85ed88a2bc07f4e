package states;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * One state of a multi-state check box: its value, its icon (null for none) and whether it counts
 * as checked. The setters return this so states can be built in one expression.
 */
public class CheckState {

    private int value;
    private Drawable drawable;
    private boolean checked;

    public CheckState setValue(int value) {
        this.value = value;
        return this;
    }

    public int getValue() {
        return value;
    }

    public CheckState setDrawable(int resId, Context context) {
        this.drawable = AppCompatResources.getDrawable(context, resId);
        return this;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public CheckState setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }
}
