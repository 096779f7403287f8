/*
 * Holds one push payload. setGCMMessage reads a JSON object into title, content, type and
 * notification options, filling in defaults for anything absent, and the getters expose those
 * values to the notification code. Callers construct it with a context, call setGCMMessage once
 * and check available() before use; available() stays false until title, content and type have all
 * been read. Colours are kept as hex strings and turned into ARGB ints by argb only when a getter
 * asks for them. Several optional keys also set expandNotiBar, which marks the message as needing
 * the expanded layout.
 */
package com.brareno.google.android.gcm;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.brareno.core.internal.model.LocalCd;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PP GCM Message는 아래와 같은 JSON형태로 처리하는 class
 * {"title" : "content title", "content" : "contents message", "type" : "game/gift/fight", "url" : "link url"}
 */
public class PPGCMContainer{
	private static final String PP_GCM_TITLE_WORD = "title";
	private static final String PP_GCM_CONTENT_WORD = "content";
	/**
	 * Defaults are AARRGGBB hex: opaque white title, opaque grey content and opaque black
	 * backgrounds.
	 */
	private static final String PP_GCM_COLOR_TITLE_DEFAULT = "FFFFFFFF";
	private static final String PP_GCM_COLOR_CONTENT_DEFAULT = "FFAAAAAA";
	private static final String PP_GCM_COLOR_NOTI_BG_DEFAULT = "FF000000";
	private static final String PP_GCM_COLOR_BG_DEFAULT = "FF000000";

	String title = null;
	String content = null;
	String type = null;
	String url = null;
	/**
	 * Colour fields hold the raw hex text, and argb parses it on each getter call.
	 */
	String titleColorStr, contentColorStr, bgNotiColorStr, bigImageUrl, bgTopImageUrl, bgBottomImageUrl, 
		bgTopImagePath, bgBottomImagePath, bgColor;
	String extraInfo = "";
	String gcmNotificationLargeIcon ="";
	/**
	 * Sound and vibration are on unless the payload's "defaults" key replaces the whole set.
	 */
	int notiBarPriority = 0, notificationOptions = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
	long[] vibrates;
	int[] lights;
	/**
	 * expandNotiBar and setDialogBGColor start false, and only setGCMMessage turns them on.
	 */
	boolean isOnGoing = false, autoCancel = true, onlyAlertOnce = true, expandNotiBar, setDialogBGColor;
	/**
	 * Used only to read manifest meta-data for the vibration fallback.
	 */
	private Context context = null;
		
	public PPGCMContainer(Context ctx){
		// 초기화
		title = null;
		content = null;
		type = null;
		url = null;
		bigImageUrl = "";
		bgTopImageUrl = "";
		bgBottomImageUrl = "";
		bgTopImagePath = "";
		bgBottomImagePath = "";
		extraInfo = "";
		gcmNotificationLargeIcon ="";
		notiBarPriority = 0;
		notificationOptions = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		isOnGoing = false;
		autoCancel = true;
		onlyAlertOnce = true;
		expandNotiBar = false;
		setDialogBGColor = false;
		
		context = ctx;
	}
	
