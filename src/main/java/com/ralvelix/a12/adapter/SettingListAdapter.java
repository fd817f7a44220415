/*
 * Turns a list of SettingEntity items into name/value rows for SettingActivity. Both the setting
 * name and its result go through LanguageStringUtil.getRString, and an empty string from that
 * lookup means the raw text is shown instead.
 */
package com.ralvelix.a12.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvelix.a12.setting.SettingActivity;
import com.dawnwin.brica.R;
import com.zenvitor.util.LanguageStringUtil;
import com.welrira.entity.SettingEntity;

import java.util.List;

public class SettingListAdapter extends BaseAdapter{

    private List<SettingEntity> dataList;

    private LayoutInflater layoutInflater;
    private SettingActivity context;

    public SettingListAdapter(List<SettingEntity> dataList,Context context){
        this.dataList=dataList;
        this.layoutInflater = LayoutInflater.from(context);
        // The cast requires the caller to pass a SettingActivity; any other Context throws a
        // ClassCastException here.
        this.context=(SettingActivity)context;
    }

    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        // A row's id is just its position, so ids change when the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row keeps its ViewHolder in its tag, so findViewById only runs when a row is
        // first inflated.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_setting, null);
            holder.setting_name = (TextView) convertView.findViewById(R.id.setting_name);
            holder.setting_result = (TextView) convertView.findViewById(R.id.setting_result);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        SettingEntity se = dataList.get(position);
        String sName = se.getName();
        // The lookup key for "wifi_ssid" becomes "wifi_ssid_name", and that longer key is also
        // what is shown if no translation is found.
        if(sName.equals("wifi_ssid"))
            sName = sName+"_name";
        String rName = LanguageStringUtil.getRString(context, sName);
        if(rName.equals(""))
            holder.setting_name.setText(sName);
        else
            holder.setting_name.setText(rName);
        String sResult=se.getResult();
        // The value is translated the same way, so a result that is itself a resource key is shown
        // in its localized form.
        String rResult = LanguageStringUtil.getRString(context, sResult);
        if(rResult.equals(""))
            holder.setting_result.setText(se.getResult());
        else
            holder.setting_result.setText(rResult);
        return convertView;
    }

    private class ViewHolder{
        TextView setting_name;
        TextView setting_result;
    }

}
