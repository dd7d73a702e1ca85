/*
 * Shows the logged-in user's questions as a paged pull-to-refresh list fetched from the server,
 * and opens a detail screen for a tapped question. onCreate also saves the screen size in
 * Constance, then either reuses the static adapter or requests page 1. Requests carry the user id
 * from Constance.LOGININFO. In onSuccess the first flag chooses between building a new adapter and
 * passing the page to setNewItem, while pageIndex tracks which page to ask for.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.adapter.QuestionAdapter;
import com.hc.findlayer.entity.QuestionInfo;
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

public class UserQuestionActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, UserCallBack, XListView.IXListViewListener {
	private TextView tv_back;
	private XListView lv_questions;
	/**
	 * Static, so a later instance can reuse the loaded list; the back button and onDestroy set it
	 * to null.
	 */
	private static QuestionAdapter adapter;
	private NetworkRequstImpl impl;
	private DataAnalysisImpl analysisImpl;
	private List<NameValuePair> list;
	private DisplayMetrics dm;
	private LoadingAnimation animation;
	private ImageView loading;
	private int pageIndex = 1;
	private boolean first = true;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userquestionactivity);

		tv_back = (TextView) findViewById(R.id.tv_back);
		lv_questions = (XListView) findViewById(R.id.lv_question);
		loading = (ImageView) findViewById(R.id.loading);
		animation = new LoadingAnimation(loading, R.anim.animation);
		impl = ((MyApplication) getApplication()).getNetworkRequstImpl();
		analysisImpl = new DataAnalysisImpl();
		tv_back.setOnClickListener(this);
		lv_questions.setOnItemClickListener(this);
		lv_questions.setPullLoadEnable(false);
		lv_questions.setPullRefreshEnable(true);
		lv_questions.setXListViewListener(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Saved globally; SearchCaseActivity sizes its specialty popup from these values.
		Constance.SCREENHEIGHTPIXELS = dm.heightPixels;
		Constance.SCREENWIDTHPIXELS = dm.widthPixels;
		if (adapter == null) {
			getTheListData();
		} else {
			lv_questions.setAdapter(adapter);
		}

	}

	private void getTheListData() {
		animation.StartLoading();
		list = new ArrayList<NameValuePair>();
		// LOGININFO must be set before this screen opens, or this line throws a
		// NullPointerException.
		list.add(new BasicNameValuePair("userId", Constance.LOGININFO.getUserId()));
		list.add(new BasicNameValuePair("index", pageIndex + ""));
		list.add(new BasicNameValuePair("size", Constance.PAGESIZE + ""));
		impl.Request(list, Constance.SEARCHUSERQUESTION, this,
				Constance.SEARCHUSERQUESTION);
	}

	@Override
	public void onSuccess(String response, String code) {
		if (Constance.SEARCHUSERQUESTION.equals(code)) {
			animation.StopLoading();
			try {
				List<QuestionInfo> list = analysisImpl.SearchQuestionAnalysis(response, this);
				// Load-more is set before the first-page check, so any page shorter than PAGESIZE,
				// including an empty one, turns it off.
				if (list.size() < Constance.PAGESIZE) {
					lv_questions.setPullLoadEnable(false);
				} else {
					lv_questions.setPullLoadEnable(true);
				}
				if (first) {
					// An empty first page still gets an adapter, but the list is hidden and the
					// loading view shows the nothing image instead.
					if (list.size() == 0) {
						loading.setBackgroundDrawable(getResources().getDrawable(R.drawable.nothing));
						loading.setVisibility(View.VISIBLE);
						lv_questions.setVisibility(View.GONE);
					} else {
						loading.setVisibility(View.GONE);
						lv_questions.setVisibility(View.VISIBLE);
					}
					adapter = new QuestionAdapter(this, list);
					lv_questions.setAdapter(adapter);
				} else {
					// Later pages, even empty ones, go to the existing adapter.
					adapter.setNewItem(list);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onFail() {
		// Undoes the increment from onLoadMore so the next load-more repeats the failed page.
		if (!first) pageIndex--;
		animation.StopLoading();
		Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if (position != 0) {
			QuestionInfo info = (QuestionInfo) parent.getItemAtPosition(position);
			Intent intent = new Intent(UserQuestionActivity.this,
					QuestionDetailActivity.class);
			// Only the question id is passed, so QuestionDetailActivity must read it under the
			// SEARCHQUESTIONDETAIL key.
			intent.putExtra(Constance.SEARCHQUESTIONDETAIL,
					info.getQuestionId());
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// Clearing the static adapter makes the next launch fetch from the server again.
			adapter = null;
			finish();
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注意这里是获得Application的退出标记，而不是Activity的退出中
		MyApplication mApp = (MyApplication) getApplication();
		if (mApp.isExit()) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// After 2 seconds page 1 is requested again and replaces the list; onLoad ends the pull
		// state as soon as the request is sent.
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
		// Disabled until onLoad runs, so the list cannot be used while the delayed load-more is
		// pending.
		lv_questions.setEnabled(false);
		lv_questions.setFocusable(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex = pageIndex + 1;
				first = false;
				getTheListData();
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		lv_questions.stopRefresh();
		lv_questions.stopLoadMore();
		lv_questions.setEnabled(true);
		lv_questions.setFocusable(true);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		lv_questions.setRefreshTime(sdf.format(new Date()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending delayed loads so none runs after this activity is gone; clearing the
		// adapter makes a new instance request fresh data.
		handler.removeCallbacksAndMessages(null);
		adapter = null;
	}
}
