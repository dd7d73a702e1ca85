/*
 * Lets a user who forgot the password request an SMS verification code, then continue to the
 * password-change screen. SendCode checks the account and phone number and sends the request;
 * onSuccess parses the reply into codeInfo and, when resultCode is 1, shows the hint text. Tapping
 * next compares the typed code with codeInfo's code on the device and, if they match, opens
 * ChangPassWordActivity with the reply's tag and the account name, then closes.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 忘记密码界面
 * 
 * 
 */
public class ForgetPassword extends Activity implements View.OnClickListener,UserCallBack {
	private TextView tv_back;
	private Button btn_next;
	private Button btn_sendcode;
	private EditText et_account;
	private EditText et_code;
	private EditText et_phoneNum;
	private TextView tv_toast;
	/**
	 * Saved when the code is requested, so later edits to the account field do not change the name
	 * sent to the next screen.
	 */
	private String loginName;
	private NetworkRequstImpl networkRequstImpl;
	private DataAnalysisImpl dataAnalysisImpl;
	private ProgressDialog progDialog;
	/**
	 * Null until a code request succeeds; until then every code typed is rejected.
	 */
	private GetCodeInfo codeInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);
		networkRequstImpl = ((MyApplication)getApplication()).getNetworkRequstImpl();
		dataAnalysisImpl=new DataAnalysisImpl();
		tv_back = (TextView) this.findViewById(R.id.tv_back);
		et_account = (EditText) this.findViewById(R.id.et_account);
		et_code = (EditText) this.findViewById(R.id.et_code);
		et_phoneNum=(EditText)this.findViewById(R.id.et_phonenum);
		btn_next = (Button) this.findViewById(R.id.btn_next);
		btn_sendcode=(Button)this.findViewById(R.id.btn_sendcode);
		tv_toast=(TextView)this.findViewById(R.id.tv_toast);
		tv_toast.setVisibility(View.GONE);
		tv_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_sendcode.setOnClickListener(this);
	}
	@Override
	public void onSuccess(String response, String code) {
		// Only the code-request reply is handled; replies with any other code are ignored.
		if (Constance.GetValiCode.equals(code)) {
			dismissProgressDialog();
			try {
				codeInfo = dataAnalysisImpl.GetValiCode(response, this);
				// A resultCode of 1 means the code was sent, and the hidden hint is shown.
				if (codeInfo.getResultCode()==1) {
					tv_toast.setVisibility(View.VISIBLE);
				}else {
					Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "服务器出错", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	@Override
	public void onFail() {
		dismissProgressDialog();
		Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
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
		case R.id.btn_next:
			String code=et_code.getText().toString().trim();
			// An empty code does nothing, with no message.
			if ("".equals(code)||code==null) {
				break;
			}
			// 未获取验证码时按错误验证码处理
			if (codeInfo != null && code.equals(codeInfo.getCode())) {
				Intent intent=new Intent(ForgetPassword.this,ChangPassWordActivity.class);
				// The server-supplied tag and the saved account name are all the change-password
				// screen receives.
				intent.putExtra("tag", codeInfo.getTag());
				intent.putExtra("name", loginName);
				startActivity(intent);
				finish();
			}else{
				Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 发送验证码
	 */
	private void SendCode(){
		loginName=et_account.getText().toString().trim();
		String phoneNum=et_phoneNum.getText().toString().trim();
		if ("".equals(loginName)||loginName==null) {
			Toast.makeText(ForgetPassword.this, "请输入帐号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The phone number must pass ClassPathResource.isMobileNO before any request is made.
		if ("".equals(phoneNum)||phoneNum==null||!ClassPathResource.isMobileNO(phoneNum)) {
			Toast.makeText(ForgetPassword.this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog();
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("uname", loginName));
		list.add(new BasicNameValuePair("mobile", phoneNum));
		// The request carries fixed type and visitor values along with the account and phone.
		list.add(new BasicNameValuePair("type", "user"));
		list.add(new BasicNameValuePair("visitor", "visitor"));
		networkRequstImpl.Request(list, Constance.GetValiCode, this, Constance.GetValiCode);
	}
	/**
	 * 显示过度加载框
	 */
	private void showProgressDialog() {  
        // One dialog is reused across requests; its settings are reapplied each time before it is
        // shown.
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);  
        }  
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
        progDialog.setIndeterminate(false);  
        // Cancelable, so a user can dismiss it before the reply arrives; the reply is still
        // handled when it comes.
        progDialog.setCancelable(true);  
        progDialog.setIndeterminateDrawable(getResources().getDrawable(R.anim.animation));
        progDialog.setMessage("获取验证码中...");
        progDialog.show();  
    }
	/**
	 * 关闭过度加载框
	 */
	private void dismissProgressDialog() {  
        if (progDialog != null) {  
        	progDialog.dismiss();
        }  
    }
}
