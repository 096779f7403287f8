/*
 * Bridges a Unity game to the PP SDK on Android. Unity-side calls arrive as package-private
 * methods, and each one logs its name and forwards to the PP instance built in initialize. Results
 * go back to Unity only as strings sent to the PPListener object's onEvent method, in the form
 * key|command|message. Methods that take an skey attach a one-off PPCallback that echoes that key,
 * so the game can match a reply to its request. The PPDelegateImpl registered at startup reports
 * SDK-wide events under the key main. initialize must run first, because ppSDK, the main-thread
 * Handler and the shared static Activity are set only there.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.unity3d.player.UnityPlayer;

public class PPFacade {
    private PP ppSDK;

    private Handler m_Handler = null;

    public static String sFunc = ""; 
    public static String sMsg = "";

    /**
     * Error and debug logging both use the tag pplus_unity, so all bridge output can be filtered
     * together.
     */
    public static void loge(String msg){    
		PPLog.e("pplus_unity", msg);	    	
    }
	public static void logd(String msg){    
		PPLog.d("pplus_unity", msg);	    			
   	}
	
    /**
     * This field is static, so every PPFacade instance uses the Activity given to the first
     * initialize call. Methods that open screens or start purchases pass it to the SDK.
     */
    private static Activity m_Activity = null;


    /**
     * Joins the three parts with pipes and delivers the result through UnitySendMessage to the
     * GameObject PPListener, method onEvent. For example, key abc, command onLogin and message ok
     * give abc|onLogin|ok. The same string is then logged at debug level.
     */
    public static void UnityMessage(final String skey, final String sCommand, final String sMsg) {
        UnityPlayer.UnitySendMessage("PPListener", "onEvent", skey + "|" + sCommand + "|" + sMsg);  
        logd("[UnityMessage]"+skey + "|" + sCommand + "|" + sMsg);
    }    
    
    /**
     * Used for events that have no request key, which reach Unity as, for example,
     * main|onLogout|message.
     */
    public static void UnityMessageToMain(final String sCommand, final String sMsg) {
        UnityMessage("main", sCommand , sMsg);
    }    
    
    public void initialize(Activity ac) {
    	
    	logd( "initialize");    	
    	    	

        // The null check makes initialize take effect once. A later call, even with another
        // Activity, leaves the handler, Activity, SDK instance and delegate as they were.
        if (m_Handler == null) {
        	// Bound to the main looper, so anything posted to it runs on the UI thread whichever
        	// thread called in.
        	m_Handler = new Handler(Looper.getMainLooper());

			m_Activity = ac;
	
			// The SDK receives the application context, not the Activity, together with the
			// main-thread handler.
			ppSDK = PPImpl.initialize(m_Activity.getApplicationContext(), m_Handler);
			
			// Registered once here, and all of its events are routed to Unity under key main.
			delegate = new PPDelegateImpl();
			ppSDK.setMainDelegate(delegate);			

		}
    }


    void setProperties(String property) {
    	logd("setProperties");
    	ppSDK.setProperties(property);
    }

    void login(final String skey) {

    	logd( "login"); 
    	
		 // Unlike the other methods, login is posted to the main-thread handler. It returns at
		 // once, and the SDK login starts later on the UI thread.
		 m_Handler.post(new Runnable() {
	         @Override
	         public void run() {	        
	        		        	 
	        	 // Both outcomes reply with the caller's skey, as onLogin or onLoginFail.
	        	 ppSDK.login(m_Activity, new PPCallback() {
	                 @Override
	                 public void onError(String message) {                    
	                     UnityMessage(skey, "onLoginFail",  message);
	                 }

	                 @Override
	                 public void onSuccess(String message) {                     
	                	 UnityMessage(skey, "onLogin",  message);    	                		
	                 }
	              });    

	         }
		 });        	    	
    }

    void logout(final String skey) {
    	logd("logout");
    	

        // Runs on the calling thread, not through the handler. The result returns under skey as
        // onLogout or onLogoutFail.
        ppSDK.logout( new PPCallback() {
            @Override
            public void onError(String message) {     
            	UnityMessage(skey, "onLogoutFail",  message);
            }

            @Override
            public void onSuccess(String message) {       
            	UnityMessage(skey, "onLogout",  message);
            }
        });
        
    }

    /**
     * The boolean from the SDK is returned to Unity unchanged, as in each of the other open
     * methods below that return boolean.
     */
    boolean openDashboard(int tabIndex) {
    	logd("openDashboard");
        return ppSDK.openDashboard(m_Activity, tabIndex);
    }

    boolean openAchievement() {
    	logd("openAchievement");
        return ppSDK.openAchievement(m_Activity);
    }

    boolean openLeaderboard() {
    	logd("openLeaderboard");
        return ppSDK.openLeaderboard(m_Activity);
    }

    boolean openLeaderboardDetail(long pmangBoardSrl) {
    	logd("openLeaderboardDetail");
        return ppSDK.openLeaderboardDetail(m_Activity, pmangBoardSrl);
    }


    /**
     * This overload has no extParam. It logs itself as deprecated but still forwards to the SDK's
     * two-argument openPromotionBanner.
     */
    boolean openPromotionBanner(String bannerKey) {

      logd( "openPromotionBanner(deprecated)"); 
      return ppSDK.openPromotionBanner(m_Activity, bannerKey);
    }


    boolean openPromotionBanner(String bannerKey, String extParam) {
           	   	    	
    	logd( "openPromotionBanner"); 
        return ppSDK.openPromotionBanner(m_Activity, bannerKey, extParam);
    }

    boolean openCustomerCenter() {
    	logd("openCustomerCenter");
        return ppSDK.openCustomerCenter(m_Activity);
    }

    /**
     * Returns false without calling the SDK when PPCore reports no logged-in user. Otherwise it
     * hands the purchase to the SDK and returns true, which says only that the request was passed
     * on. No skey callback is attached; the delegate's onPurchase and onPurchaseFail handlers
     * forward under key main.
     */
    boolean purchase(String productId) 
    {
    	logd("purchase");
    	    	
        if (!PPCore.getInstance().isLoggedIn()) {
        	return false;
        }
        
        ppSDK.purchase(m_Activity, productId);      
        return true;
    }

    /**
     * Follows the same login check and return rule as the one-argument purchase, and passes
     * isFirstpurchase through to the SDK.
     */
    boolean purchase(String productId, boolean isFirstpurchase) 
    {   
    	logd("purchase with first pay");
    	    	
       if (!PPCore.getInstance().isLoggedIn()) {
        	return false;
        }
        
        ppSDK.purchase(m_Activity, productId, isFirstpurchase);      
        return true;
    }

    void finishPurchase(String transactionId) {
    	
    	logd("finishPurchase");
    	
        ppSDK.finishPurchase(transactionId);
    }

    void retryUnfinishedPurchase() {    	
    	
       logd("retryUnfinishedPurchase");
        
        ppSDK.retryUnfinishedPurchase();
    }

    /**
     * Returns nothing. The delegate's onUnfinishedPurchaseItemCount handler forwards a count under
     * key main.
     */
    void retrieveUnfinishedPurchaseItemCount() {   	
    	  logd("retrieveUnfinishedPurchaseItemCount");
           ppSDK.retrieveUnfinishedPurchaseItemCount();
    }


    long exportContacts(final String skey) {
    	   	
    	logd("exportContacts");       

    	// The long from the SDK is returned as is. The export result arrives separately under
    	// skey, as onExportContacts or onExportContactsFail.
    	long ret = 
        ppSDK.exportContacts(new PPCallback() {
            @Override
            public void onError(String message) {
                UnityMessage(skey, "onExportContactsFail",  message);
            }

            @Override
            public void onSuccess(String message) {
                UnityMessage(skey, "onExportContacts",  message);
      
            }
        });
    	
    	return ret;
    }

    void request(String uri,
                 String params,
                 String method,
                 boolean needAccessToken,
                 String userData, final String skey) {

    	 logd("request");

       
        // All request arguments, userData included, go to the SDK untouched. The reply is tagged
        // with skey as onRequest or onRequestFail.
        ppSDK.request(uri, params, method, needAccessToken, userData, 
        	new PPCallback() {
            @Override
            public void onError(String message) {
                UnityMessage(skey, "onRequestFail",  message);
            }

            @Override
            public void onSuccess(String message) {
            	UnityMessage(skey, "onRequest",  message);
            }
         } );
            
    }


    void resetDevice() {
    	logd("resetDevice");
        ppSDK.resetDevice();
    }

    void sendInvitation(String phoneNumber, String snsUserSrl, String rewardId, boolean isQuickView, final String skey) {
    	logd("sendInvitation");
        // Replies under skey as onSendInvitation or onSendInvitationFail, and isQuickView is
        // passed through unchanged.
        ppSDK.sendInvitation(m_Activity, phoneNumber, snsUserSrl, rewardId, isQuickView, new PPCallback() {
            @Override
            public void onError(String message) { 
                   UnityMessage(skey, "onSendInvitationFail",  message);
            }

            @Override
            public void onSuccess(String message) { 
            	 UnityMessage(skey, "onSendInvitation",  message);
            }
        });
    }

    void shareInvitation(boolean isQuickView, final String skey) {
    	logd("shareInvitation");
        // Replies under skey as onShareInvitation or onShareInvitationFail.
        ppSDK.shareInvitation(m_Activity, isQuickView, new PPCallback() {
            @Override
            public void onError(String message) {
                UnityMessage(skey, "onShareInvitationFail",  message);
            }

            @Override
            public void onSuccess(String message) {
                UnityMessage(skey, "onShareInvitation",  message);
            }
        });
    }


    void openFriendBlock() {
    	logd("openFriendBlock");
        ppSDK.openFriendBlock(m_Activity);
    }

    
	/**
	 * Forwards each SDK-wide event to Unity under key main, using the callback's name as the
	 * command string. Unity can therefore parse these like keyed replies and tell them apart by
	 * the key.
	 */
	public class PPDelegateImpl implements PPDelegate {

		@Override
		public void onLogin(String message) {
			UnityMessageToMain("onLogin", message);
		}

		@Override
		public void onLoginFail(String message) {
			UnityMessageToMain("onLoginFail", message);
		}
		
		@Override
		public void onLogout(String message) {
			UnityMessageToMain("onLogout", message);
		}

		@Override
		public void onSnsConnectStatusChanged(SnsService snsService, boolean connected) {
		}

		// 사용자 프로필의 이미지 또는 이름이 변경되었을 때 호출됩니다.
		@Override
		public void onProfileChange(String message) {
			UnityMessageToMain("onProfileChange", message);
		}


		@Override
		public void onViewClose(String message) {
			UnityMessageToMain("onViewClose", message);
		}
				
		@Override
		public void onPurchase(String message) {			
			UnityMessageToMain("onPurchase", message);
		}
		
		@Override
		public void onPurchaseFail(String message) {			
			UnityMessageToMain("onPurchaseFail", message);
		}

		@Override
    	public void onIncompletePurchase(String message) {	
			UnityMessageToMain("onIncompletePurchase", message);
        }

		@Override
		public void onRequest(String message) {			
			UnityMessageToMain("onRequest", message);
		}

		@Override
		public void onRequestFail(String message) {
			UnityMessageToMain("onRequestFail", message);
		}

		@Override
		public void onRetryUnfinishedPurchaseStart() {
			// Events without a payload send an empty message, giving
			// main|onRetryUnfinishedPurchaseStart| with a trailing pipe.
			UnityMessageToMain("onRetryUnfinishedPurchaseStart", "");
		}

		@Override
		public void onRetryUnfinishedPurchaseEnd() {
			UnityMessageToMain("onRetryUnfinishedPurchaseEnd", "");
		}

		@Override
		public void onUnfinishedPurchaseItemCount(long unfinishedPurchaseItemCount) {
			// String concatenation turns the count into decimal text, so a count of 3 arrives as
			// main|onUnfinishedPurchaseItemCount|3.
			UnityMessageToMain("onUnfinishedPurchaseItemCount", ""+unfinishedPurchaseItemCount);
		}

		@Override
		public void onExportContacts(String message) {
			UnityMessageToMain("onExportContacts", message);
		}

		@Override
		public void onExportContactsFail(String message) {
			UnityMessageToMain("onExportContactsFail", message);
		}

		@Override
		public void onSendInvitation(String message) {
			UnityMessageToMain("onSendInvitation", message);
		}

		@Override
		public void onSendInvitationFail(String message) {
			UnityMessageToMain("onSendInvitationFail", message);
		}

		@Override
		public void onShareInvitation(String message) {
			UnityMessageToMain("onShareInvitation", message);
		}

		@Override
		public void onShareInvitationFail(String message) {
			UnityMessageToMain("onShareInvitationFail", message);
		}

		@Override
		public void onProfile(String message) {
			UnityMessageToMain("onProfile", message);
		}

		@Override
		public void onProfileFail(String message) {
			UnityMessageToMain("onProfileFail", message);
		}

		@Override
		public void onProfileAll(String message) {
			UnityMessageToMain("onProfileAll", message);
		}

		@Override
		public void onProfileAllFail(String message) {
			UnityMessageToMain("onProfileAllFail", message);
		}

		@Override
		public void onCheckDeviceContacts(String message) {
			UnityMessageToMain("onCheckDeviceContacts", message);			
		}

		@Override
		public void onCheckDeviceContactsFail(String message) {
			UnityMessageToMain("onCheckDeviceContactsFail", message);			
		}

		@Override
		public void onMemberApproved(String message) {
			UnityMessageToMain("onMemberApproved", message);
		}

		@Override
		public void onMemberApprovedFail(String message) {
			UnityMessageToMain("onMemberApprovedFail", message);
		}

		@Override
		public void onLogoutFail(String message) {
			UnityMessageToMain("onLogoutFail", message);
		}

		@Override
		public void onRetryPurchase(String message) {
			UnityMessageToMain("onRetryPurchase", message);
		}
	}
	
	/**
	 * Set in initialize and handed to setMainDelegate; it stays null until then.
	 */
	PPDelegateImpl delegate = null;

    /**
     * openProfile and getProfile report with the same command names, onProfile and onProfileFail.
     * Only the skey tells the two requests apart in Unity, and the delegate's onProfile uses key
     * main.
     */
    void openProfile(String profileType, final String skey) {
    	logd("openProfile:"+profileType);
        ppSDK.openProfile(m_Activity, profileType, new PPCallback() {
            @Override
            public void onError(String message) {
                UnityMessage(skey, "onProfileFail",  message);
            }

            @Override
            public void onSuccess(String message) {
                UnityMessage(skey, "onProfile",  message);
            }
        });

    }

    void getProfile(String profileType, final String skey) {
    	logd("getProfile:"+profileType);

        // Unlike openProfile, this call passes no Activity to the SDK. The reply still arrives
        // under skey.
        ppSDK.getProfile(profileType, new PPCallback() {
            @Override
            public void onError(String message) {
               UnityMessage(skey, "onProfileFail",  message);
            }

            @Override
            public void onSuccess(String message) {
                UnityMessage(skey, "onProfile",  message);
            }
        });
    }

    void getProfileAll(final String skey) {
    	logd("getProfileAll");

        // Reports under skey as onProfileAll or onProfileAllFail.
        ppSDK.getProfileAll(new PPCallback() {
            @Override
            public void onError(String message) {
                UnityMessage(skey, "onProfileAllFail",  message);
            }

            @Override
            public void onSuccess(String message) {
                UnityMessage(skey, "onProfileAll",  message);

            }
        });
    }

    int checkNetworkStatus() {
    	logd("checkNetworkStatus");

        // The int from the SDK is returned unchanged.
        return ppSDK.checkNetworkStatus();
    }

    void vibratePattern(long[] pattern, int repeat) {

    	logd("vibrateDevice");

        // pattern and repeat go to the SDK unchanged. In the log, this method appears as
        // vibrateDevice and vibrate appears as vibrateDeviceOnce.
        ppSDK.vibratePattern(pattern, repeat);
    }


    void vibrate(long duration) {

    	logd("vibrateDeviceOnce");

        ppSDK.vibrate(duration);
    }




    void vibrateCancel() {
    	logd("vibrateCancel");

        ppSDK.vibrateCancel();
    }

    void registerAlarm(int alarmId, long delayMillis, String message) {
    	logd("registerAlarm");

        // cancelAlarm below takes an int alarmId of the same kind, and message is passed through
        // as given.
        ppSDK.registerAlarm(alarmId, delayMillis, message);
    }


    void cancelAlarm(int alarmId) {
    	logd("cancelAlarm");
        ppSDK.cancelAlarm(alarmId);
    }


    void openTermsAndPolicy() {
    	logd("openTermsAndPolicy");

        ppSDK.openTermsAndPolicy(m_Activity);
    }

    void openMergeToPmangID() {
    	logd("openMergeToPmangID");

        ppSDK.openMergeToPmangID(m_Activity);
    }

    void checkDeviceContacts() {
    	logd("checkDeviceContacts");
        // Takes the Activity but no callback. The delegate's onCheckDeviceContacts and
        // onCheckDeviceContactsFail handlers forward under key main.
        ppSDK.checkDeviceContacts(m_Activity);
    }

    void openMemberApprove() {
    	logd("openMemberApprove");
        // No callback is attached here. The delegate's onMemberApproved and onMemberApprovedFail
        // handlers forward under key main.
        ppSDK.openMemberApprove(m_Activity);
    }


    boolean checkSMSEnable() {
    	logd("checkSMSEnable");
        return ppSDK.checkSMSEnable(m_Activity);
    }


    String getInfoFromDevice(String requestType) {
    	logd("getInfoFromDevice:" + requestType);
        // Returns the SDK's string for requestType directly, and requestType is also written to
        // the debug log.
        return ppSDK.getInfoFromDevice(requestType);
    }

}
