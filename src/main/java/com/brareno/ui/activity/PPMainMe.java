package com.brareno.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.Contact;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.SnsSsoResult;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.login.PPMemberMerge;
import com.brareno.ui.activity.login.PPUnregisterMemberConfirm;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPLabelLinkAdapter;
import com.brareno.ui.widget.PPLabelValueAdapter;
import com.brareno.ui.widget.PPLabelValueItem;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.ui.widget.PPStatusButtonItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the member dashboard. Sections are filled from PPCore's login member and from
 * server replies. View ids, layouts and strings are resolved by name through ResourceUtil, so the
 * layout must define every id looked up here.
 */
public class PPMainMe extends PPTitleActivity {



    /**
     * User type codes assigned to userType by init. In this class only USERTYPE_PMANG changes
     * behaviour: setMyInfo compares against it to offer the password reset button.
     */
    private static int USERTYPE_ANONYMOUS = 1;
    private static int USERTYPE_PMANG = 2;
    private static int USERTYPE_SNS = 3;

    /**
     * Mirrors the login member's anonymous flag. init overwrites it, and setMyInfo and
     * setAnonyMemberId read it to choose between the merge-login button and the account rows, and
     * to show the member id.
     */
    private boolean isAnonymousUser = true;

    /** 사용자 타입 */
    private int userType = USERTYPE_ANONYMOUS;

    /** 연락처 전화번호 변경 관련 */
    private int ACTIVITY_CONTACT_PHONENUMBER_CHANGE = 124;

    /** SNS 연결하기 관련*/
    private int ACTIVITY_POPUP_SNS_CONNECT = 127;

    /** 계정 통합 */
    private int ACTIVITY_POPUP_MERGE = 128;

    /**
     * Set to true in executeCompositeReq when the member uses SNS SSO and the SNS link cannot be
     * removed; setMyInfo then leaves the password reset button hidden. Nothing in this class sets
     * it back to false.
     */
    private boolean disableFindPw = false;

    private boolean contactFriendsFunctionRecovery = false;
    /**
     * Filled from /friends/check in reloadData before the composite request is sent.
     * settingContacts uses them to enable buttons and pick the contact button's mode, and the
     * delete and restore callbacks keep them current afterwards, existContactFriends through
     * changeContactsFriendsFunction.
     */
    private boolean existContactFriends = false;
    private boolean existPpFriends = false;

    /** 연락처를 갱신하였다면. */
    private static boolean contactsRefreshed = false;



  /**
   * Keys that tie each composite sub-request built in makeRequest to its entry in the response map
   * read by executeCompositeReq; both sides must use the same string.
   */
  final String reqKeyMember = "app_member";
  final String reqKeySns = "sns_member";

  /**
   * Managed dialog ids passed to showDialog and resolved in onCreateDialog; an id that method does
   * not match falls through to the superclass.
   */
  final int DIAG_PROFILE = 901;
  final int DIAG_FEELING = 902;
  final int DIAG_ERROR = 920;
  final int DIAG_PROGRESS = 922;
  final int DIAG_LOGOUT_CONFIRM = 931;
  final int DIAG_LOGOUT_ERROR = 932;
  final int DIAG_LOGOUT_PROGRESS = 933;

  final int DIAG_SEND_PASSWORD_RESET_EMAIL = 936;

  private ProgressDialog pDialog;
  /**
   * Last member info parsed from the composite response; its contact is pushed into PPCore before
   * the sections are built.
   */
  private MemberInfo info;

  /**
   * Header view holding the profile image, nickname and feeling. It is looked up in init, so every
   * method that uses it must run after init.
   */
  PPPlayerInfo playerInfo;

/**
 * Static, so the guard is shared by every instance of this screen. It is set when the merge login
 * starts and cleared in onActivityResult or when the auth info request fails, so further taps
 * before then do nothing.
 */
private static AtomicBoolean isProcessing = new AtomicBoolean(false);

  /**
   * If Utility.checkValidInstance(true) fails, the activity is finished right after the superclass
   * setup.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!Utility.checkValidInstance(true))
      finish();
  }

  /**
   * Maps each id to its builder: confirm dialogs for the generic and logout errors, loading
   * dialogs for the plain and logout progress, and createLogoutDialog for the logout confirmation.
   */
  @Override
  protected Dialog onCreateDialog(int id) {

    // The profile and feeling edit dialogs use UIHelper's ids, which PPPlayerInfo passes to
    // showDialog, not this class's DIAG_PROFILE and DIAG_FEELING.
    return id == UIHelper.DIAG_PROFILE ? playerInfo.makeProfileEditDialog() :
      id == UIHelper.DIAG_FEELING ? playerInfo.makeFeelingEditDialog(this) :
        id == DIAG_ERROR ? UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_message_fail"))):
          id == DIAG_PROGRESS ? UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_progress")):
            id == DIAG_LOGOUT_CONFIRM ? createLogoutDialog():
              id == DIAG_LOGOUT_ERROR ? UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_logout"))):
                id == DIAG_LOGOUT_PROGRESS ? UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_process_logout")):
                     super.onCreateDialog(id);

  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // onCreateDialog results are cached per id, so the feeling dialog is refreshed here each time
    // it is shown.
    if (id == UIHelper.DIAG_FEELING)
      playerInfo.prepareEditFeelingDialog(dialog);
  }

