/*
 * Shows one question and its replies in a pull-to-load list. onCreate asks for the question detail
 * by id. onSuccess tells responses apart by their request constant: a detail response fills and
 * attaches the header and only then requests the first reply page, so replies always follow the
 * detail. Reply responses either build a new adapter, while `first` is true, or pass the page to
 * the adapter's setNewItem. Refresh and load-more wait two seconds, then adjust `pageIndex` and
 * `first` and request again.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.adapter.QuestionDetailAdapter;
import com.hc.findlayer.entity.QuestionContentInfo;
import com.hc.findlayer.entity.QuestionReplyInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;
import com.hc.findlayer.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuestionDetailActivity extends Activity implements View.OnClickListener, UserCallBack, XListView.IXListViewListener {

	private String tag = "QuestionDetailActivity";
	private DataAnalysisImpl analysisImpl;
	private NetworkRequstImpl impl;
	private List<NameValuePair> list;
	/**
	 * 1-based page number sent as the "index" parameter of each reply request.
	 */
	private int pageIndex = 1;
	private TextView tv_back;
	private TextView tv_content, tv_name, tv_time, tv_title;
	private XListView lv_questiondetail;
	private QuestionDetailAdapter adapter;
	private String questionId;
	private View head;
	/**
	 * Set to true to make the next reply response build a fresh adapter rather than hand its page
	 * to the existing one.
	 */
	private boolean first = true;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questiondetailactivity);
		// The same constant is both the intent extra key and the request constant.
		questionId = getIntent().getStringExtra(Constance.SEARCHQUESTIONDETAIL);
		impl = ((MyApplication) getApplication()).getNetworkRequstImpl();
		analysisImpl = new DataAnalysisImpl();
		list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("questionId", questionId));
		// onSuccess compares its second argument against this constant to route the response.
		impl.Request(list, Constance.SEARCHQUESTIONDETAIL, this,
				Constance.SEARCHQUESTIONDETAIL);

		tv_back = (TextView) findViewById(R.id.tv_back);
		lv_questiondetail = (XListView) findViewById(R.id.lv_questiondetail);

		head = LayoutInflater.from(this).inflate(R.layout.questionhead, null);
		tv_title = (TextView) head.findViewById(R.id.tv_title);
		tv_time = (TextView) head.findViewById(R.id.tv_time);
		tv_name = (TextView) head.findViewById(R.id.tv_name);
		tv_content = (TextView) head.findViewById(R.id.tv_content);
		tv_back.setOnClickListener(this);
		// Both gestures start off. Load-more is switched on later only when a reply page comes
		// back full.
		lv_questiondetail.setPullRefreshEnable(false);
		lv_questiondetail.setPullLoadEnable(false);
		lv_questiondetail.setXListViewListener(this);

	}

	private void getReply() {
		list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("questionId", questionId));
		list.add(new BasicNameValuePair("index", pageIndex + ""));
		list.add(new BasicNameValuePair("size", Constance.PAGESIZE + ""));
		impl.Request(list, Constance.SEARCHQUESTIONREPLY, this,
				Constance.SEARCHQUESTIONREPLY);
	}

	@Override
	public void onSuccess(String response, String requestUrl) {
		if (Constance.SEARCHQUESTIONDETAIL.equals(requestUrl)) {
			Log.i(tag, Constance.SEARCHQUESTIONDETAIL + response);
			try {
				// A null result leaves the header blank and sends no reply request.
				List<QuestionContentInfo> list = analysisImpl.SearchQuestionDetailAnalysis(response, this);
				if (list != null) {
					QuestionContentInfo info = list.get(0);
					tv_content.setText(info.getContent());
					tv_name.setText(info.getUserName());
					tv_time.setText(info.getAddTime());
					tv_title.setText(info.getQuestionName());
					// The header is attached before getReply, so it is in place before setAdapter
					// runs in the reply branch. Older ListView versions reject headers added after
					// an adapter is set.
					lv_questiondetail.addHeaderView(head);
					getReply();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (Constance.SEARCHQUESTIONREPLY.equals(requestUrl)) {
			Log.i(tag, Constance.SEARCHQUESTIONREPLY + response);
			List<QuestionReplyInfo> list;
			try {
				list = analysisImpl.SearchQuestionReplyAnalysis(response, this);
				// A short page means no more pages. For example, with a page size of 10 and 7
				// replies returned, load-more turns off.
				if (list.size() < Constance.PAGESIZE) {
					lv_questiondetail.setPullLoadEnable(false);
				} else {
					lv_questiondetail.setPullLoadEnable(true);
				}
				// After onRefresh resets `first`, this branch replaces the whole adapter with the
				// new first page.
				if (first) {
					first = false;
					adapter = new QuestionDetailAdapter(this, list);
					lv_questiondetail.setAdapter(adapter);
				} else {
					adapter.setNewItem(list);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFail() {
		Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApplication mApp = (MyApplication) getApplication();
		if (mApp.isExit()) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Page 1 plus `first` set to true make the coming response rebuild the list from
				// the start.
				first = true;
				pageIndex = 1;
				getReply();
				// This runs right after the request is sent, not when its response arrives.
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// The list stays disabled for the two-second delay and is re-enabled in onLoad.
		lv_questiondetail.setEnabled(false);
		lv_questiondetail.setFocusable(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances before requesting, so after page 1 the request carries index 2.
				pageIndex++;
				first = false;
				getReply();
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		lv_questiondetail.stopRefresh();
		lv_questiondetail.stopLoadMore();
		lv_questiondetail.setEnabled(true);
		lv_questiondetail.setFocusable(true);
		// Stamps the list header's refresh time as month-day hour:minute.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		lv_questiondetail.setRefreshTime(format.format(new Date()));
	}
}
