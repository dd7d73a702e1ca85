/*
 * Home screen that lists lawyers for one city, narrowed by district, specialty, years in practice,
 * charge band and law office, and paged through a pull-to-refresh list. The filter labels shown in
 * the TextViews are the filter state: getTheListDataWithCondit reads them back, turns placeholder
 * labels into empty parameters and sends the search. onSuccess routes every reply by its request
 * code to the list, the lawyer count or the version check. Cities, districts and specialties come
 * from a local SQLite file, and a one-shot AMap location fix supplies coordinates, the current
 * city and the address line. Static fields keep the filter labels, the address text and the list
 * adapter across instances of this activity within the process.
 */
package com.hc.findlayer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.hc.findlayer.R;
import com.hc.findlayer.adapter.HomeAdapter;
import com.hc.findlayer.entity.CityTebInfo;
import com.hc.findlayer.entity.LawyerNums;
import com.hc.findlayer.entity.SearchLawyersListInfo;
import com.hc.findlayer.entity.SpecialtyTebInfo;
import com.hc.findlayer.entity.VersionInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.AppData;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;
import com.hc.findlayer.view.LoadingAnimation;
import com.hc.findlayer.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 首页
 */
public class HomeActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, UserCallBack, AMapLocationListener,XListView.IXListViewListener {
	/**
	 * Filled in onCreate and copied into Constance, so every popup can be sized to the full
	 * screen.
	 */
	private DisplayMetrics dm;
	private TextView tv_set, tv_distance, tv_distance_select, tv_nums,
			tv_professions_select, tv_years_select,
			tv_charge_type, tv_lawyeroffice, tv_city;
	private LinearLayout ll_around, parent;
	private Button btn_distance_select, btn_professions_select,
			btn_years_select, btn_charge_type, btn_lawyeroffice;
	private XListView lv_layers;
	private ImageView imageView;
	private LoadingAnimation animation;
	/**
	 * Separate request object, used only for the logout call in the no-permission dialog; all
	 * other requests go through networkRequstImpl.
	 */
	private NetworkRequstImpl impl;
	/**
	 * Request parameters, rebuilt from scratch by both getTheListData and getLawyerNum before each
	 * call.
	 */
	private List<NameValuePair> list;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private List<SearchLawyersListInfo> data;
	private Intent intent;

	// 地图选择相关
	private LocationManagerProxy managerProxy = null;
	/**
	 * Address line from the first location fix. Null means no fix yet, which makes onCreate and
	 * onSuccess ask for location. onDestroy resets it, so a new instance locates again.
	 */
	private static String desc = null;
	/**
	 * Name of the city picked in CityListActivity. It is static, so it takes precedence over the
	 * saved preference when the activity is created again.
	 */
	private static String cityText = null;
	/**
	 * Current filter labels. The popups and onActivityResult write them, and onActivityResult and
	 * onLocationChanged copy them back into the filter TextViews; placeholder words are later
	 * mapped to empty request parameters.
	 */
	private static String specialtyName = "专业";
	private static String address = "区域";
	private static String workTime = "执业年限";
	private static String chargeType = "收费标准";
	private static String lawyerOffice = "律师事务所";
	/**
	 * City of the last location fix; until it is set, the nearby-lawyers entry only shows a wait
	 * message.
	 */
	private static String locationCity = null;
	/**
	 * Static so that a later instance can reattach the loaded list in onLocationChanged instead of
	 * fetching again; cleared in onDestroy.
	 */
	private static HomeAdapter adapter = null;

	private List<SpecialtyTebInfo> specialtyParent;
	private SQLiteOpenHelper openHelper;
	private SQLiteDatabase database;
	/**
	 * City currently searched; its id serves as the parent id for district lookups and as the
	 * regionId for the lawyer count.
	 */
	private CityTebInfo city;
	/**
	 * Read from the launching intent and compared with Constance.LOGINTOURIST to choose the status
	 * parameter of the search.
	 */
	private String status = "";// 标示游客还是注册用户

	private NetworkRequstImpl networkRequstImpl;

	private PopupWindow popupWindow;

	/**
	 * One-based page number sent as index; reset to 1 whenever a filter or the city changes.
	 */
	private int pageIndex = 1;
	private DataAnalysisImpl dataAnalysisImpl;// 数据解析类
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long firstTime;
	/**
	 * Posts the delayed refresh and load-more work on the main thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * True when the next list reply replaces the list, false when it is appended by load-more;
	 * onFail also reads it to roll back the page.
	 */
	private boolean first = true;//是否初次加载
	
