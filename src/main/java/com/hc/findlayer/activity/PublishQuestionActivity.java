/*
 * Lets the user write a question with a title, a body and a specialty, then sends it through the
 * shared network requester. When the reply parses as a success, the screen closes with RESULT_OK.
 * The specialty is picked in a popup built from a local SQLite table. Its first list shows level-1
 * rows, and tapping one loads that row's level-2 rows into a second list in the same popup. The
 * chosen name goes into tv_professions_select, and publish() reads it back as the question type.
 * The database is opened in onCreate and closed in onDestroy, so every query runs between those
 * two calls.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.entity.SpecialtyTebInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PublishQuestionActivity extends Activity implements UserCallBack,View.OnClickListener{
	
	private LinearLayout parent;
	private TextView tv_back;
	private TextView tv_professions_select;
	private EditText et_content;
	private EditText et_title;
	private Button btn_professions_select;			//专业
	private Button btn_publish;						//发布
	private DataAnalysisImpl analysisImpl;
	private NetworkRequstImpl inImpl;
	private List<NameValuePair> list;
	private List<SpecialtyTebInfo> specialtyParent;			//父级专业
	private SQLiteDatabase database;
	private SQLiteOpenHelper openHelper;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publishquestionactivity);
		
		parent=(LinearLayout)findViewById(R.id.parent);
		tv_back=(TextView)findViewById(R.id.tv_back);
		tv_professions_select=(TextView)findViewById(R.id.tv_professions_select);
		et_content=(EditText)findViewById(R.id.et_content);
		et_title=(EditText)findViewById(R.id.et_title);
		btn_professions_select=(Button)findViewById(R.id.btn_professions_select);
		btn_publish=(Button)findViewById(R.id.btn_publish);
		
		
		
		//找律师的本地数据库，获取专业信息
		openHelper=new SQLiteOpenHelper(this, getFilesDir().getParent() + "/databases/information.db", null, 1) {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
			
			@Override
			public void onCreate(SQLiteDatabase db) {}
		};
		database=openHelper.getReadableDatabase();
		
		tv_back.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
		btn_professions_select.setOnClickListener(this);
		inImpl=((MyApplication)getApplication()).getNetworkRequstImpl();
		analysisImpl=new DataAnalysisImpl();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			//返回上级页面
			finish();
			break;
			
		case R.id.btn_professions_select://专业选择
			
			//实例化类别
			specialtyParent=new ArrayList<SpecialtyTebInfo>();
			
			//读取父专业
			Cursor cursorParent = database.rawQuery("select * from lawyer_profession where pro_leve = 1;", null);
			while(cursorParent.moveToNext()){
				SpecialtyTebInfo parentInfo=new SpecialtyTebInfo();
				// Columns are read by position from "select *": 0 name, 1 level, 2 code, 3 group.
				// The mapping therefore depends on the table's column order.
				parentInfo.setPro_name(cursorParent.getString(0));
				parentInfo.setPro_leve(cursorParent.getString(1));
				parentInfo.setPro_code(cursorParent.getString(2));
				parentInfo.setPro_group(cursorParent.getString(3));
				specialtyParent.add(parentInfo);
			}
			cursorParent.close();
			// A new popup is built on each tap and is centred over the root layout.
			PopupWindow specialtys=makeSpecialtyWindow(PublishQuestionActivity.this, specialtyParent,"专业",tv_professions_select);
			specialtys.showAtLocation(parent, Gravity.CENTER, 0, 0);
			break;
			
			
		case R.id.btn_publish://点击发布
			publish();
			break;
		}
		
	}
	
	
	/***
	 * 发布
	 */
	private void publish(){
		// Each field is trimmed and then has its inner newlines removed, so a value made only of
		// blank lines becomes empty and counts as missing.
		String title = et_title.getText().toString().trim().replaceAll("\n", "");
		String content = et_content.getText().toString().trim().replaceAll("\n", "");
		String professions_select = tv_professions_select.getText().toString().trim().replaceAll("\n", "");
		// The request is sent only when title and content are non-empty and the type label is no
		// longer the prompt text "请选择类型".
		if(!("".equals(title)||null==title||null==content||"".equals(content)||"请选择类型".equals(professions_select))){
			list = new ArrayList<NameValuePair>();
			// The user id comes from the static Constance.LOGININFO.
			list.add(new BasicNameValuePair("userId", Constance.LOGININFO.getUserId()));
			list.add(new BasicNameValuePair("questionName", title+""));
			list.add(new BasicNameValuePair("content", content+""));
			list.add(new BasicNameValuePair("questionType", professions_select));
			// The last argument is the tag that comes back as code in onSuccess, which is how the
			// callback recognises this request.
			inImpl.Request(list, Constance.ADDQUESTION, PublishQuestionActivity.this, Constance.ADDQUESTION);
		}
		// These checks run after the send check and toast only the first missing field, in the
		// order title, type, content. When all fields are filled, no branch matches and nothing is
		// shown.
		if("".equals(title)||title==null){
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
		}else if("请选择类型".equals(professions_select)){
			Toast.makeText(PublishQuestionActivity.this, "请选择类型", Toast.LENGTH_SHORT).show();
		}else if(content==null||"".equals(content)){
			Toast.makeText(PublishQuestionActivity.this, "请输入问题内容", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 获取网络请求的接口回调数据
	 */
	@Override
	public void onSuccess(String response, String code) {
		if(Constance.ADDQUESTION.equals(code)){
			try {
				// Only a parse result equal to ADDQUESTION counts as success. Any other value
				// leaves the screen open without a message, and an exception from parsing shows
				// the failure toast.
				if(Constance.ADDQUESTION.equals(analysisImpl.AddQuestionAnalysis(response, this))){
					Toast.makeText(PublishQuestionActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
					// RESULT_OK tells QuestionActivity.onActivityResult to reload its list from
					// page one.
					PublishQuestionActivity.this.setResult(RESULT_OK);
					finish();
				}
			}catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(PublishQuestionActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	@Override
	public void onFail() {
		// The fields keep their text, so the user can press publish again.
		Toast.makeText(PublishQuestionActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 *专业选择 
	 */
	private PopupWindow makeSpecialtyWindow(final Context cx,final List<SpecialtyTebInfo> list,String title,final TextView textview){
		
		final PopupWindow window=new PopupWindow(cx);
		
		// A placeholder "不限" entry with an empty group is inserted at index 0 of the caller's list
		// itself, so position 0 in the first list means no restriction.
		final SpecialtyTebInfo info=new SpecialtyTebInfo();
		info.setPro_name("不限");
		info.setPro_group("");
		if(list!=null){
			list.add(0, info);
		}

		View contentView=LayoutInflater.from(cx).inflate(R.layout.specialtyswindow, null);
		
		window.setContentView(contentView);
		
		// The sizes come from static screen values that QuestionActivity.onCreate stores in
		// Constance. The height is nine tenths of the screen: a 1920 px screen gives 1920*9/10 =
		// 1728 px.
		window.setWidth(Constance.SCREENWIDTHPIXELS);
		window.setHeight(Constance.SCREENHEIGHTPIXELS*9/10);
		
		TextView topbar=(TextView)contentView.findViewById(R.id.tv_popwindow_bar);
		final ListView listView=(ListView)contentView.findViewById(R.id.lv_popwindow);
		final ListView child=(ListView)contentView.findViewById(R.id.lv_specialtys);
		BaseAdapter adapter=new BaseAdapter() {
			
			@Override
			public View getView(int position, View contentView, ViewGroup parent) {
				if(contentView==null){
					contentView=LayoutInflater.from(PublishQuestionActivity.this).inflate(R.layout.popwindowitem, null);
				}
				TextView show=(TextView)contentView.findViewById(R.id.tv_popitem);
				show.setText(list.get(position).getPro_name());
				return contentView;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return position;
			}
			
			@Override
			public int getCount() {
				return list!=null?list.size():0;
			}
		};
		listView.setAdapter(adapter);
		listView.setSelector(cx.getResources().getDrawable(R.drawable.select));
		topbar.setText(title);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long item) {

				// Position 0 is the placeholder, so it writes "不限" and closes without loading
				// children.
				if(position==0){
					textview.setText("不限");
					window.dismiss();
				}else{
					SpecialtyTebInfo specialty=list.get(position);
					String pro_group=specialty.getPro_group();
					final List<SpecialtyTebInfo> childInfos;
					// A row with a non-empty group loads that group's level-2 rows, with the group
					// bound as a query parameter. A row with an empty group only gets the
					// placeholder, so picking it also yields "不限".
					if(!"".equals(pro_group)){
						
						childInfos = new ArrayList<SpecialtyTebInfo>();
						Cursor cursorChild = database.rawQuery("select * from lawyer_profession where pro_group = ? and pro_leve = '2';", new String[]{String.valueOf(pro_group)});
						while(cursorChild.moveToNext()){
							SpecialtyTebInfo cursorChildinfo=new SpecialtyTebInfo();
							cursorChildinfo.setPro_name(cursorChild.getString(0));
							cursorChildinfo.setPro_leve(cursorChild.getString(1));
							cursorChildinfo.setPro_code(cursorChild.getString(2));
							cursorChildinfo.setPro_group(cursorChild.getString(3));
							childInfos.add(cursorChildinfo);
						}
						cursorChild.close();					//关闭
					}else{
						childInfos=new ArrayList<SpecialtyTebInfo>();
						childInfos.add(info);
					}
					
					BaseAdapter childadapter=new BaseAdapter() {
						
						@Override
						public View getView(int position, View contentView, ViewGroup parent) {
							if(contentView==null){
								contentView=LayoutInflater.from(PublishQuestionActivity.this).inflate(R.layout.popwindowitem, null);
							}
							TextView show=(TextView)contentView.findViewById(R.id.tv_popitem);
							show.setText(childInfos.get(position).getPro_name());
							return contentView;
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
					// Each parent tap replaces the child adapter and listener, so the second list
					// always belongs to the parent tapped last.
					child.setAdapter(childadapter);
					child.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The chosen child name is written into the target TextView, which
							// publish() later reads as questionType.
							textview.setText(childInfos.get(position).getPro_name());
							window.dismiss();
						}
					});
					
				}
			}
		});
		
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		
		return window;
		
	}
	
	@Override
	protected void onStart() {
		// If the application's exit flag is set, the screen finishes as soon as it becomes
		// visible, so screens left in the back stack close one after another.
		super.onStart();
		MyApplication mApp = (MyApplication) getApplication();
		if (mApp.isExit()) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is closed before its helper, and the popup queries use this handle, so they
		// cannot run after this point.
		database.close();
		openHelper.close();
	}
}
