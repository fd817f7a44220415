/*
 * Backs a list in a DialogActivity in one of two modes fixed at construction. In colour mode each
 * row shows a background name and draws the matching colour drawable. In text mode each row shows
 * a string and highlights the one that matches the current selection. getCount, getItem and
 * getView all branch on the same flag, so the list each one reads must agree.
 */
package com.welrira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.LanguageStringUtil;
import com.zenvitor.util.MyResources;
import com.welrira.CameraApplication;
import com.welrira.DialogActivity;

import java.util.List;

public class DialogListAdapter extends BaseAdapter {

    private String currentName;
    private boolean isColor;
    private LayoutInflater layoutInflater;
    private List<String> dataList;
    private DialogActivity context;
    /**
     * Drawable resource ids for colour mode. The row count comes from this list, while each row's
     * label comes from CameraApplication.ListBgName at the same position, so that list must have
     * at least as many entries.
     */
    private List<Integer> ListColor;

    public DialogListAdapter(Context context, List<String> dataList, List<Integer> ListColor, String currentName, boolean isColor) {
        this.currentName = currentName;
        this.isColor = isColor;
        this.dataList = dataList;
        this.ListColor = ListColor;
        this.layoutInflater = LayoutInflater.from(context);
        // The cast fails unless the caller is a DialogActivity.
        this.context = (DialogActivity) context;
    }

    @Override
    public int getCount() {
        if (isColor) {
            return ListColor.size();
        } else {
            return dataList.size();
        }

    }

    @Override
    public Object getItem(int position) {
        if (isColor) {
            return ListColor.get(position);
        } else {
            return dataList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.dialog_textview_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.text1);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (isColor) {

            viewHolder.name.setText(CameraApplication.ListBgName.get(position));
            viewHolder.name.setBackgroundDrawable(MyResources.getDrawable(context, ListColor.get(position)));
        } else {
            String name = dataList.get(position);
            // An empty lookup result is treated as no localized text and leaves currentName as it
            // is. Otherwise the localized text replaces the field, so later rows compare against
            // the replaced value.
            String content = LanguageStringUtil.getRString(context, currentName);
            if (!content.equals("")) {
                currentName = content;
            }
            // Only an exact match gets the selected colour. Every other row is set back to the
            // default colour, which also clears a highlight left on a recycled view.
            if (name.equals(currentName)) {
                viewHolder.name.setTextColor(MyResources.getColor(context, AppConstant.TEXT_COLOR_SELECT));
            } else {
                viewHolder.name.setTextColor(MyResources.getColor(context, AppConstant.TEXT_COLOR_DEFAULT));
            }
            viewHolder.name.setText(name);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView name;
    }
}
