/*
 * Drives the lawyer pages end to end against an in-process FindLawyerServer whose private static
 * data the tests reset, seed and read through reflection. Each flow enters through the login page,
 * and each later page is built by following the intent the previous activity started. Server
 * replies arrive asynchronously and are polled with waitFor, while XListView refresh and load-more
 * steps wait two virtual seconds on the main looper. Because paging size, adapters and coordinates
 * live in static fields, reset and restore bracket every test, and tests change PAGESIZE to force
 * page boundaries.
 */
package com.hc.findlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hc.findlayer.activity.CaseInfoActivity;
import com.hc.findlayer.activity.CollectionActivity;
import com.hc.findlayer.activity.HomeActivity;
import com.hc.findlayer.activity.LawyerCaseActivity;
import com.hc.findlayer.activity.LawyerDetailActivity;
import com.hc.findlayer.activity.LawyerDiscussActivity;
import com.hc.findlayer.activity.LeaveActivity;
import com.hc.findlayer.activity.LoginActivity;
import com.hc.findlayer.activity.SearchCaseActivity;
import com.hc.findlayer.entity.CaseInfo;
import com.hc.findlayer.entity.CollectionInfo;
import com.hc.findlayer.entity.DiscussInfo;
import com.hc.findlayer.entity.SearchLawyerInfoInfo;
import com.hc.findlayer.entity.SearchLeaveMsgInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.view.XListView;
import findlawyer.FindLawyerServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 律师相关的功能：详情、收藏、电话短信、评论、留言、案例、案例搜索、我的收藏
 */
@RunWith(RobolectricTestRunner.class)
public class LawyerTest extends AppTest {

	// 首页、收藏页、周边页放律师 id 用的键
	static final String LAWYER = Constance.SEARCHLAWYERINFO;

	/**
	 * Calls the server's private static seed so every test starts from the same data. It then
	 * nulls static adapters and cityText, which would otherwise keep a list from an earlier test.
	 */
	@Before
	public void reset() throws Exception {
		Method seed = FindLawyerServer.class.getDeclaredMethod("seed");
		seed.setAccessible(true);
		seed.invoke(null);// 每个测试从种子数据开始
		for (Class<?> c : new Class<?>[] { HomeActivity.class, LawyerCaseActivity.class, SearchCaseActivity.class,
				CollectionActivity.class }) {
			set(c, "adapter", null);
		}
		set(HomeActivity.class, "cityText", null);
	}

	@After
	public void restore() {
		// PAGESIZE is static and several tests lower it, so it goes back to 10 after each test.
		Constance.PAGESIZE = 10;
	}

	// 首页列表打开律师：资料、收费、数量，执照图弹出、点一下关闭，服务端记下浏览；返回后再开另一位律师
	@Test
	public void lawyerDetailFromHomeList() throws Exception {
		// The coordinates are static and read when the home list loads, so they must be set before
		// home is opened.
		Constance.GEOLAT = "39.9087";// 定位在张明所在处
		Constance.GEOLNG = "116.4610";
		HomeActivity home = home("test");
		XListView list = (XListView) home.findViewById(R.id.lv_layers);
		// Refresh runs after a 2 s delay, so virtual time is advanced before polling for the
		// adapter.
		home.onRefresh();// 下拉刷新
		idle2s();
		waitFor(() -> list.getAdapter() != null);
		List<Map<String, String>> records = server("records");
		// Clearing here, after the list has loaded and before the click, leaves only the view
		// record made by the detail page opened below.
		records.clear();// 之前测试迟到的记录
		// Position 0 is the XListView header, so position 1 is the first lawyer.
		list.performItemClick(null, 1, 1);
		ActivityController<LawyerDetailActivity> first = next(home, LawyerDetailActivity.class);
		LawyerDetailActivity a = first.get();
		waitFor(() -> "张明".equals(text(a, R.id.tv_name)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_male).getVisibility());
		assertEquals("京华律师事务所 15年 婚姻家庭,继承纠纷 按小时计费", text(a, R.id.tv_law_firms) + " "
				+ text(a, R.id.tv_years) + " " + text(a, R.id.tv_professions) + " " + text(a, R.id.tv_expense));
		assertTrue(text(a, R.id.tv_synopsis).startsWith("专注婚姻家庭与继承纠纷"));
		assertEquals("12 2 2", text(a, R.id.tv_consultnum) + " " + text(a, R.id.tv_casenum) + " "
				+ text(a, R.id.tv_evaluationnum));
		assertEquals(View.GONE, a.findViewById(R.id.iv_third).getVisibility());
		a.findViewById(R.id.iv_first).performClick();
		PopupWindow pic = popup();
		assertTrue(pic.isShowing());
		pic.getContentView().findViewById(R.id.iv_show).performClick();
		assertFalse(pic.isShowing());
		// The view record is posted asynchronously; "1 1" is lawyer 1 seen by the test account's
		// user id 1.
		waitFor(() -> records.size() == 1);
		assertEquals("1 1", records.get(0).get("lawyerId") + " " + records.get(0).get("userId"));
		a.findViewById(R.id.tv_back).performClick();
		assertTrue(a.isFinishing());
		// The first detail page is taken through its whole lifecycle before opening the next one.
		first.pause().stop().destroy();
		list.performItemClick(null, 2, 2);
		LawyerDetailActivity b = next(home, LawyerDetailActivity.class).get();
		waitFor(() -> "刘洋".equals(text(b, R.id.tv_name)));
		list.performItemClick(null, 1, 1);// 前一页还开着时打开另一位律师
		LawyerDetailActivity c = next(home, LawyerDetailActivity.class).get();
		waitFor(() -> "张明".equals(text(c, R.id.tv_name)));
	}

