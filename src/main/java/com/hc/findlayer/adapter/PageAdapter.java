/*
 * Base for the paged list adapters. It holds the caller's context and list and answers count, item
 * and id from that list, so each subclass only builds rows. setNewItem appends a further page to
 * the same list and tells the attached list view to redraw. Subclasses also inherit a shared image
 * display option set.
 */
package com.hc.findlayer.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hc.findlayer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 分页列表适配器：持有列表数据，setNewItem 追加下一页
 */
public abstract class PageAdapter<T> extends BaseAdapter {
	protected Context context;
	/**
	 * The caller's own list object, not a copy. Changes the caller makes to it appear in the
	 * adapter after the next notifyDataSetChanged.
	 */
	protected List<T> data;
	/**
	 * Images shown with these options use default_icon while loading, for an empty URI and on
	 * failure, and are cached in memory and on disk.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_icon)
			.showImageForEmptyUri(R.drawable.default_icon)
			.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public PageAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data;
	}

	// 加载下一页
	public void setNewItem(List<T> list) {
		// Appends after the rows already shown, so page order follows call order. Passing the same
		// page twice shows it twice.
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
		// The id is the row position, so it is not stable if items are inserted ahead of a row.
		return position;
	}
}
