/*
 * Shows a list of four kinds of content to add to a video, and each row has an icon, a title and a
 * short description. The row data lives in three parallel collections indexed by position, and the
 * inner adapter reads them while it builds each row. Tapping any of the four rows shows a toast
 * and closes the screen, which returns to the screen that started it.
 */
package com.bradalio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.zenvitor.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class VideoEditAddFileActivity extends Activity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private List<String> mContents;
    private List<String> mTitles;
    private Context mContext;
    /**
     * Icon for row i; it needs at least as many entries as mTitles, because getView indexes it
     * with every position the adapter reports.
     */
    private int[] images = {
            R.drawable.videoedit_addfile_video,
            R.drawable.videoedit_addfile_photo,
            R.drawable.videoedit_addfile_subtitle,
            R.drawable.videoedit_addfile_material,
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_edit_add_file);
        mContext = this;
        // Runs before setAdapter so the lists are filled when the adapter first asks for its
        // count.
        initData();
        listView = (ListView) findViewById(R.id.listview);
        // A null divider removes the lines between rows.
        listView.setDivider(null);
        listView.setAdapter(new ListAdapter());
        listView.setOnItemClickListener(this);
    }

    /**
     * Titles and descriptions are added in the same order, so index 0 pairs the first title with
     * the first description, and likewise for all four.
     */
    private void initData() {
        mTitles = new ArrayList<>();
        mContents = new ArrayList<>();
        mTitles.add("视频");
        mTitles.add("照片");
        mTitles.add("特效字幕");
        mTitles.add("视频素材");
        mContents.add("拍摄或导入你喜欢的片段");
        mContents.add("唤醒沉睡的照片，让他们懂动起来");
        mContents.add("写下想说的话");
        mContents.add("选择你喜欢的素材");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 3 match the four rows; each one shows a toast and then finishes.
        switch (position) {
            case 0:
                ToastManager.showText(mContext, "视频");
                finish();
                break;
            case 1:
                ToastManager.showText(mContext, "照片");
                finish();
                break;
            case 2:
                ToastManager.showText(mContext, "字幕");
                finish();
                break;
            case 3:
                ToastManager.showText(mContext, "素材");
                finish();
                break;
        }
    }

    /**
     * An inner (non-static) class, so it reads the activity's lists, icon array and context
     * directly.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes from mTitles alone, so mContents and images must be at least as
            // long.
            return mTitles.size();
        }

        @Override
        public Object getItem(int position) {
            return mTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means there is no row to recycle, so one is inflated and its
            // child views are cached in a ViewHolder stored as the tag; recycled rows then skip
            // findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_videoedit_addfile, null);
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.iv.setImageResource(images[position]);
            viewHolder.tvTitle.setText(mTitles.get(position));
            viewHolder.tvContent.setText(mContents.get(position));

            return convertView;
        }
    }

    static class ViewHolder {
        ImageView iv;
        TextView tvTitle;
        TextView tvContent;
    }
}
