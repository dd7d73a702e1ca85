/*
 * Two static format checks built on String.matches. Each pattern must match the whole string, and
 * a null argument throws NullPointerException.
 */
package com.hc.findlayer.util;

/** 格式校验 */
public class ClassPathResource {
	// 手机号码：11位，1[3-9]开头
	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("1[3-9]\\d{9}");
	}

	// 邮箱地址
	public static boolean isEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
