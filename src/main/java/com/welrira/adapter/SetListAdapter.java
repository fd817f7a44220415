/*
 * Turns a list of SettingEntity objects into rows of a SettingActivity list, each row showing a
 * name and a result value. getView reuses inflated rows through a ViewHolder kept in the view's
 * tag and shows localized text for both strings when it exists. It greys the video, photo, camera
 * and device headings and the hardware-version and serial-number rows, and hides the arrow on
 * every row.
 */
package com.welrira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelix.a7.setting.SettingActivity;
import com.dawnwin.brica.R;
import com.zenvitor.util.LanguageStringUtil;
import com.zenvitor.util.MyResources;
import com.welrira.entity.SettingEntity;

import java.util.List;

public class SetListAdapter extends BaseAdapter {
	private SettingActivity context;
	private LayoutInflater layoutInflater;
	private List<SettingEntity> dataList;

	public SetListAdapter(List<SettingEntity> dataList, Context context) {
		super();
		this.dataList = dataList;
		this.layoutInflater = LayoutInflater.from(context);
		// The cast fails unless the context passed in is a SettingActivity.
		this.context = (SettingActivity) context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_setting, null);
			viewHolder.setting_name = (TextView) convertView.findViewById(R.id.setting_name);
			viewHolder.setting_result = (TextView) convertView.findViewById(R.id.setting_result);
			viewHolder.setting_arrow = (ImageView) convertView.findViewById(R.id.setting_arrow);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the ViewHolder set in the branch above, so no id
			// lookups are repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SettingEntity entity = dataList.get(position);
		String Name = dataList.get(position).getName();
		// An empty string from the lookup means there is no localized text, so the raw name is
		// shown. The colour choice below uses the raw name, not the text on screen.
		String SetName = LanguageStringUtil.getRString(context, Name);
		if (SetName.equals("")) {
			viewHolder.setting_name.setText(Name);
		} else {
			viewHolder.setting_name.setText(SetName);
		}
		if (Name.equals(MyResources.getString(context, R.string.setting_tab_video)) || Name.equals(MyResources.getString(context, R.string.setting_tab_photo))
				|| Name.equals(MyResources.getString(context, R.string.setting_tab_camera)) || Name.equals(MyResources.getString(context, R.string.setting_tab_device))) {
			// 灰色
			viewHolder.setting_name.setTextColor(context.getResources().getColor(R.color.gray));
		} else {
			// The read-only hardware version and serial number rows are gray.
			if (entity.getName().equals(MyResources.getString(context, R.string.hw_version)) || entity.getName().equals(MyResources.getString(context, R.string.serial_number))) {
				viewHolder.setting_name.setTextColor(context.getResources().getColor(R.color.gray));
			} else {
				// All other rows are reset to white, which also undoes grey left on a recycled
				// view.
				viewHolder.setting_name.setTextColor(context.getResources().getColor(R.color.white));
			}
		}
		// The arrow is hidden on every row, whatever the entity holds.
		viewHolder.setting_arrow.setVisibility(View.GONE);
		String ResultName = dataList.get(position).getResult();
		// Same fallback as the name: an empty lookup result shows the raw result string.
		String SetResultName = LanguageStringUtil.getRString(context, ResultName);
		if (SetResultName.equals("")) {
			viewHolder.setting_result.setText(ResultName);
		} else {
			viewHolder.setting_result.setText(SetResultName);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView setting_name;
		TextView setting_result;
		ImageView setting_arrow;
	}

}
