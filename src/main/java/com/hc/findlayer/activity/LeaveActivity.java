/*
 * Shows the paged message thread between the logged-in user and one lawyer, and lets the user send
 * a new message. getTheLeaveMsg asks for one page using the user id, lawyer id, page index and
 * page size. onSuccess then builds a new adapter when first is set, or passes the page to the
 * adapter's setNewItem. Pull-to-refresh and load-more schedule the request after a 2-second delay,
 * and a send that the server accepts resets to page one and reloads.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.adapter.LeaveMsgListAdapter;
import com.hc.findlayer.entity.SearchLeaveMsgInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;
import com.hc.findlayer.view.LoadingAnimation;
import com.hc.findlayer.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LeaveActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener, UserCallBack {
	private TextView tv_back;
	private XListView lv_leave;
	private ImageView loading;
	private LoadingAnimation animation;
	private NetworkRequstImpl networkRequstImpl;
	private DataAnalysisImpl analysisImpl;
	private EditText et_leavemsg;
	private Button btn_sendleave;
	private String lawyerId;
	private String lawyerFoto;
	private String lawyerName;
	private LeaveMsgListAdapter adapter;
	/**
	 * Holds the same list object the parser returned for the first page; it is not copied.
	 */
	private List<SearchLeaveMsgInfo> data;
	/**
	 * Page number starting at 1; onLoadMore raises it, refresh and a successful send reset it, and
	 * onFail leaves it unchanged.
	 */
	private int pageIndex = 1;
	/**
	 * True means the next list reply rebuilds the adapter instead of appending.
	 */
	private boolean first = true;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaveactivity);
		analysisImpl = new DataAnalysisImpl();
		networkRequstImpl = ((MyApplication) getApplication())
				.getNetworkRequstImpl();
		tv_back = (TextView) findViewById(R.id.tv_back);
		loading = (ImageView) findViewById(R.id.loading);
		lv_leave = (XListView) findViewById(R.id.lv_leave);
		et_leavemsg = (EditText) findViewById(R.id.et_leavemsg);
		btn_sendleave = (Button) findViewById(R.id.btn_sendleave);

		lawyerId = getIntent().getStringExtra("lawyerId");
		lawyerFoto = getIntent().getStringExtra("lawyerFoto");
		lawyerName = getIntent().getStringExtra("lawyerName");
		animation = new LoadingAnimation(loading, R.anim.animation);
		tv_back.setOnClickListener(this);
		btn_sendleave.setOnClickListener(this);
		lv_leave.setXListViewListener(this);

		// The spinner starts only here. Refresh and load-more requests run without it, although
		// onSuccess and onFail still call StopLoading.
		animation.StartLoading();
		getTheLeaveMsg();

	}

	private void getTheLeaveMsg() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The user id is read from the shared login info; unlike sending, loading does not check
		// that it is set.
		list.add(new BasicNameValuePair("userId", Constance.LOGININFO
				.getUserId()));
		list.add(new BasicNameValuePair("lawyerId", lawyerId));
		list.add(new BasicNameValuePair("index", pageIndex + ""));
		list.add(new BasicNameValuePair("size", Constance.PAGESIZE + ""));
		networkRequstImpl.Request(list, Constance.SEARCHLEAVEMSGDETAIL,
				this, Constance.SEARCHLEAVEMSGDETAIL);
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				first = true;
				pageIndex = 1;
				getTheLeaveMsg();
				// onLoad runs right after the request is sent, so the pull header closes before
				// the reply arrives.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// The list is locked against repeated pulls until onLoad unlocks it.
		lv_leave.setEnabled(false);
		lv_leave.setFocusable(false);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				pageIndex++;
				first = false;
				getTheLeaveMsg();
				onLoad();

			}
		}, 2000);
	}

	private void onLoad() {
		lv_leave.stopRefresh();
		lv_leave.stopLoadMore();
		lv_leave.setEnabled(true);
		lv_leave.setFocusable(true);
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		lv_leave.setRefreshTime(formatter.format(new Date()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_sendleave:
			LeaveMsgToLawyer();
			break;

		}
	}

	private void LeaveMsgToLawyer() {
		String content = et_leavemsg.getText().toString().trim()
				.replaceAll("\n", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// The empty-text check comes before the login check.
		if (content == null || "".equals(content)) {
			Toast.makeText(this, "请输入留言内容", Toast.LENGTH_SHORT).show();
		} else if (Constance.LOGININFO.getUserId() == null
				|| "".equals(Constance.LOGININFO.getUserId())) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		} else {
			list.add(new BasicNameValuePair("userId", Constance.LOGININFO
					.getUserId()));
			list.add(new BasicNameValuePair("lawyerId", lawyerId));
			list.add(new BasicNameValuePair("content", content));
			networkRequstImpl.Request(list, Constance.ADDLEAVEMSG,
					this, Constance.ADDLEAVEMSG);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard only while an input is taking text, so toggling does not open it.
			if (imm.isAcceptingText()) { // 表示软件盘打开着
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

	@Override
	public void onSuccess(String response, String url) {
		animation.StopLoading();
		if (Constance.SEARCHLEAVEMSGDETAIL.equals(url)) {
			try {
				List<SearchLeaveMsgInfo> list = analysisImpl
						.SearchLeaveMsgDetail(response, this);
				if (first) {
					first = false;
					data = list;
					// A null or empty first page hides the list and shows the "nothing" picture.
					if (data == null || data.size() == 0) {

						loading.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.nothing));
						loading.setVisibility(View.VISIBLE);
						lv_leave.setVisibility(View.GONE);

					} else {
						// Load-more is switched on only by a full first page. For example, with a
						// PAGESIZE of 10, a first page of 10 enables it and 6 disables it. Later
						// pages do not change this setting.
						if (data.size() < Constance.PAGESIZE) {
							lv_leave.setPullLoadEnable(false);
						} else {
							lv_leave.setPullLoadEnable(true);
						}
						loading.setVisibility(View.GONE);
						lv_leave.setVisibility(View.VISIBLE);

					}
					adapter = new LeaveMsgListAdapter(data, this, lawyerFoto,
							lawyerName);
					lv_leave.setAdapter(adapter);
				} else {
					// Later pages are handed to the adapter built from the first page.
					adapter.setNewItem(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (Constance.ADDLEAVEMSG.equals(url)) {
			try {
				// The reply to a sent message is parsed with the same AddCommentAnalysis. "ok"
				// means success, and any other string is shown as the toast text.
				String info = analysisImpl.AddCommentAnalysis(response, this);
				if ("ok".equals(info)) {
					Toast.makeText(this, "留言成功", Toast.LENGTH_SHORT).show();
					// Reset so the reload rebuilds the list from page one, showing the new
					// message.
					first = true;
					pageIndex = 1;
					// The input is cleared only after the server confirms, so a rejected message
					// stays editable.
					et_leavemsg.setText("");
					getTheLeaveMsg();
				} else {
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail() {
		animation.StopLoading();
		// Failure only shows a toast; first and pageIndex keep their values.
		Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApplication mApp = (MyApplication) getApplication();
		// Closes this screen whenever it returns to the front after the application-wide exit flag
		// was set.
		if (mApp.isExit()) {
			LeaveActivity.this.finish();
		}
	}

}
