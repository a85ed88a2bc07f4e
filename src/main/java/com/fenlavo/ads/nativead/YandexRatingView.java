package com.fenlavo.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The star rating view of a Yandex native ad layout.
 */
public class YandexRatingView extends RatingBar {

    public YandexRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
