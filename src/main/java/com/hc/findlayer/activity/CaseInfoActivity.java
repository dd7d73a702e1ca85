/*
 * Shows one case's details. It reads a serialized CaseInfo from the launching intent and sets the
 * title from it at once. It then sends two separate requests through the application-wide request
 * object: one for the lawyer by lawyerId and one for the case by caseId. Both replies come back to
 * onSuccess, which tells them apart by the code string and fills the name, time and content views.
 * A failed request shows a toast, and the back view finishes the activity.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.CaseInfo;
import com.hc.findlayer.entity.SearchLawyerInfoInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CaseInfoActivity extends Activity implements UserCallBack,OnClickListener{

	/**
	 * One single-entry parameter list for each of the two requests.
	 */
	private List<NameValuePair> layer;
	private List<NameValuePair> cases;
	private TextView tv_title;
	private TextView tv_name;
	private TextView tv_time;
	private TextView wv_content;
	private TextView tv_back;
	private NetworkRequstImpl impl;
	private DataAnalysisImpl analysisImpl;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caseinfoactivity);
		Intent intent =getIntent();
		// The extra key must match the one the launching activity used. If no CaseInfo is stored
		// under it, info is null and the getter calls below throw.
		CaseInfo info =(CaseInfo) intent.getSerializableExtra("http://118.244.206.83/api/user/SearchCaseType");
		impl=((MyApplication)getApplication()).getNetworkRequstImpl();
		analysisImpl =new DataAnalysisImpl();
		layer =new ArrayList<NameValuePair>();
		cases =new ArrayList<NameValuePair>();
		layer.add(new BasicNameValuePair("lawyerId", info.getLawyerId()));
		// The last argument comes back as code in onSuccess. Passing the endpoint constant there
		// lets the callback route each reply to the right view.
		impl.Request(layer, Constance.SEARCHLAWYERINFO,this, Constance.SEARCHLAWYERINFO);
		
		cases.add(new BasicNameValuePair("caseId", info.getCaseId()));
		impl.Request(cases, Constance.SEARCHCASE, this, Constance.SEARCHCASE);
		// The views are bound after both requests are sent, so the callbacks depend on running
		// after onCreate returns.
		tv_name =(TextView) findViewById(R.id.tv_name);
		tv_time =(TextView) findViewById(R.id.tv_time);
		tv_title =(TextView) findViewById(R.id.tv_title);
		wv_content =(TextView) findViewById(R.id.wv_content);
		tv_back =(TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		tv_title.setText(info.getCaseName());
	}

	@Override
    public void onSuccess(String response, String code) {
		if(Constance.SEARCHLAWYERINFO.equals(code))
		{
			try {
				List<SearchLawyerInfoInfo> list=analysisImpl.SearchLawyerInfoAnalysis(response,this);
				// Only the first lawyer in the parsed list is shown. An empty list throws at
				// get(0) and falls to the catch, which only prints the trace.
				if(list != null)
				{
					tv_name.setText(list.get(0).getLawyerName());
				}
				else
				{
					Toast.makeText(this, "未查到符合条件的数据", Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(Constance.SEARCHCASE.equals(code))
		{
			try {
				List<CaseInfo> list=analysisImpl.SearchCaseOfTypeAnalysis(response,this);
				// Only the first parsed case is used. A non-null code on it marks an error reply
				// instead of case data.
				CaseInfo info =list.get(0);
				if(info.getCode()== null)
				{
					tv_time.setText(info.getAddTime());
					// The case content is HTML. Converting it and setting LinkMovementMethod makes
					// its links tappable in a plain TextView.
					CharSequence charSequence =Html.fromHtml(info.getCaseContent(), null, null);
					wv_content.setText(charSequence);
					wv_content.setMovementMethod(LinkMovementMethod.getInstance());
				}
				else
				{
					Toast.makeText(this, "未查到符合条件的数据", Toast.LENGTH_SHORT).show();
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
	
/**
 * 应用已退出时关闭本页
 */
	@Override
	protected void onStart()
	{
		super.onStart();
		MyApplication mApp = (MyApplication) getApplication();
        // This runs on every start, including a return from the back stack, not only on first
        // creation.
        if(mApp.isExit())
        {
        	this.finish();
        }
	}
}
