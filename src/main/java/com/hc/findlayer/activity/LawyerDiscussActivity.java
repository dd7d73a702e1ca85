/*
 * Shows the comments left on one lawyer in a pull-to-refresh list, and lets a logged-in user post
 * a new comment. onCreate reads the lawyer id, photo and name from the launching Intent and asks
 * for page one through getTheListData. Each server reply comes back to onSuccess, which tells the
 * two request kinds apart by the URL constant passed with the request. The shared fields first and
 * pageIndex decide whether a list reply rebuilds the adapter or is appended through setNewItem.
 * onRefresh, onLoadMore, SendDiscuss and onFail change these fields around each request.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.hc.findlayer.adapter.DiscussAdapter;
import com.hc.findlayer.entity.DiscussInfo;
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

public class LawyerDiscussActivity extends Activity implements View.OnClickListener,
		UserCallBack, XListView.IXListViewListener {
	private TextView tv_back;
	private XListView lv_discusses;
	private DiscussAdapter adapter;
	/**
	 * Backing list handed to DiscussAdapter; a new one is made on every first-page reply, so
	 * earlier pages are dropped.
	 */
	private List<DiscussInfo> data;
	private DataAnalysisImpl analysisImpl;
	private String lawyerId;
	private String lawyerFoto;
	private String lawyerName;
	private ImageView loading;
	private LoadingAnimation animation;
	private Button btn_senddiscuss;
	private EditText et_discuss;
	/**
	 * Parameters of the latest list request; SendDiscuss builds its own local list instead.
	 */
	private List<NameValuePair> list;
	/**
	 * Page number starting at 1, sent as "index". onLoadMore raises it, refresh and sending reset
	 * it to 1, and onFail lowers it again after a failed later page.
	 */
	private int pageIndex = 1;
	private NetworkRequstImpl impl;
	/**
	 * True means the next list reply replaces the whole list instead of being appended.
	 */
	private boolean first = true;
	/**
	 * Runs the delayed refresh and load-more work on the looper of the thread that builds the
	 * activity.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentactivity);
		Intent intent = getIntent();
		lawyerId = intent.getStringExtra("lawyerId");
		lawyerFoto = intent.getStringExtra("lawyerFoto");
		lawyerName = intent.getStringExtra("lawyerName");
		tv_back = (TextView) findViewById(R.id.tv_back);
		lv_discusses = (XListView) findViewById(R.id.lv_discuss);
		btn_senddiscuss = (Button) findViewById(R.id.btn_senddiscuss);
		et_discuss = (EditText) findViewById(R.id.et_discuss);
		loading = (ImageView) findViewById(R.id.loading);
		animation = new LoadingAnimation(loading, R.anim.animation);
		tv_back.setOnClickListener(this);
		btn_senddiscuss.setOnClickListener(this);
		impl = ((MyApplication) getApplication()).getNetworkRequstImpl();
		analysisImpl = new DataAnalysisImpl();
		// Load-more stays off until a reply returns a full page; pull-to-refresh works from the
		// start.
		lv_discusses.setPullLoadEnable(false);
		lv_discusses.setPullRefreshEnable(true);
		lv_discusses.setXListViewListener(this);

		getTheListData();
	}

	@Override
	public void onSuccess(String response, String url) {
		// Stops the spinner for both list replies and post replies.
		animation.StopLoading();
		if (Constance.SEARCHLAWYERCOMMENT.equals(url)) {
			try {
				List<DiscussInfo> list = analysisImpl
						.SearchLawyerCommentAnalysis(response, this);
				// A page shorter than PAGESIZE counts as the last one. If PAGESIZE were 10, a
				// reply of 7 items turns pull-up loading off, while exactly 10 leaves it on.
				if (list.size() < Constance.PAGESIZE) {
					lv_discusses.setPullLoadEnable(false);
				} else {
					lv_discusses.setPullLoadEnable(true);
				}
				if (first) {
					// An empty first page hides the list and shows the "nothing" picture in the
					// loading view.
					if (list.size() == 0) {
						loading.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.nothing));
						loading.setVisibility(View.VISIBLE);
						lv_discusses.setVisibility(View.GONE);
					} else {
						loading.setVisibility(View.GONE);
						lv_discusses.setVisibility(View.VISIBLE);
					}

					// The adapter is rebuilt rather than reused, so a refresh or a reload after
					// posting starts from a clean list.
					data = new ArrayList<DiscussInfo>();
					first = false;
					data.addAll(list);
					adapter = new DiscussAdapter(this, data, lawyerFoto,
							lawyerName);
					lv_discusses.setAdapter(adapter);
				} else {
					// Later pages go to the adapter built by an earlier first-page reply.
					adapter.setNewItem(list);
				}
			} catch (Exception e) {
				// A parse failure is only logged, and the list stays as it was.
				e.printStackTrace();
			}

		}
		if (Constance.ADDCOMMENT.equals(url)) {
			try {
				String info = analysisImpl.AddCommentAnalysis(response, this);
				// Only the literal "ok" counts as success; any other string from the parser is
				// shown as the toast. On success, page one reloads, because SendDiscuss already
				// set first and pageIndex.
				if ("ok".equals(info)) {
					Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
					getTheListData();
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
		// Rolls back the increment from onLoadMore so the same page is asked for again. A
		// first-page request has nothing to roll back.
		if (!first) pageIndex--;
		Toast.makeText(this, "服务器出错", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		case R.id.btn_senddiscuss:
			SendDiscuss();
			break;
		}
	}

	private void SendDiscuss() {
		// Trims the text and strips newlines so it is sent as one line; text made only of
		// whitespace ends up empty and is rejected.
		String content = et_discuss.getText().toString().trim()
				.replaceAll("\n", "");
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// The empty-content check runs before the login check, so an empty comment gets that
		// message even when logged out.
		if (content == null || "".equals(content)) {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
		} else if (Constance.LOGININFO.getUserId() == null
				|| "".equals(Constance.LOGININFO.getUserId())) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		} else {
			// Reset before the request, so the reload that follows an "ok" reply counts as a fresh
			// first page.
			first = true;
			pageIndex = 1;
			list.add(new BasicNameValuePair("userId", Constance.LOGININFO
					.getUserId()));
			list.add(new BasicNameValuePair("lawyerId", lawyerId));
			list.add(new BasicNameValuePair("content", content));
			impl.Request(list, Constance.ADDCOMMENT, this,
					Constance.ADDCOMMENT);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Toggles only while an input is taking text, so a hidden keyboard is not popped open.
			if (imm.isAcceptingText()) { // 表示软件盘打开着
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The box is cleared as soon as the request goes out, whatever the server answers.
			et_discuss.setText("");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApplication mApp = (MyApplication) getApplication();
		// When the application-wide exit flag is set, this screen closes each time it comes back
		// to the front.
		if (mApp.isExit()) {
			LawyerDiscussActivity.this.finish();
		}
	}

	private void getTheListData() {
		// The spinner started here is stopped in onSuccess or onFail.
		animation.StartLoading();
		list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("lawyerId", lawyerId));
		list.add(new BasicNameValuePair("index", pageIndex + ""));
		list.add(new BasicNameValuePair("size", Constance.PAGESIZE + ""));
		impl.Request(list, Constance.SEARCHLAWYERCOMMENT,
				this, Constance.SEARCHLAWYERCOMMENT);
	}

	@Override
	public void onRefresh() {
		// Waits 2 seconds, then reloads page one. onLoad ends the pull header right after sending,
		// not when the reply arrives.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				first = true;
				pageIndex = 1;
				getTheListData();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// The list is locked against repeated pulls until onLoad unlocks it.
		lv_discusses.setEnabled(false);
		lv_discusses.setFocusable(false);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// After page 1 this asks for page 2; if that fails, onFail puts pageIndex back to
				// 1.
				pageIndex++;
				first = false;
				getTheListData();
				onLoad();

			}
		}, 2000);
	}

	private void onLoad() {
		lv_discusses.stopRefresh();
		lv_discusses.stopLoadMore();
		lv_discusses.setEnabled(true);
		lv_discusses.setFocusable(true);
		// The header shows the time of the last pull as month-day hour:minute.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		lv_discusses.setRefreshTime(formatter.format(new Date()));
	}

}
