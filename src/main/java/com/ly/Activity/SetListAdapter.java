/*
 * Feeds the setting rows shared with SetActivity into a ListView, recycling row views through a
 * cached holder. Each row shows a translated name and value when LanguageStringUtil finds one, or
 * the raw strings when it returns an empty string. Read-only rows get a gray name and other rows a
 * white one. The arrow is always hidden and the value is always gray. Because the list object is
 * shared, a change made by SetActivity followed by notifyDataSetChanged is enough to redraw.
 */
package com.ly.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.zenvitor.util.LanguageStringUtil;
import com.zenvitor.util.MyResources;
import com.welrira.entity.SettingEntity;

import java.util.List;

public class SetListAdapter extends BaseAdapter {

	private List<SettingEntity> dataList;
	private LayoutInflater layoutInflater;
	private SetActivity context;

	public SetListAdapter(List<SettingEntity> dataList, Context context) {
		this.dataList = dataList;
		layoutInflater = LayoutInflater.from(context);
		// The cast means the adapter can only be built with a SetActivity; any other Context
		// throws ClassCastException.
		this.context = (SetActivity) context;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获得视图项对象
		ViewHolder holder;
		// Inflates and looks up the child views only for a new row view, then stores the holder in
		// the tag so recycled views skip both steps.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_setting, null);
			holder.setting_name = (TextView) convertView.findViewById(R.id.setting_name);
			holder.setting_result = (TextView) convertView.findViewById(R.id.setting_result);
			holder.setting_arrow = (ImageView) convertView.findViewById(R.id.setting_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置名称
		SettingEntity entity = dataList.get(position);
		String name = entity.getName();
		String rName = LanguageStringUtil.getRString(context, name);
		// An empty string means no translation was found. The time-lapse row is then labelled as
		// the time-lapse string, a "+" and the photo time-lapse string, because SetActivity opens
		// the same interval dialog for either title.
		if (rName.equals("")) {
			if(name.equals(MyResources.getString(context, R.string.setting_time_lapse))){
				holder.setting_name.setText(MyResources.getString(context, R.string.setting_time_lapse)+"+"+MyResources.getString(context, R.string.setting_photo_timelapse));
			}else {
				holder.setting_name.setText(name);
			}
		} else {
			holder.setting_name.setText(rName);
		}
		// Display-only rows are gray, matching the rows that onItemClick ignores, and so are the
		// read-only hardware version and serial number rows.
		if (name.equals(MyResources.getString(context, R.string.setting_app_version))
				|| name.equals(MyResources.getString(context, R.string.setting_product_name))
				|| name.equals(MyResources.getString(context, R.string.setting_firmware_version))
				|| name.equals(MyResources.getString(context, R.string.setting_about))) {
			holder.setting_name.setTextColor(context.getResources().getColor(R.color.gray));
		} else if (!entity.getName().equals(MyResources.getString(context, R.string.hw_version))
				&& !entity.getName().equals(MyResources.getString(context, R.string.serial_number))) {
			holder.setting_name.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.setting_name.setTextColor(context.getResources().getColor(R.color.gray));
		}
		// Set on every bind, because a recycled view may come from any row.
		holder.setting_arrow.setVisibility(View.GONE);
		holder.setting_result.setTextColor(context.getResources().getColor(R.color.gray));
		// 设置结果
		if (entity.getResult() != null) {
			String rResult = LanguageStringUtil.getRString(context, entity.getResult());
			if (rResult.equals("")) {
				holder.setting_result.setText(entity.getResult());
			} else {
				holder.setting_result.setText(rResult);
			}
		} else {
			holder.setting_result.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView setting_name;
		TextView setting_result;
		ImageView setting_arrow;
	}
}
