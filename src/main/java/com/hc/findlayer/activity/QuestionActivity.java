/*
 * Shows a paged list of questions fetched from the server, with XListView pull-to-refresh and
 * load-more. A menu popup leads to publishing a question or to the user's own questions, and
 * tapping a row opens its detail. getTheListData sends a request for the current pageIndex. On
 * success, the list is replaced when first is true and appended otherwise; on failure, a load-more
 * page is rolled back. The adapter is static, so a new instance can show already loaded data
 * without a request; back and onDestroy clear it. onCreate also stores the screen size in
 * Constance for later popups.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class QuestionActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,UserCallBack,XListView.IXListViewListener{
	
	private TextView tv_back;
	private TextView tv_set;									//菜单按钮
	private LinearLayout parent;
	private PopupWindow popupWindow;							//菜单弹窗
	private DisplayMetrics dm;									//窗口信息
	private XListView lv_questions;
	private NetworkRequstImpl impl;
	private DataAnalysisImpl analysisImpl;
	private List<NameValuePair> list;
	private ImageView loading;
	private LoadingAnimation animation;
	/**
	 * Static so it outlives this instance. onCreate reattaches it instead of fetching again, and
	 * back or onDestroy set it to null so the next opening fetches fresh data.
	 */
	private static QuestionAdapter adapter;
	/**
	 * One-based page number sent as "index"; load-more raises it and refresh resets it to 1.
	 */
	private int pageIndex=1;						//当前页码
	/**
	 * True means the next successful reply replaces the adapter; false means it is appended to the
	 * existing one.
	 */
	private boolean first=true;						//判断是否为第一次获取到数据
	private Handler handler=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionsactivity);
		
		tv_back=(TextView)findViewById(R.id.tv_back);
		tv_set=(TextView)findViewById(R.id.tv_set);
		lv_questions=(XListView)findViewById(R.id.lv_question);
		parent=(LinearLayout)findViewById(R.id.parent);
		loading=(ImageView)findViewById(R.id.loading);
		animation=new LoadingAnimation(loading, R.anim.animation);
		
		popupWindow=new PopupWindow(QuestionActivity.this);
		impl=((MyApplication)getApplication()).getNetworkRequstImpl();
		analysisImpl=new DataAnalysisImpl();
		tv_back.setOnClickListener(QuestionActivity.this);
		tv_set.setOnClickListener(QuestionActivity.this);
		lv_questions.setOnItemClickListener(QuestionActivity.this);
		lv_questions.setPullLoadEnable(false);
		lv_questions.setPullRefreshEnable(true);
		lv_questions.setXListViewListener(QuestionActivity.this);
		
		dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    //获取屏幕信息
	    Constance.SCREENHEIGHTPIXELS = dm.heightPixels;
		Constance.SCREENWIDTHPIXELS = dm.widthPixels;
		//初始化基本数据
	    if(adapter==null){
		    getTheListData();
	    }else{
	    	lv_questions.setAdapter(adapter);
	    }
	    
	}
	
	
	/**
	 * 获取数据
	 */
	private void getTheListData(){
		animation.StartLoading();
		list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("questionType", ""));
		list.add(new BasicNameValuePair("index", pageIndex+""));
		list.add(new BasicNameValuePair("size", Constance.PAGESIZE+""));
		// The request is tagged with SEARCHQUESTION, so onSuccess handles only replies to this
		// request.
		impl.Request(list, Constance.SEARCHQUESTION, QuestionActivity.this, Constance.SEARCHQUESTION);
	}
	
	
	@Override
	public void onSuccess(String response, String code) {
		if(Constance.SEARCHQUESTION.equals(code)){
			animation.StopLoading();
			try {
				List<QuestionInfo> list=analysisImpl.SearchQuestionAnalysis(response, this);
				// A page shorter than PAGESIZE means there is nothing further, so load-more is
				// switched off. For example, with a PAGESIZE of 10 and a reply of 7 rows,
				// load-more is disabled.
				if(list.size()<Constance.PAGESIZE){					
					lv_questions.setPullLoadEnable(false);
				}else{
					lv_questions.setPullLoadEnable(true);
				}
				if(first){
					// An empty first page puts the "nothing" image in the loading view and hides
					// the list.
					if(list.size()==0){
						loading.setBackgroundDrawable(getResources().getDrawable(R.drawable.nothing));
						loading.setVisibility(View.VISIBLE);
						lv_questions.setVisibility(View.GONE);
					}else{
						loading.setVisibility(View.GONE);
						lv_questions.setVisibility(View.VISIBLE);
					}
					adapter=new QuestionAdapter(this, list);
					lv_questions.setAdapter(adapter);
				}else{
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
		// A failed load-more undoes the increment from onLoadMore, so the next attempt asks for
		// the same page. A failed first load leaves pageIndex as it is.
		if(!first) pageIndex--;
		animation.StopLoading();
		Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored. Other positions are resolved through getItemAtPosition and cast
		// to QuestionInfo for the detail request.
		if(position!=0){
			QuestionInfo info=(QuestionInfo)parent.getItemAtPosition(position);
				Intent intent=new Intent(this, QuestionDetailActivity.class);
				intent.putExtra(Constance.SEARCHQUESTIONDETAIL, info.getQuestionId());
				startActivity(intent);
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			adapter=null;
			finish();
			break;
		case R.id.tv_set:
			// The menu content is inflated again on each tap, and its three entries route back
			// into this onClick.
			View contentView = LayoutInflater.from(QuestionActivity.this).inflate(R.layout.questionpopwindow, null);
			popupWindow.setContentView(contentView);
			popupWindow.setWidth(Constance.SCREENWIDTHPIXELS);
			popupWindow.setHeight(Constance.SCREENHEIGHTPIXELS);
			TextView tv_myquestion=(TextView)contentView.findViewById(R.id.tv_myquestion);
			TextView tv_quite=(TextView)contentView.findViewById(R.id.tv_quite);
			TextView tv_publishquestion=(TextView)contentView.findViewById(R.id.tv_publishquestion);
			tv_myquestion.setOnClickListener(QuestionActivity.this);
			tv_publishquestion.setOnClickListener(QuestionActivity.this);
			tv_quite.setOnClickListener(QuestionActivity.this);
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			break;
			
		case R.id.tv_publishquestion:
			Intent publishquestion=new Intent(QuestionActivity.this, PublishQuestionActivity.class);
			// QUESTIONREPLY pairs this request with onActivityResult, and PublishQuestionActivity
			// returns RESULT_OK only after a successful publish.
			startActivityForResult(publishquestion, Constance.QUESTIONREPLY);
			popupWindow.dismiss();
			break;
		
		case R.id.tv_myquestion:
			Intent myquestion=new Intent(QuestionActivity.this, UserQuestionActivity.class);
			startActivity(myquestion);
			popupWindow.dismiss();
			break;
			
		case R.id.tv_quite:
			popupWindow.dismiss();
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK&&requestCode==Constance.QUESTIONREPLY){
			// After a publish, the list restarts at page one and is replaced so the new question
			// can appear.
			first=true;
			pageIndex=1;
			getTheListData();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back first closes an open menu and only finishes on a later press. Returning true
			// keeps the key from reaching the default handling.
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}else{
				finish();
			}
			ret=true;
		}else{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onRefresh() {
		// After a 2 s delay the request is sent, and onLoad runs right after the send rather than
		// when the reply arrives. The refresh indicator therefore stops before data comes back.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				first=true;
				pageIndex=1;
				getTheListData();
				onLoad();
			}
		}, 2000);
		
	}



	@Override
	public void onLoadMore() {
		// The list is disabled during the delay to block taps; onLoad enables it again.
		lv_questions.setEnabled(false);
		lv_questions.setFocusable(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page number is raised before the request, and onFail lowers it again if the
				// load fails.
				pageIndex++;
				first=false;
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
		// The time of this load is shown as month-day hour:minute in the list's refresh header.
		SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm");
		lv_questions.setRefreshTime(sdf.format(new Date()));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static adapter means a new instance of this screen fetches page one again.
		adapter=null;
	}
	
}
