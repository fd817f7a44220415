package com.tortetec.example;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of MenuActivity's option dialogs. It keeps the list it is given, not a copy, so options
 * added later (ProfileItem fills its lists on a worker thread) are shown too.
 */
public class NtkMenuAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public NtkMenuAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(list.get(position));
        return convertView;
    }
}