	/**
	 * Shows the update dialog when the version check finds a newer build; the message content is
	 * ignored, so any message shows it. The positive button opens the download address in a
	 * viewer, and the negative button only closes the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			new AlertDialog.Builder(HomeActivity.this)
					.setTitle("发现新版本，是否现在更新？")
					.setPositiveButton("现在",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setData(Uri
											.parse("http://www.findlawyer.example/lawyer/user.apk"));// uri
																				// 一般指向apk完整的下载路径
									intent.setAction(Intent.ACTION_VIEW);
									startActivity(intent);
								}
							})
					.setNegativeButton("稍后", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeactivity);

		impl = new NetworkRequstImpl();

		managerProxy = LocationManagerProxy.getInstance(this);
		intent = getIntent();
		// Opens information.db in the app's databases folder. The create and upgrade hooks do
		// nothing, so the queries in this class rely on T_City and lawyer_profession already
		// existing in that file.
		openHelper = new SQLiteOpenHelper(this, getFilesDir().getParent()
				+ "/databases/information.db", null, 1) {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
			}
		};
		database = openHelper.getReadableDatabase();
		// The City preference holds the last city found by location and is the fallback when no
		// city was picked in this process.
		preferences = getSharedPreferences("City", MODE_PRIVATE);
		editor = preferences.edit();
		// A missing status extra leaves status null, which does not equal LOGINTOURIST, so
		// Constance.SHENFEN becomes true just as for a registered user.
		if (intent != null) {
			status = intent.getStringExtra("status");
			if (Constance.LOGINTOURIST.equals(status)) {
				Constance.SHENFEN = false;
			} else {
				Constance.SHENFEN = true;
			}
		}
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constance.SCREENHEIGHTPIXELS = dm.heightPixels;
		Constance.SCREENWIDTHPIXELS = dm.widthPixels;

		parent = (LinearLayout) findViewById(R.id.parent);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_distance_select = (TextView) findViewById(R.id.tv_distance_select);
		tv_nums = (TextView) findViewById(R.id.tv_nums);
		tv_professions_select = (TextView) findViewById(R.id.tv_professions_select);
		tv_set = (TextView) findViewById(R.id.tv_set);
		tv_years_select = (TextView) findViewById(R.id.tv_years_select);
		tv_charge_type = (TextView) findViewById(R.id.tv_charge_type);

		btn_distance_select = (Button) findViewById(R.id.btn_distance_select);
		btn_professions_select = (Button) findViewById(R.id.btn_professions_select);
		btn_years_select = (Button) findViewById(R.id.btn_years_select);
		btn_charge_type = (Button) findViewById(R.id.btn_charge_type);
		btn_lawyeroffice = (Button) findViewById(R.id.btn_lawyeroffice);

		lv_layers = (XListView) findViewById(R.id.lv_layers);

		tv_city = (TextView) findViewById(R.id.tv_city);

		tv_lawyeroffice = (TextView) findViewById(R.id.tv_lawyeroffice);

		ll_around = (LinearLayout) findViewById(R.id.ll_around);

		// Static desc and cityText carry the last address line and the chosen city over from an
		// earlier instance; without them, the saved preference is used, falling back to 北京市.
		if (desc == null) {
			tv_distance.setText("定位未成功");
		} else {
			tv_distance.setText(desc);
		}

		if (cityText == null) {
			tv_city.setText(preferences.getString("city", "北京市"));
		} else {
			tv_city.setText(cityText);
		}

		imageView = (ImageView) findViewById(R.id.loading);
		popupWindow = new PopupWindow(this);
		// The same ImageView serves as the loading spinner and, in onSuccess, as the empty-result
		// image.
		animation = new LoadingAnimation(imageView, R.anim.animation);

		tv_set.setOnClickListener(this);
		tv_distance_select.setOnClickListener(this);
		tv_professions_select.setOnClickListener(this);
		tv_years_select.setOnClickListener(this);
		tv_charge_type.setOnClickListener(this);
		tv_lawyeroffice.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		lv_layers.setOnItemClickListener(this);
		lv_layers.setPullLoadEnable(true);
		lv_layers.setPullRefreshEnable(true);
		lv_layers.setXListViewListener(this);
		ll_around.setOnClickListener(this);

		// Shared request object owned by the application; its replies come back through onSuccess
		// and onFail.
		networkRequstImpl = ((MyApplication) getApplication())
				.getNetworkRequstImpl();
		dataAnalysisImpl = new DataAnalysisImpl();

		// Resolves the displayed city name to its table row. With no match, city keeps only the
		// name and its default id; with several matches, the last row wins.
		Cursor cursor = database.rawQuery(
				"select * from T_City where name = ?;",
				new String[] { tv_city.getText().toString() });
		city = new CityTebInfo();// 城市表中没有该城市时只有名称
		city.setName(tv_city.getText().toString());
		while (cursor.moveToNext()) {
			city = new CityTebInfo();
			city.setId(cursor.getInt(0));
			city.setName(cursor.getString(1));
			city.setLevel(cursor.getString(2));
			city.setParent_id(cursor.getString(3));
			city.setDisplayorder(cursor.getString(4));
		}
		cursor.close();

		// Only the count is requested here. The first list request comes from onLocationChanged, a
		// filter choice, a returned picker result or a refresh.
		getLawyerNum(city.getId());

		// Location is requested only while no fix is stored in this process. Updates arrive every
		// 5000 ms or every 10 m, and the callback stops them after the first fix.
		if (desc == null || "".equals(desc)) {
			if (managerProxy != null) {
				if (!managerProxy.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				        && !managerProxy.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				    Toast.makeText(this, "定位服务不可用", Toast.LENGTH_SHORT).show();
				} else {
				    managerProxy.requestLocationUpdates("lbs",5 * 1000, 10,this);
				}
			} else  {
                Toast.makeText(this, "定位服务不可用", Toast.LENGTH_SHORT).show();
            }
		}

		checkVersion();

	}

	/**
	 * 检查版本是否需要更新
	 */
	private void checkVersion() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("plt", "1"));
		list.add(new BasicNameValuePair("visitor", "visitor"));
		// Sent by GET with fixed platform and visitor values; the reply reaches onSuccess with
		// CHECKVERSION as its code.
		networkRequstImpl.RequestByGet(list,
				Constance.CHECKVERSION, this,
				Constance.CHECKVERSION);
	}

	/**
	 * 获取律师列表数据
	 */
	private void getTheListDataWithCondit() {
		// Stopped in onSuccess or onFail, whichever reply arrives.
		animation.StartLoading();
		// The visible labels are the filter state; a placeholder label or 不限 becomes an empty
		// parameter below.
		String specialtyName = tv_professions_select.getText().toString();
		String address = tv_distance_select.getText().toString();
		String workTime = tv_years_select.getText().toString();
		String city = tv_city.getText().toString();
		String lawOffice = tv_lawyeroffice.getText().toString();
		String chargeType = tv_charge_type.getText().toString();

		String[] chargeTypeKey = getResources().getStringArray(
				R.array.charge_type_key);
		String[] chargeTypeValue = getResources().getStringArray(
				R.array.charge_type_value);

		// workTime, workTimeDown and workTimeUp are parallel arrays: the index of the chosen label
		// picks both bounds.
		String[] workTime_array = getResources().getStringArray(
				R.array.workTime);

		String[] workTimeDown_array = getResources().getStringArray(
				R.array.workTimeDown);
		String[] workTimeUp_array = getResources().getStringArray(
				R.array.workTimeUp);
		String workTimeDown = "";
		String workTimeUp = "";

		if ("专业".equals(specialtyName) || "不限".equals(specialtyName)) {
			specialtyName = "";
		}
		if ("区域".equals(address) || "不限".equals(address)) {
			address = "";
		}
		// Any label other than 工作年限 is looked up. For example, a label equal to workTime[2] gives
		// workTimeDown[2] and workTimeUp[2], and a label missing from the array leaves both bounds
		// empty.
		if (!"工作年限".equals(workTime) || "不限".equals(workTime)) {
			for (int i = 0; i < workTime_array.length; i++) {
				if (workTime.equals(workTime_array[i])) {
					workTimeDown = workTimeDown_array[i];
					workTimeUp = workTimeUp_array[i];
				}
			}
		}
		String ctv = "";
		// charge_type_key and charge_type_value are also parallel: the label's index in the key
		// array picks the value sent as money.
		if (!"收费标准".equals(chargeType)) {
			for (int i = 0; i < chargeTypeKey.length; i++) {
				if (chargeType.equals(chargeTypeKey[i])) {
					ctv = chargeTypeValue[i];
				}
			}

		}
		// The placeholder label or 不限 always sends an empty charge value, whatever the arrays map
		// it to.
		if ("收费标准".equals(chargeType) || "不限".equals(chargeType)) {
			ctv = "";
		}

		if ("律师事务所".equals(lawOffice) || "不限".equals(lawOffice)) {
			lawOffice = "";
		}

		getTheListData(specialtyName, address, city, workTimeDown, workTimeUp,
				lawOffice, ctv);
	}

	private void getTheListData(String specialtyName, String address,
			String city, String workTimeDown, String workTimeUp,
			String lawOffice, String chargeType) {
		list = new ArrayList<NameValuePair>();
		// Tourists send status 0; everyone else sends the status from the stored login info.
		if (Constance.LOGINTOURIST.equals(status)) {
			list.add(new BasicNameValuePair("status", "0"));
		} else {
			list.add(new BasicNameValuePair("status", Constance.LOGININFO
					.getStatus()));
		}
		Log.i("有事找律师", chargeType);
		list.add(new BasicNameValuePair("money", chargeType));
		list.add(new BasicNameValuePair("specialtyName", specialtyName));
		list.add(new BasicNameValuePair("address", address));
		list.add(new BasicNameValuePair("city", city));
		list.add(new BasicNameValuePair("workTimeDown", workTimeDown));
		list.add(new BasicNameValuePair("workTimeUp", workTimeUp));
		list.add(new BasicNameValuePair("lawOffice", lawOffice));
		// Coordinates are whatever the last fix wrote into Constance, or their initial values if
		// there has been no fix.
		list.add(new BasicNameValuePair("longitude", Constance.GEOLNG));
		list.add(new BasicNameValuePair("latitude", Constance.GEOLAT));
		// pageIndex and PAGESIZE select the page; the reply is dispatched in onSuccess under
		// SEARCHLAWYERSLIST.
		list.add(new BasicNameValuePair("index", pageIndex + ""));
		list.add(new BasicNameValuePair("size", Constance.PAGESIZE + ""));
		networkRequstImpl.Request(list,
				Constance.SEARCHLAWYERSLIST, this,
				Constance.SEARCHLAWYERSLIST);

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// The settings menu reuses the single popupWindow field and replaces its content each
		// time, so onKeyDown can check whether it is showing. Its items call back into this
		// onClick, and a tap on the background closes it.
		case R.id.tv_set:
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.settingpopwindow, null);
			popupWindow.setContentView(contentView);
			popupWindow.setWidth(Constance.SCREENWIDTHPIXELS);
			popupWindow.setHeight(Constance.SCREENHEIGHTPIXELS);

			TextView tv_search = (TextView) contentView
					.findViewById(R.id.tv_search);
			TextView tv_collection = (TextView) contentView
					.findViewById(R.id.tv_collection);
			TextView tv_question = (TextView) contentView
					.findViewById(R.id.tv_question);
			TextView tv_persion = (TextView) contentView
					.findViewById(R.id.tv_persion);

			tv_collection.setOnClickListener(this);
			tv_persion.setOnClickListener(this);
			tv_question.setOnClickListener(this);
			tv_search.setOnClickListener(this);

			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

			break;
		// Filter labels are reset before the picker returns; onActivityResult then writes them
		// into the views on RESULT_OK.
		case R.id.tv_city:
			Intent city = new Intent(this, CityListActivity.class);
			startActivityForResult(city, Constance.CITYREPLY);
			address = "区域";
			specialtyName = "专业";
			workTime = "工作年限";
			chargeType = "收费标准";
			lawyerOffice = "律师事务所";
			break;
		case R.id.tv_distance_select:// 地区

			// 不限 always comes first. The remaining entries are level-3 rows whose parent_id is the
			// current city's id, so a city with no matching districts offers only 不限.
			List<CityTebInfo> distance = new ArrayList<CityTebInfo>();
			CityTebInfo cTebInfo = new CityTebInfo();
			cTebInfo.setName("不限");
			distance.add(cTebInfo);
			Cursor cursor = database.rawQuery(
					"select * from T_City where level = '3' and parent_id = '"
							+ this.city.getId() + "';", null);
			while (cursor.moveToNext()) {
				CityTebInfo area = new CityTebInfo();
				area.setId(cursor.getInt(0));
				area.setName(cursor.getString(1));
				area.setLevel(cursor.getString(2));
				area.setParent_id(cursor.getString(3));
				area.setDisplayorder(cursor.getString(4));
				distance.add(area);
			}
			cursor.close();
			PopupWindow areawp = makePopupWindow(this, distance, "区域",
					tv_distance_select);
			areawp.showAtLocation(parent, Gravity.CENTER, 0, 0);

			break;
		case R.id.tv_professions_select:// 专业
			// A fresh list is built each time the popup opens, so the 不限 entry that
			// makeSpecialtyWindow inserts at index 0 never piles up. Columns are read as name,
			// level, code and group.
			specialtyParent = new ArrayList<SpecialtyTebInfo>();
			Cursor cursorParent = database.rawQuery(
					"select * from lawyer_profession where pro_leve = 1;",
					null);
			while (cursorParent.moveToNext()) {
				SpecialtyTebInfo info = new SpecialtyTebInfo();
				info.setPro_name(cursorParent.getString(0));
				info.setPro_leve(cursorParent.getString(1));
				info.setPro_code(cursorParent.getString(2));
				info.setPro_group(cursorParent.getString(3));
				specialtyParent.add(info);
			}
			cursorParent.close();
			PopupWindow specialtys = makeSpecialtyWindow(this, specialtyParent,
					"专业", tv_professions_select);
			specialtys.showAtLocation(parent, Gravity.CENTER, 0, 0);

			break;
		case R.id.tv_years_select:// 执业年限
			String[] workTimeArray = getResources().getStringArray(
					R.array.workTime);
			List<String> workTime = new ArrayList<String>();
			for (String item : workTimeArray) {
				workTime.add(item);
			}
			// The title decides how makePopupWindow treats the items: as strings for 执业年限 and
			// 收费标准, and as CityTebInfo for anything else.
			PopupWindow popworkTime = makePopupWindow(this, workTime, "执业年限",
					tv_years_select);
			popworkTime.showAtLocation(parent, Gravity.CENTER, 0, 0);

			break;
		case R.id.tv_charge_type:// 收费标准
			String[] chargeTypeArray = getResources().getStringArray(
					R.array.charge_type_key);
			List<String> chargeType = new ArrayList<String>();
			for (String item : chargeTypeArray) {
				chargeType.add(item);
			}
			PopupWindow popchargeType = makePopupWindow(this, chargeType,
					"收费标准", tv_charge_type);
			popchargeType.showAtLocation(parent, Gravity.CENTER, 0, 0);

			break;
		case R.id.tv_lawyeroffice:// 律师事务所
			Intent lawyerOffice = new Intent(this, LawyerOfficeActivity.class);
			// The picker receives the current city name; the chosen office comes back through
			// onActivityResult with OFFICEREPLY.
			lawyerOffice.putExtra("city", this.city.getName());
			startActivityForResult(lawyerOffice, Constance.OFFICEREPLY);
			break;
		case R.id.ll_around:
			// locationCity is set only by onLocationChanged.
			if (locationCity == null) {
				Toast.makeText(this, "请等待定位", Toast.LENGTH_SHORT).show();
			} else {
				Intent around = new Intent(this, AroundLawyerActivity.class);
				around.putExtra("city", locationCity);
				startActivity(around);
			}
			break;
		// 列表弹窗
		case R.id.tv_search:
			// Search, collection and question open only when Constance.SHENFEN is true; otherwise
			// a login hint is shown and the menu stays open.
			if (Constance.SHENFEN) {
				Intent search = new Intent(this, SearchCaseActivity.class);
				startActivity(search);
				popupWindow.dismiss();
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_collection:
			if (Constance.SHENFEN) {
				Intent collection = new Intent(this, CollectionActivity.class);
				startActivity(collection);
				popupWindow.dismiss();
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_question:
			if (Constance.SHENFEN) {
				Intent question = new Intent(this, QuestionActivity.class);
				startActivity(question);
				popupWindow.dismiss();
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_persion:
			// The profile entry also excludes the user name youke; everyone else gets a dialog
			// offering to log in.
			if (Constance.SHENFEN
					&& !Constance.LOGININFO.getUserName().equals("youke")) {
				Intent persion = new Intent(this, PersionActivity.class);
				startActivity(persion);
				popupWindow.dismiss();
			} else {
				popupWindow.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						HomeActivity.this);
				dialog.setTitle(R.string.no_permission);
				dialog.setPositiveButton("去登陆",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Going to login sends a logout for the current user id, clears
								// the saved-account flag, sets Constance.TAG, opens LoginActivity
								// and finishes this screen, without waiting for the logout reply.
								List<NameValuePair> list = new ArrayList<NameValuePair>();
								list.add(new BasicNameValuePair("userId",
										Constance.LOGININFO.getUserId()));
								impl.Request(list,
										Constance.LOGOUT,
										HomeActivity.this,
										Constance.LOGOUT);
								SharedPreferences reme = HomeActivity.this
										.getSharedPreferences(Constance.SP_NAME,
												Context.MODE_PRIVATE);
								reme.edit().putBoolean(Constance.SP_IS_SAVE_ACCOUNT, false)
										.commit();

								Constance.TAG = "9999";
								startActivity(new Intent(HomeActivity.this,
										LoginActivity.class));
								finish();
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create();
				dialog.show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 opens nothing. Other rows are read through the adapter view's
		// getItemAtPosition, and their lawyer id is passed to the detail screen.
		if (position != 0) {
			Intent intent = new Intent(this, LawyerDetailActivity.class);
			intent.putExtra(Constance.SEARCHLAWYERINFO,
					((SearchLawyersListInfo) parent
							.getItemAtPosition(position)).getLawyerId());
			startActivity(intent);
		}
	}

	// 接收选择城市返回的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == Constance.CITYREPLY) {
				// A new city replaces the searched city, reloads its count and resets paging;
				// cityText keeps the name for later instances.
				city = (CityTebInfo) data.getSerializableExtra("city");
				cityText = city.getName();
				tv_city.setText(cityText);
				getLawyerNum(city.getId());
				first = true;
				pageIndex = 1;

			}
			if (requestCode == Constance.OFFICEREPLY) {
				lawyerOffice = data.getStringExtra("office");
			}
			// Both picker results end here: every static filter label is pushed back into its
			// view, and the list is fetched again with those filters.
			tv_lawyeroffice.setText(lawyerOffice);
			tv_distance_select.setText(address);
			tv_professions_select.setText(specialtyName);
			tv_years_select.setText(workTime);
			tv_charge_type.setText(chargeType);
			getTheListDataWithCondit();
		}
	}

	// 回调函数，解析返回的数据并显示
	@Override
	public void onSuccess(String response, String code) {
		Log.i("debug", response);
		animation.StopLoading();
		// Each request uses its URL constant as its code, so the code picks the parser and the
		// view to update.
		if (Constance.SEARCHLAWYERSLIST.equals(code)) {

			try {

				List<SearchLawyersListInfo> list = dataAnalysisImpl
						.SearchLawyersListAnalysis(response, this);
				// A short page means there is no more data. With a page size of 10, a reply of 7
				// items turns load-more off, while 10 items keeps it on.
				if (list.size() < Constance.PAGESIZE) {
					//没有数据了
					lv_layers.setPullLoadEnable(false);
				}else{
					lv_layers.setPullLoadEnable(true);
				}
				
				// When first is set, the data is replaced and a new adapter is created, with the
				// empty image shown if nothing came back; otherwise the page is appended to the
				// existing adapter with setNewItem.
				if (first) {
					data = new ArrayList<SearchLawyersListInfo>();
					data.addAll(list);
					if (data.size()==0) {
						imageView.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.nothing));
						imageView.setVisibility(View.VISIBLE);
						lv_layers.setVisibility(View.GONE);
					}else {
						lv_layers.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.GONE);
					}
					adapter = new HomeAdapter(this, data);
					lv_layers.setAdapter(adapter);
				}else {
					adapter.setNewItem(list);
				}
				
				
				// 定位
				if (desc == null || "".equals(desc)) {
					// While no address line exists, location is requested again after each list
					// reply, with the same checks as in onCreate.
					if (managerProxy != null) {
						if (!managerProxy.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
						        && !managerProxy.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						    Toast.makeText(this, "定位服务不可用", Toast.LENGTH_SHORT).show();
						} else {
						    managerProxy.requestLocationUpdates("lbs",5 * 1000, 10,this);
						}
					} else  {
		                Toast.makeText(this, "定位服务不可用", Toast.LENGTH_SHORT).show();
		            }
				}
			} catch (Exception e) {
				// Any exception from parsing or from updating the list ends in this toast.
				e.printStackTrace();
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
		if (Constance.GETLAWYERNUM.equals(code)) {
			try {
				LawyerNums nums = dataAnalysisImpl.GetLawyerNum(response, this);
				tv_nums.setText("已有注册执业律师："+nums.getRegNum()+"人");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
		// A version code newer than AppData.VERSION posts to dialogHandler, which shows the update
		// dialog.
		if (code.equals(Constance.CHECKVERSION)) {
			Log.i("debug", response);
			VersionInfo info = dataAnalysisImpl.versionInfoAnalysis(response,
					this);
			if (info.getAppVercde() > AppData.VERSION) {
				dialogHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void onFail() {
		// Undoes the disabling done by onLoadMore.
		lv_layers.setEnabled(true);
		lv_layers.setFocusable(true);
		animation.StopLoading();
		Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
		// For example, if load-more raised pageIndex from 2 to 3 and then fails, pageIndex returns
		// to 2, so the next pull asks for page 3 again.
		if (!first) pageIndex--;// 加载更多失败：页码退回

	}

	// 获取律师总数
	private void getLawyerNum(int id) {
		// The city id is sent as regionId; the count is shown by onSuccess under GETLAWYERNUM.
		list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("regionId", id+""));
		networkRequstImpl.Request(list,
				Constance.GETLAWYERNUM, this,
				Constance.GETLAWYERNUM);
	}

	// 生成列表popupwindow
	private PopupWindow makePopupWindow(Context context,
			final List list, final String title, final TextView textView) {
		// Builds a single-column picker over a raw list that holds String items for the 执业年限 and
		// 收费标准 titles and CityTebInfo items for any other title; getView and the click handler
		// both branch on the title.
		final PopupWindow window = new PopupWindow(context);
		final View popupWindow = LayoutInflater.from(context).inflate(
				R.layout.screenpopwindow, null);
		window.setContentView(popupWindow);
		window.setWidth(Constance.SCREENWIDTHPIXELS);
		// The popup takes nine tenths of the screen height, for example 1728 px on a 1920 px
		// screen.
		window.setHeight(Constance.SCREENHEIGHTPIXELS * 9 / 10);
		TextView topbar;
		ListView listView;
		topbar = (TextView) popupWindow.findViewById(R.id.tv_popwindow_bar);
		listView = (ListView) popupWindow.findViewById(R.id.lv_popwindow);

		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return list == null ? 0 : list.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns the position rather than the item, because items are read from list
				// directly.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(HomeActivity.this)
							.inflate(R.layout.popwindowitem, null);
				}
				TextView show = (TextView) convertView
						.findViewById(R.id.tv_popitem);
				if ("执业年限".equals(title) || "收费标准".equals(title)) {
					show.setText((String) list.get(position));
				} else {
					show.setText(((CityTebInfo) list.get(position)).getName());
				}
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		topbar.setText(title);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The choice goes into both the TextView and the static label; then paging resets
				// and the list is fetched again with the new filters.
				if ("执业年限".equals(title)) {
					textView.setText(((String) list.get(position)));
					workTime = (String) list.get(position);
				} else if ("收费标准".equals(title)) {
					textView.setText(((String) list.get(position)));
					chargeType = (String) list.get(position);
				} else {
					textView.setText(((CityTebInfo) list.get(position))
							.getName());
					address = ((CityTebInfo) list.get(position)).getName();
				}

				first = true;
				pageIndex = 1;
				getTheListDataWithCondit();// 按筛选条件重新获取列表
				window.dismiss();
			}
		});

		// Focus and outside touch let a back press or a tap outside the window dismiss it.
		window.setFocusable(true);// 设置PopupWindow可获得焦点
		window.setTouchable(true);// 设置PopupWindow可触摸
		window.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
		return window;
	}

	// 生成专业PopupWindow
	private PopupWindow makeSpecialtyWindow(Context context,
			final List<SpecialtyTebInfo> list, final String title,
			final TextView textView) {
		// Two-level specialty picker: the left list shows level-1 specialties plus 不限, and
		// choosing one fills the right list with its level-2 children.
		final PopupWindow window = new PopupWindow(context);
		SpecialtyTebInfo info = new SpecialtyTebInfo();
		info.setPro_name("不限");
		info.setPro_group("");
		// The caller's list is changed in place: 不限, with an empty group, is inserted at index 0.
		if (list != null) {
			list.add(0, info);
		}
		final View popupWindow = LayoutInflater.from(context).inflate(
				R.layout.specialtyswindow, null);
		window.setContentView(popupWindow);
		window.setWidth(Constance.SCREENWIDTHPIXELS);
		window.setHeight(Constance.SCREENHEIGHTPIXELS * 9 / 10);
		TextView topbar;
		ListView listView, child;
		topbar = (TextView) popupWindow.findViewById(R.id.tv_popwindow_bar);
		listView = (ListView) popupWindow.findViewById(R.id.lv_popwindow);
		child = (ListView) popupWindow.findViewById(R.id.lv_specialtys);
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return list == null ? 0 : list.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(HomeActivity.this)
							.inflate(R.layout.popwindowitem, null);
				}
				TextView show = (TextView) convertView
						.findViewById(R.id.tv_popitem);
				show.setText(list.get(position).getPro_name());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setSelector(context.getResources().getDrawable(
				R.drawable.select));

		topbar.setText(title);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 不限 applies immediately; any other row only fills the child list.
				if (position == 0) {
					textView.setText(list.get(position).getPro_name());
					specialtyName = list.get(position).getPro_name();
					first = true;
					pageIndex = 1;
					getTheListDataWithCondit();// 按筛选条件重新获取列表
					window.dismiss();
				} else {
					SpecialtyTebInfo specialty = list.get(position);
					String pro_group = specialty.getPro_group();
					final List<SpecialtyTebInfo> childInfos;
					// An empty group cannot be looked up, so the parent itself becomes the only
					// child.
					if (!"".equals(pro_group)) {
						childInfos = new ArrayList<SpecialtyTebInfo>();
						// Children share the parent's pro_group and have level 2.
						Cursor cursorChild = database
								.rawQuery(
										"select * from lawyer_profession where pro_group = ? and pro_leve = '2';",
										new String[] { String.valueOf(pro_group) });
						while (cursorChild.moveToNext()) {
							SpecialtyTebInfo info = new SpecialtyTebInfo();
							info.setPro_name(cursorChild.getString(0));
							info.setPro_leve(cursorChild.getString(1));
							info.setPro_code(cursorChild.getString(2));
							info.setPro_group(cursorChild.getString(3));
							childInfos.add(info);
						}
						cursorChild.close();
					} else {
						childInfos = new ArrayList<SpecialtyTebInfo>();
						childInfos.add(specialty);
					}
					child.setAdapter(new BaseAdapter() {

						@Override
						public int getCount() {
							return childInfos.size();
						}

						@Override
						public Object getItem(int position) {
							return childInfos.get(position);
						}

						@Override
						public long getItemId(int position) {
							return position;
						}

						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							if (convertView == null) {
								convertView = LayoutInflater.from(
										HomeActivity.this).inflate(
										R.layout.popwindowitem, null);
							}
							TextView show = (TextView) convertView
									.findViewById(R.id.tv_popitem);
							show.setText(childInfos.get(position).getPro_name());
							return convertView;
						}
					});
					// Choosing a child sets the specialty label, resets paging, fetches the list
					// again and closes the window.
					child.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							textView.setText(childInfos.get(position)
									.getPro_name());
							specialtyName = childInfos.get(position)
									.getPro_name();
							first = true;
							pageIndex = 1;
							getTheListDataWithCondit();// 按筛选条件重新获取列表
							window.dismiss();
						}
					});

				}
			}

		});

		window.setFocusable(true);// 设置PopupWindow可获得焦点
		window.setTouchable(true);// 设置PopupWindow可触摸
		window.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
		return window;
	}

	@Override
	protected void onPause() {
		// Updates stop whenever the screen leaves the foreground. They are requested again only in
		// onCreate, or after a list reply while no fix is stored.
		super.onPause();
        if (managerProxy != null) {
            managerProxy.removeUpdates(this);
        }
    }
    
    // 销毁定位
    @Override
    protected void onDestroy() {
        if (managerProxy != null) {
            managerProxy.removeUpdates(this);
            managerProxy.destory();
        }
        // Clearing the static adapter and desc makes a new instance fetch the list and locate
        // again; cityText and the filter labels are kept.
        managerProxy = null;
        // 清除列表缓存
        adapter = null;
        desc = null;
        database.close();
        openHelper.close();
        super.onDestroy();
    }

    /**
	 * 高德地图回调
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * Platform listener callbacks left empty; fixes are handled in the AMapLocation overload
	 * below.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Handles the first fix. It stores the coordinates, switches to the located city if that
	 * differs from the saved one, sets the address line once, stops location, and then loads or
	 * restores the list.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// Coordinates are stored as strings in Constance, where getTheListData reads them.
			Constance.GEOLAT = location.getLatitude() + "";
			Constance.GEOLNG = location.getLongitude() + "";



			locationCity=location.getCity();

			// 更换城市
            if (location.getCity() != null && !location.getCity().equals(preferences.getString("city", "北京"))) {
                tv_city.setText(location.getCity());
                editor.putString("city", location.getCity());
                editor.commit();
                Cursor cursor = database.rawQuery(
                        "select * from T_City where name = ?;",
                        new String[] { tv_city.getText().toString() });
                city = new CityTebInfo();// 城市表中没有该城市时只有名称
                city.setName(tv_city.getText().toString());
                while (cursor.moveToNext()) {
                    city = new CityTebInfo();
                    city.setId(cursor.getInt(0));
                    city.setName(cursor.getString(1));
                    city.setLevel(cursor.getString(2));
                    city.setParent_id(cursor.getString(3));
                    city.setDisplayorder(cursor.getString(4));
                }
                cursor.close();
                getLawyerNum(city.getId());
                first = true;
                pageIndex = 1;
                getTheListDataWithCondit();
            }

			// desc is set at most once per process: from the extras' desc string when extras
			// exist, otherwise built from province, city and district. For example, province P,
			// city C and district D give P省C市D, and any null part is left out.
			Bundle locBundle = location.getExtras();
            if (locBundle != null) {
                if (desc == null) {
                    desc = locBundle.getString("desc");
                    tv_distance.setText(desc);
                }
            }
			else {
				if (desc == null) {
		            StringBuilder sb = new StringBuilder();
		            if (location.getProvince() != null) {
			            sb.append(location.getProvince() + "省" + "");
		            }
		            if (location.getCity() != null) {
			        	sb.append(location.getCity()+ "市");
		        	}
                    if (location.getDistrict() != null) {
                        sb.append(location.getDistrict());
                    }
                desc = sb.toString().trim();
		        tv_distance.setText(desc);
                }
            }

            // Stopping and destroying the proxy makes this a single fix; managerProxy stays null
            // until a new instance is created.
            if (managerProxy != null) {
                managerProxy.removeUpdates(this);
                managerProxy.destory();
            }
            managerProxy = null;

			// With no adapter yet, the first page is fetched; otherwise the existing static
			// adapter and the labels are put back without a request.
			if (adapter == null) {
				getTheListDataWithCondit();
			}else{
				tv_distance_select.setText(address);
				tv_lawyeroffice.setText(lawyerOffice);
				tv_professions_select.setText(specialtyName);
				tv_years_select.setText(workTime);
				tv_charge_type.setText(chargeType);
				lv_layers.setAdapter(adapter);

			}
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only non-tourists get the custom back handling, which closes the settings menu if it is
		// open and otherwise runs the double-press exit. Tourists get the default back behaviour.
		if (Constance.SHENFEN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					exit();
				}
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void exit() {
		// Two presses within 2000 ms exit. A press at 0 ms shows the hint, a press at 1500 ms
		// exits, and a press at 2500 ms shows the hint again and restarts the window.
		if ((System.currentTimeMillis() - firstTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			firstTime = System.currentTimeMillis();
		} else {
			// Stops the service named by this action within the app's package, finishes the
			// activity, then ends the process, which also drops every static field.
			stopService(new Intent("com.baidu.location.f").setPackage(getPackageName()));
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApplication mApp = (MyApplication) getApplication();
		// Finishes whenever the application reports isExit, so this screen does not stay open once
		// exit has been requested.
		if (mApp.isExit()) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// After a 2000 ms delay, the first page is requested again. onLoad runs right after the
		// request is sent, not when the reply arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				first = true;
				pageIndex = 1;
				getTheListDataWithCondit();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// The list stays disabled during the delay and is re-enabled by onLoad, or by onFail if
		// the request fails.
		lv_layers.setEnabled(false);
		lv_layers.setFocusable(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances to the next page and marks the reply as an append, so onSuccess adds it
				// to the existing adapter.
				pageIndex ++;
				first = false;
				getTheListDataWithCondit();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Stops both pull indicators, re-enables the list and shows the current time as month-day
	 * hour:minute.
	 */
	private void onLoad(){
		lv_layers.stopRefresh();
		lv_layers.stopLoadMore();
		lv_layers.setEnabled(true);
		lv_layers.setFocusable(true);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String date = dateFormat.format(new Date());
		lv_layers.setRefreshTime(date);
	}
	
}
