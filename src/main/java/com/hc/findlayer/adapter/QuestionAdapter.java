/*
 * Fills each row of a question list from a QuestionInfo, writing its name, add time and content
 * into three text views. A recycled row is reused, otherwise questionitems is inflated. Count and
 * paging come from PageAdapter.
 */
package com.hc.findlayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.QuestionInfo;

import java.util.List;

/**
 * 问题列表适配器
 */
public class QuestionAdapter extends PageAdapter<QuestionInfo> {

	public QuestionAdapter(Context context, List<QuestionInfo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old text until the three setText calls below overwrite it, so
		// every field must be set on each call.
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
