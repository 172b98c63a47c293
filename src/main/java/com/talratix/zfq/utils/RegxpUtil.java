/*
 * Regex helpers for checking user names and for pulling URLs and self-closing tag contents out of
 * text.
 */
package com.talratix.zfq.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegxpUtil {
	/*
	 * 登录用户的验证是否有特殊字符
	 */
	public static boolean checkUsername(String username) {
		String regex = "^[\u4e00-\u9fa5A-Za-z0-9_]+$";
		return username.matches(regex);
	}

	/*
	 * 提取URL
	 */
	public static List<String> getUrls(String str) {
		String regxp = "http://[^\\s]*";
		Pattern pattern = Pattern.compile(regxp);
		Matcher matcher = pattern.matcher(str);
		List<String> fit = new ArrayList<String>();
		while (matcher.find()) {
			fit.add(matcher.group(0));
		}
		return fit;
	}

	/*
	 * 提取标签tag的内容,目前不支持嵌套标签的处理 nested tags are not supported like the <xmp></xmp>
	 */
	public static List<String> getXmlTag(String str, String tag) {
		// Matches only self-closing tags such as <tag attrs/>. Group 1 is the attribute text, and
		// the method returns null rather than an empty list when nothing matches.
		String regxp = "<\\s*" + tag + "\\s+([^>]*)\\s*/>";
		Pattern pattern = Pattern.compile(regxp);
		Matcher matcher = pattern.matcher(str);
		List<String> fit = null;
		while (matcher.find()) {
			if (fit == null) {
				fit = new ArrayList<String>();
			}
			fit.add(matcher.group(1));
		}
		return fit;
	}

	/*
	 * 提取标签tag的属性attrid的值
	 */
	public static List<String> getXmlTagAttrib(String str, String tag,
			String attrid) {
		String regxpForTag = "<\\s*" + tag + "\\s+([^>]*)\\s*/>";
		String regxpForTagAttrib = attrid + "=\"([^\"]+)\"";
		Pattern patternForTag = Pattern.compile(regxpForTag);
		Pattern patternForAttrib = Pattern.compile(regxpForTagAttrib);
		Matcher matcherForTag = patternForTag.matcher(str);
		List<String> fit = null;
		while (matcherForTag.find()) {
			if (fit == null) {
				fit = new ArrayList<String>();
			}
			// Only the first double-quoted attrid value in each tag is taken. Tags without it add
			// nothing, so the result may be an empty list rather than null.
			Matcher matcherForAttrib = patternForAttrib.matcher(matcherForTag
					.group(1));
			if (matcherForAttrib.find()) {
				fit.add(matcherForAttrib.group(1));
			}
		}
		return fit;
	}
}
