/*
 * Reads temporary account credentials from a JSON response and stores them on this instance, which
 * parseJSON returns on success. Null input and a non-zero error code both return null, so a caller
 * tells them apart through getError_code, which is set in the second case only.
 */
package com.qualaria.card.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTempAccountParser extends BaseParser<RequestTempAccountParser> {

	private String username;
	private String password;

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	

	public RequestTempAccountParser() {
		super();
	}


	@Override
	public String toString() {
		return "RequestTempAccountParser [username=" + username
				+ ", password=" + password + "]";
	}

	@Override
	public RequestTempAccountParser parseJSON(String paramString) throws JSONException {
		if (checkResponse(paramString) != null) {
			JSONObject localJSONObject = new JSONObject(paramString);

			// A missing or null error_code is taken as 0, meaning success.
			setError_code(!localJSONObject.isNull("error_code") ? localJSONObject.getInt("error_code") : 0);
			if (getError_code()==0) {
				// getString throws JSONException when username or password is absent, even when
				// the error code is 0.
				setUsername(localJSONObject.getString("username"));
				setPassword(localJSONObject.getString("password"));

				return this;
			} else
				return null;
		} else
			return null;
	}
	
}
