package com.hc.findlayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.QuestionInfo;

import java.util.List;

/**
 * 问题列表适配器
 */
public class QuestionAdapter extends BaseAdapter {
	private Context context;
	private List<QuestionInfo> data;

	public QuestionAdapter(Context context, List<QuestionInfo> data) {
		this.context = context;
		this.data = data;
	}

	// 加载下一页
	public void setNewItem(List<QuestionInfo> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.questionitems, null);
		}
		QuestionInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getQuestionName());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(info.getAddTime());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(info.getContent());
		return convertView;
	}
}
