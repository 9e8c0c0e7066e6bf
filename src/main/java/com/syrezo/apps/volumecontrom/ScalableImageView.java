/*
 * Image view whose height follows its drawable's aspect ratio at the width the parent gives it, so
 * the ringer-mode icons scale with the layout.
 */
package com.syrezo.apps.volumecontrom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ScalableImageView extends AppCompatImageView {
    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Keeps the drawable's aspect ratio at the measured width
    @Override
    protected void onMeasure(int widthMS, int heightMS) {


        Drawable d = this.getDrawable();

        if (d != null) {

            int width = MeasureSpec.getSize(widthMS);

            // For example, a 40x20 drawable at width 300 gives 300 * 20 / 40 = 150. Multiplying
            // before dividing keeps integer precision.
            int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();

            this.setMeasuredDimension(width, height);

        } else {

            // With no drawable, normal ImageView measuring applies.
            super.onMeasure(widthMS, heightMS);

        }
    }
}
