/*
 * Renders a message thread in which each row is either the user's own message or a lawyer reply;
 * one of the row's two blocks is shown and the other hidden. User messages take their photo from
 * the logged-in user in Constance.LOGININFO. Reply rows use the lawyer photo and name given once
 * to the constructor. The constructor takes the list before the context, the reverse of the base
 * call.
 */
package com.hc.findlayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.SearchLeaveMsgInfo;
import com.hc.findlayer.util.Constance;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 留言列表适配器：sendType为1是用户的留言，否则是律师的回复
 */
public class LeaveMsgListAdapter extends PageAdapter<SearchLeaveMsgInfo> {
	private String lawyerFoto;
	private String lawyerName;

	public LeaveMsgListAdapter(List<SearchLeaveMsgInfo> data, Context context,
			String lawyerFoto, String lawyerName) {
		super(context, data);
		this.lawyerFoto = lawyerFoto;
		this.lawyerName = lawyerName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
		}
		SearchLeaveMsgInfo info = data.get(position);
		View rl_users = convertView.findViewById(R.id.rl_users);
		View rl_layers = convertView.findViewById(R.id.rl_layers);
		// Any sendType other than "1", including null, is drawn as a lawyer reply. Setting both
		// visibilities in each branch keeps a recycled row from showing the wrong block.
		if ("1".equals(info.getSendType())) {
			// 用户的留言
			rl_users.setVisibility(View.VISIBLE);
			rl_layers.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(Constance.URL + Constance.LOGININFO.getUserFoto(),
					(ImageView) convertView.findViewById(R.id.iv_usericon), options);
			((TextView) convertView.findViewById(R.id.tv_users_content)).setText(info.getContent());
			((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(info.getAddTime());
		} else {
			// 律师的回复
			rl_users.setVisibility(View.GONE);
			rl_layers.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Constance.URL + lawyerFoto,
					(ImageView) convertView.findViewById(R.id.iv_lawyericon), options);
			((TextView) convertView.findViewById(R.id.tv_layername)).setText(lawyerName);
			((TextView) convertView.findViewById(R.id.tv_layers_content)).setText(info.getContent());
			((TextView) convertView.findViewById(R.id.tv_replytime)).setText(info.getAddTime());
		}
		return convertView;
	}
}
