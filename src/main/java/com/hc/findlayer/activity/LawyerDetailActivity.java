/*
 * Shows one lawyer's profile, fetched by id, and offers actions on it: comments, cases, leaving a
 * message, calling, texting and collecting. onCreate builds two image option sets, binds the views
 * and requests the profile. onSuccess parses the result into info, fills the views through
 * setTheData and then sends a view-history request. Every request uses this activity as its
 * callback, and onSuccess tells them apart by the tag string; onFail handles any failed one.
 * Calling, texting, collecting and leaving a message require Constance.SHENFEN, and license images
 * open full screen in a popup.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.SearchLawyerInfoInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.AppData;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;
import com.hc.findlayer.view.LoadingAnimation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 律师详细信息页面
 */

public class LawyerDetailActivity extends Activity implements UserCallBack,
		View.OnClickListener {

	private String lawyerId;

	private String mobilePhone;

	private TextView tv_back;

	private ImageView iv_icon;

	private ImageView iv_first;

	private ImageView iv_second;

	private ImageView iv_third;

	private ImageView iv_fourth;
	
	private TextView tv_male;
	
	private TextView tv_fmale;

	private TextView tv_name;

	private TextView tv_years;

	private TextView tv_law_firms;

	private TextView tv_professions;

	private TextView tv_synopsis;

	private TextView tv_consultnum;

	private TextView tv_casenum;

	private TextView tv_evaluationnum;
	
	private TextView tv_expense;

	private Button btn_discuss;
	
	private Button btn_leave;

	private Button btn_translate;
	
	private Button btn_call;

	private Button btn_collect_layers;

	private Button btn_sendmsg;

	/**
	 * Portrait options: corners rounded with radius 10, and the default icon used while loading,
	 * for an empty URI and on failure.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Options for the license thumbnails and the full-screen popup picture, with separate
	 * placeholders for loading and for empty or failed images.
	 */
	private DisplayImageOptions options_pic;

	private ImageLoader imageLoader;

	private ImageLoadingListener loadingListener;

	private DataAnalysisImpl analysisImpl;

	private NetworkRequstImpl impl;
	/**
	 * Parsed profile; it stays null until the profile response is handled, and the image,
	 * collect-leave and call handlers read it.
	 */
	private SearchLawyerInfoInfo info = null;
	private LoadingAnimation animation;
	private ImageView loading;

	// popwindow
	private PopupWindow popupWindow;
	private RelativeLayout parent;
	private RelativeLayout rl_content;

	private String lawyerName;

	private String lawyerFoto;

	/**
	 * Guards against duplicate collect requests: CollectLawyer clears it when it sends, and only
	 * onFail sets it back to true.
	 */
	private boolean collection = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layerdetailactivity);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		options_pic = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_def)
				.showImageForEmptyUri(R.drawable.pic_empty)
				.showImageOnFail(R.drawable.pic_empty)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
				
		imageLoader = ImageLoader.getInstance();
		loadingListener = new AnimateFirstDisplayListener();
		// The lawyer id arrives under the SEARCHLAWYERINFO key, the same constant that serves as
		// request URL and tag.
		lawyerId = getIntent().getStringExtra(Constance.SEARCHLAWYERINFO);
		impl = ((MyApplication) getApplication()).getNetworkRequstImpl();
		analysisImpl = new DataAnalysisImpl();

		// popwindow
		popupWindow = new PopupWindow(this);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_fmale = (TextView) findViewById(R.id.tv_fmale);
		tv_law_firms = (TextView) findViewById(R.id.tv_law_firms);
		tv_male = (TextView) findViewById(R.id.tv_male);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_professions = (TextView) findViewById(R.id.tv_professions);
		tv_synopsis = (TextView) findViewById(R.id.tv_synopsis);
		tv_years = (TextView) findViewById(R.id.tv_years);
		btn_call = (Button) findViewById(R.id.btn_call);
		btn_collect_layers = (Button) findViewById(R.id.btn_collect_layers);
		btn_discuss = (Button) findViewById(R.id.btn_discuss);
		btn_sendmsg = (Button) findViewById(R.id.btn_sendmsg);
		btn_translate = (Button) findViewById(R.id.btn_translate);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		iv_first = (ImageView) findViewById(R.id.iv_first);
		iv_second = (ImageView) findViewById(R.id.iv_second);
		iv_third = (ImageView) findViewById(R.id.iv_third);
		iv_fourth = (ImageView) findViewById(R.id.iv_fourth);
		parent = (RelativeLayout) findViewById(R.id.parent);
		tv_consultnum = (TextView) findViewById(R.id.tv_consultnum);
		tv_casenum = (TextView) findViewById(R.id.tv_casenum);
		tv_evaluationnum = (TextView) findViewById(R.id.tv_evaluationnum);
		tv_expense = (TextView) findViewById(R.id.tv_expense);
		loading = (ImageView) findViewById(R.id.loading);
		animation = new LoadingAnimation(loading,R.anim.animation);
		btn_leave = (Button) findViewById(R.id.btn_leave);
		// The content stays hidden behind the loading animation until setTheData makes it visible.
		rl_content.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		animation.StartLoading();
		if (info == null) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("lawyerId", lawyerId));
			// Sends only lawyerId; onSuccess matches the response by the same constant.
			impl.Request(list, Constance.SEARCHLAWYERINFO, this,
					Constance.SEARCHLAWYERINFO);
		} else {
			setTheData();
		}
		tv_back.setOnClickListener(this);
		btn_discuss.setOnClickListener(this);
		btn_translate.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		btn_collect_layers.setOnClickListener(this);
		btn_sendmsg.setOnClickListener(this);
		btn_leave.setOnClickListener(this);
		iv_first.setOnClickListener(this);
		iv_second.setOnClickListener(this);
		iv_third.setOnClickListener(this);
		iv_fourth.setOnClickListener(this);
	}

	private void setTheData() {
		// 头像
		imageLoader.displayImage(Constance.URL + info.getLawyerFoto(),
				iv_icon, options, loadingListener);
		lawyerFoto = info.getLawyerFoto();
		// 性别
		if ("1".equals(info.getSex())) {
			tv_fmale.setVisibility(View.GONE);
			tv_male.setVisibility(View.VISIBLE);
		} else {
			tv_fmale.setVisibility(View.VISIBLE);
			tv_male.setVisibility(View.GONE);
		}
		// 咨询次数
		tv_consultnum.setText(info.getConsultation());
		// 案件
		tv_casenum.setText(info.getCaseNum());
		// 评论
		tv_evaluationnum.setText(info.getCommentNum());
		// 律所
		tv_law_firms.setText(info.getLawOffice());
		//lawyerName
		lawyerName = info.getLawyerName();
		// 名字
		tv_name.setText(lawyerName);
		// 收费标准
		tv_expense.setText(info.getCfName());
		// 擅长
		tv_professions.setText(info.getSpecialtyInfo());
		// 简介
		tv_synopsis.setText(info.getIntroduction());
		// 工作时间
		if ("".equals(info.getWorkTime())) {
			tv_years.setText("0年");
		} else {
			tv_years.setText(String.valueOf(info.getWorkTime()) + "年");
		}
		// 四张执照
		if (info.getLicenseImage1() != null
				&& !"".equals(info.getLicenseImage1())) {
			iv_first.setVisibility(View.VISIBLE);
			imageLoader.displayImage(Constance.URL
					+ info.getLicenseImage1(), iv_first, options_pic, loadingListener);
		} else {
			iv_first.setVisibility(View.GONE);
		}
		if (info.getLicenseImage2() != null
				&& !"".equals(info.getLicenseImage2())) {
			iv_second.setVisibility(View.VISIBLE);
			imageLoader.displayImage(Constance.URL
					+ info.getLicenseImage2(), iv_second, options_pic,  loadingListener);
		} else {
			iv_second.setVisibility(View.GONE);
		}
		if (info.getLicenseImage3() != null
				&& !"".equals(info.getLicenseImage3())) {
			iv_third.setVisibility(View.VISIBLE);
			imageLoader.displayImage(Constance.URL
					+ info.getLicenseImage3(), iv_third, options_pic, loadingListener);
		} else {
			iv_third.setVisibility(View.GONE);
		}
		if (info.getLicenseImage4() != null
				&& !"".equals(info.getLicenseImage4())) {
			iv_fourth.setVisibility(View.VISIBLE);
			imageLoader.displayImage(Constance.URL
					+ info.getLicenseImage4(), iv_fourth, options_pic, loadingListener);
		} else {
			iv_fourth.setVisibility(View.GONE);
		}
		// 联系电话
		mobilePhone = info.getMobilePhone();
		rl_content.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess(String response, String code) {
		// Logs every raw response, whatever its tag.
		Log.i("debug", response);
		if (Constance.SEARCHLAWYERINFO.equals(code)) {
			try {
				List<SearchLawyerInfoInfo> list = analysisImpl.SearchLawyerInfoAnalysis(response, this);
				if (list != null) {
					// Only the first element is used; an empty list makes get(0) throw, and the
					// catch below reports that as a failed load.
					info = list.get(0);
					setTheData();
					animation.StopLoading();
					// The history request goes out only after a profile loads, and onSuccess has
					// no branch for its response.
					AddRecordHistory();
				} else {
					Toast.makeText(this, "未查到符合条件的数据", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				animation.StopLoading();
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
		// For collect responses, "ok" shows a success toast and any other parsed string is shown
		// as it is.
		if (Constance.COLLECTLAWYER.equals(code)) {
			try {
				String collect = analysisImpl.CollectLawyerAnalysis(response,
						this);
				if ("ok".equals(collect)) {
					Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, collect, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail() {
		// Every request shares this handler, so a failed consultation or history request also
		// stops the animation, shows the failure toast and re-enables collecting.
		animation.StopLoading();
		collection = true;
		Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_discuss:
			Discuss();
			break;
		case R.id.iv_first:
			ShowPic(info.getLicenseImage1());
			break;
		case R.id.iv_second:
			ShowPic(info.getLicenseImage2());
			break;
		case R.id.iv_third:
			ShowPic(info.getLicenseImage3());
			break;
		case R.id.iv_fourth:
			ShowPic(info.getLicenseImage4());
			break;
		case R.id.btn_collect_layers:
			// When Constance.SHENFEN is false, a log-in prompt is shown instead of the action; the
			// same gate guards call, message and leave below.
			if (Constance.SHENFEN) {
				CollectLawyer();
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_translate:
			GetLawyerCase();
			break;
		case R.id.btn_call:
			if (Constance.SHENFEN) {
				CallLawyer();
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_sendmsg:
			if (Constance.SHENFEN) {
				SendMsg();
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_leave:
			if (Constance.SHENFEN) {
				Intent leave = new Intent(LawyerDetailActivity.this, LeaveActivity.class);
				leave.putExtra("lawyerId", info.getLawyerId());
				leave.putExtra("lawyerFoto", info.getLawyerFoto());
				leave.putExtra("lawyerName", info.getLawyerName());
				startActivity(leave);
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		// Tapping the popup picture lands here because ShowPic registers this activity as that
		// view's click listener.
		case R.id.iv_show:
			popupWindow.dismiss();
			break;
		default:
			break;
		}

	}

	private void CallLawyer() {
		// Sets the shared AppData call flag and stores the pipe-separated summary from
		// getLawyerInfoString before dialling.
		AppData.CALL_LAWYER_STATE = true;
		if(getLawyerInfoString()!=null && !getLawyerInfoString().equals("")){
			AppData.PAYED_LAWYER_INFO = getLawyerInfoString();
		}
		//add consultation
		AddConsultation();
		//add call
		Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobilePhone)); 
		startActivity(it); 
	}

	private void CollectLawyer() {
		if (collection) {
			collection = false;
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("lawyerId", lawyerId));
			// Reads the logged-in user id, which is why onClick checks Constance.SHENFEN before
			// reaching here.
			list.add(new BasicNameValuePair("userId", Constance.LOGININFO
					.getUserId()));
			impl.Request(list, Constance.COLLECTLAWYER, this,
					Constance.COLLECTLAWYER);
		}
	}

	private void Discuss() {
		Intent discuss = new Intent(this, LawyerDiscussActivity.class);
		// lawyerFoto and lawyerName are filled by setTheData and are null before the profile
		// loads.
		discuss.putExtra("lawyerId", lawyerId);
		discuss.putExtra("lawyerFoto", lawyerFoto);
		discuss.putExtra("lawyerName", lawyerName);
		startActivity(discuss);
	}

	private void SendMsg() {
		AddConsultation();
		// Opens a messaging app addressed to the lawyer's number; no message is sent
		// automatically.
		Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+mobilePhone) );
		startActivity(intent);
		
	}

	private void GetLawyerCase() {
		Intent intent = new Intent(this, LawyerCaseActivity.class);
		intent.putExtra("lawyerId", lawyerId);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApplication mApp = (MyApplication) getApplication();
		if (mApp.isExit()) {
			finish();
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener instance and thread shares it; it remembers,
		 * for the life of the process, each URI that has already faded in.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first display of a URI gets the 500 ms fade; later displays of the same
				// URI appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private void ShowPic(String url) {
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.picpopwindow, null);
		popupWindow.setContentView(popupView);
		// The popup is sized to the full screen, using the pixel dimensions stored in Constance.
		popupWindow.setWidth(Constance.SCREENWIDTHPIXELS);
		popupWindow.setHeight(Constance.SCREENHEIGHTPIXELS);
		ImageView iv_show = (ImageView) popupView.findViewById(R.id.iv_show);
		imageLoader.displayImage(Constance.URL
				+ url, iv_show, options_pic, loadingListener);
		iv_show.setOnClickListener(this);
		// Centred over the root layout; a tap on the picture or a back press dismisses it.
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open picture popup first and finishes the activity only when none is
			// showing; returning true consumes the key either way.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				finish();
			}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;

		}
		return result;
	}

	private void AddConsultation() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("lawyerId", lawyerId));
		// No branch in onSuccess handles this tag, so only a failure has a visible effect, through
		// onFail.
		impl.Request(list, Constance.ADDCONSULTATION, this,
				Constance.ADDCONSULTATION);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the parsed profile; a new instance starts with info null and fetches it again.
		info = null;
	}
	
	private void AddRecordHistory(){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("lawyerId",lawyerId));
		// Pairs the viewed lawyer with the current user id from Constance.LOGININFO.
		list.add(new BasicNameValuePair("userId",Constance.LOGININFO.getUserId()));
		impl.Request(list, Constance.AddRecordHistory, this, Constance.AddRecordHistory);
	}
	
	private String getLawyerInfoString(){
		// Joins labelled fields with "|" in this order: name, phone, bank, account number, firm,
		// address, fee. String concatenation turns any null field into the text null.
		return "姓名：" + info.getLawyerName() + "|电话：" + info.getMobilePhone() + "|开户行：" + info.getBank() +"|银行账号：" + info.getBankAccountNumber()
				+ "|律所：" + info.getLawOffice() + "|地址：" + info.getAddress() + "|资费：" + info.getCfName();
	}
}
