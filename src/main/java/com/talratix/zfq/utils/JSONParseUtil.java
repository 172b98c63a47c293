/*
 * Reads JSONObject fields as strings, turning missing or literal "null" values into "" or, for
 * numeric fields, "0".
 */
package com.talratix.zfq.utils;

import org.json.JSONObject;

/**
 * JSON解析工具类
 *
 */
public class JSONParseUtil {
	/**
	 * 从JSONObject对象中获取name对应的value,防止取出null字符串
	 *
	 * @param json
	 * @param name
	 * @return
	 */
	public static String getJsonValue(JSONObject json,String name){
		String value=json.optString(name);

		if(value.equals("null")||value==null){
			value="";
		}

		return value;
	}

	public static String getJsonInt(JSONObject json,String name){
		String value=getJsonValue(json,name);

		// Empty also covers missing keys, since optString returns "" for them.
		if(value.equals("")){
			value="0";
		}

		return value;
	}
}
