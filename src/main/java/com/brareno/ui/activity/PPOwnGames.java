/*
 * Shows the signed-in member's achievement summary and the games they own. reloadData sends one
 * composite GET carrying two named requests, "my_info" and "my_games". On success it fills the
 * summary and the first page of games, and later pages load through the adapter's more listener.
 * Tapping a game opens PPGameInfo. Returning from the login popup may leave for the game instead
 * of reloading.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPAchievementInfo;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;
import java.util.Map;

public class PPOwnGames extends PPTitleActivity {
	
	PPAchievementInfo achvInfo;
	RoundedRectListView gameList;
    private PPGameAdapter gameAdapter;	
    
    /**
     * Request code that onActivityResult treats as the login popup.
     */
    private int ACTIVITY_POPUP_LOGIN = 123;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Utility.checkValidInstance(true)) {
			finish();
		} else {
			setTitle(getString(ResourceUtil.get_string("pp_main_me_mygame")));
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the login popup, resultCode is ignored. The screen exits to the game if the member
        // id differs from the one stored before login, or if the member is no longer anonymous
        // (YN.N). Any other request reloads only on RESULT_OK.
        if (requestCode == ACTIVITY_POPUP_LOGIN) {


            boolean isIdChanged = false;
            long beforeMemberId = LoginControllerDataStore.getMemberSettingBeforeMemberId();
            long currentMemberId = PPCore.getInstance().getLoginMember().getMemberId();

            if (beforeMemberId != currentMemberId) {
                isIdChanged = true;
            }

            if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N) {
                isIdChanged = true;
            }

            if (isIdChanged) {
                UIHelper.exitToGame(this);
            }
        } else if (resultCode == RESULT_OK) {
            reloadData();
        }
    }

	@Override
	void init() {
        achvInfo = (PPAchievementInfo) findViewById(ResourceUtil.get_id("pp_main_me_achv_info"));
        gameList = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_main_me_games"));
        gameList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // Anonymous subclass that shows an arrow on every game row.
        gameAdapter = new PPGameAdapter(getApplicationContext()) {
        	@Override
        	protected boolean showArrow() {
        		return true;
        	}
        };
        gameAdapter.setListViewHeightAutoChange(gameList);
        
        gameList.setAdapter(gameAdapter);
        
        gameAdapter.addEmptyGoneView(findViewById(ResourceUtil.get_id("pp_main_me_own_games")));
        
        setListener();
        
        reloadData();		
    }

	private void setListener() {
	    gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen receives the app id and title as APP_ID and APP_TITLE.
                Intent i = new Intent(PPOwnGames.this, PPGameInfo.class);
                App app = gameAdapter.getItem(position).getApp();

                i.putExtra("APP_ID", app.getAppId());
                i.putExtra("APP_TITLE", app.getAppTitle());
                startActivity(i);
            }
        });
	}
	
	@Override
	protected void reloadData() {

        // isLoadingData is checked and then set, so a call made while it is true sends no request.
        if (!isLoadingData.get()) {
            isLoadingData.set(true);

            showLoadingSplash();

            // The games request combines page 0 with member_id "@self". The info request uses
            // "@self" alone.
            Map<String, Object> paramMap = new PagingParam(0).toMap();
            paramMap.putAll(Util.newMap("member_id", "@self"));

            CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
            req.addReqItem(new CompositeReqItem("my_info", RequestFactory.MEMBER_INFO, Util.newMap("member_id", "@self")));
            req.addReqItem(new CompositeReqItem("my_games", RequestFactory.MEMBER_APPS, paramMap));

            PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

                @Override
                public void onSuccess(Map<String, CompositeRespItem> result) {
                    // Results are looked up by the names given to the request items. Each result
                    // object is cast to the type that request is expected to return.
                    CompositeRespItem resp = result.get("my_info");
                    MemberInfo myInfo = (MemberInfo)resp.getResultObject();

                    // Stores the member's contact in PPCore before the summary is shown.
                    PPCore.getInstance().setContact(myInfo.getContact());

                    setMemberSummaryInfo(myInfo);

                    resp = result.get("my_games");
                    setGameList((PagingList<App>)resp.getResultObject());

                    stopLoadingSplash();
                }

                @Override
                public void onError(Throwable e) {
                    gotoError(e);
                }
            }, req, null);
        }
	}
	
	private void setGameList(PagingList<App> games) {
		// One placeholder icon and size are made here and captured by the more listener, so every
		// page's items share them.
		final BitmapDrawable icon = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), ResourceUtil.get_drawable("pp_loading_icon_game")));
        final int imgWidth = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_app"));

		gameAdapter.clear();
		for (App game : games.getList()) {
			gameAdapter.add(new PPGameItem(game, icon, imgWidth));
		}

		gameAdapter.setPagingParam(games.nextPageParam());
        gameAdapter.setOnMoreListener(new OnMoreListener() {

            @Override
            public void onMore(PagingParam nextPagingParam) {
                PPCore.getInstance().getMemberAppList(gameAdapter.new MoreApiCallback<App>() {

                    @Override
                    public void addItem(List<App> list) {
                        for (App game : list) {
                            gameAdapter.add(new PPGameItem(game, icon, imgWidth));
                        }
                    }
                }, -1, nextPagingParam);
            }
        });

        gameAdapter.notifyDataSetChanged();

		// The plural form is chosen from getPPQuantity(total), and applyFormatArg then puts the
		// total into the text.
		String strQuanText = getApplicationContext().getResources().getQuantityString(ResourceUtil.get_plurals("pp_me_own_games"), Utility.getPPQuantity(games.getTotal()));
		((TextView)findViewById(ResourceUtil.get_id("pp_main_me_own_games"))).setText(strQuanText);
		Utility.applyFormatArg(((TextView)findViewById(ResourceUtil.get_id("pp_main_me_own_games"))), games.getTotal());
		
		achvInfo.setTotalGameCount(games.getTotal());
	}

	/**
	 * Passes total and earned points, and total and achieved counts, from the member summary to
	 * the header widget.
	 */
	private void setMemberSummaryInfo(MemberInfo myInfo) {
		MemberAchvSummary summary = myInfo.getSummary();
		achvInfo.setPoint(summary.getTotalPoint(), summary.getEarnedPoint());
		achvInfo.setCount(summary.getTotalCount(), summary.getAchievedCount());
	}
	
	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_own_games");
	}
}
