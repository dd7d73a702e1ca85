/*
 * Logs a user in with account and password, or lets them in as a tourist, and remembers the
 * credentials when asked. onCreate clears the application exit flag, restores saved credentials
 * from shared preferences and wires the buttons. Login checks the input and posts the request.
 * onSuccess then stores the parsed login info and tag in Constance, updates the remembered
 * credentials and opens HomeActivity as a member. Registration runs as an activity that returns a
 * result, and its new account and password are filled into the form.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.LoginInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener, UserCallBack {
	private EditText et_account, et_psw;
	private CheckBox cb_save_account;
	private Button btn_login, btn_register;
	private TextView tv_login, tv_forget;
	private NetworkRequstImpl impl;
	private DataAnalysisImpl analysisImpl;
	private SharedPreferences preferences;
	private String account, psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginactivity);
		// 重新登录时清除异地登录的退出标记
		((MyApplication) getApplication()).setExit(false);
		impl = ((MyApplication) getApplication()).getNetworkRequstImpl();
		analysisImpl = new DataAnalysisImpl();
		// The remember flag, account and password share one private preferences file;
		// PersionActivity clears only the flag on logout.
		preferences = getSharedPreferences(Constance.SP_NAME, MODE_PRIVATE);

		et_account = (EditText) findViewById(R.id.et_account);
		et_psw = (EditText) findViewById(R.id.et_psw);
		cb_save_account = (CheckBox) findViewById(R.id.cb_save_account);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_forget = (TextView) findViewById(R.id.tv_forget);

		// 记住了账号时填入上次的账号密码
		if (preferences.getBoolean(Constance.SP_IS_SAVE_ACCOUNT, false)) {
			et_account.setText(preferences.getString(Constance.SP_USER_NAME, ""));
			et_psw.setText(preferences.getString(Constance.SP_PASS_WORD, ""));
			cb_save_account.setChecked(true);
		}

		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			Login();
			break;
		case R.id.tv_login:// 游客登录
			// Tourist entry replaces the global login info with a new object that holds only the
			// user name. Unlike a member login, it leaves this screen open under HomeActivity.
			Constance.LOGININFO = new LoginInfo();
			Constance.LOGININFO.setUserName("youke");
			Intent tourist = new Intent(this, HomeActivity.class);
			tourist.putExtra("status", Constance.LOGINTOURIST);
			startActivity(tourist);
			break;
		case R.id.tv_forget:
			startActivity(new Intent(this, ForgetPassword.class));
			break;
		case R.id.btn_register:
			startActivityForResult(new Intent(this, RegisterActivity.class),
					Constance.REGISTERCODE);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	private void Login() {
		// The trimmed values are kept in fields so onSuccess saves exactly what was sent, even if
		// the inputs change while the request runs; input of only spaces counts as empty.
		account = et_account.getText().toString().trim();
		psw = et_psw.getText().toString().trim();
		if ("".equals(account)) {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
		} else if ("".equals(psw)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("loginName", account));
			list.add(new BasicNameValuePair("password", psw));
			impl.Request(list, Constance.LOGIN, this,
					Constance.LOGIN);
		}
	}

	@Override
	public void onSuccess(String response, String code) {
		if (Constance.LOGIN.equals(code)) {
			try {
				// A null result leaves the screen as it is with no message, while an empty list
				// makes get(0) throw and ends in the failure toast.
				List<LoginInfo> list = analysisImpl.LoginAnalysis(response, this);
				if (list != null) {
					Constance.LOGININFO = list.get(0);
					// NetworkRequstImpl reads this tag and sends it as the loginTag header on
					// later requests.
					Constance.TAG = Constance.LOGININFO.getTag();
					// 记住账号
					SharedPreferences.Editor editor = preferences.edit();
					if (cb_save_account.isChecked()) {
						editor.putString(Constance.SP_USER_NAME, account);
						editor.putString(Constance.SP_PASS_WORD, psw);
						editor.putBoolean(Constance.SP_IS_SAVE_ACCOUNT, true);
					} else {
						editor.remove(Constance.SP_USER_NAME);
						editor.remove(Constance.SP_PASS_WORD);
						editor.putBoolean(Constance.SP_IS_SAVE_ACCOUNT, false);
					}
					// commit writes at once, so the saved state is in place before HomeActivity
					// starts.
					editor.commit();
					Intent intent = new Intent(this, HomeActivity.class);
					intent.putExtra("status", Constance.LOGINMEMBER);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail() {
		Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
	}

	// 注册成功后填入新的账号密码
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The form is filled only after a successful registration, from the name and psw extras of
		// the returned intent.
		if (requestCode == Constance.REGISTERCODE && resultCode == RESULT_OK) {
			et_account.setText(data.getStringExtra("name"));
			et_psw.setText(data.getStringExtra("psw"));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApplication mApp = (MyApplication) getApplication();
		// Finishes when the application exit flag is set; onCreate clears it, so a newly created
		// login screen stays open.
		if (mApp.isExit()) {
			finish();
		}
	}
}
