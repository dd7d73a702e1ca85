/*
 * Lists legal cases of one specialty, fetched page by page from the server into a pull-to-refresh
 * list. On creation it reads specialties from a local SQLite table and labels the filter with the
 * first level-2 specialty of the first level-1 group. getTheListData sends that label text as
 * caseType. A popup lets the user pick a group and then a sub-specialty, which resets paging and
 * reloads. Responses arrive in onSuccess or onFail, where the shared first and pageIndex fields
 * decide whether a page replaces the list or goes to the existing adapter.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.adapter.CaseAdapter;
import com.hc.findlayer.entity.CaseInfo;
import com.hc.findlayer.entity.SpecialtyTebInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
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

public class SearchCaseActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, UserCallBack, XListView.IXListViewListener {
	private TextView tv_back, tv_professions_select;
	private TextView btn_professions_select;
	private XListView lv_layers;
	private LinearLayout parent;
	private NetworkRequstImpl networkRequstImpl;
	private DataAnalysisImpl dataAnalysisImpl;
	private List<SpecialtyTebInfo> specialtyParent;
	private List<NameValuePair> list;
	/**
	 * Static, so it outlives this activity instance: onCreate reuses it instead of requesting
	 * again, and both the back button and onDestroy set it to null so the next launch fetches
	 * afresh.
	 */
	private static CaseAdapter adapter;
	private SQLiteOpenHelper openHelper;
	private SQLiteDatabase database;
	private LoadingAnimation animation;
	private ImageView loading;
	/**
	 * 1-based page number sent as index; onLoadMore increments it before requesting, and onFail
	 * steps it back when a later page fails.
	 */
	private int pageIndex = 1;
	private List<CaseInfo> data;
	/**
	 * True when the next response should replace the list (page 1); false when it should be passed
	 * to the existing adapter through setNewItem.
	 */
	private boolean first = true;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.example_of_case);

		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_professions_select = (TextView) findViewById(R.id.tv_professions_select);
		btn_professions_select = (TextView) findViewById(R.id.btn_professions_select);
		lv_layers = (XListView) findViewById(R.id.lv_layers);
		parent = (LinearLayout) findViewById(R.id.parent);
		loading = (ImageView) findViewById(R.id.loading);
		animation = new LoadingAnimation(loading, R.anim.animation);

		networkRequstImpl = ((MyApplication) getApplication())
				.getNetworkRequstImpl();
		dataAnalysisImpl = new DataAnalysisImpl();
		// The helper's onCreate and onUpgrade do nothing, so it only opens information.db in the
		// app's databases directory, and the lawyer_profession table must already exist there.
		openHelper = new SQLiteOpenHelper(this,
				getFilesDir().getParent() + "/databases/information.db", null,
				1) {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
			}
		};
		database = openHelper.getReadableDatabase();

		// 初始化专业
		specialtyParent = new ArrayList<SpecialtyTebInfo>();
		// Columns are read by position (0 name, 1 level, 2 code, 3 group), here and in both child
		// queries, so this order must match the table layout.
		Cursor cursorParent = database
				.rawQuery(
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

		List<SpecialtyTebInfo> first = new ArrayList<SpecialtyTebInfo>();
		// The children of the first group are read only to get a default filter label; if there
		// are no level-1 rows or that group has no children, get(0) throws and onCreate fails.
		Cursor cursorChild = database
				.rawQuery(
						"select * from lawyer_profession where pro_group = ? and pro_leve = '2';",
						new String[] { String.valueOf(specialtyParent.get(0).getPro_group()) });
		while (cursorChild.moveToNext()) {
			SpecialtyTebInfo info = new SpecialtyTebInfo();
			info.setPro_name(cursorChild.getString(0));
			info.setPro_leve(cursorChild.getString(1));
			info.setPro_code(cursorChild.getString(2));
			info.setPro_group(cursorChild.getString(3));
			first.add(info);
		}
		tv_professions_select.setText(first.get(0).getPro_name());
		cursorChild.close();

		tv_back.setOnClickListener(this);
		btn_professions_select.setOnClickListener(this);
		lv_layers.setOnItemClickListener(this);
		lv_layers.setPullLoadEnable(false);
		lv_layers.setPullRefreshEnable(true);
		lv_layers.setXListViewListener(this);

		// A list left in the static adapter by an earlier instance is shown again; otherwise page
		// 1 is requested with the default label.
		if (adapter == null) {
			getTheListData();
		} else {
			lv_layers.setAdapter(adapter);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// Clearing the static adapter makes the next launch load from the server instead of
			// showing the old list.
			adapter = null;
			finish();
			break;

		case R.id.btn_professions_select:
			animation = new LoadingAnimation(loading, R.anim.animation);
			PopupWindow specialtys = makeSpecialtyWindow(SearchCaseActivity.this, specialtyParent, "专业", tv_professions_select);
			specialtys.showAtLocation(parent, Gravity.CENTER, 0, 0);

			break;

		}

	}

	/**
	 * Builds a two-list popup: the left list shows the given parent specialties, and tapping one
	 * fills the child list. Tapping a child writes its name into textview, resets to page 1 and
	 * reloads before dismissing. The caller must show the returned window.
	 */
	private PopupWindow makeSpecialtyWindow(final Context context, final List<SpecialtyTebInfo> list,
			String title, final TextView textview) {
		final TextView topbar;
		final ListView listView;
		final PopupWindow window = new PopupWindow(context);
		View view = LayoutInflater.from(context).inflate(R.layout.specialtyswindow, null);
		// Entry used as the only child when the tapped parent has an empty group.
		SpecialtyTebInfo info = new SpecialtyTebInfo();
		info.setPro_name("不限");
		info.setPro_group("");
		
		window.setContentView(view);
		window.setWidth(Constance.SCREENWIDTHPIXELS);
		// The screen size comes from Constance, which UserQuestionActivity fills from the display
		// metrics; the height is 90% of it, e.g. 1920 px gives 1920 * 9 / 10 = 1728.
		window.setHeight(Constance.SCREENHEIGHTPIXELS * 9 / 10);

		topbar = (TextView) view.findViewById(R.id.tv_popwindow_bar);
		listView = (ListView) view.findViewById(R.id.lv_popwindow);
		final ListView child = (ListView) view
				.findViewById(R.id.lv_specialtys);
		ListAdapter adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = LayoutInflater.from(SearchCaseActivity.this).inflate(
							R.layout.popwindowitem, null);
				}
				TextView show = (TextView) view.findViewById(R.id.tv_popitem);
				show.setText(list.get(position).getPro_name());
				return view;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return position;
			}

			public int getCount() {
				return list != null ? list.size() : 0;
			}
		};

		listView.setAdapter(adapter);
		listView.setSelector(context.getResources().getDrawable(R.drawable.select));
		topbar.setText(title);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final SpecialtyTebInfo specialty = list.get(position);
				String pro_group = specialty.getPro_group();
				final List<SpecialtyTebInfo> childInfos;
				// an empty group is the "unrestricted" entry, which has no children
				if (!"".equals(pro_group)) {
					childInfos = new ArrayList<SpecialtyTebInfo>();
					Cursor cursorChild = database
							.rawQuery(
									"select * from lawyer_profession where pro_group = ? and pro_leve = '2';",
									new String[] { String.valueOf(pro_group) });
					while (cursorChild.moveToNext()) {
						SpecialtyTebInfo childInfo = new SpecialtyTebInfo();
						childInfo.setPro_name(cursorChild.getString(0));
						childInfo.setPro_leve(cursorChild.getString(1));
						childInfo.setPro_code(cursorChild.getString(2));
						childInfo.setPro_group(cursorChild.getString(3));
						childInfos.add(childInfo);
					}
					cursorChild.close();
				} else {
					childInfos = new ArrayList<SpecialtyTebInfo>();
					childInfos.add(info);
				}

				// Built anew on every parent tap over that tap's childInfos, so the child list
				// always matches the last chosen parent.
				ListAdapter childAdapter = new BaseAdapter() {

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = convertView;
						if (view == null) {
							view = LayoutInflater.from(SearchCaseActivity.this).inflate(
									R.layout.popwindowitem, null);
						}
						TextView show = (TextView) view
								.findViewById(R.id.tv_popitem);
						show.setText(childInfos.get(position).getPro_name());
						return view;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public Object getItem(int position) {
						return childInfos.get(position);
					}

					@Override
					public int getCount() {
						return childInfos.size();
					}

				};
				child.setAdapter(childAdapter);
				child.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						textview.setText(childInfos.get(position).getPro_name());
						// first = true and pageIndex = 1 make onSuccess replace the list with page
						// 1 of the new specialty, because the label just set is what
						// getTheListData sends.
						first = true;
						pageIndex = 1;
						getTheListData();
						window.dismiss();
					}
				});

			}

		});
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if (position != 0) {
			CaseInfo info = (CaseInfo) parent.getItemAtPosition(position);
			// The chosen case is passed whole as an extra under the key string below, so
			// CaseInfoActivity must read it with that same key.
			Intent intent = new Intent(SearchCaseActivity.this, CaseInfoActivity.class);
			intent.putExtra("http://118.244.206.83/api/user/SearchCaseType", info);
			startActivity(intent);
		}
	}

	/**
	 * Sends the filter label as caseType plus page index and size. The reply comes to onSuccess
	 * with SEARCHCASEOFTYPE as its code, which onSuccess checks so that other replies are ignored.
	 */
	private void getTheListData() {
		animation.StartLoading();

		String professions_select = tv_professions_select.getText().toString();
		list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("caseType", professions_select));
		list.add(new BasicNameValuePair("index", pageIndex + ""));
		list.add(new BasicNameValuePair("size", Constance.PAGESIZE + ""));
		networkRequstImpl.Request(list, Constance.SEARCHCASEOFTYPE, this,
				Constance.SEARCHCASEOFTYPE);
	}

	@Override
	public void onSuccess(String response, String code) {
		if (Constance.SEARCHCASEOFTYPE.equals(code)) {
			animation.StopLoading();
			try {
				List<CaseInfo> list = dataAnalysisImpl.SearchCaseOfTypeAnalysis(response, this);
				// A page shorter than PAGESIZE means there are no more pages, so load-more is
				// turned off; e.g. with PAGESIZE 10, 7 rows disable it and 10 rows enable it.
				if (list.size() > 0) {
					lv_layers.setVisibility(View.VISIBLE);
					if (list.size() < Constance.PAGESIZE) {
						lv_layers.setPullLoadEnable(false);
					} else {
						lv_layers.setPullLoadEnable(true);
					}
					// A first page builds a new adapter over the returned rows; later pages go to
					// the existing adapter.
					if (first) {
						data = new ArrayList<CaseInfo>();
						first = false;
						data.addAll(list);
						adapter = new CaseAdapter(this, list);
						lv_layers.setAdapter(adapter);
					} else {
						adapter.setNewItem(list);
					}
				} else {
					if (first) {// 加载更多没有数据时保留已显示的
						lv_layers.setVisibility(View.GONE);
						loading.setBackgroundDrawable(getResources().getDrawable(R.drawable.nothing));
						loading.setVisibility(View.VISIBLE);
					}
					// Either way an empty page leaves nothing more to load.
					lv_layers.setPullLoadEnable(false);
				}

			} catch (Exception e) {
				// Parsing errors are caught here, so a bad response only shows a toast and leaves
				// the current list unchanged.
				e.printStackTrace();
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public void onFail() {
		animation.StopLoading();
		// Undoes the increment from onLoadMore so the next load-more asks for the same page again;
		// a failed page 1 keeps pageIndex at 1.
		if (!first) pageIndex--;
		Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注意这里是获得Application的退出标记，而不是Activity的退出中
		MyApplication mApp = (MyApplication) getApplication();
		// The application-wide exit flag closes this screen whenever it becomes visible again.
		if (mApp.isExit()) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// The 2-second delay keeps the refresh header showing; onLoad then ends the pull state
		// right after getTheListData returns, not when the reply arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				first = true;
				pageIndex = 1;
				getTheListData();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// The list is disabled while the delayed load is pending; onLoad enables it again.
		lv_layers.setEnabled(false);
		lv_layers.setFocusable(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex = pageIndex + 1;
				first = false;
				getTheListData();
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		lv_layers.stopRefresh();
		lv_layers.stopLoadMore();
		lv_layers.setEnabled(true);
		lv_layers.setFocusable(true);
		// Shows the time of the last refresh as month-day and hour:minute.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		lv_layers.setRefreshTime(sdf.format(new Date()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
		// Cancels delayed loads still pending so none runs after the activity is gone, then closes
		// the database that the popup queries use.
		handler.removeCallbacksAndMessages(null);
		database.close();
		openHelper.close();
	}
}
