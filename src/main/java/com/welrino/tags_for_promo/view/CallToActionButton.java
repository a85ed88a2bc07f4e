/*
 * A RectCheckView whose content comes from the call-to-action layout: onInit inflates that layout
 * into this view, points the inherited textView at its label and starts in the checked state.
 */
package com.welrino.tags_for_promo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.welrino.tags_for_promo.view.widget.RectCheckView;
import com.sunraylabs.tags_for_promo.R;

public class CallToActionButton extends RectCheckView {

    public CallToActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_call_to_action, this);
        textView = findViewById(R.id.ad_call_to_action);
        setChecked(true);
    }
}
