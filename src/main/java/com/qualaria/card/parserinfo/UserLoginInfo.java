/*
 * Parses the login token reply into this object. checkResponse screens the text first. error_code
 * then decides the branch, and the four token fields are read only when the code is 0.
 */
package com.qualaria.card.parserinfo;

import com.qualaria.card.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token reply of the login request: {access_token, token_type, refresh_token, expires_in} or
 * {error_code}. parseJSON fills this object and returns it.
 */
public class UserLoginInfo extends BaseParser<UserLoginInfo> {
	private String access_token;
	private String token_type;
	private String refresh_token;
	private int expires_in;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getToken_type() {
		return token_type;
	}

	public void setToken_type(String token_type) {
		this.token_type = token_type;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	@Override
	public UserLoginInfo parseJSON(String paramString) throws JSONException {
		if (checkResponse(paramString) == null) {
			return null;
		}
		JSONObject json = new JSONObject(paramString);
		// isNull is true both for an absent key and for an explicit null, so either counts as
		// success. For example, {"error_code":3} sets the code to 3 and leaves the token fields as
		// they were.
		setError_code(json.isNull("error_code") ? 0 : json.getInt("error_code"));
		if (getError_code() == 0) {
			// getString and getInt throw JSONException when a key is missing. A success reply
			// without, say, refresh_token therefore throws after access_token and token_type have
			// already been set.
			setAccess_token(json.getString("access_token"));
			setToken_type(json.getString("token_type"));
			setRefresh_token(json.getString("refresh_token"));
			setExpires_in(json.getInt("expires_in"));
		}
		return this;
	}

	@Override
	public String toString() {
		// Prints both tokens in full.
		return "UserLoginInfo [access_token=" + access_token + ", token_type=" + token_type
				+ ", refresh_token=" + refresh_token + ", expires_in=" + expires_in + "]";
	}
}