  /**
   * Receives the results of screens started from this activity for a result, such as the account
   * merge, the nickname input, phone auth and own games.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    PPLog.d("pplus", "onActivityResult : " + requestCode + " / " + resultCode);

      // Cleared before the result is inspected, so the merge-login guard is released even when the
      // merge screen is cancelled or a different screen returns.
      isProcessing.set(false);

    if(resultCode == Activity.RESULT_OK){
      // An OK result from the merge screen leaves the dashboard and returns to the game.
      if (requestCode == ACTIVITY_POPUP_MERGE)
      {
        UIHelper.exitToGame(this);
      }
      else if (UIHelper.isImageGetRequest(requestCode)){
        ImageLibraryItem newImage = UIHelper.onReturnImageGet(this, data, requestCode);

        // 실패한 경우
        if (newImage == null){
          UIHelper.showConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_update_memberprofile")));
          return;
        }

        // Only onError is overridden, so an upload failure shows the profile error dialog and a
        // success needs no action in this class.
        UIHelper.uploadImage(newImage, this, new ApiCallbackAdapter<Boolean>(){
          public void onError(Throwable error) {
            UIHelper.showConfirmDiag(PPMainMe.this, getString(ResourceUtil.get_string("pp_err_update_memberprofile")));
          };

        }, playerInfo);
      }
      else{
        // Any other OK result, such as the nickname input (request code REQ_CODE_MEMBER_SET_NICK)
        // or the phone auth screen, rebuilds the whole screen through init so the changed values
        // are fetched again.
        init();
      }
    }
    else{
      // Non-OK results go to the superclass untouched and the screen is not refreshed.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Hands control back to the game before the default back handling finishes this activity.
   */
  @Override
  public void onBackPressed() {
    UIHelper.exitToGame(this);

    super.onBackPressed();
  }

  /**
   * Classifies the member, then builds the screen. It can run again, as onActivityResult does,
   * because the builders set new adapters, texts and listeners on each run rather than appending
   * rows.
   */
  @Override
  void init() {
    // Must come first: setListener and the later builders all use playerInfo.
    playerInfo = (PPPlayerInfo)findViewById(ResourceUtil.get_id("pp_main_me_player_info"));

    Member member = PPCore.getInstance().getLoginMember();
    member.getEmail();



      // User type from the registration path. A null or empty path gives USERTYPE_PMANG, and a
      // path equal to the toString of any SnsService constant gives USERTYPE_SNS. Any other value
      // keeps the previous userType, which is USERTYPE_ANONYMOUS on the first run.
      if(member.getRegPath() == null || member.getRegPath().length() == 0 )
      {
          userType = USERTYPE_PMANG;
      }else
      {
          if(member != null && member.getRegPath() != null)
          for(SnsService svc : SnsService.values() ){
              if(svc.toString().equals(member.getRegPath())){
                  userType = USERTYPE_SNS;
                  break;
              }
          }

      }

      isAnonymousUser = (member.getAnonymousYn() == YN.Y) ? true : false;

    setTitle(getString(ResourceUtil.get_string("pp_dashboard")));
    setListener();
    reloadData();
    initDataWithoutUpdate();

    ((PPPlayerInfo)findViewById(ResourceUtil.get_id("pp_main_me_player_info"))).setContext(this);

  }

  /**
   * Runs the friend-existence check first and starts the composite load only from its callback.
   * This way existContactFriends and existPpFriends are set, or left at their previous values on
   * error, before settingContacts reads them. Without a login, the error screen is shown with a
   * TokenExpiredException.
   */
  @Override
  protected void reloadData() {

      if (((PPImpl) PPImpl.getInstanceIfValid()).isLogin()) {
          PPImpl.getInstanceIfValid().request("/friends/check", null, "GET", true, null, new PPCallback() {
              @Override
              public void onSuccess(String result) {
                  try {
                      // Expects an object whose "value" holds the booleans exist_contact_friends
                      // and exist_pp_friends. A malformed reply is logged and the flags keep what
                      // they held; if only the second key is missing, the first flag is already
                      // updated.
                      JSONObject json = new JSONObject(result);

                      JSONObject value = json.getJSONObject("value");

                      existContactFriends = value.getBoolean("exist_contact_friends");
                      existPpFriends = value.getBoolean("exist_pp_friends");
                  } catch (JSONException e) {
                      PPLog.e("getFriendsExist jsonexception ", e);
                  }
                  executeCompositeReq();

                  setMemberProfileInfo();

                  // Set on both paths, so the caller of this activity gets RESULT_CODE_UPDATE
                  // whether or not the check succeeded.
                  setResult(UIHelper.RESULT_CODE_UPDATE);

              }

              @Override
              public void onError(String result) {
                  // The error path continues exactly like success, so the dashboard still loads
                  // without friend data.
                  executeCompositeReq();

                  setMemberProfileInfo();

                  setResult(UIHelper.RESULT_CODE_UPDATE);

              }
          });
      }
      else
      {
          gotoError(new TokenExpiredException(null));
      }
  }

  @Override
  int getContentId() {
    return ResourceUtil.get_layout("pp_main_me");
  }

