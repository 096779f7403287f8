package com.kakao;

import android.net.Uri;

/**
 * Stand-in for the KakaoLink v1 message builder (outside SDK, not served by a registry). It
 * builds the kakaolink:// URI that KakaoTalk reads.
 */
public class KakaoTalkLinkMessageBuilder {
	private final Uri.Builder uri;
	private boolean hasContent;

	KakaoTalkLinkMessageBuilder(String appPackage) {
		uri = new Uri.Builder().scheme("kakaolink").authority("send").appendQueryParameter("appid", appPackage);
	}

	public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
		return add("text", text);
	}

	public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) throws KakaoParameterException {
		if (width <= 0 || height <= 0) {
			throw new KakaoParameterException("image size must be positive");
		}
		add("image", url);
		uri.appendQueryParameter("image_width", String.valueOf(width));
		uri.appendQueryParameter("image_height", String.valueOf(height));
		return this;
	}

	public KakaoTalkLinkMessageBuilder addAppLink(String link) throws KakaoParameterException {
		return add("applink", link);
	}

	public String build() throws KakaoParameterException {
		if (!hasContent) {
			throw new KakaoParameterException("the message is empty");
		}
		return uri.build().toString();
	}

	private KakaoTalkLinkMessageBuilder add(String key, String value) throws KakaoParameterException {
		if (value == null || value.length() == 0) {
			throw new KakaoParameterException(key + " is empty");
		}
		uri.appendQueryParameter(key, value);
		hasContent = true;
		return this;
	}
}
