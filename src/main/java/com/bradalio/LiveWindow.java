/*
 * Sizes the preview to the full width it is offered and a height of width × 720 / 1280. Unless the
 * parent leaves the height UNSPECIFIED, that height is capped by the height offered.
 */
package com.bradalio;

import android.content.Context;
import android.util.AttributeSet;

import com.meicam.sdk.NvsLiveWindow;

/**
 * 时间线预览窗口：宽度占满，高度按时间线的 16:9（1280x720）
 */
public class LiveWindow extends NvsLiveWindow {

    public LiveWindow(Context context) {
        super(context);
    }

    public LiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplying before dividing keeps precision: a width of 1080 px gives 777600 / 1280 =
        // 607 px, with integer division dropping the .5.
        int height = width * 720 / 1280;
        // Under an AT_MOST or EXACTLY height spec the cap can win, and the measured frame then
        // comes out wider than 16:9.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }
}
