package com.kakao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the KakaoLink v1 SDK (outside SDK, not served by a registry). It hands a built
 * message to KakaoTalk as a kakaolink:// view intent.
 */
public class KakaoLink {
	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
		if (context == null) {
			throw new KakaoParameterException("context is null");
		}
		return new KakaoLink(context);
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder(context.getPackageName());
	}

	public void sendMessage(String message, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
