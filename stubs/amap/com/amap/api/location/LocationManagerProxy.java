/*
 * 高德定位 SDK（AMap location SDK）的替身：没有任何仓库提供这套接口，
 * 这里在 Android 的 LocationManager 与 Geocoder 之上实现应用调用到的成员。
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定位管理：把 Android 的定位转成 AMapLocation 交给 AMapLocationListener
 */
public class LocationManagerProxy {
	private Context context;
	private LocationManager locationManager;
	// 每个 AMapLocationListener 对应注册到 LocationManager 的监听
	private Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public boolean isProviderEnabled(String provider) {
		return locationManager.isProviderEnabled(provider);
	}

	/**
	 * provider 为 "lbs" 时使用可用的网络和 GPS 定位
	 */
	public void requestLocationUpdates(String provider, long minTime,
			float minDistance, AMapLocationListener listener) {
		LocationListener locationListener = listeners.get(listener);
		if (locationListener == null) {
			locationListener = new ProxyListener(listener);
			listeners.put(listener, locationListener);
		}
		if ("lbs".equals(provider)) {
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						minTime, minDistance, locationListener);
			}
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						minTime, minDistance, locationListener);
			}
		} else {
			locationManager.requestLocationUpdates(provider, minTime, minDistance,
					locationListener);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener locationListener = listeners.remove(listener);
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	public void destory() {
		for (LocationListener locationListener : listeners.values()) {
			locationManager.removeUpdates(locationListener);
		}
		listeners.clear();
	}

	/**
	 * 收到定位后用 Geocoder 查出省市区，再回调 AMapLocationListener
	 */
	private class ProxyListener implements LocationListener {
		private AMapLocationListener listener;

		ProxyListener(AMapLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			Address address = null;
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && addresses.size() > 0) {
					address = addresses.get(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			listener.onLocationChanged(new AMapLocation(location, address));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}
