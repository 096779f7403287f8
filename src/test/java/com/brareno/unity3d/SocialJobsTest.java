/*
 * Drives the SDK's profile, member-setting, phone-check, contact, invitation and friend features
 * the way the game calls them: a facade call, then the screens the SDK opens, found by view id
 * name, typed into and tapped. Outcomes come back as "caller|callback|json" event strings, awaited
 * with event(), and as text on screens and dialogs, found by the recursive shows() search.
 * verifyPhone chains these helpers: it captures System.out while the confirm step runs to read the
 * texted code, tries a wrong code, then the right one. Tests needing a session call logIn first;
 * the others build a bare harness to reach failure paths.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.ui.activity.PPFindPPFriend;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.activity.PPMemberSettingInput;
import com.brareno.ui.activity.PPMemberSettingPhoneAuth;
import com.brareno.ui.activity.PPMemberSettingPhoneAuthConfirm;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.dialog.PPFriendBlock;
import com.brareno.ui.dialog.PPSetProfileArea;
import com.brareno.ui.dialog.PPSetProfileImage;
import com.brareno.ui.dialog.PPSetProfileNickname;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.SnsLoginListener;
import com.brareno.ui.internal.UIHelper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The profile, member-setting, contact, invitation and friend jobs, from PPFacade as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	/**
	 * The application whose SMS, toast and started-activity shadows the tests read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Assigned in each test by logIn or directly; tearDown idles and closes it, so it must never
	 * be left null.
	 */
	private FacadeHarness sdk;

	@After
	public void tearDown() {
		// the SDK runs one request of a kind at a time: one still running would hold the next test's
		sdk.host.idle(300);
		// Closing the harness ends the SDK run this test started.
		sdk.close();
	}

	/** Logs in as a member of an outside platform, whose session the SDK signs in without screens. */
	private void logIn() {
		// The trailing comma lets the harness splice this fragment in front of its own properties.
		sdk = new FacadeHarness("\"external_platform_code\":0,\"external_platform_session_id\":\"kakao-31\",");
		sdk.facade.login("k");
		assertNotNull(sdk.await("k|onLogin|", 5000));
	}

	/** The first event that starts with prefix, failing the test when none comes within 5 s. */
	private String event(String prefix) {
		String event = sdk.await(prefix, 5000);
		// On failure the message lists every event seen, so a mistyped prefix or wrong caller
		// shows at once.
		assertNotNull("no " + prefix + " in " + sdk.events(), event);
		return event;
	}

	/** Runs the host until an activity of that type is on top. */
	private <T extends Activity> T screen(Class<T> type) {
		// awaitTop gives null on timeout; the assertion then names the activity that is on top
		// instead.
		T top = sdk.awaitTop(type, 5000);
		assertNotNull(type.getSimpleName() + " not on top but " + sdk.host.top(), top);
		return top;
	}

	/**
	 * Finds the view by its id name and casts it, so an id naming something other than an EditText
	 * throws ClassCastException.
	 */
	private void type(String idName, String text) {
		((EditText) sdk.host.find(idName)).setText(text);
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// Builds the row view fresh from the adapter, with no view to reuse, and passes the
		// position as both position and id, as a real tap on that row would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Whether the screen shows this text. */
	private static boolean shows(View view, String text) {
		// Only a shown TextView whose whole text equals the text matches; a substring does not.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		// Depth-first over children; the instanceof check in the loop condition ends the loop at
		// once for views that are not groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private boolean shows(String text) {
		// Looks only in the top activity's own window; dialogs live in other windows, which is why
		// dialog() searches the dialog's decor view.
		return shows(sdk.host.top().getWindow().getDecorView(), text);
	}

	/** Runs the host until a dialog that shows this text is showing; returns it. */
	private Dialog dialog(String text) {
		// All three conditions are polled together, so only the latest dialog counts, and only
		// while it is showing that text.
		sdk.until("dialog " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the dashboard and waits until it has loaded the member (so no request of it is left running). */
	private PPMainMe openDashboard() {
		// Opens the dashboard on the game's behalf with argument 0 and waits for the PPMainMe
		// screen.
		sdk.facade.openDashboard(0);
		PPMainMe me = screen(PPMainMe.class);
		// The contacts row becomes visible only once the member has loaded.
		sdk.until("dashboard loaded", () -> sdk.host.find("pp_setting_contacts").isShown());
		return me;
	}

	/** Verifies the phone number through the dashboard's phone screens, reading the code that the platform texts. */
	private void verifyPhone(String number) {
		openDashboard();
		// The phone row leads to the number-entry screen; OK there makes the platform text a code.
		sdk.tap("pp_setting_contact_phone");
		screen(PPMemberSettingPhoneAuth.class);
		type("diag_et1", number);
		// Only the output printed between the OK tap and the confirm screen is searched, so codes
		// from earlier runs cannot match.
		String sms = printedWhile(() -> {
			sdk.tap("pp_btn_ok");
			screen(PPMemberSettingPhoneAuthConfirm.class);
		});
		// The pattern is the number with dashes removed, a fixed label matched literally through
		// Pattern.quote, then the code's digits in group 1; 010-2222-3333 is looked for as
		// 01022223333.
		Matcher code = Pattern.compile("SMS to " + number.replace("-", "") + ": " + Pattern.quote("????????????: ") + "(\\d+)").matcher(sms);
		assertTrue(sms, code.find());

		// Prefixing "x" makes a code that cannot match, to check the mismatch dialog and that the
		// confirm screen stays on top.
		type("diag_et1", "x" + code.group(1));
		sdk.tap("pp_btn_confirm");
		dialog("\nThe code does not match.\n").dismiss();
		assertTrue(sdk.host.top() instanceof PPMemberSettingPhoneAuthConfirm);

		type("diag_et1", code.group(1));
		sdk.tap("pp_btn_confirm");
		screen(PPMainMe.class);
		// The dashboard shows the verified number without dashes.
		sdk.until("dashboard shows the number", () -> shows(number.replace("-", "")));
		// Finishing the dashboard and idling hands the top of the stack back to whatever was
		// beneath it for the rest of the test.
		sdk.host.top().finish();
		sdk.host.idle(0);
	}

	/** What the stand-ins print while the step runs (the platform's texts to phones). */
	private static String printedWhile(Runnable step) {
		// The original stream is kept so the finally block restores it even when the step throws.
		PrintStream out = System.out;
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// Each byte goes to the original stdout and to the copy; autoflush keeps the console
		// output in step.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				copy.write(b);
			}
		}, true));
		try {
			step.run();
		} finally {
			System.setOut(out);
		}
		// Decoded with the platform's default charset.
		return copy.toString();
	}

	// Profile fields ----------------------------------------------------------------------------

	@Test
	public void getProfileReadsOneFieldOfTheMember() {
		logIn();
		// getProfile(field, caller) answers on that caller; the logged-in member's nickname begins
		// with "Player".
		sdk.facade.getProfile("nickname", "p1");
		String nickname = event("p1|");
		assertTrue(nickname, nickname.startsWith("p1|onProfile|") && nickname.contains("\"nickname\":\"Player")
				&& nickname.contains("\"profile_type\":\"nickname\""));

		sdk.facade.getProfile("gender", "p2");
		// An unset gender comes back as an empty string inside the value object.
		assertTrue(event("p2|").startsWith("p2|onProfile|{\"result_code\":\"000\",\"value\":{\"gender\":\"\"}"));

		// a member without a picture has none, not the text "null"
		sdk.facade.getProfile("image", "p3");
		assertTrue(event("p3|").startsWith("p3|onProfile|{\"result_code\":\"000\",\"value\":{\"profile_img_url\":null"));
	}

	@Test
	public void getProfileFailsWithoutASession() {
		// Bare harness, no login: both reads fail, and the single-field failure still names the
		// field it was asked for.
		sdk = new FacadeHarness();
		sdk.facade.getProfile("area", "p1");
		String fail = event("p1|");
		assertTrue(fail, fail.startsWith("p1|onProfileFail|") && fail.contains("\"profile_type\":\"area\""));
		sdk.facade.getProfileAll("p2");
		assertTrue(event("p2|").startsWith("p2|onProfileAllFail|"));
	}

	@Test
	public void getProfileAllReadsEveryField() {
		logIn();
		// getProfileAll answers with nickname, gender and area (an object) in one event.
		sdk.facade.getProfileAll("p1");
		String all = event("p1|");
		assertTrue(all, all.startsWith("p1|onProfileAll|") && all.contains("\"nickname\":\"Player") && all.contains("\"gender\"")
				&& all.contains("\"area\":{"));
	}

	// Profile screens ---------------------------------------------------------------------------

	@Test
	public void openProfileChangesTheNicknameAndAnswersItsCaller() {
		logIn();
		// openProfile answers its own caller and also sends onProfileChange and onViewClose to the
		// "main" caller.
		sdk.facade.openProfile("nickname", "o1");
		screen(PPSetProfileNickname.class);
		type("edit_profile_nickname", "Hero");
		sdk.tap("btn_ok");

		assertEquals("o1|onProfile|{\"result_code\":\"000\",\"value\":{\"nickname\":\"Hero\"},\"profile_type\":\"nickname\"}", event("o1|"));
		assertTrue(event("main|onProfileChange|").contains("\"nickname\":\"Hero\""));
		assertEquals("main|onViewClose|{\"result_code\":\"000\",\"value\":5}", event("main|onViewClose|"));
		// Reading the field afterwards proves the change was saved, not only reported.
		sdk.facade.getProfile("nickname", "p1");
		assertTrue(event("p1|").contains("\"nickname\":\"Hero\""));
	}

	@Test
	public void nicknameDialogKeepsShortAndTakenNamesOutAndBackIsACancel() {
		logIn();
		sdk.facade.openProfile("nickname", "o1");
		PPSetProfileNickname dialog = screen(PPSetProfileNickname.class);
		// "H" is refused; the alert that follows is finished by hand and the nickname dialog comes
		// back on top.
		type("edit_profile_nickname", "H");
		sdk.tap("btn_ok");
		screen(PPAlertDialog.class).finish();
		screen(PPSetProfileNickname.class);

		// OK takes taps again 300 ms of main-looper time after a refusal
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// "Mina" belongs to another member in the server's data, so it is refused as taken.
		type("edit_profile_nickname", "Mina");
		sdk.tap("btn_ok");
		screen(PPAlertDialog.class).finish();
		// The same dialog instance is still on top, and with a 0 ms wait nothing has yet been sent
		// to "o1".
		assertEquals(dialog, screen(PPSetProfileNickname.class));
		assertNull(sdk.await("o1|", 0));

		// Back counts as a cancel: "o1" gets onProfileFail and the nickname stays as it was.
		dialog.onBackPressed();
		String cancel = event("o1|");
		assertTrue(cancel, cancel.startsWith("o1|onProfileFail|") && cancel.contains("\"profile_type\":\"nickname\""));
		sdk.facade.getProfile("nickname", "p1");
		assertTrue(event("p1|").contains("\"nickname\":\"Player"));
	}

	@Test
	public void areaDialogSavesTheCountyChosenInADistrict() {
		logIn();
		sdk.facade.openProfile("area", "o1");
		PPSetProfileArea dialog = screen(PPSetProfileArea.class);
		GridView grid = (GridView) sdk.host.find("profile_area");
		// Districts load after the dialog opens, so the test waits until "Busan" appears.
		sdk.until("districts listed", () -> shows("Busan"));
		// Position 0 opens Seoul's counties, which the test knows by "Mapo" showing.
		clickItem(grid, 0);
		sdk.until("counties of Seoul listed", () -> shows("Mapo"));
		// the grid takes clicks again 300 ms of main-looper time after the last
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// Position 1 of the county list is saved; the answer carries district_srl 1 and county_srl
		// 12.
		clickItem(grid, 1);

		String area = event("o1|");
		assertTrue(area, area.startsWith("o1|onProfile|") && area.contains("\"district_srl\":1") && area.contains("\"county_srl\":12"));
		// Saving a county closes the dialog.
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void imageDialogUploadsTheChosenPicture() {
		logIn();
		sdk.facade.openProfile("image", "o1");
		screen(PPSetProfileImage.class);
		// Picks the image at position 3 of the grid.
		clickItem((GridView) sdk.host.find("profile_image"), 3);

		assertTrue(event("o1|").startsWith("o1|onProfile|"));
		// The JSON escapes slashes as \/, hence the doubled backslash before each slash in the
		// search text.
		assertTrue(event("o1|").contains("\\/images\\/profile\\/"));
		// The change event reports only that the image changed, as true.
		assertTrue(event("main|onProfileChange|").contains("\"profile_image\":true"));
		sdk.facade.getProfileAll("p1");
		assertTrue(event("p1|").contains("\\/images\\/profile\\/"));
		sdk.facade.getProfile("image", "p2");
		assertTrue(event("p2|").contains("\\/images\\/profile\\/"));
	}

	// Phone check and member settings -----------------------------------------------------------

	@Test
	public void phoneAuthVerifiesTheNumberWithTheTextedCode() {
		logIn();
		// A raw API call via request(path, params, method, flag, null, caller); before any phone
		// check the friend-mapping status is false.
		sdk.facade.request("/contact/use_friend_mapping/status", "", "GET", true, null, "s1");
		assertTrue(event("s1|").contains("\"value\":false"));

		verifyPhone("010-2222-3333");
		sdk.facade.request("/contact/use_friend_mapping/status", "", "GET", true, null, "s2");
		// A verified number switches friend mapping on.
		assertTrue(event("s2|").contains("\"value\":true"));
	}

	@Test
	public void memberSettingChangesTheNicknameOnceItIsFree() {
		logIn();
		PPMainMe me = openDashboard();
		ListView rows = (ListView) sdk.host.find("pp_setting_list_member");
		// The last row of the member list opens the nickname input screen.
		clickItem(rows, rows.getCount() - 1);
		screen(PPMemberSettingInput.class);
		type("pp_setting_input", "Mina");
		sdk.tap("pp_setting_btn_confirm");
		// "Mina" is refused as in use; dismissing leaves the input screen ready for another try.
		dialog("\nThis nickname is already in use.\n").dismiss();

		type("pp_setting_input", "Nova");
		sdk.tap("pp_setting_btn_confirm");
		// The same PPMainMe instance comes back on top once the free nickname is saved.
		assertEquals(me, screen(PPMainMe.class));
		assertTrue(event("main|onProfileChange|").contains("\"nickname\":\"Nova\""));
		sdk.until("dashboard shows the new nickname", () -> shows("Nova"));
		sdk.facade.getProfile("nickname", "p1");
		assertTrue(event("p1|").contains("\"nickname\":\"Nova\""));
	}

	// Contacts ----------------------------------------------------------------------------------

	@Test
	public void exportContactsUploadsThePhoneBook() {
		logIn();
		sdk.host.contact("Mina", "010-5555-0001");
		sdk.host.contact("Bo", "010-7777-0002");
		// exportContacts returns the uploaded count at once, 2 here, and also reports it to its
		// caller.
		assertEquals(2, sdk.facade.exportContacts("e1"));
		assertEquals("e1|onExportContacts|{\"result_code\":\"000\",\"value\":2}", event("e1|"));

		// the flag is process-wide: an export from an earlier test's dashboard would show "just now"
		ReflectionHelpers.setStaticField(PPMainMe.class, "contactsRefreshed", false);
		openDashboard();
		String refresh = ((TextView) sdk.host.find("pp_setting_contacts_recent_refresh")).getText().toString();
		// The text needs a four-digit year, two-digit month and day, a one- or two-digit hour and
		// AM or PM.
		assertTrue(refresh, refresh.matches("Contacts last sent: \\d{4}-\\d\\d-\\d\\d \\d{1,2}:\\d\\d (AM|PM)"));
	}

	@Test
	public void checkDeviceContactsReportsAFailedStatusRequest() {
		sdk = new FacadeHarness();
		// With no session the status request fails, and "main" hears onCheckDeviceContactsFail.
		sdk.facade.checkDeviceContacts();
		event("main|onCheckDeviceContactsFail|");
	}

	@Test
	public void checkDeviceContactsAsksOnceANumberIsVerifiedAndYesExports() {
		logIn();
		sdk.host.contact("Mina", "010-5555-0001");
		// Before a number is verified the check answers false without asking; the same string is
		// counted again at the end.
		String notAsked = "main|onCheckDeviceContacts|{\"result_code\":\"000\",\"value\":false,\"canceled\":false}";
		sdk.facade.checkDeviceContacts();
		assertEquals(notAsked, event("main|onCheckDeviceContacts|"));

		verifyPhone("010-2222-3333");
		sdk.facade.checkDeviceContacts();
		// With a verified number the check asks the player with a dialog.
		AlertDialog ask = (AlertDialog) dialog("\nFind friends from your contacts?\n");
		// "Yes" sits on the negative button, so that is the one clicked to accept.
		assertEquals("Yes", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Accepting reports "Y", then exports the one contact to "main".
		sdk.until("yes reported", () -> sdk.events().contains("main|onCheckDeviceContacts|{\"result_code\":\"000\",\"value\":\"Y\",\"canceled\":false}"));
		assertEquals("main|onExportContacts|{\"result_code\":\"000\",\"value\":1}", event("main|onExportContacts|"));

		sdk.facade.checkDeviceContacts();
		// A later check answers without asking again, so the not-asked event appears twice in all.
		sdk.until("not asked again", () -> Collections.frequency(sdk.events(), notAsked) == 2);
	}

	// Invitations -------------------------------------------------------------------------------

	@Test
	public void sendInvitationTextsTheNumberAndTheCarriersAnswerDecides() throws Exception {
		logIn();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// sendInvitation(number, "1001", "", false, caller) texts the number; the shadow
		// SmsManager records the last text.
		sdk.facade.sendInvitation("01055550001", "1001", "", false, "i1");
		sdk.until("text sent", () -> sms.getLastSentTextMessageParams() != null);
		assertEquals("01055550001", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms.getLastSentTextMessageParams().getText().startsWith("Play Game 1"));
		// smsResult feeds the carrier's outcome back; RESULT_OK means success for "i1".
		sdk.host.smsResult(Activity.RESULT_OK);
		assertEquals("i1|onSendInvitation|{\"result_code\":\"000\"}", event("i1|"));

		// Clearing the record lets the next wait see the new text rather than the old one.
		sms.clearLastSentTextMessageParams();
		sdk.facade.sendInvitation("01055550001", "1001", "", false, "i2");
		sdk.until("text sent", () -> sms.getLastSentTextMessageParams() != null);
		// A radio-off result turns into onSendInvitationFail for "i2".
		sdk.host.smsResult(SmsManager.RESULT_ERROR_RADIO_OFF);
		assertTrue(event("i2|").startsWith("i2|onSendInvitationFail|"));
	}

	@Test
	public void sendInvitationToNoNumberFailsAndTheNextTextIsAnsweredOnce() throws Exception {
		logIn();
		sdk.facade.sendInvitation("", "1001", "", false, "i1");
		// An empty number fails at once, and the failure ends with the SMS manager's complaint
		// about the address.
		assertTrue(event("i1|").endsWith("Invalid destinationAddress\"}"));

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		sdk.facade.sendInvitation("01055550001", "1001", "", false, "i2");
		sdk.until("text sent", () -> sms.getLastSentTextMessageParams() != null);
		// Events are counted from here so only what this one result causes is measured.
		int before = sdk.events().size();
		sdk.host.smsResult(SmsManager.RESULT_ERROR_RADIO_OFF);
		sdk.host.idle(300);
		// One radio-off result must give exactly two events, one to "i2" and one to "main", with
		// no repeat after 300 ms more.
		assertEquals("i2 and main", 2, sdk.events().size() - before);
	}

	@Test
	public void shareInvitationOffersTheMessageToOtherApps() {
		logIn();
		sdk.facade.shareInvitation(false, "s1");
		// Success is reported to "s1" when the share sheet is offered, not after an app is picked.
		assertEquals("s1|onShareInvitation|{\"result_code\":\"000\"}", event("s1|"));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// Skips other activities started earlier, such as screens opened at login, until the
		// chooser turns up.
		while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
			chooser = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(chooser);
		// The chooser wraps an ACTION_SEND intent whose text starts with the invitation line.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Play Game 1"));
	}

	// Friends -----------------------------------------------------------------------------------

	@Test
	public void friendBlockBlocksAndUnblocksAContactFriend() {
		logIn();
		sdk.host.contact("Mina", "010-5555-0001");
		// Exporting first makes Mina a contact friend; waiting for the event keeps the upload from
		// overlapping the block screen's load.
		sdk.facade.exportContacts("e1");
		event("e1|onExportContacts|");
		sdk.facade.openFriendBlock();
		PPFriendBlock block = screen(PPFriendBlock.class);
		sdk.until("Mina listed", () -> shows("Mina"));

		sdk.tap("btn_block");
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button of the confirmation alert carries out the block.
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		sdk.until("unblock offered", () -> sdk.host.find("btn_unblock").isShown());
		sdk.facade.request("/contact/friends/listAll", "", "POST", true, null, "l1");
		// The friend list from the server now marks the friend BLIND.
		assertTrue(event("l1|").contains("\"status_cd\":\"BLIND\""));

		sdk.tap("btn_unblock");
		sdk.until("block offered", () -> sdk.host.find("btn_block").isShown());
		block.onBackPressed();
		// Back closes the block screen and "main" gets onViewClose.
		assertEquals("main|onViewClose|{\"result_code\":\"000\",\"value\":4}", event("main|onViewClose|"));
	}

	@Test
	public void findFriendSearchesMembersAndSendsARequest() {
		logIn();
		PPMainMe me = openDashboard();
		// An array so the anonymous listener can record the call.
		final boolean[] moved = { false };
		UIHelper.findFriend(me, new SnsLoginListener() {
			@Override
			public void onMoveToFindScreen() {
				moved[0] = true;
			}

			@Override
			public Bundle getSnsPostContent() {
				return null;
			}
		}).show();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the sheet is the member search; the view argument may be null.
		sheet.getListView().performItemClick(null, 0, 0);
		screen(PPFindPPFriend.class);
		assertTrue(moved[0]);

		type("pp_search_text", "Min");
		sdk.tap("pp_search_button");
		sdk.until("Mina found", () -> shows("Mina"));
		// pp_button sends a friend request to the member found.
		sdk.tap("pp_button");
		// among all toasts: the SDK's DEV environment toast may come after this one
		sdk.until("request sent", () -> ShadowToast.showedToast(app.getString(ResourceUtil.get_string("pp_request_friend_result_msg_1"), "Mina")));
		// The button is disabled once the request is sent, so it cannot be sent twice.
		assertFalse(sdk.host.find("pp_button").isEnabled());
	}
}
