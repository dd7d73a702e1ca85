/*
 * Shows one lawyer's cases as a paged list with pull-to-refresh, and opens a case's details when
 * it is tapped. onCreate reads the lawyer id from the intent. It then either requests page 1 or
 * reuses the static adapter left by an earlier instance. getTheListData sends the page request,
 * and onSuccess builds a new adapter or extends the existing one, depending on the first flag.
 * onRefresh and onLoadMore wait two seconds, set pageIndex and first, then request a page; onFail
 * undoes a load-more page increment.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.adapter.CaseAdapter;
import com.hc.findlayer.entity.CaseInfo;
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
 * 案例列表
 */

public class LawyerCaseActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, UserCallBack, XListView.IXListViewListener {

	private TextView tv_back;
	private XListView lv_layers;
	private String lawyerId;
	private DataAnalysisImpl dataAnalysisImpl;
	private NetworkRequstImpl networkRequstImpl;
	private List<NameValuePair> list;
	/**
	 * Static, so it outlives the activity instance; onCreate reuses it instead of refetching
	 * whenever it is non-null, and back or onDestroy set it to null.
	 */
	private static CaseAdapter adapter;
	private LoadingAnimation animation;
	private ImageView loading;

	/**
	 * One-based page number sent as the index parameter: reset to 1 on refresh and incremented on
	 * each load-more.
	 */
	private int pageIndex = 1;

	/**
	 * True when the next response should replace the list (first load or refresh), false when it
	 * should be appended.
	 */
	private boolean first = true;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyercase);
		lawyerId = getIntent().getStringExtra("lawyerId");
		tv_back = (TextView) findViewById(R.id.tv_back);
		lv_layers = (XListView) findViewById(R.id.lv_layers);
		loading = (ImageView) findViewById(R.id.loading);
		animation = new LoadingAnimation(loading,R.anim.animation);
		networkRequstImpl = ((MyApplication) getApplication())
				.getNetworkRequstImpl();
		dataAnalysisImpl = new DataAnalysisImpl();
		tv_back.setOnClickListener(this);
		lv_layers.setOnItemClickListener(this);
		// Load-more stays off until a full page arrives; onSuccess switches it on or off per
		// response.
		lv_layers.setPullLoadEnable(false);
		lv_layers.setPullRefreshEnable(true);
		lv_layers.setXListViewListener(this);
		if(adapter == null){
			getTheListData();
		}else{
			lv_layers.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			adapter = null;
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header
		if (position != 0) {
			CaseInfo info = (CaseInfo) parent.getItemAtPosition(position);
			Intent intent=new Intent(this, CaseInfoActivity.class);
			// Passes the tapped CaseInfo under this string key, so CaseInfoActivity has to read it
			// with the same key.
			intent.putExtra("http://118.244.206.83/api/user/SearchCaseType", info);
			startActivity(intent);
		}
	}
	
	private void getTheListData(){
		animation.StartLoading();
		list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("lawyerId", lawyerId));
		list.add(new BasicNameValuePair("index", String.valueOf(pageIndex)));
		list.add(new BasicNameValuePair("size", String.valueOf(Constance.PAGESIZE)));
		// The same string is passed as the request tag, and onSuccess compares against it to pick
		// out this response.
		networkRequstImpl.Request(list, "http://203.0.113.10/api/user/SearchLawyersCase", this,
				"http://203.0.113.10/api/user/SearchLawyersCase");
	}

	@Override
	public void onSuccess(String response, String code) {
		if ("http://203.0.113.10/api/user/SearchLawyersCase".equals(code)) {
			animation.StopLoading();
			List<CaseInfo> list;
			try {
				list = dataAnalysisImpl.SearchCaseOfTypeAnalysis(response, this);
				// A short page means there is nothing more to load. With a page size of 10, 7
				// results turn load-more off and 10 results turn it on.
				if(list.size() < Constance.PAGESIZE){
		        	lv_layers.setPullLoadEnable(false);
		        }else{
		        	lv_layers.setPullLoadEnable(true);
		        }
				if(first){
					// An empty first page hides the list and shows the nothing drawable in the
					// loading image's place.
					if(list.size()==0){
						loading.setBackgroundDrawable(getResources().getDrawable(R.drawable.nothing));
						loading.setVisibility(View.VISIBLE);
						lv_layers.setVisibility(View.GONE);
					}else{
						loading.setVisibility(View.GONE);
						lv_layers.setVisibility(View.VISIBLE);
					}
					adapter = new CaseAdapter(this, list);
					lv_layers.setAdapter(adapter);
				}else{
					// On a load-more page, the new items go to the existing adapter instead of
					// replacing it.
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
		animation.StopLoading();
		// Undoes the increment made in onLoadMore, so the next load-more asks for the same page
		// again; a refresh resets the page to 1 anyway.
		if (!first) pageIndex--;
		Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApplication mApp=(MyApplication) getApplication();
        // Closes this screen when the application has set its exit flag.
        if(mApp.isExit()){  
            finish();  
        }
	}
	
	@Override
    public void onRefresh() {
        // After a 2000 ms delay, this returns to page 1 in replace mode and requests again.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
            	first = true;
            	pageIndex = 1;
            	getTheListData();
                // onLoad runs right after the request is sent, not when its response arrives.
                onLoad();
            }
        }, 2000);
    }
 

    @Override
    public void onLoadMore() {
    	// The list stays disabled and unfocusable until onLoad re-enables it once the delayed
    	// request has started.
    	lv_layers.setEnabled(false);
    	lv_layers.setFocusable(false);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
            	pageIndex++;
            	first = false;
            	getTheListData();
                onLoad();
            }
        }, 2000);
    }
    
    private void onLoad() {
    	lv_layers.stopRefresh();
    	lv_layers.stopLoadMore();
    	lv_layers.setEnabled(true);
		lv_layers.setFocusable(true);
        SimpleDateFormat   sDateFormat  =   new   SimpleDateFormat("MM-dd HH:mm");     
        String   date   =   sDateFormat.format(new   Date());  
        // Puts the current month-day hour:minute into the list's refresh header.
        lv_layers.setRefreshTime(date);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
		// Drops any pending delayed refresh or load-more runnable so it cannot run after destroy.
		handler.removeCallbacksAndMessages(null);
	}
}
