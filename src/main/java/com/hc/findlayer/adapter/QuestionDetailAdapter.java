/*
 * Renders the lawyer replies to a question, one per row, with the lawyer's photo, name, reply text
 * and time; the photo URL is Constance.URL followed by the item's stored path.
 */
package com.hc.findlayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.QuestionReplyInfo;
import com.hc.findlayer.util.Constance;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 问题的律师回复列表适配器
 */
public class QuestionDetailAdapter extends PageAdapter<QuestionReplyInfo> {

	public QuestionDetailAdapter(Context context, List<QuestionReplyInfo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and all four views are overwritten, so no values from an
		// earlier item remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.questionreplyitem, null);
		}
		QuestionReplyInfo info = data.get(position);
		ImageLoader.getInstance().displayImage(Constance.URL + info.getLawyerFoto(),
				(ImageView) convertView.findViewById(R.id.iv_layericon), options);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getLawyerName());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(info.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(info.getAddTime());
		return convertView;
	}
}
