package com.qualaria.card.util;

/**
 * Tells a successful status from a failed one: BaseTask's 1 and any HTTP 2xx (204 included).
 */
public class StatusCode {

	public static boolean checkStatus(int code) {
		return code == 1 || (code >= 200 && code < 300);
	}
}
