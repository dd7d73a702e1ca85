/*
 * Shows a map centred on the stored current position, with one marker for each nearby lawyer the
 * server returns. onCreate binds the map, moves the camera and posts a search with the city from
 * the launching intent and the stored coordinates. onSuccess parses the reply and adds the
 * markers. Each marker keeps its lawyer id, so tapping its info window opens the detail screen for
 * that lawyer. Lifecycle calls are forwarded to the MapView.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.hc.findlayer.R;
import com.hc.findlayer.entity.AroundLawyerInfo;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 附近律师地图
 */
public class AroundLawyerActivity extends Activity implements View.OnClickListener,
		UserCallBack, AMap.OnInfoWindowClickListener {
	private TextView tv_back;
	private MapView mv_around;
	private AMap aMap;
	private NetworkRequstImpl impl;
	private DataAnalysisImpl analysisImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aroundlawyeractivity);
		// The request object comes from the application, and NetworkRequstImpl posts its callbacks
		// on the main thread, so onSuccess can change the map directly.
		impl = ((MyApplication) getApplication()).getNetworkRequstImpl();
		analysisImpl = new DataAnalysisImpl();

		tv_back = (TextView) findViewById(R.id.tv_back);
		mv_around = (MapView) findViewById(R.id.mv_around);
		// The MapView gets the saved state here before getMap is called, and the matching
		// lifecycle calls are forwarded further down.
		mv_around.onCreate(savedInstanceState);// 创建地图
		// Both coordinates are stored as strings and parsed in the next step, so a missing or
		// non-numeric value throws before the search is sent.
		aMap = mv_around.getMap();
		// 地图移到当前位置
		aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(Constance.GEOLAT),
				Double.parseDouble(Constance.GEOLNG))));
		aMap.setOnInfoWindowClickListener(this);
		tv_back.setOnClickListener(this);

		// 搜索定位城市中当前位置附近的律师
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("city", getIntent().getStringExtra("city")));
		list.add(new BasicNameValuePair("longitude", Constance.GEOLNG));
		list.add(new BasicNameValuePair("latitude", Constance.GEOLAT));
		// The last argument is the same constant as the address and comes back as code, which
		// onSuccess compares to recognise this reply.
		impl.Request(list, Constance.SEARCHSURROUNDINGLAWYERS, this,
				Constance.SEARCHSURROUNDINGLAWYERS);
	}

	@Override
	public void onSuccess(String response, String code) {
		if (Constance.SEARCHSURROUNDINGLAWYERS.equals(code)) {
			try {
				List<AroundLawyerInfo> list = analysisImpl.SearchSurroundingLawyers(response, this);
				// 每位律师一个标记
				for (AroundLawyerInfo info : list) {
					Marker marker = aMap.addMarker(new MarkerOptions()
							.position(new LatLng(info.getLatitude(), info.getLongitude()))
							.title(info.getLawyerName())
							.snippet(info.getLawOffice()));
					// The id stays on the marker, so onInfoWindowClick can read it back without
					// looking the lawyer up again.
					marker.setObject(info.getLawyerId());
				}
			} catch (Exception e) {
				// Any parse or marker failure stops the loop early; markers already added stay on
				// the map.
				e.printStackTrace();
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail() {
		Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
	}

	// 点击标记的信息窗打开律师详情
	@Override
	public void onInfoWindowClick(Marker marker) {
		Intent intent = new Intent(this, LawyerDetailActivity.class);
		intent.putExtra(Constance.SEARCHLAWYERINFO,
				(String) marker.getObject());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApplication mApp = (MyApplication) getApplication();
		// While the application exit flag is set, this screen finishes as soon as it starts;
		// LoginActivity clears the flag.
		if (mApp.isExit()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mv_around.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mv_around.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mv_around.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mv_around.onDestroy();
	}
}
