package com.hc.findlayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.CollectionInfo;

import java.util.List;

/**
 * 收藏的律师列表适配器
 */
public class CollectionAdapter extends BaseAdapter {
	private Context context;
	private List<CollectionInfo> data;

	public CollectionAdapter(Context context, List<CollectionInfo> data) {
		this.context = context;
		this.data = data;
	}

	// 加载下一页
	public void setNewItem(List<CollectionInfo> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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
		convertView.findViewById(R.id.tv_male).setVisibility(male ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.tv_fmale).setVisibility(male ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.tv_age)).setText(info.getAge() + "岁");
		((TextView) convertView.findViewById(R.id.tv_positionalName)).setText(info.getPositionalTitle());
		return convertView;
	}
}
