/*
 * Fills each row of a case list from a CaseInfo. It reuses the row view the list passes back, or
 * inflates case_item when there is none, then writes the case name and add time into two text
 * views. Counting, item lookup and paging come from PageAdapter.
 */
package com.hc.findlayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.CaseInfo;

import java.util.List;

/**
 * 案例列表适配器
 */
public class CaseAdapter extends PageAdapter<CaseInfo> {

	public CaseAdapter(Context context, List<CaseInfo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is a recycled row or null. Inflating only on null keeps the number of row
		// views near the number on screen, and both texts are rewritten on every call so a reused
		// row never keeps the previous item's text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.case_item, null);
		}
		CaseInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getCaseName());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(info.getAddTime());
		return convertView;
	}
}
