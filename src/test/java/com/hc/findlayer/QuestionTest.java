package com.hc.findlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hc.findlayer.activity.HomeActivity;
import com.hc.findlayer.activity.LoginActivity;
import com.hc.findlayer.activity.PublishQuestionActivity;
import com.hc.findlayer.activity.QuestionActivity;
import com.hc.findlayer.activity.QuestionDetailActivity;
import com.hc.findlayer.activity.UserQuestionActivity;
import com.hc.findlayer.entity.QuestionInfo;
import com.hc.findlayer.entity.QuestionReplyInfo;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.Constance;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest extends AppTest {

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	// 等列表的数据到来
	private static ListView list(Activity activity, int id) throws Exception {
		ListView list = (ListView) activity.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	// 会员登录，从首页菜单“提问”进入问题页
	private static QuestionActivity questions() throws Exception {
		field(QuestionActivity.class, "adapter").set(null, null);
		field(UserQuestionActivity.class, "adapter").set(null, null);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText("test");
		((EditText) login.findViewById(R.id.et_psw)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		HomeActivity home = start(HomeActivity.class, shadowOf(login).getNextStartedActivity());
		home.findViewById(R.id.tv_set).performClick();
		popup().getContentView().findViewById(R.id.tv_question).performClick();
		return start(QuestionActivity.class, shadowOf(home).getNextStartedActivity());
	}

	// 他人提出的问题（直接发给服务端）
	private static void ask(String title) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("findlawyer.server") + "api/user/AddQuestion").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("userId=2&questionType=x&content=c&questionName=" + title).getBytes());
		c.getInputStream().close();
	}

	private static String title(ListView list, int position) {
		return ((QuestionInfo) list.getItemAtPosition(position)).getQuestionName();
	}

	// 所有问题：新的在前，分页加载；点开一个问题看到标题、提问人、时间、内容与律师回复
	@Test
	public void questionsPageByPageThenDetail() throws Exception {
		for (int i = 0; i < 10; i++) {
			ask("q" + i);
		}
		QuestionActivity activity = questions();
		ListView list = list(activity, R.id.lv_question);
		assertEquals(12, list.getCount());
		assertEquals("q9", title(list, 1));
		list.getAdapter().getView(11, null, list).performClick();// 底部“查看更多”
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> list.getCount() > 12);
		int last = list.getCount() - 2;// 最后一项在底部之前
		assertEquals("公司拖欠工资怎么办？", title(list, last - 1));
		assertEquals("离婚后孩子抚养费怎么算？", title(list, last));

		list.performItemClick(null, last, last);
		QuestionDetailActivity detail = start(QuestionDetailActivity.class, shadowOf(activity).getNextStartedActivity());
		ListView replies = list(detail, R.id.lv_questiondetail);
		assertEquals("离婚后孩子抚养费怎么算？", ((TextView) detail.findViewById(R.id.tv_title)).getText());
		assertEquals("test", ((TextView) detail.findViewById(R.id.tv_name)).getText());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1702000000000L), ((TextView) detail.findViewById(R.id.tv_time)).getText());
		assertEquals("离婚后孩子跟母亲生活，父亲每月应付多少抚养费？", ((TextView) detail.findViewById(R.id.tv_content)).getText());
		assertEquals("张明", ((QuestionReplyInfo) replies.getItemAtPosition(2)).getLawyerName());
	}

	// 发布问题：缺标题、类型或内容时提示且不发送；完整的提示发布成功、关闭，并出现在问题列表最前
	@Test
	public void publishChecksThenTopsList() throws Exception {
		QuestionActivity activity = questions();
		ListView list = list(activity, R.id.lv_question);
		activity.findViewById(R.id.tv_set).performClick();
		popup().getContentView().findViewById(R.id.tv_publishquestion).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		PublishQuestionActivity publish = start(PublishQuestionActivity.class, intent);
		final List<String> sent = new ArrayList<String>();
		field(PublishQuestionActivity.class, "inImpl").set(publish, new NetworkRequstImpl() {
			@Override
			public void Request(List<NameValuePair> l, String url, UserCallBack back, String code) {
				sent.add(url);
				super.Request(l, url, back, code);
			}
		});
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_title)).setText("新问题");
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
		publish.findViewById(R.id.btn_professions_select).performClick();
		((ListView) popup().getContentView().findViewById(R.id.lv_popwindow)).performItemClick(null, 2, 2);
		((ListView) popup().getContentView().findViewById(R.id.lv_specialtys)).performItemClick(null, 1, 1);
		assertEquals("取保候审", ((TextView) publish.findViewById(R.id.tv_professions_select)).getText());
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("请输入问题内容", ShadowToast.getTextOfLatestToast());
		assertTrue(sent.isEmpty());

		((EditText) publish.findViewById(R.id.et_content)).setText("内容");
		publish.findViewById(R.id.btn_publish).performClick();
		waitFor(() -> publish.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor(() -> "新问题".equals(title(list, 1)));
	}

	// 我的提问：只有本人的问题，点开看详情
	@Test
	public void myQuestionsOnlyOwn() throws Exception {
		QuestionActivity activity = questions();
		activity.findViewById(R.id.tv_set).performClick();
		popup().getContentView().findViewById(R.id.tv_myquestion).performClick();
		UserQuestionActivity mine = start(UserQuestionActivity.class, shadowOf(activity).getNextStartedActivity());
		ListView list = list(mine, R.id.lv_question);
		assertTrue(list.getCount() > 2);
		for (int i = 1; i < list.getCount() - 1; i++) {
			assertEquals("1", ((QuestionInfo) list.getItemAtPosition(i)).getUserId());
		}
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((QuestionInfo) list.getItemAtPosition(1)).getQuestionId(), detail.getStringExtra(Constance.SEARCHQUESTIONDETAIL));
	}

	// 服务端不可达：提示获取数据失败（发布时提示发布失败），加载动画停止
	@Test
	public void unreachableServerIsTold() throws Exception {
		QuestionActivity activity = questions();
		list(activity, R.id.lv_question);
		unreachable(() -> {
			activity.findViewById(R.id.tv_set).performClick();
			popup().getContentView().findViewById(R.id.tv_myquestion).performClick();
			UserQuestionActivity mine = start(UserQuestionActivity.class, shadowOf(activity).getNextStartedActivity());
			waitFor(() -> mine.findViewById(R.id.loading).getVisibility() == View.GONE);
			assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
			assertNull(((ListView) mine.findViewById(R.id.lv_question)).getAdapter());
			PublishQuestionActivity publish = start(PublishQuestionActivity.class, new Intent());
			((EditText) publish.findViewById(R.id.et_title)).setText("标题");
			((EditText) publish.findViewById(R.id.et_content)).setText("内容");
			((TextView) publish.findViewById(R.id.tv_professions_select)).setText("取保候审");
			publish.findViewById(R.id.btn_publish).performClick();
			waitFor(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
			start(QuestionDetailActivity.class, new Intent().putExtra(Constance.SEARCHQUESTIONDETAIL, "1"));
			waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		});
	}
}
