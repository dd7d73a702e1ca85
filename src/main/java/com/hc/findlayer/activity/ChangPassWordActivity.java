/*
 * Lets a user set a new password. The user name and tag come from the launching intent. The
 * confirm button compares the two password fields, and a matching non-empty value is sent with
 * fixed type and visitor values through the application-wide request object. A spinner dialog is
 * shown before the request and dismissed in both onSuccess and onFail. The parsed result code
 * picks the toast to show, and the screen closes only on success.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangPassWordActivity extends Activity implements UserCallBack,OnClickListener{

	private TextView tv_back;
	private Button btn_comfir;
	private EditText et_newpassword;
	private EditText et_comfirpassword;
	private NetworkRequstImpl networkRequstImpl;
	private DataAnalysisImpl dataAnalysisImpl;
	private String newpassword;
	/**
	 * The user name and tag come from the intent extras "name" and "tag" and are sent unchanged as
	 * uname and tag.
	 */
	private String uname;
	private String tag;
	private ProgressDialog progDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		Intent intent =getIntent();
		uname =intent.getStringExtra("name");
		tag=intent.getStringExtra("tag");
		networkRequstImpl=((MyApplication)getApplication()).getNetworkRequstImpl();
		dataAnalysisImpl =new DataAnalysisImpl();
		tv_back =(TextView) findViewById(R.id.tv_back);
		et_comfirpassword =(EditText) findViewById(R.id.et_comfirpassword);
		et_newpassword=(EditText) findViewById(R.id.et_newpassword);
		btn_comfir =(Button) findViewById(R.id.btn_comfir);
		tv_back.setOnClickListener(this);
		btn_comfir.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.finish();
			break;
		case R.id.btn_comfir:
			ChangePassWord();
			break;
		default:
			break;
		}
	}

	@Override
    public void onSuccess(String response, String code) {
		// Only replies tagged with upPsw are handled. The dialog is dismissed before parsing, so
		// it closes even if parsing throws.
		if(Constance.upPsw.equals(code))
		{
			dismissProgressDialog();
			try {
				// Each branch parses the response again, so it may be parsed up to four times. A
				// result of 1 means success; -1, 400 and 500 each have their own message. Any
				// other value shows nothing and leaves the screen open.
				if(dataAnalysisImpl.ChangePassWord(response, this)==1)
				{
					Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
					this.finish();
				}
				else if(dataAnalysisImpl.ChangePassWord(response, this)==-1)
				{
					Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				else if(dataAnalysisImpl.ChangePassWord(response, this)==400)
				{
					Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
				}
				else if(dataAnalysisImpl.ChangePassWord(response, this)==500)
				{
					Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Any parsing exception is reported to the user as a server error.
				e.printStackTrace();
				Toast.makeText(this, "服务器错误", Toast.LENGTH_SHORT).show();
			}
		}
    }

	@Override
    public void onFail() {
	    dismissProgressDialog();
	    Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
    }
	
	private void ChangePassWord(){

		// Both inputs are trimmed, so a password made only of spaces counts as empty. A trailing
		// space in either field does not cause a mismatch.
		newpassword =et_newpassword.getText().toString().trim();
		String comfirpassword=et_comfirpassword.getText().toString().trim();
		if("".equals(newpassword)|| newpassword ==null)
		{
			Toast.makeText(this, "请输入秘密", Toast.LENGTH_SHORT).show();
		}
		else if("".equals(newpassword)|| newpassword ==null || !newpassword.equals(comfirpassword))
		{
			Toast.makeText(this, "请确认秘密", Toast.LENGTH_SHORT).show();
		}
		else
		{
			showProgressDialog();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("uname", uname));
			list.add(new BasicNameValuePair("psw", newpassword));
			list.add(new BasicNameValuePair("tag", tag));
			// The type and visitor values are fixed on every request; only uname, psw and tag
			// vary.
			list.add(new BasicNameValuePair("type", "user"));
			list.add(new BasicNameValuePair("visitor", "visitor"));
			networkRequstImpl.Request(list, Constance.upPsw, this,Constance.upPsw);
		}
	}
	/**
     * 弹出进度框
     */
    private void showProgressDialog()
    {
    	
        // The dialog is created once and reused. Its style, drawable and message are set again on
        // each show.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);

        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        // The dialog is cancelable, so the user can close the spinner while the request goes on.
        // The reply is still handled in onSuccess.
        progDialog.setCancelable(true);
        progDialog.setIndeterminateDrawable(this.getResources().getDrawable(R.anim.animation));
        progDialog.setMessage("修改密码中...");
        progDialog.show();
    }

    private void dismissProgressDialog()
    {
        // This does nothing if no dialog has been created yet, since showProgressDialog is the
        // only place that creates one.
        if (progDialog != null)
        {
            progDialog.dismiss();
        }
    }
}