  /**
   * The confirmation text is formatted with the login member's nickname. Only the positive button
   * triggers the logout; other buttons do nothing in this listener.
   */
  private Dialog createLogoutDialog() {
    DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
          processLogout();
          break;
        }
      }

      private void processLogout() {
        // The progress dialog is shown before the request and removed on success; removeDialog
        // also drops the cached instance.
        showDialog(DIAG_LOGOUT_PROGRESS);

        PPCore.getInstance().logoutForDashboard(new ApiCallbackAdapter<Boolean>() {
          @Override
          public void onSuccess(Boolean result) {
            removeDialog(DIAG_LOGOUT_PROGRESS);
            UIHelper.exitToGame(PPMainMe.this);
          }

          @Override
          public void onError(Throwable error) {
            // dismissDialog throws when no dialog with this id has been shown, so that failure is
            // only logged and the error dialog is still shown.
            try {
              dismissDialog(DIAG_LOGOUT_PROGRESS);
            } catch (Throwable t) {
              PPLog.w("pplus", "progress diag dismiss failed in PPMemberSetting", t);
            }

            showDialog(DIAG_LOGOUT_ERROR);
          }
        });
      }
    };

    return UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_logout_confirm"), PPCore.getInstance().getLoginMember().getNickname()), true, logoutListener, ResourceUtil.get_string("pp_logout"));
  }

  /**
   * Only the failure callback acts, by reporting that the feeling update failed; onFeelingUpdate
   * and prepareFeelingUpdate are left empty.
   */
  private void setListener() {
    playerInfo.setFeelingUpdateListener(new PPPlayerInfo.PlayerFeelingUpdateListener() {
      @Override
      public void onFeelingUpdate(String feeling) {
      }

      public void prepareFeelingUpdate() {
      };

      @Override
      public void onFeelingUpdateFail(Throwable error) {
        UIHelper.showConfirmDiag(PPMainMe.this, getString(ResourceUtil.get_string("pp_err_update_memberinfo")));
      }
    });
  }

  /**
   * Wires the bottom buttons. Anonymous members get an unregister button that registers this
   * activity with UIHelper and then opens PPUnregisterMemberConfirm; other members get the logout
   * confirmation dialog. The anonymous check reads the login member directly rather than
   * isAnonymousUser.
   */
  private void setLogout() {
      Button logoutBtn = (Button)findViewById(ResourceUtil.get_id("pp_main_me_logout"));

      if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
          logoutBtn.setText(ResourceUtil.get_string("pp_unregister_auto_info"));

          logoutBtn.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {

            UIHelper.registerActivity(PPMainMe.this);
            startActivity(new Intent(getApplicationContext(), PPUnregisterMemberConfirm.class));
          }
        });
      }
      else{
        logoutBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showDialog(DIAG_LOGOUT_CONFIRM);
          }
        });
      }

    Button mygameBtn = (Button)findViewById(ResourceUtil.get_id("pp_main_me_own_games"));

    
    mygameBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent i = new Intent(PPMainMe.this,PPOwnGames.class);			
			// The own games screen uses request code 1223200. Unless UIHelper.isImageGetRequest
			// claims that code, an OK result reaches the last branch of onActivityResult and runs
			// init again.
			startActivityForResult(i,1223200);
			
		}
	});

  }


  /**
   * Fills the member section. A new adapter is set on each call, so rebuilding does not duplicate
   * rows. Anonymous members get the merge-login button, while other members get the ID row and
   * possibly the password reset button; every member gets the nickname row.
   */
  private void setMyInfo() {

      // Outside the domestic IP range the overseas label is appended once. Title T with label L
      // becomes "T L", and the endsWith check stops a second call from producing "T L L".
      if(!Utility.isDomesticIP()){
          TextView tvMemberInfoTitle = (TextView)findViewById(ResourceUtil.get_id("pp_member_info"));

          String overseasLabel = getResources().getString(ResourceUtil.get_string("pp_overseas_user"));
          String newTitle = tvMemberInfoTitle.getText() + " ";

          newTitle += overseasLabel;
          if (!tvMemberInfoTitle.getText().toString().endsWith(" " + overseasLabel))
              tvMemberInfoTitle.setText(newTitle);

      }



        RoundedRectListView memberItemList = (RoundedRectListView)findViewById(ResourceUtil.get_id("pp_setting_list_member"));
      final PPLabelValueAdapter<MemberEditItem> memberAdapter = new PPLabelValueAdapter<MemberEditItem>(getApplicationContext());
      Member member = PPCore.getInstance().getLoginMember();

      memberItemList.setAdapter(memberAdapter);
      memberAdapter.setListViewHeightAutoChange(memberItemList);

      playerInfo.getFeeling().setText(member.getFeeling());

      if (isAnonymousUser){

          View view = findViewById(ResourceUtil.get_id("pp_setting_login"));
          view.setVisibility(View.VISIBLE);

          Button login = (Button)findViewById(ResourceUtil.get_id("pp_setting_login_btn"));
          login.setText(ResourceUtil.get_string("pp_pmang_merge_login"));


          login.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {

              // Guards against repeated taps: the flag stays set from here until requireAuthInfo
              // fails or onActivityResult runs.
              if (!isProcessing.get()) {
                  isProcessing.set(true);
                  PPCore.getInstance().requireAuthInfo(new ApiCallbackAdapter<AuthInfo>() {

                      @Override
                      public void onError(Throwable error) {
                          isProcessing.set(false);
                          // On failure the guard is released so the button works again, and the
                          // error goes to JSONManager.invokeOnLoginFail.
                          JSONManager.invokeOnLoginFail(error);
                      }

                      @Override
                      public void onSuccess(AuthInfo result) {
                          // The auth info goes to PPMemberMerge with "dashboard" as the previous
                          // screen; its OK result exits to the game in onActivityResult.
                          Intent intent = new Intent(PPMainMe.this, PPMemberMerge.class);
                          intent.putExtra("merge_auth_info", result);
                          intent.putExtra("PREV_ACTIVITY", "dashboard");

                          startActivityForResult(intent, ACTIVITY_POPUP_MERGE);
                      }
                  });
              }



          }
          });



      }
      else{

        // Password reset appears only for USERTYPE_PMANG members not flagged through
        // disableFindPw. This relies on the composite reply being parsed before setMyInfo runs, as
        // settingMain ensures.
        if (userType == USERTYPE_PMANG) {
            if (!disableFindPw) {
                Button passReset = (Button) findViewById(ResourceUtil.get_id("pp_find_pw"));
                passReset.setVisibility(View.VISIBLE);
                passReset.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url = getApplicationContext().getString(ResourceUtil.get_string("pp_find_pw_url"));
                        // A fixed query string is appended to the resource URL, so the resource
                        // value must not already carry a query of its own.
                        url = url + "?from=ppsdk";
                        UIHelper.openUrlUseHistory(PPMainMe.this, url);

                    }
                });


            }

        }

        // The ID row shows the email without an arrow, and only non-anonymous members get it.
        memberAdapter.add(new MemberEditItem(getResources().getString(ResourceUtil.get_string("pp_setting_myinfo_id")),
                  member.getEmail(), UIHelper.REQ_CODE_MEMBER_SET_ID, false));
        }


        // The nickname row, shown with an arrow, is added for every member.
        memberAdapter.add(new MemberEditItem(getResources().getString(ResourceUtil.get_string("pp_nickname")),
                member.getNickname(), UIHelper.REQ_CODE_MEMBER_SET_NICK, true));


      memberAdapter.notifyDataSetChanged();

      // Only the nickname row reacts. It opens PPMemberSettingInput with the row's code and
      // current value, and uses that code as the request code, so an OK result rebuilds the screen
      // through init.
      memberItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              MemberEditItem item = memberAdapter.getItem(position);

              if (item.reqKey == UIHelper.REQ_CODE_MEMBER_SET_NICK) {
                  Intent i = new Intent(PPMainMe.this, PPMemberSettingInput.class);
                  i.putExtra("ATTR_CODE", item.reqKey);
                  i.putExtra("ATTR_VALUE", item.value);

                  startActivityForResult(i, item.reqKey);
              }
          }
      });



  }

  /**
   * Builds the contact and friends section only when PPCore holds a contact, which
   * executeCompositeReq sets from the member info; without one the section keeps its layout
   * visibility. Button states come from existContactFriends and existPpFriends, and each handler
   * updates those flags together with the buttons.
   */
  private void settingContacts() {
    Contact contact = PPCore.getInstance().getContact();
    if (contact != null) {
      String phoneNumber = contact.getPhoneNumber();

      View view = findViewById(ResourceUtil.get_id("pp_setting_contacts"));
      view.setVisibility(View.VISIBLE);

      // 이 아래는, 전화번호 설정이 되양 있는 경우만 되도록 한다.
      LinearLayout layMyPhone = (LinearLayout) findViewById(ResourceUtil.get_id("pp_setting_contact_phone"));
      // Opens phone number authentication with ACTIVITY_CONTACT_PHONENUMBER_CHANGE; an OK result
      // falls to init in onActivityResult and reloads the number shown here.
      layMyPhone.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivityForResult(new Intent(getApplicationContext(),
              PPMemberSettingPhoneAuth.class),
              ACTIVITY_CONTACT_PHONENUMBER_CHANGE);
        }
      });

      TextView txtMyPhone = (TextView) findViewById(ResourceUtil.get_id("pp_setting_contact_txt_mynumber"));
      txtMyPhone.setText(phoneNumber);

      setContactRefreshText();

      Button btnAllFriendsInit = (Button) findViewById(ResourceUtil.get_id("pp_setting_friends_refresh_all_btn"));
      final Button btnContactFriendsInit = (Button) findViewById(ResourceUtil.get_id("pp_setting_friends_delete_contact_friend_btn"));
      Button btnGameFriendsInit = (Button) findViewById(ResourceUtil.get_id("pp_setting_friends_delete_game_friend_btn"));
      final Button btnRecentRefresh = (Button) findViewById(ResourceUtil.get_id("pp_setting_contacts_recent_refresh_btn"));


        // With contact friends, the contact button is set to delete them and the all button is
        // enabled. Without them, the contact button switches to re-collecting contacts, and the
        // all button is disabled only when there are no game friends either; otherwise it keeps
        // its layout state. The game button follows existPpFriends.
        if(existContactFriends){
            btnContactFriendsInit.setEnabled(true);
            changeContactsFriendsFunction(false);


            btnAllFriendsInit.setEnabled(true);
        }else{
            btnContactFriendsInit.setEnabled(true);
            changeContactsFriendsFunction(true);

            if(existPpFriends == false)
            {
                btnAllFriendsInit.setEnabled(false);
            }

        }

        if(existPpFriends){
            btnGameFriendsInit.setEnabled(true);
        }else{
            btnGameFriendsInit.setEnabled(false);
        }


        // Resets all friends after confirmation. On success it disables every friend button except
        // the contact one, clears existPpFriends and moves the contact button to recovery mode.
        // Errors are ignored, so the buttons stay as they were.
        btnAllFriendsInit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              UIHelper.showConfirmDiag(PPMainMe.this, getString(ResourceUtil.get_string("pp_setting_friends_alert_refresh_all")), true, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                      // The flag pairs passed to deleteFriendsByType differ per button: true, true
                      // here; false, true for contact friends; and true, false for game friends.
                      PPCore.getInstance().deleteFriendsByType(new ApiCallbackAdapter<String>() {
                          @Override
                          public void onSuccess(String result) {

                              btnAllFriendsInit.setEnabled(false);
                              btnGameFriendsInit.setEnabled(false);
                              btnRecentRefresh.setEnabled(false);
                              existPpFriends = false;

                              changeContactsFriendsFunction(true);

                          }

                          @Override
                          public void onError(Throwable e) {

                          }

                      }, true, true);
                  }
              }, ResourceUtil.get_string("pp_confirm"), true);
          }
        });




      // This button has two modes, chosen by existContactFriends at click time: delete contact
      // friends, or restore phone contacts when there are none.
      btnContactFriendsInit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if(existContactFriends){

                  UIHelper.showConfirmDiag(PPMainMe.this, getString(ResourceUtil.get_string("pp_setting_friends_alert_delete_contact_friend")), true, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          PPCore.getInstance().deleteFriendsByType(new ApiCallbackAdapter<String>() {

                              @Override
                              public void onSuccess(String result) {

                                  changeContactsFriendsFunction(true);

                                  // After contact friends are deleted, the all button stays
                                  // enabled only while game friends remain.
                                  if(existPpFriends == false)
                                  {
                                      btnAllFriendsInit.setEnabled(false);
                                  }

                              }

                              @Override
                              public void onError(Throwable e) {

                              }
                          }, false, true);
                      }
                  }, ResourceUtil.get_string("pp_confirm"), true);



              }else{
                  // 연락처 재수집 처리를 한다.

                  UIHelper.showConfirmDiag(PPMainMe.this, getString(ResourceUtil.get_string("pp_setting_friends_alert_research_contact_friend")), true, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {

                          // Restore, then export, in sequence. Once contacts are restored the
                          // button returns to delete mode, and a successful export sets
                          // contactsRefreshed so the refresh text reads as updated.
                          PPCore.getInstance().restorePhoneContact(new ApiCallbackAdapter<String>() {
                              @Override
                              public void onError(Throwable error) {
                                  PPLog.e("restorePhoneContact error: ", error);
                              }

                              @Override
                              public void onSuccess(String result) {
                                  changeContactsFriendsFunction(false);

                                  btnAllFriendsInit.setEnabled(true);


                                  PPCore.getInstance().exportContacts(new ApiCallbackAdapter<Long>() {

                                      @Override
                                      public void onSuccess(Long result) {
                                          contactsRefreshed = true;
                                          setContactRefreshText();
                                      }

                                      @Override
                                      public void onError(Throwable error) {

                                      }
                                  });

                              }
                          });

                      }
                  }, ResourceUtil.get_string("pp_confirm"), true);


              }
          }
      });



      // Deletes only game friends. Success disables this button and clears existPpFriends, but
      // leaves the all button as it is.
      btnGameFriendsInit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              UIHelper.showConfirmDiag(PPMainMe.this, getString(ResourceUtil.get_string("pp_setting_friends_alert_delete_game_friend")), true, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                                  PPCore.getInstance().deleteFriendsByType(new ApiCallbackAdapter<String>() {

                                  @Override
                                  public void onSuccess(String result) {
                                      btnGameFriendsInit.setEnabled(false);

                                      existPpFriends = false;

                                  }

                                      @Override
                                      public void onError(Throwable e) {

                                      }
                                  }, true, false);
                  }
              }, ResourceUtil.get_string("pp_confirm"), true);
          }
      });

      // Re-exports contacts on demand. The button is enabled only while the contact button is in
      // delete mode, as changeContactsFriendsFunction sets it.
      btnRecentRefresh.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              PPCore.getInstance().exportContacts(new ApiCallbackAdapter<Long>() {

                  @Override
                  public void onSuccess(Long result) {
                      contactsRefreshed = true;
                      setContactRefreshText();
                  }

                  @Override
                  public void onError(Throwable e) {

                  }
              });

          }
      });

    }
  }


  /**
   * Switches the contact-friend row between its two modes and keeps existContactFriends in step.
   * With recovery true it shows the recovery text and the re-collect button, clears the flag and
   * disables recent refresh. With false it shows the delete text and button, sets the flag and
   * enables recent refresh. The views are looked up again on each call.
   */
  private void changeContactsFriendsFunction(boolean recovery){
      TextView txtContactFriendsInit = (TextView)findViewById(ResourceUtil.get_id("pp_setting_friends_delete_contact_friend"));
      Button btnContactFriendsInit = (Button)findViewById(ResourceUtil.get_id("pp_setting_friends_delete_contact_friend_btn"));
      Button btnRecentRefresh = (Button) findViewById(ResourceUtil.get_id("pp_setting_contacts_recent_refresh_btn"));


      if(recovery){
          txtContactFriendsInit.setText(ResourceUtil.get_string("pp_setting_friends_recovery_contact_friend"));
          btnContactFriendsInit.setText(ResourceUtil.get_string("pp_research"));

          existContactFriends = false;

          btnRecentRefresh.setEnabled(false);

      }else{
          txtContactFriendsInit.setText(ResourceUtil.get_string("pp_setting_friends_delete_contact_friend"));
          btnContactFriendsInit.setText(ResourceUtil.get_string("pp_delete"));
          existContactFriends = true;

          btnRecentRefresh.setEnabled(true);

      }

  }


  /**
   * The checkbox means "block", the inverse of the push-allow setting. It is checked before the
   * listener is attached so that loading the state does not write it back; later toggles store
   * !isChecked.
   */
  private void setBlockPush() {
    CheckBox chBlockPush = (CheckBox)findViewById(ResourceUtil.get_id("pp_setting_check_block_push"));

    boolean bPushAllowed = PPImpl.getInstanceIfValid().getPushAllow();

    chBlockPush.setChecked(!bPushAllowed);

    chBlockPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PPImpl.getInstanceIfValid().setPushAllow(!isChecked);
      }
    });
  }

  /**
   * The publisher code from PPCore picks the text and the link case-insensitively: "INT", "NPS",
   * or the default for any other code. The link reads the code again on each tap and opens the URL
   * with ACTION_VIEW.
   */
  private void setPublisherInfo() {
      TextView tvPublisherInfo = (TextView)findViewById(ResourceUtil.get_id("pp_publisher_info"));
      TextView tvPublisherLink = (TextView)findViewById(ResourceUtil.get_id("pp_publisher_info_link"));

      if(PPCore.getInstance().getAppPublisher().equalsIgnoreCase("INT")){
          tvPublisherInfo.setText(ResourceUtil.get_string("pp_publisher_int"));
      }else if(PPCore.getInstance().getAppPublisher().equalsIgnoreCase("NPS")){
		  tvPublisherInfo.setText(ResourceUtil.get_string("pp_publisher_nps"));
      }else{
          tvPublisherInfo.setText(ResourceUtil.get_string("pp_publisher_gms"));
      }

      tvPublisherLink.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {

              String sURL = "";
              if(PPCore.getInstance().getAppPublisher().equalsIgnoreCase("INT")){
                  sURL = getApplicationContext().getString(ResourceUtil.get_string("pp_publisher_int_url"));
              }else if(PPCore.getInstance().getAppPublisher().equalsIgnoreCase("NPS")){
                  sURL = getApplicationContext().getString(ResourceUtil.get_string("pp_publisher_nps_url"));
              }else{
                  sURL = getApplicationContext().getString(ResourceUtil.get_string("pp_publisher_gms_url"));
              }

              Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
              startActivity(intent);

          }
      });

  }

  /**
   * Contact 갱신시간을 설정한다.
   */
  private void setContactRefreshText() {
    Contact contact = PPCore.getInstance().getContact();

    if (contact != null) {
      // 연락처 시간에 대한 정보를 보여준다고 함.
      String contactPostText = "";

      // contactsRefreshed is static and nothing here resets it. After any contact export succeeds,
      // the "updated" text replaces the date, even on a new instance of this screen. Otherwise the
      // contact's refresh date is shown with a 12-hour clock and an am/pm marker, or nothing when
      // there is no date.
      if (contactsRefreshed) {
        contactPostText = getApplicationContext().getString(
            ResourceUtil.get_string("pp_setting_contact_refresh_updated"));
      } else {
        Date date = contact.getRefreshDt();
        if (date != null) {
          contactPostText = "" + DateFormat.format("yyyy-MM-dd h:mm aa", date.getTime());
        }
      }

      String refreshDate = getApplicationContext().getString(
          ResourceUtil.get_string("pp_setting_contacts_recent_refresh"));
      // The label and the suffix are joined with no separator, so any spacing must be in the
      // resource text.
      refreshDate += contactPostText;

      ((TextView) findViewById(ResourceUtil.get_id("pp_setting_contacts_recent_refresh")))
          .setText(refreshDate);
    }
  }


  /**
   * 내 정보를 가져온다
   */
  private void getMyMemberInfo()
  {
      // Single-request load of member info. It shows the loading splash, copies feeling and
      // nickname into the login member on success, and builds the member, contact, logout and
      // anonymous-id parts. On error it builds only the member and logout parts, skips the
      // contacts and shows the network error dialog.
      PPCore.getInstance().getMember(new ApiCallbackAdapter<MemberInfo>() {

          @Override
          public void onPrepare() {
              showLoadingSplash();
          };



          @Override
          public void onError(Throwable error)
          {
              setMyInfo();

              // 로그인 버튼 세팅
              setLogout();

              stopLoadingSplash();

              UIHelper.showConfirmDiag(PPMainMe.this, getString(ResourceUtil.get_string("pp_error_network_diag")));

              return;
          }

          @Override
          public void onSuccess(MemberInfo result) {

              Member member = PPCore.getInstance().getLoginMember();

              member.setFeeling(result.getFeeling());
              member.setNickname(result.getNickname());

              setMyInfo();

              settingContacts();

              // 로그인 버튼 세팅
              setLogout();

              setAnonyMemberId();

              stopLoadingSplash();
          }

      }, 0L);
  }

  /**
   * Sends the two-part request from makeRequest. A transport error goes to gotoError and no
   * section is built. On success the member info updates PPCore's contact and the login member's
   * feeling and nickname, and the SNS part may set disableFindPw. Any exception while reading the
   * parts, such as a missing key, still builds the screen through settingMain(false).
   */
  private void executeCompositeReq() {
    PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
      @Override
      public void onError(Throwable error)
      {
        PPLog.d("pplus", "dashboard composite error " + error);
        gotoError(error);
      }

      @Override
      public void onSuccess(Map<String, CompositeRespItem> result)
      {
        PPLog.d("pplus", "composite req success : " + result);

        try {
          info = (MemberInfo)result.get(reqKeyMember).getResultObject();
          // 하단의 정보를 셋팅한다.
          PPCore.getInstance().setContact(info.getContact());

          Member member = PPCore.getInstance().getLoginMember();

          member.setFeeling(info.getFeeling());
          member.setNickname(info.getNickname());


          SnsSsoResult snsInfo = (SnsSsoResult)result.get(reqKeySns).getResultObject();



          // Password reset is hidden only when SSO is on and the SNS link cannot be disconnected;
          // SSO with a removable link leaves it available.
          if(snsInfo.getSsoYn() == YN.Y && snsInfo.getIsAbleToDisconnect() == false)
          {
            disableFindPw = true;
          }

          settingMain(true);
        } catch (Throwable err) {
          PPLog.w("pplus", "exception : " + err);
          settingMain(false);
        }
      }

      // Builds the member-dependent sections in one pass and ends the loading splash on both
      // outcomes; with isSuccess false it also shows the network error dialog. setMyInfo runs only
      // after disableFindPw has been decided.
      private void settingMain(boolean isSuccess){
        setMyInfo();

        // 하단의 contact 정보를 처리한다.
        settingContacts();

        // 로그인 버튼 세팅
        setLogout();

        setAnonyMemberId();

        // block push 설정
        setBlockPush();

        if (!isSuccess) {
          UIHelper.showConfirmDiag(PPMainMe.this, getString(ResourceUtil.get_string("pp_error_network_diag")));
        }

        stopLoadingSplash();
      }
    }, makeRequest(), null);
  }

  private CompositeUrlRequest makeRequest() {
    Map<String, Object> paramMap = Util.newMap("app_id", PPCore.getInstance().getConfig().appId, "member_id", "@self");
    CompositeUrlRequest compReq = new CompositeUrlRequest(HttpMethod.GET);

    compReq.addReqItem(new CompositeReqItem(reqKeyMember, RequestFactory.MEMBER_INFO, paramMap));
    compReq.addReqItem(new CompositeReqItem(reqKeySns, RequestFactory.GET_SNS_SSO_TOKEN, null));
    PPLog.d("pplus", "url : " + compReq.toString());
    return compReq;
  }

  /**
   * Sections that do not depend on server data, filled as soon as init runs.
   */
  private void initDataWithoutUpdate() {
    setEula();
    setPublisherInfo();
    setCopyright();
  }

  /**
   * Three EULA links, chosen by publisher: the "INT" set or the default set, with the operating
   * policy link in both. Tapping a row passes the item to UIHelper.showEula.
   */
  private void setEula() {
    RoundedRectListView eulaList = (RoundedRectListView)findViewById(ResourceUtil.get_id("pp_list_eula"));

    final PPLabelLinkAdapter<EulaLinkItem> labelAdapter = new PPLabelLinkAdapter<EulaLinkItem>(getApplicationContext());
    eulaList.setAdapter(labelAdapter);
    labelAdapter.setListViewHeightAutoChange(eulaList);

    if(PPCore.getInstance().getAppPublisher().equalsIgnoreCase("INT")){

        labelAdapter.add(new EulaLinkItem(ResourceUtil.get_string("pp_eula_game_service_title"),
                ResourceUtil.get_string("pp_eula_publisher_url")));

        labelAdapter.add(new EulaLinkItem(ResourceUtil.get_string("pp_eula_operate"),
                ResourceUtil.get_string("pp_eula_operate_url")));

        labelAdapter.add(new EulaLinkItem(ResourceUtil.get_string("pp_eula_privacy_int_summary"),
                ResourceUtil.get_string("pp_eula_publisher_privacy_url")));

    }else{

            labelAdapter.add(new EulaLinkItem(ResourceUtil.get_string("pp_setting_eula_mobile_service"),
                                    ResourceUtil.get_string("pp_eula_mobile_service_url")));

            labelAdapter.add(new EulaLinkItem(ResourceUtil.get_string("pp_eula_operate"),
                            ResourceUtil.get_string("pp_eula_operate_url")));

            labelAdapter.add(new EulaLinkItem(ResourceUtil.get_string("pp_eula_privacy_non_summary"),
                    ResourceUtil.get_string("pp_eula_privacy_non_summary_url")));


    }

    labelAdapter.notifyDataSetChanged();

    eulaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> listview, View view, int pos, long id) {
        UIHelper.showEula(PPMainMe.this, labelAdapter.getItem(pos));
      }
    });
  }

  private void setCopyright() {
    TextView tv = (TextView) findViewById(ResourceUtil.get_id("tv_copyright"));
    String copyRight = getString(ResourceUtil.get_string("pp_copyright"));

    if(PPCore.getInstance().getAppPublisher().equalsIgnoreCase("NPS")){
        copyRight = getString(ResourceUtil.get_string("pp_copyright_nps"));
    }
    else
    {
        if(PPCore.getInstance().getAppPublisher().equalsIgnoreCase("INT")){
            copyRight = getString(ResourceUtil.get_string("pp_copyright_int"));
        }



    }


    // Trace with "ab!cd!e": beginIndex is 2 and lastIndex is 5 - 1 = 4. After the marks are
    // removed the text is "abcde", and the span [2, 4) covers "cd". The -1 accounts for the first
    // "!" no longer preceding the second.
    int beginIndex = copyRight.indexOf("!");
    int lastIndex = copyRight.lastIndexOf("!") - 1;

    copyRight = copyRight.replace("!", "");

    SpannableStringBuilder sps = new SpannableStringBuilder(copyRight);
    sps.setSpan(new ForegroundColorSpan(Color.WHITE), beginIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    tv.setText(sps);
  }

  /**
   * Fills the header from the login member, checking each view for null before use. PPUrlImage is
   * given a loading drawable, a default user drawable and the profile URL, and is sized with the
   * big profile coordinates. What getIcon returns is set at once, and the callback swaps in the
   * loaded bitmap.
   */
  protected void setMemberProfileInfo() {
    final Member loggedInMem = PPCore.getInstance().getLoginMember();

    if(playerInfo.getImage() != null){
      playerInfo.getImage().setBackgroundDrawable(new PPUrlImage(Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_default"), getResources()),
          Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_user_icon_default"), getResources()),
          loggedInMem.getProfileImgUrl()).setCustomImageCoord(Utility.getBigProfileImageCoord(getResources())).getIcon(new PPImageCallback() {
            @Override
            public void onImageLoaded(BitmapDrawable content) {
              playerInfo.getImage().setBackgroundDrawable(content);
            }
          }));
    }

    if (playerInfo.getNick() != null)
      playerInfo.getNick().setText(loggedInMem.getNickname());
    if (playerInfo.getFeeling() != null)
      playerInfo.getFeeling().setText(loggedInMem.getFeeling());
  }

  /**
   * Row of the member list. reqKey both identifies the row and serves as the request code when the
   * row opens an editor.
   */
  class MemberEditItem implements PPLabelValueItem {
    String label;
    String value;
    int reqKey;
    boolean showArrow = true;

    public MemberEditItem(String title, String value, int reqKey, boolean showArrow) {
      this.label = title;
      this.value = value;
      this.reqKey = reqKey;
      this.showArrow = showArrow;
    }

    @Override
    public String getLabel() {
      return label;
    }

    @Override
    public String getValue() {
      return value;
    }

    @Override
    public boolean showArrow() {
      return showArrow;
    }
  }

  /**
   * Status row for an SNS service. isSelected is true while the member is not logged in to it, and
   * the button shows the logout text when logged in and the login text otherwise.
   */
  class SnsEditItem implements PPStatusButtonItem {
      String svcName;
      boolean loggedIn;
      String loginStr;
      String logoutStr;
      SnsService svc;

      public SnsEditItem(String svcName, boolean loggedIn, String loginStr, String logoutStr,
          SnsService svc) {
        this.svcName = svcName;
        this.loggedIn = loggedIn;
        this.loginStr = loginStr;
        this.logoutStr = logoutStr;
        this.svc = svc;
      }

      @Override
      public String getTitle() {
        return svcName;
      }

      @Override
      public boolean isSelected() {
        return !loggedIn;
      }

      @Override
      public String getButtonText() {
        return loggedIn ? logoutStr : loginStr;
      }
    }


  /**
   * 익명 계정일때 member_id 표시
   */
  private void setAnonyMemberId() {
    // Shows the member id only for anonymous members; for others the layout keeps its default
    // visibility. Concatenating with an empty string turns the id into text.
    if (isAnonymousUser) {
      findViewById(ResourceUtil.get_id("pp_setting_anony_memberid_layout")).setVisibility(View.VISIBLE);

      TextView tvMemberId = (TextView) findViewById(ResourceUtil.get_id("pp_setting_anony_memberid"));
      tvMemberId.setText(PPCore.getInstance().getMemerId() + "");
    }
  }
}
