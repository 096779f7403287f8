/*
 * Pairs an SNS service type with its token and token secret. An instance is built directly, from a
 * Facebook Bundle, or by parsing a Twitter response string. toParamMap turns it into the request
 * parameters expected elsewhere.
 */
package com.brareno.core.internal.model;

import android.os.Bundle;

import com.brareno.core.internal.util.Util;
import com.brareno.core.model.SnsService;

import java.util.Map;

public class SnsServiceToken {

	private static final String TWT_RESP_KEY_SECRET = "oauth_token_secret";
	private static final String TWT_RESP_KEY_TOKEN = "oauth_token";

	private SnsService type;
	private String token;
	private String tokenSecret;

	public SnsServiceToken(SnsService type, String token, String tokenSecret) {
		this.type = type;
		this.token = token;
		// tokenSecret is never null because null becomes "". token is not checked and may be null.
		this.tokenSecret = (tokenSecret == null) ? "" : tokenSecret;
	}

	public static SnsServiceToken getChineseSNSToken(SnsService type, String token, String tokenSecret) {
		return new SnsServiceToken(type, token, tokenSecret);
	}

	/**
	 * Facebook supplies no secret, so it is always "". token is null if the Bundle has no
	 * access_token.
	 */
	public static SnsServiceToken getFBToken(Bundle params) {
		String token = params.getString("access_token");
		return new SnsServiceToken(SnsService.facebook, token, "");
	}

	/**
	 * Splits on "&" and matches each part by prefix, skipping the key plus one character (the
	 * "="). For example, "oauth_token=abc&oauth_token_secret=xyz" gives token "abc" and secret
	 * "xyz". The secret key is tested first because it also starts with "oauth_token"; swapping
	 * the tests would put the secret into token. Values are not URL-decoded. A missing key leaves
	 * token null or the secret "".
	 */
	public static SnsServiceToken getTwitterToken(String response) {
		String tokenSecret = null;
		String token = null;

		String[] params = response.split("&");
		for (String p : params) {
			if (p.startsWith(TWT_RESP_KEY_SECRET)) {
				tokenSecret = p.substring(TWT_RESP_KEY_SECRET.length() + 1);
			} else if (p.startsWith(TWT_RESP_KEY_TOKEN)) {
				token = p.substring(TWT_RESP_KEY_TOKEN.length() + 1);
			}
		}

		return new SnsServiceToken(SnsService.twitter, token, tokenSecret);
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public SnsService getType() {
		return type;
	}

	/**
	 * sns_cd is the enum constant's name. The secret is "" rather than null when absent.
	 */
	public Map<String, Object> toParamMap() {
		return Util.newMap("extern_access_token", token, "extern_access_token_secret", tokenSecret, "sns_cd", type.name());
	}

	@Override
	public String toString() {
		return "SnsServiceToken [type=" + type + ", token=" + token + ", tokenSecret=" + tokenSecret + "]";
	}

}