	public boolean setGCMMessage(JSONObject json){
		try {
			// Without a plain "title" key, title and content come from keys made of the base word,
			// a dot and the device's locale code. Locales other than Korean, Japanese and Chinese
			// use the English keys. The "title" check alone also decides the form of the content
			// key.
			if( !json.has(PP_GCM_TITLE_WORD) ){
				if( Util.getLocaleCode() == LocalCd.KOR ){
					title = json.getString(PP_GCM_TITLE_WORD+"."+LocalCd.KOR);
					content = json.getString(PP_GCM_CONTENT_WORD+"."+LocalCd.KOR);
				}else if( Util.getLocaleCode() == LocalCd.JPN ){
					title = json.getString(PP_GCM_TITLE_WORD+"."+LocalCd.JPN);
					content = json.getString(PP_GCM_CONTENT_WORD+"."+LocalCd.JPN);
				}else if( Util.getLocaleCode() == LocalCd.ZHO ){
					title = json.getString(PP_GCM_TITLE_WORD+"."+LocalCd.ZHO);
					content = json.getString(PP_GCM_CONTENT_WORD+"."+LocalCd.ZHO);
				}else{
					title = json.getString(PP_GCM_TITLE_WORD+"."+LocalCd.ENG);
					content = json.getString(PP_GCM_CONTENT_WORD+"."+LocalCd.ENG);
				}
			}else{
				title = json.getString(PP_GCM_TITLE_WORD);
				content = json.getString(PP_GCM_CONTENT_WORD);
			}
			
			// A missing title, content or type throws here. Fields already set stay set, but
			// available() stays false because at least one of the three is still null.
			type = json.getString("type");
			
			if( json.has("url") ) url = json.getString("url");
			
			// Any custom title, content or notification background colour switches the message to
			// the expanded notification.
			if( json.has("title_color") ) {
				titleColorStr = json.getString("title_color");
				expandNotiBar = true;
			}else{
				titleColorStr = PP_GCM_COLOR_TITLE_DEFAULT;
			}
			
			if( json.has("content_color") ){
				contentColorStr = json.getString("content_color");
				expandNotiBar = true;
			}else{
				contentColorStr = PP_GCM_COLOR_CONTENT_DEFAULT;
			}
			
			if( json.has("noti_bg_color") ){
				bgNotiColorStr = json.getString("noti_bg_color");
				expandNotiBar = true;
			}else{
				bgNotiColorStr = PP_GCM_COLOR_NOTI_BG_DEFAULT;
			}
			
			// An empty image URL is stored but does not force the expanded layout.
			if( json.has("noti_bg_image_url")){
				bigImageUrl = json.getString("noti_bg_image_url");
				if (bigImageUrl.isEmpty() == false) {
					expandNotiBar = true;	
				}
			}
			
			if( json.has("bg_top_image_url") ) bgTopImageUrl = json.getString("bg_top_image_url");
			if( json.has("bg_bottom_image_url") ) bgBottomImageUrl = json.getString("bg_bottom_image_url");
			if( json.has("bg_top_image_path") ) bgTopImagePath = json.getString("bg_top_image_path");
			if( json.has("bg_bottom_image_path") ) bgBottomImagePath = json.getString("bg_bottom_image_path");
			if( json.has("extra_info") ) extraInfo = json.getString("extra_info");
			
			// bgColor falls back to "", and getBGColor then returns 0 because setDialogBGColor
			// stays false.
			if( json.has("bg_color") ){
				bgColor = json.getString("bg_color");
				setDialogBGColor = true;
			}else{
				bgColor = "";
			}
			
			if( json.has("gcm_notification_large_icon") ) gcmNotificationLargeIcon = json.getString("gcm_notification_large_icon");
			
			// Unrecognised values map to PRIORITY_DEFAULT. Without the key the field keeps 0,
			// which is the same value.
			if( json.has("priority") ){
				String p = json.getString("priority");
				if(p.equals("max")) notiBarPriority = Notification.PRIORITY_MAX;
				else if(p.equals("high")) notiBarPriority = Notification.PRIORITY_HIGH;
				else if(p.equals("low")) notiBarPriority = Notification.PRIORITY_LOW;
				else if(p.equals("min")) notiBarPriority = Notification.PRIORITY_MIN;
				else notiBarPriority = Notification.PRIORITY_DEFAULT;
			}
			
			if( json.has("defaults")){
				// Values are separated by "|" and trimmed, so "sound | light" gives
				// DEFAULT_SOUND|DEFAULT_LIGHTS. "all" wins and stops the loop, and unknown words
				// are skipped, so "none" yields 0 and turns off sound and vibration.
				String[] opts = json.getString("defaults").split("\\|");
				PPLog.d("pplus_gcm","defaults : "+json.getString("defaults")+", "+opts.length);
				int options = 0;
				for( String opt:opts){
					PPLog.d("pplus_gcm"," opt : "+opt);
					if( opt.trim().equals("all")){
						options = Notification.DEFAULT_ALL;
						break;
					}else if( opt.trim().equals("vibrate")){
						options |= Notification.DEFAULT_VIBRATE;
					}else if( opt.trim().equals("sound")){
						options |= Notification.DEFAULT_SOUND;
					}else if( opt.trim().equals("light")){
						options |= Notification.DEFAULT_LIGHTS;
					}
				}	
				notificationOptions = options;	
				PPLog.d("pplus_gcm","notification options receive : "+notificationOptions);
			}
			// A vibration pattern is kept only while DEFAULT_VIBRATE is set. It comes from the
			// payload's "vibrates" array first, else from the manifest's push_vibrate meta-data
			// parsed by Gson as a long array, else it is 500 ms on and 500 ms off.
			if( (notificationOptions & Notification.DEFAULT_VIBRATE) != 0 ){
				if( json.has("vibrates") ){
					JSONArray arr = json.getJSONArray("vibrates");
					vibrates = new long[arr.length()];
					for(int i=0;i<arr.length();i++){
						// A non-numeric element throws JSONException and fails the whole parse.
						vibrates[i] = arr.getLong(i);
						PPLog.d("pplus_gcm","vibrate "+i+" : "+vibrates[i]);
					}
					expandNotiBar = true;
				}else{
					try {
						ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
						Bundle bundle = ai.metaData;
						String pushVibrate = bundle.getString("push_vibrate");
						Log.d("pplus", "push_vibrate:"+pushVibrate);
						if (pushVibrate != null && pushVibrate.length() > 0) {
							vibrates = Util.getGson().fromJson(pushVibrate, long[].class);
						} else {
							vibrates = new long[]{500,500};
						}
					} catch (Exception e) {
						// Also covers an app with no meta-data bundle, where reading push_vibrate
						// fails.
						vibrates = new long[]{500,500};
					}					
				}
			}else{
				vibrates = null;
			}
			
			if( (notificationOptions & Notification.DEFAULT_LIGHTS) != 0 ){
				// Defaults are opaque white with zero on and off times.
				int light_color=0xffffffff, light_onMs=0, light_offMs=0;
				if( json.has("lights") ){
					// Expects "color,onMs,offMs"; for example, "#FF0000,1000,500" gives
					// 0xFFFF0000, 1000 and 500. Any other number of parts keeps the defaults but
					// still expands the notification. A non-numeric time throws
					// NumberFormatException, which is not a JSONException and so propagates out of
					// this method.
					String[] opts = json.getString("lights").split("\\,");
					if( opts.length == 3 ){
						light_color = argb(opts[0]);
						light_onMs = Integer.parseInt(opts[1]);
						light_offMs = Integer.parseInt(opts[2]);
						PPLog.d("pplus_gcm","light color:"+light_color+", on:"+light_onMs+", off:"+light_offMs);
					}
					expandNotiBar = true;
				}
				lights = new int[]{light_color, light_onMs, light_offMs};
			}else{
				lights = null;
			}
			
			// Only the exact string values "true" and "false" change these flags from their
			// defaults.
			if( json.has("ongoing") && json.getString("ongoing").equals("true") ) isOnGoing=true;
			if( json.has("auto_cancel") && json.getString("auto_cancel").equals("false") ) autoCancel=false;
			if( json.has("only_alert_once") && json.getString("only_alert_once").equals("false") ) onlyAlertOnce=false;
		} catch (JSONException e) {
			PPLog.d("pplus_gcm",this.toString());
			PPLog.e("pplus_gcm","Invalid GCM Message : Json error "+e.getMessage());
			return false;
		}
		return true;
	}
	
