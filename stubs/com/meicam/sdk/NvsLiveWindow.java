/*
 * Stand-in for the Meishe video-editing SDK's NvsLiveWindow (com.meicam.sdk): the preview view of a
 * timeline. A renderer, so it draws nothing but its background; it knows the timeline connected to it.
 */
package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NvsLiveWindow extends View {
    NvsTimeline timeline;

    public NvsLiveWindow(Context context) {
        super(context);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
