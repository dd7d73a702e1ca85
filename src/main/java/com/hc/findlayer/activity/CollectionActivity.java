/*
 * Shows the signed-in user's saved lawyers in a pull-to-refresh list, opens a lawyer's detail on
 * tap, and removes a saved lawyer after a long-press confirmation. getTheListData sends a paged
 * request through the shared network object, and onSuccess receives the reply, parsing it and
 * either building a new adapter (when first is true) or handing the rows to the existing one.
 * pageIndex and first are shared state: refresh resets them to page 1 and first, load-more
 * advances the page, and onFail steps the page back. The adapter is held in a static field so a
 * new instance can reuse the list without another request until it is cleared.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.adapter.CollectionAdapter;
import com.hc.findlayer.entity.CollectionInfo;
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

/**
 * 收藏界面
 * 
 *
 */
public class CollectionActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,UserCallBack,XListView.IXListViewListener,AdapterView.OnItemLongClickListener{
	private TextView tv_back;
	private XListView lv_collection;
	private LoadingAnimation animation;
	private List<NameValuePair> list;
	private NetworkRequstImpl networkRequstImpl;// 网络请求接口
	private DataAnalysisImpl dataAnalysisImpl;// 数据分析
	private ImageView loading;
	/**
	 * Static, so it outlives the activity instance; both the back button and onDestroy set it to
	 * null so stale data is not reused.
	 */
	private static CollectionAdapter adapter;
	private int pageIndex = 1;// 当前页码
	/**
	 * Chooses whether onSuccess builds a new adapter (true) or passes the rows to the existing one
	 * (false).
	 */
	private boolean first = true;// 判断是否为第一次进入
	private Handler handler=new Handler();
	/**
	 * A list position that counts the header row; getItemAtPosition uses the same numbering.
	 */
	private int longClickPosition;
	List<CollectionInfo> collectionsList=new ArrayList<CollectionInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectionactivity);
		tv_back = (TextView) this.findViewById(R.id.tv_back);
		lv_collection = (XListView) this.findViewById(R.id.lv_collection);
		loading=(ImageView)this.findViewById(R.id.loading);
		animation = new LoadingAnimation(loading,R.anim.animation);
		networkRequstImpl = ((MyApplication) getApplication())
				.getNetworkRequstImpl();
		dataAnalysisImpl = new DataAnalysisImpl();
		tv_back.setOnClickListener(this);
		lv_collection.setOnItemClickListener(this);
		lv_collection.setOnItemLongClickListener(this);
		lv_collection.setPullLoadEnable(false);//禁止上拉加载
		lv_collection.setPullRefreshEnable(true);//允许下拉刷新
		lv_collection.setXListViewListener(this);
		// A surviving adapter is shown as is, without a network request or the loading animation.
		if (adapter==null) {
			getTheListData();
		}else {
			lv_collection.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the list header, which holds no CollectionInfo.
		if (position!=0) {
			CollectionInfo info=(CollectionInfo) parent.getItemAtPosition(position);
			Intent intent=new Intent(this,LawyerDetailActivity.class);
			intent.putExtra(Constance.SEARCHLAWYERINFO, info.getLawyerId());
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
		default:
			break;
		}
	}
	
	/**
	 * 获取列表数据
	 */
	private void getTheListData(){
		animation.StartLoading();
		list = new ArrayList<NameValuePair>();
		// Requires Constance.LOGININFO to be set, meaning the user is signed in.
		list.add(new BasicNameValuePair("userId", Constance.LOGININFO.getUserId()));
		list.add(new BasicNameValuePair("index", pageIndex+""));
		list.add(new BasicNameValuePair("size", Constance.PAGESIZE+""));
		// The request code is passed twice; onSuccess uses the second to tell the list reply from
		// the delete reply.
		networkRequstImpl.Request(list, Constance.SEARCHCOLLECT, this,
				Constance.SEARCHCOLLECT);
	}
	@Override
	public void onSuccess(String response, String code) {
		if (Constance.SEARCHCOLLECT.equals(code)) {
			animation.StopLoading();
			try {
				collectionsList = dataAnalysisImpl.SearchCollectAnalysis(
						response, this);
				if (collectionsList != null) {
					// A page shorter than PAGESIZE is taken as the last one, so pull-to-load is
					// turned off.
					if (collectionsList.size() < Constance.PAGESIZE) {//判断是否到底
						lv_collection.setPullLoadEnable(false);
					}else{
						lv_collection.setPullLoadEnable(true);
					}
					if (first) {//第一次进入执行
						first = false;
						// An empty first page swaps the list for the "nothing" image in the
						// loading view.
						if (collectionsList.size()==0) {//没有数据
							loading.setBackgroundDrawable(getResources().getDrawable(R.drawable.nothing));
							loading.setVisibility(View.VISIBLE);
							lv_collection.setVisibility(View.GONE);
						}else{
							loading.setVisibility(View.GONE);
							lv_collection.setVisibility(View.VISIBLE);
						}
						adapter = new CollectionAdapter(this, collectionsList);
						lv_collection.setAdapter(adapter);
					} else {
						adapter.setNewItem(collectionsList);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}else if (Constance.DELETECOLLECTLAWYER.equals(code)) {
			Log.i("debug", "删除成功");
		}
	}

	@Override
	public void onFail() {
		animation.StopLoading();
		// Undoes the page increment from onLoadMore so the next load asks for the same page again;
		// an initial or refresh load keeps page 1.
		if (!first) pageIndex--;
		Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onStart() {
		super.onStart();
		//用户在主页面选择退出则退出
		MyApplication mApp=(MyApplication)getApplication();
		if (mApp.isExit()) {
			finish();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// After a 2 s delay, restarts at page 1 in first mode so onSuccess creates a new adapter;
		// onLoad clears the refresh indicator right after the request is sent, not when the reply
		// arrives.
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

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// The list is disabled until onLoad runs, so repeated pulls cannot queue extra page loads
		// during the delay.
		lv_collection.setEnabled(false);
		lv_collection.setFocusable(false);//屏蔽多次加载
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pageIndex++;
				first=false;
				getTheListData();
				onLoad();
			}
		}, 2000);
	}
	/**
	 * 停止刷新或加载
	 */
	private void onLoad(){
		lv_collection.stopRefresh();
		lv_collection.stopLoadMore();
		lv_collection.setEnabled(true);
		lv_collection.setFocusable(true);//取消屏蔽
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM-dd HH:mm");
		lv_collection.setRefreshTime(simpleDateFormat.format(new Date()));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter=null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position==0) {// 列表头
			return false;
		}
		longClickPosition=position;
		//跳出对话框
		AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.setMessage("确定要删除该律师吗？");
		dialog.setButton("确定", listener);
		dialog.setButton2("取消", listener);
		dialog.show();
		return true;
	}
	
	
	
	/**
	 * 删除收藏的律师请求
	 * @param lawyerId 律师id
	 */
	private void deleteLawyer(String lawyerId){
		Log.i("debug", lawyerId);
		list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", Constance.LOGININFO.getUserId()));
		list.add(new BasicNameValuePair("lawyerId", lawyerId));
		networkRequstImpl.Request(list, Constance.DELETECOLLECTLAWYER, this,
				Constance.DELETECOLLECTLAWYER);
	}
	//删除收藏的律师操作监听
	DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				String lawyerId=((CollectionInfo) lv_collection.getItemAtPosition(longClickPosition)).getLawyerId();
				deleteLawyer(lawyerId);
				// The delete request is sent at once, and the refresh fires 2 s later, reloading
				// the list from page 1.
				onRefresh();
				break;

			default:
				break;
			}
		}
	};
}
