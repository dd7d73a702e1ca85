/*
 * Registers an account in two steps. SendCode validates the form and asks the server to text a
 * code to the phone, and the parsed reply is kept in `codeInfo`. Register then compares the typed
 * code with `codeInfo`'s code before posting the registration. Both responses arrive in onSuccess,
 * routed by request constant, and each closes the shared progress dialog. On an "ok" reply the
 * account name and password go back to the caller as RESULT_OK. GetInfo must run before each check
 * because it re-reads every field from the inputs.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.GetCodeInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.ClassPathResource;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends Activity implements View.OnClickListener, UserCallBack {
	private ProgressDialog progDialog;
	/**
	 * Null until a code response parses. Each later one replaces it, so only the latest code
	 * passes Register.
	 */
	private GetCodeInfo codeInfo;
	private TextView tv_back;
	private EditText et_account, et_phone, et_confirmpsw, et_psw, et_code;
	private DataAnalysisImpl analysisImpl;
	private NetworkRequstImpl impl;
	private List<NameValuePair> list;
	/**
	 * Snapshots of the form, refreshed by GetInfo on each button press.
	 */
	private String account, psw, phone, code, confirmpsw, status;
	private Spinner et_status; // 0 个人, otherwise 1

	private Button btn_confirmregister, btn_sendcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeractivity);
		tv_back = (TextView) findViewById(R.id.tv_back);
		et_account = (EditText) findViewById(R.id.et_account);
		et_code = (EditText) findViewById(R.id.et_code);
		et_confirmpsw = (EditText) findViewById(R.id.et_confirmpsw);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_psw = (EditText) findViewById(R.id.et_psw);
		et_status = (Spinner) findViewById(R.id.et_status);

		btn_confirmregister = (Button) findViewById(R.id.btn_confirmregister);
		btn_sendcode = (Button) findViewById(R.id.btn_sendcode);
		list = new ArrayList<NameValuePair>();
		impl = ((MyApplication) getApplication()).getNetworkRequstImpl();
		analysisImpl = new DataAnalysisImpl();

		tv_back.setOnClickListener(this);
		btn_confirmregister.setOnClickListener(this);
		btn_sendcode.setOnClickListener(this);
	}

	@Override
	public void onSuccess(String response, String requestUrl) {
		if (Constance.REGISTER.equals(requestUrl)) {
			dismissProgressDialog();
			try {
				String reply = analysisImpl.RegisterAnalysis(response, this);
				// Three outcomes: "ok" is success, any other non-empty text is shown as the error,
				// and null or empty means generic failure.
				if (reply != null && !"".equals(reply)) {
					if ("ok".equals(reply)) {
						Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
						// Carries the credentials so the calling screen can use them after
						// RESULT_OK.
						Intent data = new Intent();
						data.putExtra("name", account);
						data.putExtra("psw", psw);
						setResult(Activity.RESULT_OK, data);
						finish();
					} else {
						Toast.makeText(this, reply, Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
			}

		}
		if (Constance.registCode.equals(requestUrl)) {
			dismissProgressDialog();
			try {
				codeInfo = analysisImpl.GetValiCode(response, this);
				// Only result code 1 counts as sent. A response that fails to parse reaches the
				// catch, which shows the same failure toast.
				if (codeInfo.getResultCode() == 1) {
					Toast.makeText(this, "验证码已发送，请稍后。如果五分钟内未收到短信，请重新获取", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail() {
		// Closes the dialog whichever of the two requests was pending.
		dismissProgressDialog();
		Toast.makeText(this, "服务器错误", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_sendcode:
			SendCode();
			break;
		case R.id.btn_confirmregister:
			Register();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks only the code. Account, password and phone are validated in SendCode, so a code must
	 * have been fetched through those checks first.
	 */
	private void Register() {
		GetInfo();
		if (code == null || "".equals(code)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (codeInfo == null || !code.equals(codeInfo.getCode())) {
			Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog("注册");
			list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("loginName", account));
			list.add(new BasicNameValuePair("password", psw));
			list.add(new BasicNameValuePair("mobile", phone));
			list.add(new BasicNameValuePair("status", status));
			// Sends the code the user typed, already matched against the one received.
			list.add(new BasicNameValuePair("identifieCode", code));
			impl.Request(list, Constance.REGISTER, this,
					Constance.REGISTER);
		}
	}

	private void SendCode() {
		GetInfo();
		// Checks run in order and stop at the first failure, showing one toast.
		if (account == null || "".equals(account)) {
			Toast.makeText(this, "请输入正确的用户名", Toast.LENGTH_SHORT).show();
		} else if (psw == null || "".equals(psw)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (psw != null && !"".equals(psw) && psw.length() < 6 || psw.length() > 16) {
			Toast.makeText(this, "请输入6-16位密码", Toast.LENGTH_SHORT).show();
		} else if (!psw.equals(confirmpsw)) {
			Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
		} else if (phone == null || "".equals(phone) || !ClassPathResource.isMobileNO(phone)) {
			Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog("获取验证码");
			list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mobile", phone));
			// Fixed "visitor" value sent with each code request.
			list.add(new BasicNameValuePair("visitor", "visitor"));
			impl.Request(list, Constance.registCode, this,
					Constance.registCode);
		}
	}

	private void GetInfo() {
		// Trims, then strips every newline, including inner ones. For example, "ab\ncd " becomes
		// "abcd".
		account = et_account.getText().toString().trim().replaceAll("\n", "");
		psw = et_psw.getText().toString().trim().replaceAll("\n", "");
		phone = et_phone.getText().toString().trim().replaceAll("\n", "");
		code = et_code.getText().toString().trim().replaceAll("\n", "");
		confirmpsw = et_confirmpsw.getText().toString().trim().replaceAll("\n", "");
		// Matches on the spinner item's display text, so renaming that item changes which status
		// is sent.
		if ("个人".equals(et_status.getSelectedItem().toString())) {
			status = "0";
		} else {
			status = "1";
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

	private void showProgressDialog(String title) {
		// Created once and reused. Later calls only reset its settings and message.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setIndeterminateDrawable(getResources().getDrawable(R.anim.animation));
		// The message is the title followed by "中...".
		progDialog.setMessage(title + "中...");
		progDialog.show();
	}

	private void dismissProgressDialog() {
		// Guards the case where no request was sent, so no dialog exists yet.
		if (progDialog != null) {
			progDialog.dismiss();
		}

	}
}
