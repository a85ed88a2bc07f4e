/*
 * A TextView that shows an icon set through IconResolver, returns itself from setIcon for
 * chaining, and drops to 40% opacity while disabled.
 */
package com.fenlavo.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.IconResolver;

public class FontIconView extends TextView {

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontIconView setIcon(String icon) {
        IconResolver.setIcon(this, icon);
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
