/*
 * Drives the SDK's screens end to end from the game's side. Each test gets a new FacadeHarness,
 * usually signs a member up, then calls a facade opener or starts an activity directly. It waits
 * for the expected activity on top and checks its visible texts, the web view's URL or the
 * delegate events. Events are strings of the form key|method|message, which await matches by
 * prefix, and host.idle runs pending main-thread work while the local API server answers requests.
 * The helpers collect visible text recursively, click list rows, confirm the latest dialog and
 * poll until a text appears.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.ui.activity.PPAchievementMain;
import com.brareno.ui.activity.PPCampaign;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.activity.PPFriendsFriends;
import com.brareno.ui.activity.PPGameInfo;
import com.brareno.ui.activity.PPInLinkWebViewActivity;
import com.brareno.ui.activity.PPInspection;
import com.brareno.ui.activity.PPLeaderBoard;
import com.brareno.ui.activity.PPLeaderBoardList;
import com.brareno.ui.activity.PPMainFriend;
import com.brareno.ui.activity.PPMainGame;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.activity.PPMessageMain;
import com.brareno.ui.activity.PPNoticeList;
import com.brareno.ui.activity.PPOwnGames;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.PPTermsAndPolicy;
import com.brareno.ui.activity.login.PPMemberMerge;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.activity.login.PPUnregisterMemberConfirm;
import com.brareno.ui.activity.login.PPWelcome;
import com.brareno.ui.internal.Utility;
import com.fennovex.granatha.RootActivity;

import gameplatform.stub.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The dashboard, achievement, leaderboard, notice, banner, help and terms screens, opened as the game opens them. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
	/**
	 * Built in setUp for every test and closed in tearDown.
	 */
	private FacadeHarness sdk;
	/** The member that signed up. */
	private JSONObject member;

	@Before
	public void setUp() {
		sdk = new FacadeHarness();
	}

	@After
	public void tearDown() {
		// the answers on their way come in, so that no request of this test stays running
		sdk.host.idle(300);
		sdk.close();
	}

	private void signUp() throws JSONException {
		String login = sdk.signUp("me@example.com", "secret123");
		assertNotNull(login);
		// The signup event starts with "signup|onLogin|"; the rest is the login JSON, whose
		// value.member holds fields such as nickname and member_id.
		member = new JSONObject(login.substring("signup|onLogin|".length())).getJSONObject("value").getJSONObject("member");
	}

	/** The texts that the top activity shows once text is among them, or after 10 s. */
	private List<String> shownWith(String text) {
		List<String> out;
		// Polls in 20 ms idle steps and returns the last texts gathered even if the text never
		// appears, so callers assert on the result.
		long end = System.currentTimeMillis() + 10000;
		do {
			sdk.host.idle(20);
			out = new ArrayList<String>();
			// The decor view of the current top activity is read again on each pass, because the
			// top activity can change while waiting.
			collect(sdk.host.top().getWindow().getDecorView(), out);
		} while (!out.contains(text) && System.currentTimeMillis() < end);
		return out;
	}

	private void openDashboard() {
		// Waits until the member's email is shown, so later taps act on a dashboard that already
		// shows the member.
		assertTrue(sdk.facade.openDashboard(0));
		assertNotNull(sdk.awaitTop(PPMainMe.class, 5000));
		shownWith("me@example.com");
	}

	/**
	 * Taps the positive button of the most recent dialog and then runs the work that the tap
	 * posts.
	 */
	private void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		sdk.host.idle(0);
	}

	private static void collect(View view, List<String> out) {
		// A view that is not visible is skipped with its whole subtree, so texts inside it never
		// count.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		// The instanceof check in the loop condition ends the loop at once for views that are not
		// groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), out);
		}
	}

	private void clickRow(String listId, int position) {
		ListView list = (ListView) sdk.host.find(listId);
		// Uses the row's child view at that position, so the row must already be laid out; the
		// position is also passed as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
		sdk.host.idle(0);
	}

	private String lastLoadedUrl() {
		// Returns the URL most recently passed to loadUrl on the harness's web view.
		return shadowOf(sdk.webView()).getLastLoadedUrl();
	}

	@Test
	public void dashboardShowsTheMemberAndClosesToTheGame() throws JSONException {
		signUp();
		assertTrue(sdk.facade.openDashboard(0));
		assertNotNull(sdk.awaitTop(PPMainMe.class, 5000));
		List<String> texts = shownWith("me@example.com");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("me@example.com", "Forgot password?")));
		// Fails only if a dialog is still showing; a dialog shown and dismissed earlier does not
		// count.
		assertFalse("no error dialog", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		sdk.tap("pp_topstatus_close");
		// Closing the dashboard sends onViewClose with value 0 to the main key, and the game's
		// root activity is on top again.
		assertEquals("main|onViewClose|{\"result_code\":\"000\",\"value\":0}", sdk.await("main|onViewClose|", 10000));
		assertTrue(sdk.host.top() instanceof RootActivity);
	}

	@Test
	public void feelingBoxOpensTheFeelingDialogWhoseTextIsSaved() throws JSONException {
		signUp();
		openDashboard();
		sdk.tap("pp_player_chatbox");
		// the dialog's field has no id name; PPPlayerInfo gives it the id 888
		((EditText) ShadowDialog.getLatestDialog().findViewById(888)).setText("Ready to raid");
		// Confirming saves the text: the event's value carries the new feeling with profile_image
		// false, and the dashboard field shows it.
		confirm();
		assertEquals("main|onProfileChange|{\"result_code\":\"000\",\"value\":{\"feeling\":\"Ready to raid\",\"profile_image\":false}}",
				sdk.await("main|onProfileChange|", 10000));
		assertEquals("Ready to raid", ((TextView) sdk.host.find("pp_player_feeling")).getText().toString());
	}

	@Test
	public void dashboardLogoutEndsTheSessionAndTheOpenersThenRefuse() throws JSONException {
		signUp();
		openDashboard();
		sdk.tap("pp_main_me_logout");
		// Confirming the logout dialog closes the dashboard and reports onViewClose, as the close
		// button does.
		confirm();
		assertNotNull(sdk.await("main|onViewClose|", 10000));
		assertTrue(sdk.host.top() instanceof RootActivity);

		// After logout every opener returns false and starts nothing, which the idle and the root
		// check below confirm.
		assertFalse(sdk.facade.openDashboard(0));
		assertFalse(sdk.facade.openAchievement());
		assertFalse(sdk.facade.openLeaderboard());
		assertFalse(sdk.facade.openLeaderboardDetail(1));
		sdk.host.idle(300);
		assertTrue(sdk.host.top() instanceof RootActivity);
	}

	@Test
	public void guestDashboardOffersAccountLoginAndDeletingTheGuest() {
		// The guest path goes through the welcome screen and the anonymous login button to the
		// publisher policy page, which is agreed to by following its agree link.
		sdk.facade.login("guest");
		sdk.awaitTop(PPWelcome.class, 5000);
		sdk.tap("pp_btn_anony_login");
		sdk.awaitTop(PPPublisherPolicy.class, 5000);
		sdk.followLink("brareno://closeview?link=agree");
		String login = sdk.await("guest|onLogin|", 5000);
		assertNotNull(login);

		assertTrue(sdk.facade.openDashboard(0));
		assertNotNull(sdk.awaitTop(PPMainMe.class, 5000));
		// A guest sees guest deletion and account login instead of the password reset entry.
		List<String> texts = shownWith("Delete guest account");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Delete guest account", "Log in with an account")));
		assertFalse(texts.toString(), texts.contains("Forgot password?"));
		sdk.tap("pp_setting_login_btn");
		assertNotNull(sdk.awaitTop(PPMemberMerge.class, 10000));
		// Finishing the merge screen returns to the dashboard, and for a guest the logout button
		// then opens the unregister confirmation.
		sdk.host.top().finish();
		sdk.awaitTop(PPMainMe.class, 10000);
		sdk.tap("pp_main_me_logout");
		assertNotNull(sdk.awaitTop(PPUnregisterMemberConfirm.class, 10000));
	}

	@Test
	public void contactFriendsButtonSearchesAgainOrDeletesByWhatIsThere() throws JSONException {
		signUp();
		openDashboard();
		TextView label = (TextView) sdk.host.find("pp_setting_friends_delete_contact_friend");
		assertEquals("Find friends from contacts again", label.getText().toString());
		// Each confirmed tap flips the button between its two states, changing both the label and
		// whether the recent-contacts refresh is enabled.
		sdk.tap("pp_setting_friends_delete_contact_friend_btn");
		confirm();
		assertTrue(shownWith("Delete friends from contacts").contains("Delete friends from contacts"));
		assertTrue(sdk.host.find("pp_setting_contacts_recent_refresh_btn").isEnabled());

		sdk.tap("pp_setting_friends_delete_contact_friend_btn");
		confirm();
		assertTrue(shownWith("Find friends from contacts again").contains("Find friends from contacts again"));
		assertFalse(sdk.host.find("pp_setting_contacts_recent_refresh_btn").isEnabled());
	}

	@Test
	public void ownGamesShowTheSummaryAndOpenTheGameInfo() throws JSONException {
		signUp();
		openDashboard();
		sdk.tap("pp_main_me_own_games");
		assertNotNull(sdk.awaitTop(PPOwnGames.class, 10000));
		List<String> texts = shownWith("Game 1");
		// The summary line shows achievements reached out of the total, based on the server's
		// data.
		assertTrue(texts.toString(), texts.contains("Achievements 1 / 2"));
		assertTrue(texts.toString(), texts.contains("Game 1"));

		clickRow("pp_main_me_games", 0);
		assertNotNull(sdk.awaitTop(PPGameInfo.class, 10000));
		assertEquals("Game 1", ((TextView) sdk.host.find("pp_main_game_title")).getText().toString());
	}

	@Test
	public void friendMenuOpensFriendsAndMessages() throws JSONException {
		signUp();
		// Started from the root activity with a plain intent instead of through a facade opener.
		sdk.host.root.startActivity(new Intent(sdk.host.root, PPMainFriend.class));
		assertNotNull(sdk.awaitTop(PPMainFriend.class, 10000));
		shownWith("Messages");
		// Row 0 of the selector opens the friends list and row 1 the messages.
		clickRow("pp_selector", 0);
		assertNotNull(sdk.awaitTop(PPFriendsFriends.class, 10000));
		sdk.host.top().finish();
		sdk.awaitTop(PPMainFriend.class, 10000);
		clickRow("pp_selector", 1);
		assertNotNull(sdk.awaitTop(PPMessageMain.class, 10000));
	}

	@Test
	public void gameMenuShowsTheNoticesWhichUnfoldInTheNoticeList() throws JSONException {
		signUp();
		sdk.host.root.startActivity(new Intent(sdk.host.root, PPMainGame.class));
		assertNotNull(sdk.awaitTop(PPMainGame.class, 10000));
		List<String> texts = shownWith("Welcome");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Game 1", "Welcome")));

		// A notice row opens the notice list, where the notice body stays hidden until its row is
		// clicked.
		clickRow("pp_main_game_notification_listview", 0);
		assertNotNull(sdk.awaitTop(PPNoticeList.class, 10000));
		assertFalse(shownWith("Welcome").contains("The game platform is open."));
		ListView list = (ListView) sdk.host.find("pp_main_game_notification_listview");
		// Here the row view's own click is used rather than the list's item click.
		list.getChildAt(0).performClick();
		assertTrue(shownWith("The game platform is open.").contains("The game platform is open."));
	}

	@Test
	public void achievementsShowWhatTheMemberReached() throws JSONException {
		signUp();
		assertTrue(sdk.facade.openAchievement());
		assertNotNull(sdk.awaitTop(PPAchievementMain.class, 10000));
		// A reached achievement ends with "· Achieved", while the ten-login one shows only its
		// points.
		List<String> texts = shownWith("Log in once. · 10 points · Achieved");
		assertTrue(texts.toString(), texts.contains("Log in once. · 10 points · Achieved"));
		assertTrue(texts.toString(), texts.contains("Log in ten times. · 20 points"));

		sdk.host.top().onBackPressed();
		assertEquals("main|onViewClose|{\"result_code\":\"000\",\"value\":0}", sdk.await("main|onViewClose|", 10000));
	}

	@Test
	public void leaderboardMenuLeadsToTheRankingOfAllPlayersAndOfFriends() throws JSONException {
		signUp();
		assertTrue(sdk.facade.openLeaderboard());
		assertNotNull(sdk.awaitTop(PPLeaderBoardList.class, 10000));
		assertTrue(shownWith("Logins").contains("Logins"));
		clickRow("boardlist", 0);
		assertNotNull(sdk.awaitTop(PPLeaderBoard.class, 10000));
		// The signed-up member is expected first in the all-players ranking, shown as rank, dot
		// and nickname.
		String me = "1. " + member.getString("nickname");
		assertTrue(shownWith("2. Mina").containsAll(Arrays.asList(me, "2. Mina")));
		sdk.tap("pp_lb_rank_txt_frnd");
		// the all-players ranking stays on screen while the friends' one loads
		List<String> friends = new ArrayList<String>();
		// Passes once the member is listed and the other player is gone, so the friends' ranking
		// holds only the member.
		sdk.until("only the member in the friends' ranking", () -> {
			friends.clear();
			collect(sdk.host.top().getWindow().getDecorView(), friends);
			return friends.contains(me) && !friends.contains("2. Mina");
		});

		// back from the ranking goes to the menu; back from the menu goes to the game
		sdk.host.top().onBackPressed();
		assertNotNull(sdk.awaitTop(PPLeaderBoardList.class, 10000));
		// A 300 ms wait that returns null shows that the first back press did not close the view.
		assertNull(sdk.await("main|onViewClose|", 300));
		sdk.host.top().onBackPressed();
		assertNotNull(sdk.await("main|onViewClose|", 10000));

		// The detail opener goes straight to a ranking by its number, without passing through the
		// menu.
		assertTrue(sdk.facade.openLeaderboardDetail(1));
		assertNotNull(sdk.awaitTop(PPLeaderBoard.class, 10000));
		assertTrue(shownWith(me).contains(me));
	}

	@Test
	public void promotionBannerHiddenForTodayIsNotShownAgain() throws JSONException {
		signUp();
		assertTrue(sdk.facade.openPromotionBanner("main", "my-payload"));
		assertNotNull(sdk.awaitTop(PPPromotionBanner.class, 10000));
		// The banner page URL carries the app id and the payload given to openPromotionBanner.
		assertTrue(lastLoadedUrl(), lastLoadedUrl().contains("/banners/1?app_id=1&payload=my-payload"));

		// An ordinary web link opens in a separate in-app web view activity, whose close button
		// returns to the banner.
		sdk.followLink("https://example.com/event");
		assertNotNull(sdk.awaitTop(PPInLinkWebViewActivity.class, 10000));
		assertEquals("https://example.com/event", lastLoadedUrl());
		sdk.tap("btn_close");
		sdk.awaitTop(PPPromotionBanner.class, 10000);

		// Checking the box before closing keeps the banner hidden afterwards, and the close
		// reports value 1.
		sdk.tap("pp_banner_check");
		sdk.tap("btn_close");
		assertEquals("main|onViewClose|{\"result_code\":\"000\",\"value\":1}", sdk.await("main|onViewClose|", 10000));
		assertTrue(sdk.host.top() instanceof RootActivity);

		// Counting the events first isolates the answer to the second open, which must be a single
		// onViewClose with value 1 while no banner appears.
		int before = sdk.events().size();
		sdk.facade.openPromotionBanner("main", "");
		sdk.until("banner answered", () -> sdk.events().size() > before);
		assertTrue(sdk.host.top() instanceof RootActivity);
		assertEquals(Arrays.asList("main|onViewClose|{\"result_code\":\"000\",\"value\":1}"), sdk.events().subList(before, sdk.events().size()));
	}

	@Test
	public void promotionBannerClosesAtOnceWithoutAMatchOrAServer() {
		// A keyword with no matching banner closes at once with value 1.
		sdk.facade.openPromotionBanner("no-such-keyword", "");
		assertEquals("main|onViewClose|{\"result_code\":\"000\",\"value\":1}", sdk.await("main|onViewClose|", 10000));
		// With the API server stopped, a known keyword also closes at once with the same single
		// event and no screen.
		sdk.api.stop();
		int before = sdk.events().size();
		sdk.facade.openPromotionBanner("main", "");
		sdk.until("banner answered", () -> sdk.events().size() > before);
		assertEquals(Arrays.asList("main|onViewClose|{\"result_code\":\"000\",\"value\":1}"), sdk.events().subList(before, sdk.events().size()));
		assertTrue(sdk.host.top() instanceof RootActivity);
	}

	@Test
	public void maintenanceHoldsTheLoginAndConfirmingClosesTheGame() {
		// The server reports maintenance, so the login shows the inspection page instead of the
		// welcome screen.
		sdk.api.setInspectionOpen(true);
		sdk.facade.login("k1");
		assertNotNull(sdk.awaitTop(PPInspection.class, 10000));
		assertTrue(lastLoadedUrl(), lastLoadedUrl().endsWith("/inspection"));
		sdk.tap("btn_ok");
		// Confirming kills the app's own process, and no event for the k1 login key arrives
		// afterwards.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(sdk.await("k1|", 300));
	}

	@Test
	public void maintenanceLetsAnAppThatMayKeepRunningGoOnWithTheLogin() {
		// The extra list holds "1", which matches the app_id=1 the screens send; with it,
		// confirming continues the login to the welcome screen and the process is not killed.
		sdk.api.setInspectionOpen(true, new String[0], new String[] { "1" });
		sdk.facade.login("k1");
		assertNotNull(sdk.awaitTop(PPInspection.class, 10000));
		sdk.tap("btn_ok");
		assertNotNull(sdk.awaitTop(PPWelcome.class, 10000));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void customerCenterShowsTheMembersHelpPageAndClosesByItsLink() throws JSONException {
		signUp();
		assertTrue(sdk.facade.openCustomerCenter());
		assertNotNull(sdk.awaitTop(PPCustomerCenter.class, 10000));
		String url = lastLoadedUrl();
		// The help URL, on the local server's port, carries the app id, the member id and the user
		// name as query parameters.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + sdk.api.getPort() + "/matrix/www/mobile/help?app_id=1&member_id=" + member.getLong("member_id") + "&"));
		assertTrue(url, url.contains("&user_name=me@example.com&"));

		// The overview link with close=true closes the page and reports value 3.
		sdk.followLink("brareno://overview?close=true");
		assertEquals("main|onViewClose|{\"result_code\":\"000\",\"value\":3}", sdk.await("main|onViewClose|", 10000));
		assertTrue(sdk.host.top() instanceof RootActivity);
	}

	@Test
	public void customerCenterKeepsAPlusInTheMembersEmail() {
		sdk.signUp("me+cs@example.com", "secret123");
		assertTrue(sdk.facade.openCustomerCenter());
		assertNotNull(sdk.awaitTop(PPCustomerCenter.class, 10000));
		String url = lastLoadedUrl();
		// The plus is encoded as %2B so that it is not read as a space, while the @ is left as it
		// is.
		assertTrue(url, url.contains("&user_name=me%2Bcs@example.com&"));
	}

	@Test
	public void customerCenterOfTheLiveServerIsOpenedOverHttps() throws JSONException {
		signUp();
		// Setting target_server to 2 moves the help page to the live portal host over https.
		sdk.facade.setProperties("{\"target_server\":2}");
		assertTrue(sdk.facade.openCustomerCenter());
		assertNotNull(sdk.awaitTop(PPCustomerCenter.class, 10000));
		String url = lastLoadedUrl();
		assertTrue(url, url.startsWith("https://www.sdkportal.example/mobile/help?app_id=1&member_id=" + member.getLong("member_id") + "&"));
	}

	@Test
	public void termsPageClosesByItsCloseLinkOnly() {
		sdk.facade.openTermsAndPolicy();
		assertNotNull(sdk.awaitTop(PPTermsAndPolicy.class, 10000));
		assertEquals("http://127.0.0.1:" + sdk.api.getPort() + "/api/mobile/policies/terms?app_id=1", lastLoadedUrl());
		// close=false leaves the page open; only close=true closes it and reports value 0.
		sdk.followLink("brareno://closeview?close=false");
		assertTrue(sdk.host.top() instanceof PPTermsAndPolicy);
		sdk.followLink("brareno://closeview?close=true");
		assertEquals("main|onViewClose|{\"result_code\":\"000\",\"value\":0}", sdk.await("main|onViewClose|", 10000));
		assertTrue(sdk.host.top() instanceof RootActivity);
	}

	@Test
	public void dashboardTermsRowOpensTheEula() throws JSONException {
		signUp();
		openDashboard();
		// Row 1 of the terms list is the operation policy, shown with its title and loaded from
		// the eula path under the server's URL prefix.
		clickRow("pp_list_eula", 1);
		assertNotNull(sdk.awaitTop(PPEula.class, 10000));
		assertEquals("Operation policy", ((TextView) sdk.host.find("pp_title_text")).getText().toString());
		assertEquals("http://127.0.0.1:" + sdk.api.getPort() + ApiServer.URL_PREFIX + "/eula/operation?app_id=1", lastLoadedUrl());
	}

	@Test
	public void campaignShowsEachPageInTurn() {
		// Pages are shown one at a time: the closeview link moves on to the next page, and the
		// close button then returns to the game.
		Utility.popupCampaign(new ArrayList<String>(Arrays.asList("https://example.com/c1", "https://example.com/c2")));
		assertNotNull(sdk.awaitTop(PPCampaign.class, 10000));
		assertEquals("https://example.com/c1", lastLoadedUrl());
		sdk.followLink("brareno://closeview");
		assertEquals("https://example.com/c2", lastLoadedUrl());
		// Closing on the last page leaves the root activity on top.
		sdk.tap("btn_close");
		assertTrue(sdk.host.top() instanceof RootActivity);
	}
}
