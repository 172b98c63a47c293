/*
 * Static regex checks for form input; each uses String.matches, so the pattern must cover the
 * whole string, and a null value throws NullPointerException.
 */
package com.talratix.zfq.utils;

/**
 * 表单格式校验
 */
public class FormCheck {

	/**
	 * 密码只能是数字
	 */
	public static boolean numpwdTest(String pwd) {
		return pwd.matches("[0-9]+");
	}

	/**
	 * 11位手机号（1开头），或带区号的固定电话，如0535-1234567
	 */
	public static boolean checkIsPhoneOrTel(String value) {
		return value.matches("1[0-9]{10}") || value.matches("0[0-9]{2,3}-[0-9]{7,8}");
	}

	public static boolean checkEmailByValue(String value) {
		return value.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
	}
}
