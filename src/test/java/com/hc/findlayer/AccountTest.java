package com.hc.findlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hc.findlayer.activity.ChangPassWordActivity;
import com.hc.findlayer.activity.ChangePersionInfoActivity;
import com.hc.findlayer.activity.CollectionActivity;
import com.hc.findlayer.activity.ForgetPassword;
import com.hc.findlayer.activity.HomeActivity;
import com.hc.findlayer.activity.LoginActivity;
import com.hc.findlayer.activity.PersionActivity;
import com.hc.findlayer.activity.QuestionActivity;
import com.hc.findlayer.activity.RegisterActivity;
import com.hc.findlayer.entity.GetCodeInfo;
import com.hc.findlayer.entity.LoginInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.util.ClassPathResource;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 账号相关的功能：启动、登录、游客、注册、找回密码、个人中心、异地登录
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	@Before
	public void reset() {
		// Constance fields are static and persist between tests in the same JVM, so each test
		// starts from these values.
		Constance.TAG = "9999";
		Constance.LOGININFO = new LoginInfo();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 在登录页输入账号密码并登录，等待回复；成功时返回打开首页的 Intent */
	static Intent login(LoginActivity a, String name, String psw) throws Exception {
		// Clearing toasts first keeps a toast from an earlier step from satisfying the wait below.
		ShadowToast.reset();
		type(a, R.id.et_account, name);
		type(a, R.id.et_psw, psw);
		click(a, R.id.btn_login);
		// Ends on either outcome: a successful login finishes the activity, and a validation or
		// server error shows a toast.
		waitFor(() -> a.isFinishing() || ShadowToast.shownToastCount() > 0);
		// Returns null when no activity was started, which callers treat as a refused login; the
		// Intent is consumed, so a second call returns the next one.
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent login(String name, String psw) throws Exception {
		return login(Robolectric.setupActivity(LoginActivity.class), name, psw);
	}

	/** 按调用者启动的 Intent 打开界面 */
	static <T extends Activity> T open(Class<T> c, Intent intent) {
		// Fails here if navigation went to a different screen, instead of building the wrong
		// activity.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** 服务器回复中的验证码（无短信） */
	static String code(Activity a) throws Exception {
		// Reads the private codeInfo field filled from the server reply; this throws if the field
		// does not exist and fails with a NullPointerException if no reply has arrived yet.
		Field f = a.getClass().getDeclaredField("codeInfo");
		f.setAccessible(true);
		return ((GetCodeInfo) f.get(a)).getCode();
	}

	/** 点击对话框的确定按钮 */
	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted by the button handler before the caller asserts on its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 首页菜单中的一项 */
	static void menu(HomeActivity home, int id) {
		click(home, R.id.tv_set);
		// tv_set opens a popup menu, and the item is looked up in the most recently shown popup's
		// content view.
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	// 启动：显示空的登录表单；勾选记住账号登录后，下次启动填入账号密码
	@Test
	public void savedAccountFilledIn() throws Exception {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("", text(a, R.id.et_account));
		// Ticking the box before logging in is what makes the next launch prefill both fields.
		click(a, R.id.cb_save_account);
		login(a, "test", "123456");
		LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("test", text(next, R.id.et_account));
		assertEquals("123456", text(next, R.id.et_psw));
		assertTrue(((CheckBox) next.findViewById(R.id.cb_save_account)).isChecked());
		// 首次启动读不到建库脚本：不留下空库，下次启动重新建立
		File db = new File(a.getFilesDir().getParent() + "/databases/information.db");
		// The first launch must have created the database, so delete returns true; this also sends
		// the next onCreate down the build path of initDatabase.
		assertTrue(db.delete());
		try {
			new MyApplication() {
				{
					// Attaching the running application's context makes getFilesDir resolve to the
					// same directory as the real app, so the same database path is checked.
					attachBaseContext(a.getApplication());
				}

				@Override
				public AssetManager getAssets() {
					// Without the script, getAssets().open throws IOException, which initDatabase
					// wraps in a RuntimeException after deleting the new database file.
					return Resources.getSystem().getAssets();// 其中没有 information.sql
				}
			}.onCreate();
			// Reached only if onCreate returned normally.
			fail();
		} catch (RuntimeException e) {
			assertFalse(db.exists());
		}
	}

	// 会员登录：空项提示且不发送，错误密码显示服务器的 msg，正确时以会员打开首页
	@Test
	public void memberLogin() throws Exception {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		login(a, "", "123456");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		login(a, "test", "");
		// The sleep and idle give any request sent by mistake time to reply; a count of 1 since
		// the reset in login means only the validation toast appeared.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A refused login starts no activity, so login returns null.
		assertNull(login(a, "test", "654321"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		Intent intent = login(a, "test", "123456");
		// The status extra distinguishes a member from a tourist ("tourist").
		assertEquals("member", intent.getStringExtra("status"));
		HomeActivity home = open(HomeActivity.class, intent);
		menu(home, R.id.tv_collection);
		assertEquals(CollectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		menu(home, R.id.tv_question);
		assertEquals(QuestionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	// 游客：菜单项提示请先登录；个人中心的去登陆退出并回到登录页
	@Test
	public void touristEntry() throws Exception {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		click(a, R.id.tv_login);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals("tourist", intent.getStringExtra("status"));
		HomeActivity home = open(HomeActivity.class, intent);
		// Each of the three items must only toast; the assertion after the loop checks that none
		// of them queued an activity.
		for (int id : new int[] { R.id.tv_search, R.id.tv_collection, R.id.tv_question }) {
			ShadowToast.reset();
			menu(home, id);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(home).getNextStartedActivity());
		menu(home, R.id.tv_persion);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.no_permission), shadowOf(dialog).getTitle().toString());
		confirm(dialog);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	// 注册：各项检查的提示；用服务器给的验证码注册成功，回到登录页填入账号密码并可登录
	@Test
	public void register() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.btn_register);
		// Started for result so that RegisterActivity's result can be handed back to the login
		// screen later.
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity r = open(RegisterActivity.class, intent);
		// Each row holds account, password, confirmation, phone and the expected toast: "12345"
		// has 5 characters and "12345678901234567" has 17, both outside 6–16, and "1380000000" has
		// only 10 digits.
		String[][] checks = { { "", "", "", "", "请输入正确的用户名" }, { "lisi", "", "", "", "密码不能为空" },
				{ "lisi", "12345", "12345", "", "请输入6-16位密码" }, { "lisi", "12345678901234567", "", "", "请输入6-16位密码" },
				{ "lisi", "654321", "654320", "", "请确认密码" }, { "lisi", "654321", "654321", "1380000000", "请输入正确的电话号码" } };
		for (String[] c : checks) {
			type(r, R.id.et_account, c[0]);
			type(r, R.id.et_psw, c[1]);
			type(r, R.id.et_confirmpsw, c[2]);
			type(r, R.id.et_phone, c[3]);
			click(r, R.id.btn_sendcode);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// With no code entered, the empty-code check answers before any request is sent.
		click(r, R.id.btn_confirmregister);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// No code has been requested yet, so "1" cannot match.
		type(r, R.id.et_code, "1");
		click(r, R.id.btn_confirmregister);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		type(r, R.id.et_phone, "13900000009");
		click(r, R.id.btn_sendcode);
		// Waits for the exact success toast, which shows the server has replied and codeInfo is
		// filled.
		waitFor(() -> ShadowToast.showedToast("验证码已发送，请稍后。如果五分钟内未收到短信，请重新获取"));
		type(r, R.id.et_code, code(r));
		click(r, R.id.btn_confirmregister);
		waitFor(() -> r.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// 注册请求只带注册的五项，不带获取验证码时的参数
		Field sent = RegisterActivity.class.getDeclaredField("list");
		sent.setAccessible(true);
		assertEquals(5, ((List<?>) sent.get(r)).size());
		// Robolectric does not route the result between these separately built activities, so it
		// is delivered to the login screen by hand.
		shadowOf(login).receiveResult(intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals("lisi", text(login, R.id.et_account));
		assertEquals("654321", text(login, R.id.et_psw));
		click(login, R.id.btn_login);
		waitFor(() -> login.isFinishing());
		// reset() emptied LOGININFO before the test, so this value comes from this login.
		assertEquals("lisi", Constance.LOGININFO.getUserName());
	}

	// 找回密码：验证码错误被拒，正确时修改密码，新密码可登录而旧密码不行
	@Test
	public void forgottenPassword() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.tv_forget);
		ForgetPassword f = open(ForgetPassword.class, shadowOf(login).getNextStartedActivity());
		type(f, R.id.et_account, "zhangsan");
		type(f, R.id.et_phonenum, "13800000001");
		click(f, R.id.btn_sendcode);
		// tv_toast becomes visible once the code reply has arrived.
		waitFor(() -> f.findViewById(R.id.tv_toast).getVisibility() == View.VISIBLE);
		type(f, R.id.et_code, "0");
		click(f, R.id.btn_next);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		type(f, R.id.et_code, code(f));
		click(f, R.id.btn_next);
		ChangPassWordActivity c = open(ChangPassWordActivity.class, shadowOf(f).getNextStartedActivity());
		type(c, R.id.et_newpassword, "abcdef");
		type(c, R.id.et_comfirpassword, "abcdef");
		click(c, R.id.btn_comfir);
		waitFor(() -> c.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Each call builds a fresh LoginActivity; the old password is refused because the server's
		// stored password has changed.
		assertNull(login("zhangsan", "123456"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("member", login("zhangsan", "abcdef").getStringExtra("status"));
	}

	// 个人中心：显示资料，修改资料，上传头像，退出登录
	@Test
	public void personalCentre() throws Exception {
		HomeActivity home = open(HomeActivity.class, login("test", "123456"));
		menu(home, R.id.tv_persion);
		PersionActivity p = open(PersionActivity.class, shadowOf(home).getNextStartedActivity());
		waitFor(() -> "test".equals(text(p, R.id.tv_name)));
		assertEquals("30", text(p, R.id.tv_age));
		assertEquals("工程师", text(p, R.id.tv_vocation));
		assertEquals("test@example.com", text(p, R.id.tv_email));
		assertEquals("13800000000", text(p, R.id.tv_phone1));
		click(p, R.id.tv_set);
		Intent edit = shadowOf(p).getNextStartedActivityForResult().intent;
		ChangePersionInfoActivity c = open(ChangePersionInfoActivity.class, edit);
		// Submitting unchanged fields only toasts and opens no dialog.
		click(c, R.id.tv_set);
		assertEquals("请修改内容", ShadowToast.getTextOfLatestToast());
		type(c, R.id.et_profession, "律师");
		click(c, R.id.tv_set);
		// The update is sent only after the confirmation dialog is accepted.
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> c.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Passing the editor's result back makes the personal screen reload, which shows the new
		// vocation.
		shadowOf(p).receiveResult(edit, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		waitFor(() -> "律师".equals(text(p, R.id.tv_vocation)));
		// 选择的图片返回后上传
		ChangePersionInfoActivity icon = open(ChangePersionInfoActivity.class, edit);
		click(icon, R.id.btn_changeicon);
		Intent pick = shadowOf(icon).getNextStartedActivityForResult().intent;
		// The picker result carries an 8×8 bitmap in the "data" extra.
		shadowOf(icon).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		ShadowToast.reset();
		icon.getApplicationInfo().targetSdkVersion = 24;// 新版本平台上头像同样保存成功
		click(icon, R.id.btn_comfir);
		// Toasts were reset just before the click, so the first toast now comes from the upload
		// reply.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		click(p, R.id.btn_exit);
		Intent out = shadowOf(p).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
		assertTrue(p.isFinishing());
	}

	// 异地登录：同一账号再次登录后，先前登录的下一次请求得到 99；确定后之后打开的界面自行关闭
	@Test
	public void loggedInElsewhere() throws Exception {
		Intent intent = login("test", "123456");
		// Logs in as the same user over raw HTTP with a form-encoded POST, outside the app, so the
		// server replaces the earlier session; 200 shows the server accepted it.
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("findlawyer.server") + "api/user/Login").openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write("loginName=test&password=123456".getBytes("UTF-8"));
		assertEquals(200, conn.getResponseCode());
		HomeActivity home = open(HomeActivity.class, intent);
		// The home screen's first requests use the replaced session, and the reply to them opens
		// the dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号在异地登录，请重新登录！", shadowOf(dialog).getTitle().toString());
		MyApplication app = (MyApplication) home.getApplication();
		// The flag is still false while the dialog is open; only confirming sets it.
		assertFalse(app.isExit());
		confirm(dialog);
		assertTrue(app.isExit());
		// Both activities are built with the same Application, whose exit flag is now set.
		assertTrue(Robolectric.buildActivity(HomeActivity.class, intent).setup().get().isFinishing());
		assertTrue(Robolectric.setupActivity(RegisterActivity.class).isFinishing());
	}

	// 校验规则：手机号 11 位 1[3-9] 开头；邮箱
	@Test
	public void formatChecks() {
		assertTrue(ClassPathResource.isMobileNO("13800000000"));
		assertTrue(ClassPathResource.isMobileNO("19912345678"));
		// Second digit 2 is outside 3–9; the next lines reject 10 digits, 12 digits and a trailing
		// letter.
		assertFalse(ClassPathResource.isMobileNO("12800000000"));
		assertFalse(ClassPathResource.isMobileNO("1380000000"));
		assertFalse(ClassPathResource.isMobileNO("138000000001"));
		assertFalse(ClassPathResource.isMobileNO("1380000000a"));
		assertTrue(ClassPathResource.isEmail("test@example.com"));
		assertTrue(ClassPathResource.isEmail("a.b+c@mail.example.cn"));
		// Rejected for lacking a dot after the domain, an "@", and any "@" respectively.
		assertFalse(ClassPathResource.isEmail("test@example"));
		assertFalse(ClassPathResource.isEmail("example.com"));
		assertFalse(ClassPathResource.isEmail("13800000000"));
	}

	// 服务器回复不为 1 时的解析
	@Test
	public void repliesOtherThanOne() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		DataAnalysisImpl d = new DataAnalysisImpl();
		// A failed login returns null and shows the server's msg as a toast.
		assertNull(d.LoginAnalysis("{\"resultCode\":400,\"msg\":\"用户名或密码错误\",\"data\":[]}", a));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// Codes 2 and 3 both map to the same fixed message whatever msg the server sent.
		assertEquals("该用户或电话号码已被注册", d.RegisterAnalysis("{\"resultCode\":2,\"msg\":\"x\"}", a));
		assertEquals("该用户或电话号码已被注册", d.RegisterAnalysis("{\"resultCode\":3,\"msg\":\"x\"}", a));
		assertNull(d.RegisterAnalysis("{\"resultCode\":400,\"msg\":\"验证码错误\"}", a));
		// ChangePassWord returns the resultCode itself rather than a message.
		assertEquals(400, d.ChangePassWord("{\"resultCode\":400,\"msg\":\"修改失败\"}", a));
		assertEquals(500, d.ChangePassWord("{\"resultCode\":500,\"msg\":\"参数错误\"}", a));
		// Even on failure a GetCodeInfo is returned, carrying the result code and no code.
		GetCodeInfo code = d.GetValiCode("{\"resultCode\":400,\"msg\":\"用户名与手机号不匹配\",\"data\":[]}", a);
		assertEquals(400, code.getResultCode());
		assertNull(code.getCode());
		assertNull(d.SearchUserInfoAnalysis("{\"resultCode\":400,\"msg\":\"用户不存在\"}", a));
		assertNull(d.UpdateUserInfoAnalysis("{\"resultCode\":400,\"msg\":\"用户不存在\"}", a));
		assertNull(d.UpdateFotoAnalysis("{\"resultCode\":500,\"msg\":\"参数错误\"}", a));
		// None of these failures opens a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
