/*
 * Asks the server through a GET on the contact-mapping status whether contact mapping is on. If it
 * is and the first-time confirmation is still required, it shows a yes/no dialog and sends the
 * answer to setRegisterPhoneContact; on success it may export contacts and clears the confirmation
 * flag. Most paths report through JSONManager's check-device-contacts success or failure calls.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDeviceContacts {

	public static void run(final Activity act) {
		PPImpl.getInstanceIfValid().request("/contact/use_friend_mapping/status", null, "GET", true, null, new PPCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// Throws JSONException if "value" is missing or not a boolean, which the catch
					// below reports as "false".
					boolean ret = obj.getBoolean("value");
					if(ret) {//연락처 확장
						if(PPCore.getInstance().isContactRequirePhoneAuthConfirm()) {//최초 연락처 허용 팝업 보여줘야 하는 경우.
							Dialog YesNoAlert = UIHelper.makeYesNoDiag(act,
									act.getString(ResourceUtil.get_string("pp_setting_friends_alert_find_friend_by_contact")), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											boolean result = false;
											if ( which  == DialogInterface.BUTTON_POSITIVE )
												result = false;
											else if ( which == DialogInterface.BUTTON_NEGATIVE )
												result = true;
											// Copied into a final local so the inner callback can
											// read it; when true, contacts are exported after the
											// server accepts the choice.
											final boolean btnResult = result;
											PPCore.getInstance().setRegisterPhoneContact(new ApiCallbackAdapter<String>() {
												
												@Override
												public void onSuccess(String result) {
													PPLog.d("setRegisterPhoneContact onSuccess: " + result);
													if(btnResult) {
														PPImpl.getInstanceIfValid().exportContacts(null);
													}
													JSONManager.invokeOnCheckDeviceContacts(result, false);
													// Cleared only on success, so after an error the
													// dialog is shown again on the next run.
													PPCore.getInstance().setContactRequirePhoneAuthConfirm(false);
												}
												
												@Override
												public void onError(Throwable e) {
													PPLog.e("setRegisterPhoneContact error: " , e);
													JSONManager.invokeOnCheckDeviceContactsFail(e);
												}
											}, PPCore.getInstance().getUdid(), result);
											
										}
									});
							
							// A back-key cancel reports "false" with the second flag set to true,
							// and canceledOnTouchOutside(false) keeps outside taps from taking
							// this path.
							YesNoAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									JSONManager.invokeOnCheckDeviceContacts("false", true);
								}
							});
							YesNoAlert.setCanceledOnTouchOutside(false);
							// A failure to show is only logged, and on that path no JSONManager
							// call is made.
							try {
								YesNoAlert.show();
							} catch (Exception e) {
								PPLog.e(
										"checkDeviceChanged contact status popup error",
										e);
							}
						}else {
							JSONManager.invokeOnCheckDeviceContacts("false", false);
						}
					}else {
						JSONManager.invokeOnCheckDeviceContacts("false", false);
					}
				} catch (JSONException e) {
					PPLog.e("checkDeviceChanged contact status", e);
					JSONManager.invokeOnCheckDeviceContacts("false", false);
				}//end catch
				
			}
			
			@Override
			public void onError(String jsonString) {
				PPLog.e("checkDeviceChanged contact status error: " + jsonString);
				JSONManager.invokeOnCheckDeviceContactsFail(new Exception(jsonString));
			}
		});
	}
}
