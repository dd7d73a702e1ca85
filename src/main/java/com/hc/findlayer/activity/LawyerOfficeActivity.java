/*
 * Lets the user pick a law office for a city and returns the choice to the calling screen.
 * onCreate sends the Intent's "city" extra as the "province" parameter, and onSuccess parses the
 * reply into office names. The names are shown with "不限" (no limit) added at the top. Tapping a
 * row returns that name as the "office" extra with RESULT_OK; the back button finishes without
 * setting a result.
 */
package com.hc.findlayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.findlayer.R;
import com.hc.findlayer.impl.DataAnalysisImpl;
import com.hc.findlayer.impl.NetworkRequstImpl;
import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.Constance;
import com.hc.findlayer.util.MyApplication;
import com.hc.findlayer.view.LoadingAnimation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LawyerOfficeActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, UserCallBack {
	private ListView lv_lawyeroffice;
	private ImageView loading;
	private LoadingAnimation animation;
	private TextView tv_back;
	private NetworkRequstImpl requstImpl;
	private DataAnalysisImpl analysisImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyeroffice);
		requstImpl = ((MyApplication) getApplication()).getNetworkRequstImpl();
		analysisImpl = new DataAnalysisImpl();
		tv_back = (TextView) findViewById(R.id.tv_back);
		loading = (ImageView) findViewById(R.id.loading);
		lv_lawyeroffice = (ListView) findViewById(R.id.lv_layeroffice);
		lv_lawyeroffice.setOnItemClickListener(this);
		tv_back.setOnClickListener(this);
		animation = new LoadingAnimation(loading, R.anim.animation);
		animation.StartLoading();
		String city = getIntent().getStringExtra("city");
		Log.i("城市", city);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The city from the Intent is sent under the key "province".
		list.add(new BasicNameValuePair("province", city));
		requstImpl.Request(list, Constance.SEARCHLAWOFFICE,
				this, Constance.SEARCHLAWOFFICE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 is the added "不限" entry, and it is returned the same way as any office name.
		String office = (String) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("office", office);
		// The caller receives this through onActivityResult only if it started this screen for a
		// result.
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onSuccess(String response, String url) {
		animation.StopLoading();
		if (Constance.SEARCHLAWOFFICE.equals(url)) {
			try {
				final List<String> offices = analysisImpl
						.SearchLawOffice(response, this);
				if (offices != null && offices.size() > 0) {
					// The extra entry is added only to a non-empty list; a null or empty result
					// shows the "nothing" picture instead.
					offices.add(0, "不限");
					// The anonymous adapter reads straight from the final offices list, so row
					// positions match list indexes, with the added entry at 0.
					lv_lawyeroffice.setAdapter(new BaseAdapter() {

						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							// Rows are inflated only when no recycled view is given.
							if (convertView == null) {

								convertView = LayoutInflater.from(
										LawyerOfficeActivity.this).inflate(
										R.layout.popwindowitem, null);
							}
							TextView tv_officename = (TextView) convertView
									.findViewById(R.id.tv_popitem);
							tv_officename.setText(offices.get(position));

							return convertView;
						}

						@Override
						public long getItemId(int position) {
							// The row position doubles as its id.
							return position;
						}

						@Override
						public Object getItem(int position) {
							return offices.get(position);
						}

						@Override
						public int getCount() {
							return offices.size();
						}
					});
				} else {
					// No adapter is set here, so the list stays empty under the "nothing" picture.
					loading.setVisibility(View.VISIBLE);
					loading.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.nothing));
				}
			} catch (Exception e) {
				// Parse errors are only logged; the spinner was already stopped above.
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onFail() {
		animation.StopLoading();
		Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
	}

}
