/*
 * Callback for a network request. onSuccess receives the response text and a code string, and
 * onFail carries no detail at all.
 */
package com.hc.findlayer.server;

/** 网络请求回调 */
public interface UserCallBack {
	void onSuccess(String response, String code);

	void onFail();
}
