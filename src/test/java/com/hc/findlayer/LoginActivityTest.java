package com.hc.findlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.hc.findlayer.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

	// 启动：登录页显示表单
	@Test
	public void startShowsLoginForm() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("", ((EditText) activity.findViewById(R.id.et_account)).getText().toString());
		assertNotNull(activity.findViewById(R.id.btn_login));
		assertNotNull(activity.findViewById(R.id.cb_save_account));
	}
}
