/*
 * Shows the logged-in user's profile, opens it for editing and logs the user out. onCreate builds
 * the image options, binds the views and requests the profile by the user id in
 * Constance.LOGININFO. onSuccess keeps the first parsed record in info and fills the views through
 * setTheData. The settings button passes that record to ChangePersionInfoActivity, and the profile
 * is fetched again when that screen returns RESULT_OK. The exit button sends a logout request,
 * clears the remember flag and global tag, and restarts LoginActivity in a cleared task.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.UserInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人中心
 */
public class PersionActivity extends Activity implements View.OnClickListener, UserCallBack {
	private TextView tv_back, tv_set, tv_name, tv_male, tv_fmale, tv_age,
			tv_vocation, tv_email, tv_phone1, tv_phone2, tv_phone3, tv_phone4;
	private ImageView iv_icon;
	private Button btn_exit;
	private UserInfo info;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private DataAnalysisImpl analysisImpl;
	private NetworkRequstImpl impl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persionactivity);
		analysisImpl = new DataAnalysisImpl();
		impl = ((MyApplication) getApplication()).getNetworkRequstImpl();
		// 初始化网络原件
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_icon)
		.showImageForEmptyUri(R.drawable.default_icon)
		.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new RoundedBitmapDisplayer(10)).build();
		imageLoader = ImageLoader.getInstance();

		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_set = (TextView) findViewById(R.id.tv_set);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_male = (TextView) findViewById(R.id.tv_male);
		tv_fmale = (TextView) findViewById(R.id.tv_fmale);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_vocation = (TextView) findViewById(R.id.tv_vocation);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_phone1 = (TextView) findViewById(R.id.tv_phone1);
		tv_phone2 = (TextView) findViewById(R.id.tv_phone2);
		tv_phone3 = (TextView) findViewById(R.id.tv_phone3);
		tv_phone4 = (TextView) findViewById(R.id.tv_phone4);
		btn_exit = (Button) findViewById(R.id.btn_exit);

		tv_back.setOnClickListener(this);
		tv_set.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		// Until this first fetch succeeds, info stays null and the settings button does nothing.
		getUserInfo();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Constance.LOGININFO must already be set by a login; if it is null this throws before any
		// request is sent.
		list.add(new BasicNameValuePair("userId", Constance.LOGININFO.getUserId()));
		impl.Request(list, Constance.SEARCHUSERINFO, this,
				Constance.SEARCHUSERINFO);
	}

	/**
	 * 将获取到的用户数据显示出来
	 */
	private void setTheData() {
		// Runs only after info is set; the stored photo path gets the Constance.URL prefix.
		imageLoader.displayImage(Constance.URL + info.getUserFoto(),
				iv_icon, options);
		tv_name.setText(info.getUserName());
		// 性别
		if ("0".equals(info.getSex())) {
			// Sex "0" shows the female label; any other value, including null, shows the male one.
			tv_fmale.setVisibility(View.VISIBLE);
			tv_male.setVisibility(View.GONE);
		} else {
			tv_fmale.setVisibility(View.GONE);
			tv_male.setVisibility(View.VISIBLE);
		}
		tv_age.setText(info.getAge());
		tv_vocation.setText(info.getPosition());
		tv_email.setText(info.getEmail());
		tv_phone1.setText(info.getMobile1());
		tv_phone2.setText(info.getMobile2());
		tv_phone3.setText(info.getMobile3());
		tv_phone4.setText(info.getMobile4());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_set:// 修改个人信息
			if (info != null) {
				Intent intent = new Intent(this, ChangePersionInfoActivity.class);
				// The profile object goes under a fixed string key, which the edit screen must
				// read back with the same key.
				intent.putExtra("http://203.0.113.1/api/user/SearchUserInfo", info);
				startActivityForResult(intent, Constance.PERSIONREPLY);
			}
			break;
		case R.id.btn_exit:// 退出登录
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("userId", Constance.LOGININFO.getUserId()));
			// send reads Constance.TAG at call time, and this request is queued before the tag is
			// overwritten below, so it still carries the current login tag. Its reply is ignored
			// because onSuccess handles only SEARCHUSERINFO.
			impl.Request(list, Constance.LOGOUT, this,
					Constance.LOGOUT);
			SharedPreferences reme = getSharedPreferences(Constance.SP_NAME,
					Context.MODE_PRIVATE);
			// Only the remember flag is cleared, so LoginActivity opens with empty fields even
			// though the stored account and password remain.
			reme.edit().putBoolean(Constance.SP_IS_SAVE_ACCOUNT, false).commit();

			// Later requests send this fixed value as the loginTag header in place of the member's
			// tag.
			Constance.TAG = "9999";
			Intent login = new Intent(this, LoginActivity.class);
			// 同时关闭下面的首页
			login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(login);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(String response, String code) {
		if (Constance.SEARCHUSERINFO.equals(code)) {
			try {
				List<UserInfo> list = analysisImpl.SearchUserInfoAnalysis(response, this);
				// A null list shows the failure toast; an empty one throws on get(0) and reaches
				// the same toast through the catch.
				if (list != null) {
					info = list.get(0);
					setTheData();
				} else {
					Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail() {
		Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
	}

	// 修改成功后重新获取用户信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constance.PERSIONREPLY && resultCode == RESULT_OK) {
			// Fetches again so the screen shows the edited values.
			getUserInfo();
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
}