	public String getTitle(){
		return title;
	}
	
	public CharSequence getTitleForHtml(){
		// The title is treated as HTML only when it contains both "<" and "</". For example,
		// "<b>Hi</b>" is rendered bold, while "a<b" stays plain text.
		if( title.indexOf("<") >= 0 && title.indexOf("</") >= 0 ){
			return Html.fromHtml(title);
		}
		return title;
	}
	
	public String getContent(){
		return content;
	}
	
	public CharSequence getContentForHtml(){
		if( content.indexOf("<") >= 0 && content.indexOf("</") >= 0  ){
			return Html.fromHtml(content);
		}
		return content;
	}
	
	public String getType(){
		return type;
	}
		
	public String getURL(){
		return url;
	}
	
	public int getTitleColor(){
		return argb(titleColorStr);
	}
	
	public int getContentColor(){
		return argb(contentColorStr);
	}
	
	public int getNotiBGColor(){
		return argb(bgNotiColorStr);
	}
	
	public String getBigImageURL(){
		return bigImageUrl;
	}
	
	public String getBGTopImageURL(){
		return bgTopImageUrl;
	}
	
	public String getBGBottomImageURL(){
		return bgBottomImageUrl;
	}
	
	public String getBGTopImagePath(){
		return bgTopImagePath;
	}
	
