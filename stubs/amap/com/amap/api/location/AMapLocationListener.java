/*
 * 高德定位 SDK（AMap location SDK）的替身：没有任何仓库提供这套接口，
 * 这里在 Android 的 LocationManager 与 Geocoder 之上实现应用调用到的成员。
 */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * 定位回调
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
