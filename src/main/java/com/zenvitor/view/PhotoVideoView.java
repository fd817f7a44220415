/*
 * Provides a two-option photo/video switch built from an inflated RadioGroup. It remembers the
 * current side and calls an optional listener only when the choice actually changes, so a repeated
 * check of the same side fires nothing.
 */
package com.zenvitor.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dawnwin.brica.R;

public class PhotoVideoView extends LinearLayout{

    /**
     * Starts as true, which means photo, so the first check of the photo button sends no callback.
     */
    private boolean selectPhoto;
    private RadioGroup file_tab;

    private OnCheckListener mListener;

    public PhotoVideoView(Context context) {
        this(context,null);
    }

    /**
     * The inflate call attaches view_photo_video to this layout, which makes file_tab available to
     * findViewById right away.
     */
    public PhotoVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_photo_video, this);
        file_tab = (RadioGroup) findViewById(R.id.file_tab);
        selectPhoto = true;
        initEvent();
    }

    private void initEvent(){
        file_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.segment_tv_photo:
                        if(!selectPhoto){
                            selectPhoto = true;
                            // The listener is optional; with none set, the stored state still
                            // changes.
                            if(mListener != null){
                                mListener.onChecked(true);
                            }
                        }

                        break;
                    case R.id.segment_tv_video:
                        if(selectPhoto){
                            selectPhoto =false;
                            if(mListener != null){
                                mListener.onChecked(false);
                            }
                        }
                        break;
                    // Ids other than the two segment buttons are ignored and leave the state
                    // unchanged.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only one listener is held, so each call replaces the previous one, and passing null stops
     * the callbacks.
     */
    public void setOnCheckListener(OnCheckListener listener){
        mListener = listener;
    }


    /**
     * onChecked receives true when the photo side becomes selected and false when the video side
     * does.
     */
    public interface  OnCheckListener{
        void onChecked(boolean isPhoto);
    }
}
