/*
 * Shows the signed-in user's profile in editable fields, lets the user save edited fields or
 * upload a new cropped avatar, and finishes with RESULT_OK after a successful change. onCreate
 * reads the UserInfo from the launching Intent and fills the views. The save button checks the
 * input and fills the shared parameter list, which the confirm dialog then sends through
 * NetworkRequstImpl. Avatar selection goes through an image-crop picker, and onActivityResult
 * shows the picked image and reveals the confirm button. ChangeIcon writes the bitmap to a private
 * file for upload, and both server replies come back to onSuccess, which tells them apart by the
 * request key.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.UserInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.ClassPathResource;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人中心信息修改页面
 */
public class ChangePersionInfoActivity extends Activity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, UserCallBack {
	private RadioGroup radioGroup;
	/**
	 * Set from the loaded profile in intodata; ChangeInfo works with its own local sex value
	 * instead.
	 */
	private String sex;
	private TextView tv_back;
	private TextView tv_set;// 保存修改内容
	private EditText et_age, et_email, et_name, et_profession, et_phone1,
	et_phone2, et_phone3, et_phone4;
	private RadioButton rb_male, rb_fmale;
	private RelativeLayout rl_content;
	private UserInfo info;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader;
	private ImageView iv_icon;
	private Button btn_changeicon, btn_comfir;
	/**
	 * Cropped avatar returned by the picker; ChangeIcon falls back to default_icon when it is
	 * still null.
	 */
	private Bitmap cameraBitmap;
	private TextView phone1, phone2, phone3, phone4;
	private DataAnalysisImpl analysisImpl;
	private NetworkRequstImpl impl;
	/**
	 * Points at this activity, so the anonymous dialog listener in ShowDialog can pass it as the
	 * network callback.
	 */
	private UserCallBack back;
	/**
	 * Update parameters built by ChangeInfo and read later by the ShowDialog confirm button, so
	 * both must use this same instance.
	 */
	private List<NameValuePair> list;
	/**
	 * Becomes true only after the server accepts a new avatar; it lets the back button finish with
	 * RESULT_OK without asking.
	 */
	private boolean change=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepersion);
		analysisImpl = new DataAnalysisImpl();
		// Uses the shared network helper held by MyApplication, not a new one per screen.
		impl = ((MyApplication) getApplication()).getNetworkRequstImpl();
		list = new ArrayList<NameValuePair>();
		back = this;
		// 初始化网络原件
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_icon)
		.showImageForEmptyUri(R.drawable.default_icon)
		.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new RoundedBitmapDisplayer(10)).build();
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();

		// The Intent must carry a UserInfo under this key, because intodata reads its getters
		// without a null check.
		info = (UserInfo) this.getIntent().getSerializableExtra(
				"http://203.0.113.1/api/user/SearchUserInfo");

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rb_fmale = (RadioButton) findViewById(R.id.rb_fmale);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		et_age = (EditText) findViewById(R.id.et_age);

		et_email = (EditText) findViewById(R.id.et_email);
		et_name = (EditText) findViewById(R.id.et_name);
		et_profession = (EditText) findViewById(R.id.et_profession);
		phone1 = (TextView) findViewById(R.id.phone1);
		et_phone1 = (EditText) findViewById(R.id.et_phone1);
		phone2 = (TextView) findViewById(R.id.phone2);
		et_phone2 = (EditText) findViewById(R.id.et_phone2);
		phone3 = (TextView) findViewById(R.id.phone3);
		et_phone3 = (EditText) findViewById(R.id.et_phone3);
		phone4 = (TextView) findViewById(R.id.phone4);
		et_phone4 = (EditText) findViewById(R.id.et_phone4);


		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_set = (TextView) findViewById(R.id.tv_set);
		btn_changeicon = (Button) findViewById(R.id.btn_changeicon);
		btn_comfir = (Button) findViewById(R.id.btn_comfir);
		// Runs before intodata, so the extra phone rows are already shown or hidden when their
		// text is filled.
		getPhoneVisible();
		// intodata runs synchronously on the next line and makes the content visible again at its
		// end.
		rl_content.setVisibility(View.GONE);// 没有数据之前设为隐藏
		intodata();// 数据显示
		// The confirm button stays hidden and has no click listener until onActivityResult
		// delivers a cropped image.
		btn_comfir.setVisibility(View.GONE);
		tv_back.setOnClickListener(this);
		btn_changeicon.setOnClickListener(this);
		tv_set.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}
	/**
	 * 登录状态为"1"时才展示多个来电号码
	 */
	private void getPhoneVisible(){
		// Only a status of exactly "1" shows the second to fourth phone rows; any other value,
		// including null, hides them.
		if("1".equals(Constance.LOGININFO.getStatus())){
			phone2.setVisibility(View.VISIBLE);
			et_phone2.setVisibility(View.VISIBLE);
			phone3.setVisibility(View.VISIBLE);
			et_phone3.setVisibility(View.VISIBLE);
			phone4.setVisibility(View.VISIBLE);
			et_phone4.setVisibility(View.VISIBLE);
		}else{
			phone2.setVisibility(View.GONE);
			et_phone2.setVisibility(View.GONE);
			phone3.setVisibility(View.GONE);
			et_phone3.setVisibility(View.GONE);
			phone4.setVisibility(View.GONE);
			et_phone4.setVisibility(View.GONE);
		}
	}
	/**
	 * 将获取到的用户数据显示出来
	 */
	private void intodata() {
		et_age.setText(info.getAge());
		et_email.setText(info.getEmail());
		et_name.setText(info.getUserName());
		et_phone1.setText(info.getMobile1());
		et_phone2.setText(info.getMobile2());
		et_phone3.setText(info.getMobile3());
		et_phone4.setText(info.getMobile4());
		et_profession.setText(info.getPosition());
		// The stored photo path is appended to the server base, and the listener fades the image
		// in the first time that URI is shown.
		imageLoader.displayImage("http://203.0.113.1/" + info.getUserFoto(),
				iv_icon, options, animateFirstListener);
		sex = info.getSex();
		// Only "0" selects the female button; "1", null or any other value selects male.
		// ChangeInfo maps back to "0" or "1", so a stored value of null counts as an edit.
		if ("0".equals(sex)) {
			rb_fmale.setChecked(true);
			rb_male.setChecked(false);
		} else {
			rb_fmale.setChecked(false);
			rb_male.setChecked(true);
		}
		rl_content.setVisibility(View.VISIBLE);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// Once an avatar upload has succeeded, back returns RESULT_OK at once so the caller
			// can refresh, with no discard prompt.
			if(change){
				ChangePersionInfoActivity.this.setResult(RESULT_OK);
				ChangePersionInfoActivity.this.finish();
			}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(ChangePersionInfoActivity.this);
			dialog.setTitle("确认放弃修改？");
			dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					/**
					 * 如果图片修改成功，并没有做下一步的操作，则在返回时发送回执
					 */
					if(change){
						ChangePersionInfoActivity.this.setResult(RESULT_OK);
					}
					ChangePersionInfoActivity.this.finish();
				}
			});
			dialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.create();
			dialog.show();}
			break; 
		case R.id.btn_comfir:
			ChangeIcon();
			break;
		case R.id.tv_set:// 发出保存修改内容请求
			ChangeInfo();
			break;
		case R.id.btn_changeicon:// 选择头像进行修改
			SelectIcon();
			break;
		}
	}

	private void ShowDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("确认修改？");
		dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The fourth argument is the key that onSuccess later receives as code; it must
				// match the string checked there.
				impl.Request(list, "http://203.0.113.1/api/user/UpdateUserInfo", back, "http://203.0.113.1/api/user/UpdateUserInfo");
			}
		});
		dialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}

	/**
	 * 保存修改内容
	 */
	private void ChangeInfo() {
		// All values are trimmed and stripped of newlines, so they compare fairly with the stored
		// profile below.
		String userId = Constance.LOGININFO.getUserId();
		String userName = et_name.getText().toString().trim()
				.replaceAll("\n", "");
		String sex;
		if (rb_fmale.isChecked()) {
			sex = "0";
		} else {
			sex = "1";
		}
		String age = et_age.getText().toString().trim().replaceAll("\n", "");
		String position = et_profession.getText().toString().trim()
				.replaceAll("\n", "");
		String email = et_email.getText().toString().trim().replaceAll("\n", "");
		String mobile1 = et_phone1.getText().toString().trim()
				.replaceAll("\n", "");
		String mobile2 = et_phone2.getText().toString().trim()
				.replaceAll("\n", "");
		String mobile3 = et_phone3.getText().toString().trim()
				.replaceAll("\n", "");
		String mobile4 = et_phone4.getText().toString().trim()
				.replaceAll("\n", "");
		// The checks run in order and the first match stops the save: phone checks, then the
		// unchanged test, then age. Unchanged fields with age "abc" show "请修改内容", not the age
		// message.
		if (!"".equals(mobile1) && ClassPathResource.isEmail(mobile1)) {
			Toast.makeText(ChangePersionInfoActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT)
					.show();
		}else if(!"".equals(mobile2)&&ClassPathResource.isEmail(mobile2)){
			Toast.makeText(ChangePersionInfoActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT)
			.show();
		}else if(!"".equals(mobile3)&&ClassPathResource.isEmail(mobile3)){
			Toast.makeText(ChangePersionInfoActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT)
			.show();
		}else if(!"".equals(mobile4)&&ClassPathResource.isEmail(mobile4)){
			Toast.makeText(ChangePersionInfoActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT)
			.show();
		}else if (userName.equals(info.getUserName())
				&& sex.equals(info.getSex()) && age.equals(info.getAge())
				&& position.equals(info.getPosition())
				&& email.equals(info.getEmail())
				&& mobile1.equals(info.getMobile1())
				&& mobile2.equals(info.getMobile2())
				&& mobile3.equals(info.getMobile3())
				&& mobile4.equals(info.getMobile4())) {
			Toast.makeText(ChangePersionInfoActivity.this, "请修改内容", Toast.LENGTH_SHORT).show();
		} else if (parseAge(age) > 100) {
			Toast.makeText(ChangePersionInfoActivity.this, "请输入正确的年龄", Toast.LENGTH_SHORT)
					.show();
		} else {

			tv_set.setEnabled(true);
			// 重复保存时不保留上一次的参数
			list.clear();
			list.add(new BasicNameValuePair("userId", userId));
			list.add(new BasicNameValuePair("userName", userName));
			list.add(new BasicNameValuePair("sex", sex));
			list.add(new BasicNameValuePair("age", age));
			list.add(new BasicNameValuePair("position", position));
			list.add(new BasicNameValuePair("email", email));
			list.add(new BasicNameValuePair("mobile1", mobile1));
			list.add(new BasicNameValuePair("mobile2", mobile2));
			list.add(new BasicNameValuePair("mobile3", mobile3));
			list.add(new BasicNameValuePair("mobile4", mobile4));
			// The request is only sent from the dialog's confirm button; cancelling keeps the list
			// until the next save clears it.
			ShowDialog();
		}
	}

	/**
	 * 年龄无法解析为数字时视为不合法
	 */
	private int parseAge(String age) {
		try {
			return Integer.parseInt(age);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * 选择头像，获取到头像后需要修改放入容器，然后显示
	 */
	private void SelectIcon() {
		// Asks a content picker to crop a 1:1 image to 80 by 80 and return the bitmap itself in
		// the "data" extra.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constance.READICON);
	}

	@Override
	public void onSuccess(String response, String code) {
		// Replies are told apart by the key passed with the request; on a non-"ok" result the raw
		// response text is shown.
		if ("http://203.0.113.1/api/user/UpdateUserInfo".equals(code)) {
			String returnCode;
			try {
				returnCode = analysisImpl.UpdateUserInfoAnalysis(response,this);
				// Success closes the screen with RESULT_OK, the same result that back gives after
				// an avatar change.
				if ("ok".equals(returnCode)) {
					Toast.makeText(ChangePersionInfoActivity.this, "修改成功", Toast.LENGTH_SHORT)
					.show();
					setResult(RESULT_OK);
					ChangePersionInfoActivity.this.finish();
				} else {
					Toast.makeText(ChangePersionInfoActivity.this, response, Toast.LENGTH_SHORT)
					.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ChangePersionInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
			
		}
		if ("http://203.0.113.1/api/user/UpdateFoto".equals(code)) {
			String change;
			try {
				// This local change only holds the parse result; this.change below is the field
				// that back reads.
				change = analysisImpl.UpdateFotoAnalysis(response,this);
				if ("ok".equals(change)) {
					// Hiding the confirm button stops the same image from being uploaded twice,
					// while the user stays on the screen to edit other fields.
					btn_comfir.setVisibility(View.GONE);
					Toast.makeText(ChangePersionInfoActivity.this, "修改成功", Toast.LENGTH_SHORT)
					.show();
					this.change=true;
				} else {
					Toast.makeText(ChangePersionInfoActivity.this, "修改失败", Toast.LENGTH_SHORT)
					.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ChangePersionInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApplication mApp = (MyApplication) getApplication();
		// Finishes this screen when the application has been flagged to exit, so it does not
		// linger in the back stack.
		if (mApp.isExit()) {
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks leave the current image and the hidden confirm button unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constance.READICON:
				// 创建原图的视图，然后将图片显示出来
				cameraBitmap = data.getParcelableExtra("data");
				iv_icon.setImageBitmap(cameraBitmap);
				btn_comfir.setVisibility(View.VISIBLE);
				// This is the only place that registers the confirm listener, so ChangeIcon can
				// run only after an image has been picked.
				btn_comfir.setOnClickListener(this);
				break;
			}
		}
	}

	/**
	 * The local list hides the field list on purpose, so an avatar upload never touches the
	 * profile parameters waiting in the confirm dialog.
	 */
	private void ChangeIcon() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", Constance.LOGININFO
				.getUserId()));
		if (cameraBitmap == null) {
			cameraBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_icon);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap is encoded as JPEG at full quality and copied in 1024-byte chunks into
		// icon.png in app-private storage.
		cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
		try {
			OutputStream outputStream = this.openFileOutput("icon.png",
					Context.MODE_PRIVATE);
			byte[] buff = new byte[1024];
			int hasread = 0;
			while ((hasread = inputStream.read(buff)) > 0) {
				outputStream.write(buff, 0, hasread);
			}
			inputStream.close();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ChangePersionInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Uploads the file just written; the reply reaches onSuccess under the key given as the
		// fourth argument.
		impl.FileRequest(list,
				"http://203.0.113.1/api/user/UpdateFoto", this,
				"http://203.0.113.1/api/user/UpdateFoto", this.getFilesDir()
				.getPath() + "/icon.png");

	}

	/**
	 * 图片首次加载完成时淡入显示
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener instance and remembers URIs
		 * for the whole process, and a reopened screen shows a cached avatar without the fade.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only a URI not seen before fades in over 500 ms; later loads of the same URI
				// appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
