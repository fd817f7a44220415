/*
 * Shows a list of strings as grid cells, each 80 dp tall and as wide as its column. An empty
 * string becomes a centred add icon, and any other string becomes centred text of its last path
 * segment.
 */
package com.bradalio;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * 编辑页的素材格子：空字符串是"添加"格子，其它是素材文件名
 */
public class VideoEditGridAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The caller's list is held directly, so entries it adds or removes are what getCount and
     * getView see on the next pass.
     */
    private final List<String> mDatas;

    public VideoEditGridAdapter(Context context, List<String> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 80 dp in pixels for this screen: at density 2.0 this is 160 px, and the cast drops any
        // fraction.
        int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
        String item = mDatas.get(position);
        View view;
        // Entries must be non-null; only the empty string marks the add cell.
        if (item.isEmpty()) {
            ImageView add = new ImageView(mContext);
            add.setScaleType(ImageView.ScaleType.CENTER);
            add.setImageResource(android.R.drawable.ic_input_add);
            view = add;
        } else {
            TextView name = new TextView(mContext);
            name.setGravity(Gravity.CENTER);
            // File.getName keeps only the part after the last separator, so "dir/clip.mp4" shows
            // as "clip.mp4".
            name.setText(new File(item).getName());
            view = name;
        }
        // A GridView child needs AbsListView.LayoutParams; MATCH_PARENT fills the column width.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        return view;
    }
}