	// 收藏：会员收藏成功，再次收藏是服务端的提示；游客请先登录
	@Test
	public void collectLawyer() throws Exception {
		home("test");
		ActivityController<LawyerDetailActivity> c = detail("2");
		c.get().findViewById(R.id.btn_collect_layers).performClick();
		toast("收藏成功");
		c.pause().stop().destroy();
		c = detail("2");
		c.get().findViewById(R.id.btn_collect_layers).performClick();
		toast("已收藏该律师");
		// The repeated collect adds no second record; only the server's message comes back.
		assertEquals(1, ((List<?>) server("collects")).size());
		c.pause().stop().destroy();
		home(null);
		LawyerDetailActivity a = detail("2").get();
		// As a guest, each of the four actions must show the login toast and start no activity.
		for (int id : new int[] { R.id.btn_collect_layers, R.id.btn_call, R.id.btn_sendmsg, R.id.btn_leave }) {
			a.findViewById(id).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// 会员打电话、发短信：拨号与短信带律师电话，咨询次数增加
	@Test
	public void callAndText() throws Exception {
		home("test");
		LawyerDetailActivity a = detail("1").get();
		a.findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13900000001", call.getAction() + " " + call.getDataString());
		a.findViewById(R.id.btn_sendmsg).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:13900000001", sms.getAction() + " " + sms.getDataString());
		Map<String, Map<String, String>> lawyers = server("lawyers");
		// The seeded count is 12 (shown in the first test), and the call and the text add one
		// each, giving 14.
		waitFor(() -> "14".equals(lawyers.get("1").get("consultation")));
	}

	// 评论：列表带律师回复，空评论被拒，“评论成功”后新评论列出
	@Test
	public void comments() throws Exception {
		home("test");
		LawyerDetailActivity d = detail("1").get();
		d.findViewById(R.id.btn_discuss).performClick();
		LawyerDiscussActivity a = next(d, LawyerDiscussActivity.class).get();
		ListView list = (ListView) a.findViewById(R.id.lv_discuss);
		waitFor(() -> list.getAdapter() != null);
		// Position 1 is a comment with no reply, so its lawyer-reply block is hidden; position 2
		// carries one.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.rl_layers).getVisibility());
		View replied = list.getAdapter().getView(2, null, list);
		assertEquals("张明：谢谢您的认可，有问题随时联系。", ((TextView) replied.findViewById(R.id.tv_layername)).getText() + "："
				+ ((TextView) replied.findViewById(R.id.tv_layers_content)).getText());
		a.findViewById(R.id.btn_senddiscuss).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_discuss)).setText("解答很清楚，谢谢！");
		a.findViewById(R.id.btn_senddiscuss).performClick();
		toast("评论成功");
		waitFor(() -> "解答很清楚，谢谢！".equals(((DiscussInfo) list.getItemAtPosition(1)).getContent()));
		// The count includes the header and footer rows, hence the minus 2.
		assertEquals(3, list.getAdapter().getCount() - 2);// 去掉列表头尾
		// With one item per page, a fresh page loads one comment and load more adds a second: 2
		// plus header and footer gives the 4 awaited below. Commenting afterwards must reload from
		// page one with the new comment first.
		Constance.PAGESIZE = 1;// 加载第二页后再评论：列表从第一页重来
		LawyerDiscussActivity b = Robolectric.buildActivity(LawyerDiscussActivity.class, a.getIntent()).setup().get();
		ListView more = (ListView) b.findViewById(R.id.lv_discuss);
		waitFor(() -> more.getAdapter() != null);
		b.onLoadMore();
		idle2s();
		waitFor(() -> more.getCount() == 4);
		((EditText) b.findViewById(R.id.et_discuss)).setText("还想再问");
		b.findViewById(R.id.btn_senddiscuss).performClick();
		waitFor(() -> "还想再问".equals(((DiscussInfo) more.getItemAtPosition(1)).getContent()));
	}