	public String getBGBottomImagePath(){
		return bgBottomImagePath;
	}
	
	public int getBGColor(){
		return setDialogBGColor ? argb(bgColor) : 0;
	}
	
	public String getExtraInfo(){
		return extraInfo;
	}
	
	public boolean isExpandNoti(){
		return expandNotiBar;
	}
	
	public boolean isDialogBGColor(){
		return setDialogBGColor;
	}
	
	public int getNotificationPriority(){
		return notiBarPriority;
	}
	
	public int getNotificationOptions(){
		return notificationOptions;
	}
	
	public long[] getVibrates(){
		return vibrates;
	}
	
	public int[] getLight(){
		return lights;
	}
	
	public boolean isOnGoing(){
		return isOnGoing;
	}
	
	public boolean autoCancel(){
		return autoCancel;
	}
	
	public boolean onlyAlertOnce(){
		return onlyAlertOnce;
	}
	
	public String getNotificationLargeIcon(){
		return gcmNotificationLargeIcon;
	}
	
	/**
	 * doGCMIntent uses this check to reject payloads that lack a type, title or content.
	 */
	public boolean available(){
		if( type == null || title == null || content == null ){
			return false;
		}
		return true;
	}
	
	private int argb(String colorStr){
		// Accepts an optional "#", and a six-digit RGB value gets an opaque "FF" alpha, so
		// "#336699" becomes "FF336699" and then 0xFF336699. Each hex pair is masked and shifted
		// into place, with alpha in the top byte. An empty string gives 0, which is fully
		// transparent.
		if( colorStr.startsWith("#") ) colorStr = colorStr.substring(1);
		if( colorStr.length() == 6 ) colorStr = "FF" + colorStr;
		if( !colorStr.isEmpty() ){
			return (Integer.parseInt(colorStr.substring(0,2), 16) & 0xFF) << 24 
					| (Integer.parseInt(colorStr.substring(2,4), 16) & 0xFF) << 16 
					| (Integer.parseInt(colorStr.substring(4,6), 16) & 0xFF) << 8 
					| (Integer.parseInt(colorStr.substring(6,8), 16) & 0xFF);
		}
		return 0x00000000;
	}
	
	@Override
	public String toString() {
		// Used in the parse-failure log, so it shows whatever fields were set before the error.
		StringBuilder sb = new StringBuilder();
		sb.append("GCM Message title:"+title+", content:"+content+", type:"+type+", url:"+url
				+", titleColor:"+titleColorStr+", contentColor:"+contentColorStr+", bgNotiColor:"+bgNotiColorStr
				+", bigImageUrl:"+bigImageUrl+", bgTopImageUrl:"+bgTopImageUrl+", bgBottomImageUrl:"+bgBottomImageUrl
				+", bgTopImagePath:"+bgTopImagePath+", bgBottomImagePath:"+bgBottomImagePath
				+", bgColor:"+bgColor+", extraInfo:"+extraInfo+", notiBarPriority:"+notiBarPriority+", notiBarOptions:"+notificationOptions
				+", onGoing:"+isOnGoing+", autoCancel:"+autoCancel+", onlyAlertOnce:"+onlyAlertOnce
				+", gcmNotificationLargeIcon:"+gcmNotificationLargeIcon
				);
		return sb.toString();
	}
	
}
