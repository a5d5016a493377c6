package org.sytavik.wbpalmstar.widgetone.uex11324063.util;

import java.text.DecimalFormat;
import java.util.List;

public class StringUtil {

	/**
	 * A ratio as a percentage: 0.0168 gives "1.68%".
	 */
	public static final DecimalFormat	DF_PERSENT	= new DecimalFormat("0.00%");

	/**
	 * A price with two decimals: 0.5 gives "0.50".
	 */
	public static final DecimalFormat	DF_PRICE	= new DecimalFormat("0.00");

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	/**
	 * False for null, "" or only whitespace.
	 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * Joins with "," and no spaces; an empty list gives "".
	 */
	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * A contact's number without "-" and without the +86 / 86 country prefix of a mobile number.
	 * Null stays null.
	 */
	public static String phoneNumber(String phone) {
		if (phone == null) {
			return null;
		}
		phone = phone.replace("-", "");
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		} else if (phone.startsWith("86") && phone.length() == 13) {
			phone = phone.substring(2);
		}
		return phone;
	}

}