	// 留言：与律师的对话，空留言被拒，“留言成功”后新留言列出；还没有留言时先显示 nothing 图，第一条留言后列表出现
	@Test
	public void messages() throws Exception {
		home("test");
		ActivityController<LawyerDetailActivity> c = detail("1");
		LawyerDetailActivity d = c.get();
		d.findViewById(R.id.btn_leave).performClick();
		LeaveActivity a = next(d, LeaveActivity.class).get();
		ListView list = (ListView) a.findViewById(R.id.lv_leave);
		waitFor(() -> list.getAdapter() != null);
		// The lawyer's reply sits at position 1, above the user's message at 2, and a new message
		// appears at position 1.
		View reply = list.getAdapter().getView(1, null, list);
		assertEquals("张明：您好，请说明一下财产的具体情况。", ((TextView) reply.findViewById(R.id.tv_layername)).getText() + "："
				+ ((TextView) reply.findViewById(R.id.tv_layers_content)).getText());
		assertEquals("张律师您好，想咨询离婚财产问题。", ((SearchLeaveMsgInfo) list.getItemAtPosition(2)).getContent());
		a.findViewById(R.id.btn_sendleave).performClick();
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_leavemsg)).setText("有一套婚后购买的房子。");
		a.findViewById(R.id.btn_sendleave).performClick();
		toast("留言成功");
		waitFor(() -> "有一套婚后购买的房子。".equals(((SearchLeaveMsgInfo) list.getItemAtPosition(1)).getContent()));
		c.pause().stop().destroy();
		d = detail("2").get();
		d.findViewById(R.id.btn_leave).performClick();
		LeaveActivity b = next(d, LeaveActivity.class).get();
		ListView empty = (ListView) b.findViewById(R.id.lv_leave);
		waitFor(() -> empty.getAdapter() != null);
		// Lawyer 2 has no messages in the seed, so the list stays hidden while the placeholder
		// shows.
		assertEquals(View.GONE, empty.getVisibility());
		((EditText) b.findViewById(R.id.et_leavemsg)).setText("李律师您好。");
		b.findViewById(R.id.btn_sendleave).performClick();
		// One message plus header and footer gives 3 rows.
		waitFor(() -> empty.getCount() == 3);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.loading).getVisibility());
		// d was reassigned above, so it is copied into a variable the lambda can capture.
		LawyerDetailActivity second = d;
		unreachable(() -> {// 服务端不可达：动画停止，提示网络错误
			second.findViewById(R.id.btn_leave).performClick();
			LeaveActivity e = next(second, LeaveActivity.class).get();
			toast("网络错误");
			assertEquals(View.GONE, e.findViewById(R.id.loading).getVisibility());
		});
	}

	// 律师的案例，打开一件：标题、律师名、时间、内容
	@Test
	public void lawyerCases() throws Exception {
		home("test");
		LawyerDetailActivity d = detail("1").get();
		d.findViewById(R.id.btn_translate).performClick();
		LawyerCaseActivity a = next(d, LawyerCaseActivity.class).get();
		XListView list = (XListView) a.findViewById(R.id.lv_layers);
		waitFor(() -> list.getAdapter() != null);
		// Lawyer 1 has two cases in the seed; header and footer are subtracted.
		assertEquals(2, list.getAdapter().getCount() - 2);
		list.performItemClick(null, 1, 1);
		CaseInfoActivity c = next(a, CaseInfoActivity.class).get();
		assertEquals("遗嘱效力确认纠纷案", text(c, R.id.tv_title));
		waitFor(() -> "张明".equals(text(c, R.id.tv_name)) && !"".equals(text(c, R.id.tv_time)));
		// The expected time uses the same pattern in the JVM's default zone, so it matches
		// wherever the test runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1700200000000L), text(c, R.id.tv_time));
		assertTrue(text(c, R.id.wv_content).startsWith("被继承人生前留有自书遗嘱"));
	}

	// 菜单“搜索案例”：第一个专业的案例，弹窗换专业后重新加载，打开一件
	@Test
	public void caseSearch() throws Exception {
		// A page size of 3 makes the first page exactly full, which enables load more; the second
		// page is then empty.
		Constance.PAGESIZE = 3;
		HomeActivity home = home("test");
		home.findViewById(R.id.tv_set).performClick();
		popup().getContentView().findViewById(R.id.tv_search).performClick();
		SearchCaseActivity a = next(home, SearchCaseActivity.class).get();
		XListView list = (XListView) a.findViewById(R.id.lv_layers);
		assertEquals("婚姻家庭", text(a, R.id.tv_professions_select));
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount() - 2);
		a.onLoadMore();// 下一页为空：已列出的仍显示
		idle2s();
		waitFor(() -> !pullLoad(list));
		assertEquals(View.VISIBLE, list.getVisibility());
		a.findViewById(R.id.btn_professions_select).performClick();
		View window = popup().getContentView();
		((ListView) window.findViewById(R.id.lv_popwindow)).performItemClick(null, 1, 1);// 刑事案件
		((ListView) window.findViewById(R.id.lv_specialtys)).performItemClick(null, 1, 1);// 取保候审
		assertEquals("取保候审", text(a, R.id.tv_professions_select));
		// One matching case plus header and footer.
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1);
		CaseInfoActivity c = next(a, CaseInfoActivity.class).get();
		assertEquals("故意伤害案取保候审成功", text(c, R.id.tv_title));
		waitFor(() -> "王强".equals(text(c, R.id.tv_name)));
	}

	// 菜单“收藏”：收藏的律师，打开详情，长按并确定后删除，列表不再有它
	@Test
	public void collections() throws Exception {
		// Lawyer 6 is collected last and so listed first (陈静), lawyer 2 second (李娜).
		collect("2", "6");
		HomeActivity home = home("test");
		home.findViewById(R.id.tv_set).performClick();
		popup().getContentView().findViewById(R.id.tv_collection).performClick();
		CollectionActivity a = next(home, CollectionActivity.class).get();
		XListView list = (XListView) a.findViewById(R.id.lv_collection);
		waitFor(() -> list.getAdapter() != null);
		a.onItemLongClick(list, list.getChildAt(0), 0, 0);// 长按列表头（刷新时露出）不删除
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("陈静 李娜", name(list, 1) + " " + name(list, 2));
		list.performItemClick(null, 1, 1);
		LawyerDetailActivity d = next(a, LawyerDetailActivity.class).get();
		waitFor(() -> "陈静".equals(text(d, R.id.tv_name)));
		// Deleting the first row, lawyer 6, leaves only lawyer 2's collect on the server.
		deleteFirst(list, "2");
		idle2s();// 删除后刷新
		// One remaining item plus header and footer.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("李娜", name(list, 1));
	}

	// 规则：一页满 PAGESIZE 条才可上拉加载，不足即关闭；加载更多后长按删除的是所按的律师
	@Test
	public void pagingAtPageSize() throws Exception {
		home("test");
		// The size is set after login so the home list is unaffected. Lawyer 1's two cases fill
		// page one and page two, keeping load more on; the empty page three turns it off, leaving
		// 2 items plus header and footer, which is 4 rows.
		Constance.PAGESIZE = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LawyerCaseActivity.class).putExtra("lawyerId", "1");
		LawyerCaseActivity a = Robolectric.buildActivity(LawyerCaseActivity.class, intent).setup().get();
		XListView cases = (XListView) a.findViewById(R.id.lv_layers);
		waitFor(() -> cases.getAdapter() != null);
		assertTrue(pullLoad(cases));
		// A failed load must not advance the page, so the next call fetches page two.
		unreachable(() -> {// 加载更多失败，下次仍加载第二页
			a.onLoadMore();
			idle2s();
			toast("获取数据失败");
		});
		a.onLoadMore();
		idle2s();
		waitFor(() -> cases.getAdapter().getCount() == 4);
		assertTrue(pullLoad(cases));
		a.onLoadMore();
		idle2s();
		waitFor(() -> !pullLoad(cases));// 第三页为空
		assertEquals(4, cases.getAdapter().getCount());
		// With one item per page, the second collect comes from load more, and the long press must
		// still remove the row pressed.
		collect("2", "6");
		CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		XListView list = (XListView) c.findViewById(R.id.lv_collection);
		waitFor(() -> list.getAdapter() != null);
		c.onLoadMore();
		idle2s();
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("陈静 李娜", name(list, 1) + " " + name(list, 2));
		deleteFirst(list, "2");
	}

	// 规则：解析这些页面读取的回复，及查不到律师时的提示
	@Test
	public void replyParsing() throws Exception {
		DataAnalysisImpl p = new DataAnalysisImpl();
		// The lawyer's cfId "2" picks the matching cfPower entry by id, giving its name.
		assertEquals("按件计费", p.SearchLawyerInfoAnalysis("{\"resultCode\":1,\"data\":[{\"cfId\":\"2\",\"cfPower\":"
				+ "[{\"cfId\":1,\"cfName\":\"按小时计费\"},{\"cfId\":2,\"cfName\":\"按件计费\"}]}]}", null).get(0).getCfName());
		SearchLawyerInfoInfo at = p.SearchLawyerInfoAnalysis("{\"resultCode\":1,\"data\":[{\"cfId\":\"1\",\"cfPower\":[],"
				+ "\"longitude\":116.461,\"latitude\":39.9087}]}", null).get(0);
		assertEquals("116.461 39.9087", at.getLongitude() + " " + at.getLatitude());// 坐标带小数
		// A result code other than 1 gives null.
		assertNull(p.SearchLawyerInfoAnalysis("{\"resultCode\":400,\"msg\":\"律师不存在\"}", null));
		assertEquals("ok", p.CollectLawyerAnalysis("{\"resultCode\":1,\"msg\":\"ok\"}", null));
		assertEquals("已收藏该律师", p.CollectLawyerAnalysis("{\"resultCode\":400,\"msg\":\"已收藏该律师\"}", null));
		// Code 400 returns the server message, while code 500 returns null.
		assertEquals("评论内容不能为空", p.AddCommentAnalysis("{\"resultCode\":400,\"msg\":\"评论内容不能为空\"}", null));
		assertNull(p.AddCommentAnalysis("{\"resultCode\":500,\"msg\":\"参数错误\"}", null));
		// 未回复的评论：回复时间为空也能解析
		DiscussInfo comment = p.SearchLawyerCommentAnalysis("{\"resultCode\":1,\"data\":[{\"content\":\"好\","
				+ "\"addTime\":\"1701000000\",\"replyAddTime\":\"\",\"replyContent\":\"\"}]}", null).get(0);
		// addTime is in seconds and is formatted after multiplying by 1000; an empty reply time
		// becomes null, while empty reply content stays "".
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1701000000000L), comment.getAddTime());
		assertEquals("", comment.getReplyContent());
		assertNull(comment.getReplyAddTime());
		assertNull(p.SearchLawyerCommentAnalysis("{\"resultCode\":1,\"data\":[{\"addTime\":\"1\",\"replyAddTime\":null}]}",
				null).get(0).getReplyAddTime());
		List<CaseInfo> cases = p.SearchCaseOfTypeAnalysis("{\"resultCode\":1,\"total\":7,\"data\":[{\"caseId\":\"4\","
				+ "\"lawyerId\":\"3\",\"addTime\":\"1700400000\"}]}", null);
		// The reply's total is stored in the static CASETOTAL rather than on the items.
		assertEquals("4 3 7", cases.get(0).getCaseId() + " " + cases.get(0).getLawyerId() + " " + Constance.CASETOTAL);
		// 失败的回复给空列表，页面显示“没有数据”
		String fail = "{\"resultCode\":400,\"msg\":\"x\",\"data\":[]}";
		// Every listed parser returns an empty list on failure, so the sum is 0.
		assertEquals(0, p.SearchLawyerCommentAnalysis(fail, null).size() + p.SearchCaseOfTypeAnalysis(fail, null).size()
				+ p.SearchLeaveMsgDetail(fail, null).size() + p.SearchCollectAnalysis(fail, null).size());
		// 没有这位律师
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LawyerDetailActivity.class).putExtra(LAWYER, "99");
		Robolectric.buildActivity(LawyerDetailActivity.class, intent).setup();
		toast("未查到符合条件的数据");
	}

	// 经登录页进入首页（user 为 null 时以游客进入）
	static HomeActivity home(String user) throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		if (user == null) {
			login.findViewById(R.id.tv_login).performClick();
		} else {
			((EditText) login.findViewById(R.id.et_account)).setText(user);
			((EditText) login.findViewById(R.id.et_psw)).setText("123456");
			login.findViewById(R.id.btn_login).performClick();
			waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		}
		return next(login, HomeActivity.class).get();
	}

	// 以调用者放入的键打开律师详情，等资料显示
	static ActivityController<LawyerDetailActivity> detail(String lawyerId) throws Exception {
		// The page counts as loaded once rl_content is visible.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LawyerDetailActivity.class).putExtra(LAWYER, lawyerId);
		ActivityController<LawyerDetailActivity> c = Robolectric.buildActivity(LawyerDetailActivity.class, intent).setup();
		waitFor(() -> c.get().findViewById(R.id.rl_content).getVisibility() == View.VISIBLE);
		return c;
	}

	// 跟随 from 启动的下一个页面
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> c) {
		// getNextStartedActivity consumes the intent; the page is then built from that same intent
		// so its extras carry over.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup();
	}

	// 长按收藏列表第一项：只弹出确认框，抬起手指也不打开律师；确定后服务端只剩 left 的收藏
	static void deleteFirst(XListView list, String left) throws Exception {
		// Child 0 is the header, so child 1 is the first collected lawyer; y is its vertical
		// midpoint.
		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Two virtual seconds between down and up make this a long press.
		idle2s();
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		// Running the pending main-thread work lets any click the release might post happen before
		// the check that no activity started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<Map<String, String>> collects = server("collects");
		waitFor(() -> collects.size() == 1);
		assertEquals(left, collects.get(0).get("lawyerId"));
	}

	// 服务端记下用户 1 依次收藏的律师（后收藏的排在前）
	static void collect(String... lawyers) throws Exception {
		List<Map<String, String>> collects = server("collects");
		for (int i = 0; i < lawyers.length; i++) {
			// Map.of is immutable, so each entry is wrapped in a mutable HashMap; addTime rises by
			// one second per lawyer.
			collects.add(new HashMap<>(Map.of("collectId", "c" + i, "userId", "1", "lawyerId", lawyers[i], "addTime",
					String.valueOf(1700000000 + i))));
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T server(String name) throws Exception {
		Field f = FindLawyerServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(null);
	}

	/**
	 * The null receiver means only static fields can be set.
	 */
	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static boolean pullLoad(XListView list) throws Exception {
		// mEnablePullLoad tells whether load more is currently enabled on the list.
		Field f = XListView.class.getDeclaredField("mEnablePullLoad");
		f.setAccessible(true);
		return f.getBoolean(list);
	}

	static String name(ListView list, int position) {
		return ((CollectionInfo) list.getItemAtPosition(position)).getLawyerName();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static PopupWindow popup() {
		// Returns the most recently shown popup in the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void toast(String text) throws Exception {
		// Polls until the latest toast has exactly this text, because the toast follows an
		// asynchronous reply.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// 页面的下拉刷新、上拉加载延迟 2 秒执行
	static void idle2s() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
