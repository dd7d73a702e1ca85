/*
 * 高德定位 SDK（AMap location SDK）的替身：没有任何仓库提供这套接口，
 * 这里在 Android 的 LocationManager 与 Geocoder 之上实现应用调用到的成员。
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

/**
 * 定位结果：Android 的定位加上 Geocoder 给出的省、市、区
 */
public class AMapLocation extends Location {
	private String province;
	private String city;
	private String district;

	// 保留定位本身的数据（包括 extras），address 为空时省市区为 null、extras 不加 desc
	public AMapLocation(Location location, Address address) {
		super(location);
		if (address != null) {
			province = address.getAdminArea();
			city = address.getLocality();
			district = address.getSubLocality();
			// 高德的定位结果在 extras 的 "desc" 下带地址描述
			Bundle extras = getExtras() == null ? new Bundle() : new Bundle(getExtras());
			extras.putString("desc", address.getAddressLine(0));
			setExtras(extras);
		}
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
