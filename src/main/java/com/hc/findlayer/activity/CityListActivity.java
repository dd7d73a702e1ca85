/*
 * Builds a city picker from a local SQLite table and returns the tapped city to the caller as the
 * activity result. onCreate loads every level-2 row from T_City, puts a "热门城市" block first (a
 * title row plus any cities whose names contain one of the listed hot-city names), then appends
 * the cities grouped under A–Z header rows by the pinyin initial of their first character.
 * ChangeHanZiToPinYin builds those groups and also rebuilds alphaIndexer, which the letter side
 * bar reads to jump the list. Search filters by substring and regroups only the matches, with no
 * hot block.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.CityTebInfo;
import com.hc.findlayer.view.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CityListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Its adapter is replaced on every search, so onItemClick reads items through the AdapterView
	 * rather than from a fixed list.
	 */
	private ListView lv_city;
	private SQLiteDatabase database;
	private SQLiteOpenHelper sqLiteOpenHelper;
	private TextView tv_back;
	private EditText et_search;
	private List<CityTebInfo> list_city;
	private LayoutInflater inflater;
	/**
	 * Maps each letter that actually has cities to the list position of its header row; letters
	 * with no cities have no entry, so the side bar ignores them.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置,热门城市的拼音首字母表示为
													// "热门" ,位于第一位
	private List<String> list_tags;//存放拼音首字母表
	private List<CityTebInfo> list_search;
	private Button btn_search;
	/**
	 * The hot-city block including its title row; its size is the offset added to letter positions
	 * in the full list.
	 */
	private List<CityTebInfo> remen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylistactivity);
		// 获得数据库路径
		sqLiteOpenHelper = new SQLiteOpenHelper(CityListActivity.this, getFilesDir().getParent()  
                + "/databases/information.db", null,  
                1) {

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			}

			@Override
			public void onCreate(SQLiteDatabase db) {

			}
		};
		// 初始化拼音首字母列表
		list_tags = new ArrayList<String>();
		// Order matters: ChangeHanZiToPinYin emits groups in this order, giving the list its
		// A-to-Z sequence.
		String[] listTag = { "热门城市", "A", "B", "C", "D", "E", "F", "G", "H",
				"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
				"V", "W", "X", "Y", "Z" };
		for (String tag : listTag) {
			list_tags.add(tag);
		}
		//获得数据库
		database = sqLiteOpenHelper.getReadableDatabase();
		tv_back = (TextView) this.findViewById(R.id.tv_back);
		et_search = (EditText) this.findViewById(R.id.et_search);
		btn_search = (Button) this.findViewById(R.id.btn_search);
		lv_city = (ListView) this.findViewById(R.id.lv_city);
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		tv_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		lv_city.setOnItemClickListener(this);

		alphaIndexer = new HashMap<String, Integer>();
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		list_city = new ArrayList<CityTebInfo>();
		// Columns are read by index, so this relies on T_City's column order being id, name,
		// level, parent id, display order.
		Cursor cursor = database.rawQuery(
				"select * from T_City where level = 2",
				null);
		while (cursor.moveToNext()) {
			CityTebInfo tebInfo = new CityTebInfo();
			tebInfo.setId(cursor.getInt(0));
			tebInfo.setName(cursor.getString(1));
			tebInfo.setLevel(cursor.getString(2));
			tebInfo.setParent_id(cursor.getString(3));
			tebInfo.setDisplayorder(cursor.getString(4));
			list_city.add(tebInfo);
		}
		cursor.close();
		inflater = LayoutInflater.from(this);

		List<CityTebInfo> changelist = new ArrayList<CityTebInfo>();
		String[] city = { "北京", "上海", "重庆", "广州", "深圳", "天津", "苏州", "成都",
				"武汉", "杭州", "南京", "青岛", "无锡", "大连", "沈阳", "长沙", "宁波", "佛山",
				"郑州", "西安" };
		 remen = new ArrayList<>();
		//给 “热门城市”赋值
		CityTebInfo infoTitle = new CityTebInfo();
		infoTitle.setName("热门城市");
		remen.add(infoTitle);
		// Outer loop over hot names keeps the block in this array's order; a city matches by
		// substring, so one hot name can add several rows, and hot cities also appear again in
		// their letter group.
		for (String c : city) {
			for (CityTebInfo i : list_city) {
				if (i.getName().contains(c)) {
					remen.add(i);
				}
			}
		}
		changelist.addAll(remen);
		//把汉字转为拼音
		List<CityTebInfo> change = ChangeHanZiToPinYin(list_city);
		changelist.addAll(change);
		// Final layout: [hot title, hot cities..., letter header, cities..., next header, ...].
		lv_city.setAdapter(new GroupListAdapter(this, changelist, list_tags));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
		sqLiteOpenHelper.close();
	}

	/**
	 * 自定义适配器，用于分组显示城市
	 *
	 */
	private class GroupListAdapter extends ArrayAdapter<CityTebInfo> {
		private List<String> listTag = null;
		private List<CityTebInfo> list = null;

		public GroupListAdapter(Context context, List<CityTebInfo> objects,
				List<String> listTag) {
			super(context, 0, objects);
			this.listTag = listTag;
			this.list = objects;
		}

		@Override
		public boolean isEnabled(int position) {
			// 当某项为拼音字母表时
			for (String tag : listTag) {
				if (list.get(position).getName().equals(tag)) {
					return false;
				}
			}
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv_city = null;
			View view = inflater.inflate(R.layout.cityitem, null);
			CityTebInfo info = list.get(position);
			for (String tag : listTag) {
				if (list.get(position).getName().equals(tag)) {
					tv_city = (TextView) view.findViewById(R.id.tv_city);
					tv_city.setBackgroundColor(Color.GRAY);
					tv_city.setTextColor(Color.WHITE);
				} else {
					tv_city = (TextView) view.findViewById(R.id.tv_city);
				}
			}
			tv_city.setText(info.getName());
			return view;
		}
	}

	/**
	 * 字母listview
	 */
	private MyLetterListView letterListView;

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				if (position == 0) {// 0值为 “热门城市”
					lv_city.setSelection(1);
				} else {
					lv_city.setSelection(position);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_search:
			// The soft keyboard is hidden before filtering so the results are not covered.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(et_search.getWindowToken(),0);  
			searchCity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The selected city is sent back with RESULT_OK and the activity closes, so a caller must
		// start it for a result to receive the city.
		CityTebInfo info = (CityTebInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("city", info);// 传递城市信息
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 搜索城市
	 */
	private void searchCity() {
		list_search = new ArrayList<CityTebInfo>();
		//列表筛选
		String citySearch = et_search.getText().toString().trim();
		for (CityTebInfo city : list_city) {
			if (city.getName().indexOf(citySearch) != -1) {
				list_search.add(city);
			}
		}
		lv_city.setAdapter(new GroupListAdapter(this, ChangeHanZiToPinYin(list_search), list_tags));
	}
	
	/**
	 * 给列表填充数据前，将汉字转换为拼音，并把同一首字母的城市放到一起
	 */
	private List<CityTebInfo> ChangeHanZiToPinYin(List<CityTebInfo> list){
		List<CityTebInfo> change = new ArrayList<CityTebInfo>();
		// alphaIndexer is rebuilt from scratch on every call, so after a search it indexes only
		// the search result.
		alphaIndexer = new HashMap<String, Integer>();
		for (String tag : list_tags) {
			boolean first = true;
			if (tag.equals("热门城市")) {
				alphaIndexer.put("热门", 0);
			}
			// The hot tag gets no header here; that title is added by onCreate, and search results
			// have none.
			if (!tag.equals("热门城市")) {
				CityTebInfo infoTitle = new CityTebInfo();
				infoTitle.setName(tag);
				for (CityTebInfo c : list) {
					// 获取汉字的HanYuPinYin列表(大写字符)
					HanyuPinyinOutputFormat hanYuPinOutputFormat = new HanyuPinyinOutputFormat();
					hanYuPinOutputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
					try {
						// Only the first character's pinyin decides the group; a character with no
						// pinyin yields null and that city appears in no group.
						String[] pinyinArr = PinyinHelper.toHanyuPinyinStringArray(c.getName().charAt(0), hanYuPinOutputFormat);
						//"重庆市"放入“C”列表，不放入“Z”列表。
						if ("重庆市".equals(c.getName())) {
							// The first reading is overridden for this one name so it is grouped
							// under C.
							pinyinArr = new String[] { "CHONG" };
						}
						if (pinyinArr != null) {
							if (pinyinArr[0].substring(0, 1).equals(tag)) {
								if (first) {
									first = false;
									change.add(infoTitle);
									// Header position equals offset plus its index in change.
									// Example: in the full list with remen holding 6 rows, the
									// first header added is at change index 0, so it is stored as
									// 6 + 1 - 1 = 6; in search results the offset is 0.
									alphaIndexer.put(tag, (list == list_city ? remen.size() : 0) + change.size() -1);// 搜索结果前没有热门城市
								}
								if ("重庆市".equals(c.getName()) && "Z".equals(tag)) {
									continue;
								}
								change.add(c);  
							}
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}
			}
		}
		return change;
	}

}
