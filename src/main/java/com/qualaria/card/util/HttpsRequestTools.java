package com.qualaria.card.util;

/**
 * Decides whether a request is worth sending again.
 */
public class HttpsRequestTools {

	/**
	 * True (retry) when no response came (3000) or the server failed (5xx).
	 */
	public static boolean IsBadRequestCheck(int netstatus) {
		return netstatus == 3000 || (netstatus >= 500 && netstatus < 600);
	}
}
