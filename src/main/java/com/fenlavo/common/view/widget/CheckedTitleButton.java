/*
 * Combines a CircleCheckBox and a title into one row with a pressed-state background, so that
 * touching anywhere on the row drives the check box. withCheckedChangeListener and withTitle
 * return the same instance for chaining. The listener method also installs a touch listener that
 * forwards each touch event to the check box and sets the row's pressed state by hand. Click
 * listeners are set on both the row and the check box.
 */
package com.fenlavo.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.di.R;

import app.layout.ViewUtils;

@Deprecated
public class CheckedTitleButton extends RelativeLayout {

    private CircleCheckBox checkBox;
    private TextView titleView;

    public CheckedTitleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedTitleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_checked_title_button, this);

        checkBox = findViewById(R.id.checked_title_check_box);
        titleView = findViewById(R.id.checked_title_text);
        // This background follows the pressed state, which the touch listener below sets for the
        // row.
        setBackground(ViewUtils.createPressedBackground(context, ContextCompat.getColor(context, R.color.button_pressed), true));
        invalidate();
    }

    public CheckedTitleButton withCheckedChangeListener(final CircleCheckBox.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events are forwarded even when the row is disabled; the check box checks its own
                // enabled state, and its release toggles the state because a change listener has
                // just been set above.
                checkBox.onTouchEvent(event);
                if (isEnabled()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setPressed(false);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            v.setPressed(true);
                            break;
                    }
                }
                // Returning true consumes each event, so the row's own onTouchEvent never runs for
                // touches on it.
                return true;
            }
        });
        return this;
    }

    public CheckedTitleButton withTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CircleCheckBox getCheckBox() {
        return checkBox;
    }

    public TextView getTextView() {
        return titleView;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // The check box is clickable, so it also gets the listener; otherwise clicks on its area
        // would not reach this listener.
        checkBox.setOnClickListener(listener);
    }
}
