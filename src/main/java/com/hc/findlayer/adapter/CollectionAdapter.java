/*
 * Fills each row of a saved-lawyer list from a CollectionInfo: name, a male or female marker, age
 * with the 岁 suffix, and positional title. It reuses a recycled row or inflates collection_item,
 * and inherits counting and paging from PageAdapter.
 */
package com.hc.findlayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.CollectionInfo;

import java.util.List;

/**
 * 收藏的律师列表适配器
 */
public class CollectionAdapter extends PageAdapter<CollectionInfo> {

	public CollectionAdapter(Context context, List<CollectionInfo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.collection_item, null);
		}
		CollectionInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getLawyerName());
		// 性别，1为男
		boolean male = "1".equals(info.getSex());
		// Both markers are set on every call because a recycled row may come from an item of the
		// other sex. Any sex value other than "1", null included, shows tv_fmale and hides
		// tv_male.
		convertView.findViewById(R.id.tv_male).setVisibility(male ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.tv_fmale).setVisibility(male ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.tv_age)).setText(info.getAge() + "岁");
		((TextView) convertView.findViewById(R.id.tv_positionalName)).setText(info.getPositionalTitle());
		return convertView;
	}
}
