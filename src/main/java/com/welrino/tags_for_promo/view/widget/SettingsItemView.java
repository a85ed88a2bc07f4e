/*
 * Provides a settings row that pairs a CircleCheckBox with a label, with both fields filled from
 * the @BindView ids by SettingsItemView_ViewBinding. Both listener setters pass the row's input on
 * to the checkbox. They therefore need the binding in place first, or checkBox is null.
 */
package com.welrino.tags_for_promo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.fenlavo.common.view.widget.CircleCheckBox;
import com.sunraylabs.tags_for_promo.R;

public class SettingsItemView extends LinearLayout {
    @BindView(R.id.item_checkbox)
    CircleCheckBox checkBox;
    @BindView(R.id.item_text_view)
    TextView textView;

    public CircleCheckBox getCheckBox() {
        return checkBox;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setOnCheckedChangeListener(CircleCheckBox.OnCheckedChangeListener onCheckedChangeListener) {
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);

        // touches anywhere on the row are forwarded to the checkbox
        setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every event. The checkbox sees the whole
                        // gesture, including touches outside its bounds, and the row's own touch
                        // handling never runs.
                        checkBox.onTouchEvent(event);
                        return true;
                    }
                });
    }

    @Override
    public void setOnClickListener(OnClickListener listener){
        super.setOnClickListener(listener);
        // The listener is registered on the checkbox as well, so a tap that the checkbox handles
        // still reaches the caller.
        checkBox.setOnClickListener(listener);
    }

    protected SettingsItemView() {
        super(null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
