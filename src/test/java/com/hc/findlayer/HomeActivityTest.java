package com.hc.findlayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.hc.findlayer.activity.AroundLawyerActivity;
import com.hc.findlayer.activity.CityListActivity;
import com.hc.findlayer.activity.HomeActivity;
import com.hc.findlayer.activity.LawyerDetailActivity;
import com.hc.findlayer.activity.LawyerOfficeActivity;
import com.hc.findlayer.activity.LoginActivity;
import com.hc.findlayer.entity.CityTebInfo;
import com.hc.findlayer.entity.SearchLawyersListInfo;
import com.hc.findlayer.util.Constance;
import findlawyer.FindLawyerServer;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registers ShadowGeo for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeActivityTest.ShadowGeo.class)
public class HomeActivityTest extends AppTest {

	/** Geocoder：定位替身每次定位新建一个 Geocoder，都答 address */
	@Implements(Geocoder.class)
	public static class ShadowGeo {
		/**
		 * Set by fix before each simulated location; before that it is null, and lookups return a
		 * list holding null.
		 */
		static Address address;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// maxResults is ignored and the answer is a list of exactly one address.
			return Collections.singletonList(address);
		}
	}

	@Before
	public void reset() throws Exception {
		// 静态状态在测试之间保留：恢复初值
		Object[] statics = { "desc", null, "cityText", null, "locationCity", null, "adapter", null, "specialtyName", "专业",
				"address", "区域", "workTime", "执业年限", "chargeType", "收费标准", "lawyerOffice", "律师事务所" };
		for (int i = 0; i < statics.length; i += 2) {
			field(HomeActivity.class, (String) statics[i]).set(null, statics[i + 1]);
		}
		// Coordinates are reset so a fix from an earlier test does not carry over.
		Constance.GEOLAT = "0";
		Constance.GEOLNG = "0";
	}

	// 首页列表：定位前"定位未成功"；定位后显示位置、本市律师按距离排列并有距离、律师人数；底部加载下一页，下拉从第一页重来；
	// 退出后同一次运行中再登录，新的首页定位后又列出律师
	@Test
	public void homeListAfterFix() throws Exception {
		HomeActivity home = home(false);
		assertEquals("定位未成功", text(home, R.id.tv_distance));
		assertEquals("已有注册执业律师：12人", text(home, R.id.tv_nums));
		fix(home, 39.9087, 116.4610, "北京市", "朝阳区");
		assertEquals("北京市朝阳区", text(home, R.id.tv_distance));
		ListView lv = (ListView) home.findViewById(R.id.lv_layers);
		// The first page holds 10 lawyers.
		assertEquals(10, names(home).size());
		// Position 1 is the first lawyer, since 0 is the pull header; that lawyer is at the fix
		// point, hence 0.0km.
		assertEquals("0.0km", text(lv.getAdapter().getView(1, null, lv), R.id.tv_distance));
		// 底部：下一页
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
		// Advances the looper clock by two seconds so delayed posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
		assertEquals(12, names(home).size());
		double last = 0;
		// Positions 1 to 12 are the lawyers, and their distances must never decrease.
		for (int i = 1; i <= 12; i++) {
			double distance = Double.parseDouble(((SearchLawyersListInfo) lv.getItemAtPosition(i)).getDistance());
			assertTrue(distance >= last);
			last = distance;
		}
		// 下拉刷新：回到第一页
		long t = SystemClock.uptimeMillis();
		// A press at y=100 dragged to y=600, a 500-pixel downward pull, triggers the refresh.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
		assertEquals(10, names(home).size());
		home.finish();
		// Destroying the first home before building another checks that state it leaves behind
		// does not stop a new home from listing lawyers after its fix.
		new Instrumentation().callActivityOnDestroy(home);
		HomeActivity again = home(true);
		fix(again, 39.9087, 116.4610, "北京市", "朝阳区");
		assertEquals(10, names(again).size());
		// 下一页失败（服务器不可达）后再加载：不跳过该页
		ListView lv2 = (ListView) again.findViewById(R.id.lv_layers);
		// The page request fails while the server points at port 1; after restoring it, one more
		// click must reach 12, so the failed page was not counted as loaded.
		unreachable(() -> {
			lv2.getAdapter().getView(lv2.getCount() - 1, null, lv2).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		});
		lv2.getAdapter().getView(lv2.getCount() - 1, null, lv2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> names(again).size() == 12);
	}

	// 在另一城市定位：首页换成该市的名称、人数与律师
	@Test
	public void fixInAnotherCitySwitchesCity() throws Exception {
		HomeActivity home = home(false);
		fix(home, 31.1920, 121.4370, "上海市", "徐汇区");
		waitFor(() -> text(home, R.id.tv_nums).equals("已有注册执业律师：3人"));
		assertEquals("上海市", text(home, R.id.tv_city));
		assertEquals(asList("冯丽", "许杰", "钱伟"), names(home));
		new Instrumentation().callActivityOnDestroy(home);
		HomeActivity none = home(false);
		// With null names the address line concatenates to "nullnull".
		fix(none, 0, 0, null, null);// 定位无城市名：不崩溃
		new Instrumentation().callActivityOnDestroy(none);
		HomeActivity other = home(false);
		fix(other, 22.27, 113.57, "珠海市", "香洲区");// 城市表中没有的城市：人数为该城市的，再进首页不崩溃
		waitFor(() -> text(other, R.id.tv_nums).equals("已有注册执业律师：0人"));
		// A fresh home screen shows the city of the last fix.
		assertEquals("珠海市", text(home(false), R.id.tv_city));
	}

	// 筛选：区域、专业（两级）、执业年限、收费标准、律师事务所；只剩相符的律师，不限取消；无人相符时显示 nothing 图
	@Test
	public void filtersReloadTheList() throws Exception {
		HomeActivity home = home(false);
		fix(home, 39.9087, 116.4610, "北京市", "朝阳区");
		List<String> all = names(home);
		home.findViewById(R.id.tv_distance_select).performClick();
		assertEquals(asList("不限", "东城区", "西城区", "朝阳区", "海淀区", "丰台区"), items(popup(R.id.lv_popwindow)));
		// Position 3 is 朝阳区, since 0 is 不限.
		choose(popup(R.id.lv_popwindow), 3);
		assertEquals(asList("张明", "刘洋", "吴刚"), names(home));
		home.findViewById(R.id.tv_years_select).performClick();
		assertEquals(asList("不限", "1-3年", "3-5年", "5-10年", "10年以上"), items(popup(R.id.lv_popwindow)));
		// Position 2, 3-5年, combined with 朝阳区 matches nobody, so the nothing image replaces the
		// list.
		choose(popup(R.id.lv_popwindow), 2);
		ImageView loading = (ImageView) home.findViewById(R.id.loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(R.drawable.nothing, shadowOf(loading.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, home.findViewById(R.id.lv_layers).getVisibility());
		home.findViewById(R.id.tv_distance_select).performClick();
		// Clearing the district keeps the years filter, which leaves two lawyers.
		choose(popup(R.id.lv_popwindow), 0);
		assertEquals(asList("周婷", "赵敏"), names(home));
		home.findViewById(R.id.tv_years_select).performClick();
		choose(popup(R.id.lv_popwindow), 0);
		assertEquals(all, names(home));
		home.findViewById(R.id.tv_professions_select).performClick();
		assertEquals(asList("不限", "民事纠纷", "刑事案件", "经济商事", "行政案件"), items(popup(R.id.lv_popwindow)));
		// Picks 民事纠纷, whose subjects are then listed in lv_specialtys.
		popup(R.id.lv_popwindow).performItemClick(null, 1, 1);
		assertEquals(asList("婚姻家庭", "继承纠纷", "合同纠纷", "房产纠纷", "交通事故", "劳动争议"), items(popup(R.id.lv_specialtys)));
		choose(popup(R.id.lv_specialtys), 0);
		assertEquals(asList("张明", "周婷"), names(home));
		home.findViewById(R.id.tv_professions_select).performClick();
		choose(popup(R.id.lv_popwindow), 0);
		assertEquals(all, names(home));
		home.findViewById(R.id.tv_charge_type).performClick();
		assertEquals(asList("不限", "按小时计费", "按件计费", "风险代理", "法律顾问"), items(popup(R.id.lv_popwindow)));
		// Position 3 is 风险代理.
		choose(popup(R.id.lv_popwindow), 3);
		assertEquals(asList("王强", "黄磊", "孙鹏"), names(home));
		home.findViewById(R.id.tv_charge_type).performClick();
		choose(popup(R.id.lv_popwindow), 0);
		assertEquals(all, names(home));
		home.findViewById(R.id.tv_lawyeroffice).performClick();
		// The office is chosen in a separate activity started for result, and its result is handed
		// back by hand.
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		LawyerOfficeActivity office = Robolectric.buildActivity(LawyerOfficeActivity.class, intent).setup().get();
		ListView offices = (ListView) office.findViewById(R.id.lv_layeroffice);
		// The adapter is set once the office list reply arrives.
		waitFor(() -> offices.getAdapter() != null);
		assertEquals(asList("不限", "京华律师事务所", "正义律师事务所", "明理律师事务所"), items(offices));
		// Position 3 is 明理律师事务所.
		offices.performItemClick(null, 3, 3);
		shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(office).getResultIntent());
		settle();
		assertEquals(asList("赵敏", "吴刚", "陈静"), names(home));
	}

	// 选城市：热门在前，再按拼音 A–Z 分组，字母条移动列表，搜索缩小列表；选中的城市名、人数、律师显示在首页，前一城市的区域筛选不再生效
	@Test
	public void cityChoice() throws Exception {
		HomeActivity home = home(false);
		home.findViewById(R.id.tv_distance_select).performClick();
		// Chosen in the first city so the test can show later that the district filter is cleared
		// by the city change.
		choose(popup(R.id.lv_popwindow), 3);// 朝阳区
		home.findViewById(R.id.tv_city).performClick();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
		ListView lv = (ListView) cities.findViewById(R.id.lv_city);
		List<String> names = cityNames(lv);
		// The hot-city header is followed by four hot cities.
		assertEquals(asList("热门城市", "北京市", "上海市", "重庆市", "广州市"), names.subList(0, 5));
		assertEquals("西安市", names.get(20));
		// Index 20 is the last hot entry and 21 the first letter header, so the hot section spans
		// indices 0 to 20.
		assertEquals("B", names.get(21));
		View bar = cities.findViewById(R.id.MyLetterListView01);
		// The bar is treated as 27 equal slots, and 3.5 slot heights from the top is the middle of
		// slot index 3.
		float y = bar.getHeight() * 3.5f / 27;// 第 4 个字母 C
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The touch scrolls the list so that the C header is the first visible row.
		assertEquals(names.indexOf("C"), lv.getFirstVisiblePosition());
		((EditText) cities.findViewById(R.id.et_search)).setText("上海");
		cities.findViewById(R.id.btn_search).performClick();
		assertEquals(asList("S", "上海市"), cityNames(lv));
		// Position 1 is the city, since 0 is its letter header.
		lv.performItemClick(null, 1, 1);
		shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		settle();
		waitFor(() -> text(home, R.id.tv_nums).equals("已有注册执业律师：3人"));
		assertEquals("上海市", text(home, R.id.tv_city));
		assertEquals("区域", text(home, R.id.tv_distance_select));
		List<String> lawyers = names(home);
		// Sorted so the comparison ignores order.
		Collections.sort(lawyers);
		assertEquals(asList("冯丽", "许杰", "钱伟"), lawyers);
	}

	// 城市分组：字母组按序、无空组，每个城市在 A–Z 部分只出现一次；重庆市在 C 组（全表与搜索结果都是）
	@Test
	public void cityGrouping() throws Exception {
		CityListActivity cities = Robolectric.setupActivity(CityListActivity.class);
		ListView lv = (ListView) cities.findViewById(R.id.lv_city);
		// The A–Z part starts at index 21, after the hot section.
		List<String> az = cityNames(lv).subList(21, lv.getCount());
		// Headers are the one-character names; letters with no cities have no header.
		assertEquals(asList("B", "C", "D", "F", "G", "H", "J", "K", "L", "N", "Q", "S", "T", "W", "X", "Y", "Z"),
				az.stream().filter(n -> n.length() == 1).collect(Collectors.toList()));
		assertEquals(41, az.stream().filter(n -> n.length() > 1).distinct().count());
		// 41 distinct cities plus 17 headers equals the size, so no city appears twice and no
		// other rows exist.
		assertEquals(41 + 17, az.size());
		int c = az.indexOf("C");
		assertEquals(asList("C", "重庆市", "成都市", "D"), az.subList(c, c + 4));
		// 搜索后字母条移到搜索结果中的该组
		((EditText) cities.findViewById(R.id.et_search)).setText("市");
		cities.findViewById(R.id.btn_search).performClick();
		View bar = cities.findViewById(R.id.MyLetterListView01);
		long t = SystemClock.uptimeMillis();
		// The expected row is C's index within the A–Z part of the full list, so this holds when
		// the search for 市 gives that part without the hot section.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 3.5f / 27, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(az.indexOf("C"), lv.getFirstVisiblePosition());
		((EditText) cities.findViewById(R.id.et_search)).setText("重庆");
		cities.findViewById(R.id.btn_search).performClick();
		assertEquals(asList("C", "重庆市"), cityNames(lv));
	}

	// 版本检查：服务器上的版本更新时弹出更新对话框，与应用相同时不弹
	@Test
	public void versionCheck() throws Exception {
		home(false);
		// Waits until the version reply has been logged, so its dialog decision has been made.
		waitFor(() -> ShadowLog.getLogsForTag("debug").stream().anyMatch(l -> l.msg.contains("appVercde")));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		FindLawyerServer.version.put("appVercde", "2.0");
		try {
			home(false);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("发现新版本，是否现在更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		} finally {
			FindLawyerServer.version.put("appVercde", "1.0");
		}
	}

	// 附近律师：定位前请等待定位；定位后地图上每位律师一个标记，标记的信息窗打开该律师详情
	@Test
	public void nearbyLawyersOnMap() throws Exception {
		HomeActivity home = home(false);
		home.findViewById(R.id.ll_around).performClick();
		assertEquals("请等待定位", ShadowToast.getTextOfLatestToast());
		fix(home, 31.1920, 121.4370, "上海市", "徐汇区");
		home.findViewById(R.id.ll_around).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(AroundLawyerActivity.class.getName(), intent.getComponent().getClassName());
		AroundLawyerActivity around = Robolectric.buildActivity(AroundLawyerActivity.class, intent).setup().get();
		AMap map = ((MapView) around.findViewById(R.id.mv_around)).getMap();
		// 屏幕上的标记：地图在定位处
		waitFor(() -> map.getMapScreenMarkers().size() == 3);
		Marker marker = null;
		for (Marker m : map.getMapScreenMarkers()) {
			// Keeps the last marker titled 许杰; if none matches, marker stays null and the next
			// line throws.
			marker = "许杰".equals(m.getTitle()) ? m : marker;
		}
		assertEquals(31.238, marker.getPosition().latitude, 1e-6);
		around.onInfoWindowClick(marker);
		LawyerDetailActivity detail = Robolectric.buildActivity(LawyerDetailActivity.class,
				shadowOf(around).getNextStartedActivity()).setup().get();
		waitFor(() -> text(detail, R.id.tv_name).equals("许杰"));
	}

	// 会员在首页按返回键：第一次提示再按一次退出，2 秒内再按退出程序
	@Test
	public void backKeyAsksAgain() throws Exception {
		HomeActivity home = home(true);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// System.exit 会结束测试进程：由 SecurityManager 拦下
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if the second press did not call System.exit.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so later tests run without it.
			System.setSecurityManager(null);
		}
		assertTrue(home.isFinishing());
	}

	// 筛选标签到请求：默认标签与不限为空，收费标准提交 cfId，执业年限提交上下限
	@Test
	public void labelsMapToRequest() throws Exception {
		HomeActivity home = home(true);
		// Default labels send six empty fields, which join to five separators.
		assertEquals("|||||", sent(home, "专业", "区域", "执业年限", "收费标准", "律师事务所"));
		assertEquals("|||||", sent(home, "不限", "不限", "不限", "不限", "不限"));
		// 5-10年 becomes workTimeDown 5 and workTimeUp 10, and 按件计费 becomes money 2.
		assertEquals("婚姻家庭|朝阳区|5|10|2|京华律师事务所", sent(home, "婚姻家庭", "朝阳区", "5-10年", "按件计费", "京华律师事务所"));
		// 10年以上 sends a lower bound of 10 and no upper bound, and 法律顾问 sends 4.
		assertEquals("||10||4|", sent(home, "不限", "不限", "10年以上", "法律顾问", "不限"));
		// The unknown label 工作年限 sends no years, and 按小时计费 sends 1.
		assertEquals("||||1|", sent(home, "专业", "区域", "工作年限", "按小时计费", "律师事务所"));
	}

	/** 设好五个筛选标签，下拉刷新，取首页发出的律师列表请求中的筛选字段 */
	private static String sent(HomeActivity home, String... labels) throws Exception {
		// Same order as the labels argument.
		int[] ids = { R.id.tv_professions_select, R.id.tv_distance_select, R.id.tv_years_select, R.id.tv_charge_type,
				R.id.tv_lawyeroffice };
		for (int i = 0; i < ids.length; i++) {
			((TextView) home.findViewById(ids[i])).setText(labels[i]);
		}
		// Idling two seconds after the refresh lets the request be built, so the list read below
		// holds its parameters.
		home.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		List<String> values = new ArrayList<>();
		// The outer loop fixes the column order; a name missing from the list adds nothing, so the
		// joined string has fewer separators.
		for (String name : asList("specialtyName", "address", "workTimeDown", "workTimeUp", "money", "lawOffice")) {
			for (NameValuePair pair : (List<NameValuePair>) field(HomeActivity.class, "list").get(home)) {
				if (pair.getName().equals(name)) {
					values.add(pair.getValue());
				}
			}
		}
		// Settled after reading so the next call starts with every reply in.
		settle();
		return String.join("|", values);
	}

	/** 如 LoginActivity 打开首页：会员真实登录，否则游客进入 */
	private static HomeActivity home(boolean member) throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		if (member) {
			((EditText) login.findViewById(R.id.et_account)).setText("test");
			((EditText) login.findViewById(R.id.et_psw)).setText("123456");
			login.findViewById(R.id.btn_login).performClick();
			// peek leaves the Intent queued, so getNextStartedActivity can take it on the next
			// line.
			waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		} else {
			login.findViewById(R.id.tv_login).performClick();
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		// A non-empty lawyer count shows that the count reply has arrived.
		waitFor(() -> text(home, R.id.tv_nums).length() > 0);
		return home;
	}

	/** 定位替身收到一次定位，Geocoder 答出该市该区；等列表回复 */
	private static void fix(Activity home, double lat, double lng, String city, String district) throws Exception {
		// The Address is prepared before the location is simulated so the geocoder lookup for this
		// fix returns it.
		ShadowGeo.address = new Address(Locale.CHINA);
		ShadowGeo.address.setAdminArea(city);
		ShadowGeo.address.setLocality(city);
		ShadowGeo.address.setSubLocality(district);
		ShadowGeo.address.setAddressLine(0, city + district);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// Delivers the fix to listeners registered with the shadow LocationManager.
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		settle();
	}

	/** 等首页的每个律师列表请求都已回复：请求以 "有事找律师" 记日志，每个回复以 "debug" 记下 */
	private static void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// Replies containing regNum or appVercde are left out of the count, so only the other
		// "debug" replies are matched against the request logs.
		waitFor(() -> ShadowLog.getLogsForTag("有事找律师").size() == ShadowLog.getLogsForTag("debug").stream()
				.filter(l -> !l.msg.contains("regNum") && !l.msg.contains("appVercde")).count());
	}

	private static void choose(ListView lv, int position) throws Exception {
		// The position is passed as both the position and the row id.
		lv.performItemClick(null, position, position);
		settle();
	}

	private static ListView popup(int id) {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id);
	}

	private static List<String> items(ListView lv) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			items.add(text(lv.getAdapter().getView(i, null, lv), R.id.tv_popitem));
		}
		return items;
	}

	private static List<String> cityNames(ListView lv) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			names.add(((CityTebInfo) lv.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/** 首页列表中的律师名（第 0 项为下拉头部，最后一项为底部） */
	private static List<String> names(HomeActivity home) {
		ListView lv = (ListView) home.findViewById(R.id.lv_layers);
		List<String> names = new ArrayList<>();
		// Skips the header at 0 and the footer at the end.
		for (int i = 1; i < lv.getCount() - 1; i++) {
			names.add(((SearchLawyersListInfo) lv.getItemAtPosition(i)).getLawyerName());
		}
		return names;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Package-private; used with a null receiver for static fields and with an instance for
	 * others.
	 */
	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
