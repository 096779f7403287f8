package com.brareno.core.internal.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request fingerprint (the "fp" header): HMAC-SHA256 of the request time, keyed with the app
 * secret, as lower-case hex. The server, knowing the app's secret, checks it against the "ts"
 * header.
 */
public final class b {

	private b() {
	}

	public static String a(long now, String secret) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Util.toHex(mac.doFinal(Long.toString(now).getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
