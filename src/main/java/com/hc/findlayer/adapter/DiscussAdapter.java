/*
 * Renders one row per comment: the commenter's photo, text and time, plus the lawyer's reply block
 * when there is a reply. The lawyer's photo and name are the same for every row, so the
 * constructor fixes them instead of reading them from each item.
 */
package com.hc.findlayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.DiscussInfo;
import com.hc.findlayer.util.Constance;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 律师评论列表适配器：用户评论及律师回复
 */
public class DiscussAdapter extends PageAdapter<DiscussInfo> {
	private String lawyerFoto;
	private String lawyerName;

	public DiscussAdapter(Context context, List<DiscussInfo> data,
			String lawyerFoto, String lawyerName) {
		super(context, data);
		this.lawyerFoto = lawyerFoto;
		this.lawyerName = lawyerName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; context, data and options come from the PageAdapter base.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
		}
		DiscussInfo info = data.get(position);
		// 用户评论
		ImageLoader.getInstance().displayImage(Constance.URL + info.getUserFoto(),
				(ImageView) convertView.findViewById(R.id.iv_usericon), options);
		((TextView) convertView.findViewById(R.id.tv_users_content)).setText(info.getContent());
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(info.getAddTime());
		// 律师回复，没有回复则不显示
		View rl_layers = convertView.findViewById(R.id.rl_layers);
		// Visibility is set in both branches because a recycled row may still show the reply block
		// of an earlier item; null and empty reply text both hide it.
		if (info.getReplyContent() == null || "".equals(info.getReplyContent())) {
			rl_layers.setVisibility(View.GONE);
		} else {
			rl_layers.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Constance.URL + lawyerFoto,
					(ImageView) convertView.findViewById(R.id.iv_lawyericon), options);
			((TextView) convertView.findViewById(R.id.tv_layername)).setText(lawyerName);
			((TextView) convertView.findViewById(R.id.tv_layers_content)).setText(info.getReplyContent());
			((TextView) convertView.findViewById(R.id.tv_replytime)).setText(info.getReplyAddTime());
		}
		return convertView;
	}
}
