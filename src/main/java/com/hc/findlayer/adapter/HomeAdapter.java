/*
 * Renders one lawyer per row of the home list from the inherited context, data and image options.
 * The photo URL is Constance.URL followed by the stored path.
 */
package com.hc.findlayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.SearchLawyersListInfo;
import com.hc.findlayer.util.Constance;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页律师列表适配器
 */
public class HomeAdapter extends PageAdapter<SearchLawyersListInfo> {

	public HomeAdapter(Context context, List<SearchLawyersListInfo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and every field is overwritten below, so no stale
		// values remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.homelist_item, null);
		}
		SearchLawyersListInfo info = data.get(position);
		// Work years get a 年 suffix and distance a km suffix, so a workTime of "5" shows as 5年.
		ImageLoader.getInstance().displayImage(Constance.URL + info.getLawyerFoto(),
				(ImageView) convertView.findViewById(R.id.iv_icon), options);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getLawyerName());
		((TextView) convertView.findViewById(R.id.tv_worktime)).setText(info.getWorkTime() + "年");
		((TextView) convertView.findViewById(R.id.tv_lawoffice)).setText(info.getLawOffice());
		((TextView) convertView.findViewById(R.id.tv_professions)).setText(info.getSpecialtyInfo());
		// 距离，服务器以公里给出
		((TextView) convertView.findViewById(R.id.tv_distance)).setText(info.getDistance() + "km");
		((TextView) convertView.findViewById(R.id.tv_expense)).setText(info.getMoney());
		return convertView;
	}
}
