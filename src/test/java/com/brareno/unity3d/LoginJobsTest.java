/*
 * Drives the SDK's login and account flows end to end: PPFacade calls start them, the tests tap
 * views and follow links on the screens the SDK opens, and the results come back either as
 * "key|command|message" events sent to Unity or as answers to a PPCallback. Each test gets a fresh
 * FacadeHarness, whose host has a root activity that acts as the game, and waits on screen types
 * with awaitTop and on events with await or awaitLast. Many flows first build member state on the
 * local API server with signUp, logout and resetDevice, and those steps must run in the order
 * shown.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.PPCallback;
import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPLoginCaptcha;
import com.brareno.ui.activity.login.PPLoginSNS;
import com.brareno.ui.activity.login.PPLoginSNSDup;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.activity.login.PPMemberApproveExceeded;
import com.brareno.ui.activity.login.PPMemberApprovePopup;
import com.brareno.ui.activity.login.PPMemberMerge;
import com.brareno.ui.activity.login.PPMemberMergeConfirm;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.activity.login.PPResetPassword;
import com.brareno.ui.activity.login.PPWelcome;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.widget.PPEditDropItem;
import com.brareno.ui.widget.PPEditItem;

import com.fennovex.granatha.RootActivity;

import gameplatform.stub.ApiServer;
import signin.stub.SignInScreen;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login and account jobs, from PPFacade.login as the game's Unity scripts call it, through the login screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * Created in setUp and closed in tearDown, so each test has its own API server and host.
	 */
	private FacadeHarness sdk;

	@Before
	public void setUp() {
		// Robolectric keeps the SDK's statics between tests: a login that an earlier test left on a
		// screen would still be pending, and PPImpl.login ignores calls while one is.
		CallbackManager.getAndRemove(CallbackManager.LOGIN);
		sdk = new FacadeHarness();
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/**
	 * The sign-up form that signUp fills uses the same field ids; this taps the login button after
	 * filling them.
	 */
	private void typeLogin(String email, String password) {
		((EditText) sdk.host.find("diag_auto_tv1")).setText(email);
		((EditText) sdk.host.find("diag_et1")).setText(password);
		sdk.tap("pp_btn_login");
	}

	@Test
	public void aSignedUpMemberIsLoggedInAutomaticallyAtTheNextLogin() {
		// signUp returns the onLogin event of its own login call, and the email in it shows which
		// account was created.
		String signedUp = sdk.signUp("player@example.com", "secret123");
		assertNotNull(signedUp);
		assertTrue(signedUp, signedUp.contains("\"email\":\"player@example.com\""));

		// A second login needs no screen: the top activity stays the root, and the welcome toast
		// carries the nickname from the sign-up event.
		sdk.facade.login("k2");
		String again = sdk.await("k2|", 5000);
		assertTrue(again, again.startsWith("k2|onLogin|") && again.contains("\"email\":\"player@example.com\""));
		assertTrue(sdk.host.top() == sdk.host.root);
		// The regex keeps only the nickname's value, so the expected text reads "Welcome, " plus
		// that nickname plus "!".
		assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("Welcome, " + signedUp.replaceFirst(".*\"nickname\":\"([^\"]*)\".*", "$1") + "!"));
	}

	@Test
	public void afterALogoutTheLoginScreenOpensBackCancelsAndAWrongPasswordIsRefused() {
		sdk.signUp("player@example.com", "secret123");
		// After a logout answered with code 000, the next login opens PPLogin instead of signing
		// in silently.
		sdk.facade.logout("out");
		assertEquals("out|onLogout|{\"result_code\":\"000\"}", sdk.await("out|", 5000));

		sdk.facade.login("k1");
		// Pressing back on the login screen cancels the pending login, which is answered with
		// onLoginFail under k1.
		sdk.awaitTop(PPLogin.class, 5000).onBackPressed();
		String cancelled = sdk.await("k1|", 5000);
		assertTrue(cancelled, cancelled.startsWith("k1|onLoginFail|"));

		sdk.facade.login("k2");
		assertNotNull(sdk.awaitTop(PPLogin.class, 5000));
		typeLogin("player@example.com", "wrong-pass");
		assertNotNull(sdk.awaitTop(PPAlertDialog.class, 5000));
		assertTrue(dialogText().contains("the login id or password is wrong"));
		// button1 is the dialog's positive button; after it the login is still pending, since no
		// k2 event arrives within 200 ms, and the same PPLogin accepts the right password.
		sdk.tap("button1");
		assertNull(sdk.await("k2|", 200));

		typeLogin("player@example.com", "secret123");
		String event = sdk.await("k2|", 5000);
		assertTrue(event, event.startsWith("k2|onLogin|"));
	}

	@Test
	public void aGuestAgreesToThePolicyBeforeTheLoginEnds() throws IOException {
		sdk.facade.login("k1");
		sdk.awaitTop(PPWelcome.class, 5000);
		// The guest button leads to the policy page, and the login is answered only after Agree;
		// anonymous_yn Y marks the guest.
		sdk.tap("pp_btn_anony_login");
		assertNotNull(sdk.awaitTop(PPPublisherPolicy.class, 5000));
		assertNull(sdk.await("k1|", 200));

		agreeToThePolicy();
		String event = sdk.await("k1|", 5000);
		assertTrue(event, event.startsWith("k1|onLogin|") && event.contains("\"anonymous_yn\":\"Y\""));
	}

	@Test
	public void googleSignInRegistersAMemberAndLogsTheSameOneInAgain() throws IOException {
		sdk.facade.login("k1");
		sdk.awaitTop(PPWelcome.class, 5000);
		sdk.tap("pp_btn_login_google");
		// Tapping button1 on the sign-in screen completes the sign-in; a first-time member still
		// has to agree to the policy.
		sdk.awaitTop(SignInScreen.class, 5000);
		sdk.tap("button1");
		assertNotNull(sdk.awaitTop(PPPublisherPolicy.class, 5000));
		agreeToThePolicy();
		String registered = sdk.await("k1|", 5000);
		assertTrue(registered, registered.startsWith("k1|onLogin|") && registered.contains("\"reg_path\":\"google\""));

		sdk.facade.logout("out");
		sdk.await("out|", 5000);
		sdk.facade.login("k2");
		// For a member already registered this way, the later sign-in is answered directly, with
		// no policy page in between.
		sdk.awaitTop(PPLogin.class, 5000);
		sdk.tap("pp_btn_login_google");
		sdk.awaitTop(SignInScreen.class, 5000);
		sdk.tap("button1");
		String again = sdk.await("k2|", 5000);
		assertTrue(again, again.startsWith("k2|onLogin|"));
		// Equal member ids show that the second sign-in reached the member the first one
		// registered.
		assertEquals(memberId(registered), memberId(again));
	}

	@Test
	public void backOnTheGoogleSignInScreenEndsInLoginFail() {
		sdk.facade.login("k1");
		sdk.awaitTop(PPWelcome.class, 5000);
		sdk.tap("pp_btn_login_google");
		// Backing out of the sign-in screen cancels the pending login, answered with onLoginFail.
		sdk.awaitTop(SignInScreen.class, 5000).onBackPressed();
		String cancelled = sdk.await("k1|", 5000);
		assertTrue(cancelled, cancelled.startsWith("k1|onLoginFail|"));
	}

	/** Logs a guest in: the welcome screen's guest button and the policy's Agree; returns the onLogin event. */
	private String guestLogin() throws IOException {
		// The key "guest" is reused across logins, so counting events first lets awaitLast skip
		// answers to earlier guest logins.
		int from = sdk.events().size();
		sdk.facade.login("guest");
		sdk.awaitTop(PPWelcome.class, 5000);
		sdk.tap("pp_btn_anony_login");
		sdk.awaitTop(PPPublisherPolicy.class, 5000);
		agreeToThePolicy();
		return awaitLast(from, "guest|onLogin|");
	}

	@Test
	public void fiveWrongPasswordsLeadToTheCaptchaLogin() {
		sdk.signUp("player@example.com", "secret123");
		sdk.facade.logout("out");
		sdk.await("out|", 5000);
		sdk.facade.login("k1");
		sdk.awaitTop(PPLogin.class, 5000);
		// Four wrong tries, each closed with button1 on its alert; the fifth, just below, opens
		// PPLoginCaptcha instead of an alert.
		for (int i = 1; i < 5; i++) {
			typeLogin("player@example.com", "wrong-pass");
			sdk.awaitTop(PPAlertDialog.class, 5000);
			sdk.tap("button1");
		}
		typeLogin("player@example.com", "wrong-pass");
		assertNotNull(sdk.awaitTop(PPLoginCaptcha.class, 5000));

		// The captcha screen has its own email and password fields, so they are filled again.
		edit("pp_login_email").setText("player@example.com");
		edit("pp_login_pass").setText("secret123");
		// The server gives back the captcha it issued; adding "x" makes a wrong answer, which
		// brings an alert and no event, while the exact text then completes the login.
		String captcha = sdk.api.getCaptcha("player@example.com");
		edit("pp_captcha_string").setText(captcha + "x");
		sdk.tap("pp_btn_login");
		assertNotNull(sdk.awaitTop(PPAlertDialog.class, 5000));
		sdk.tap("button1");
		assertNull(sdk.await("k1|", 200));

		edit("pp_captcha_string").setText(captcha);
		sdk.tap("pp_btn_login");
		String event = sdk.await("k1|", 5000);
		assertTrue(event, event.startsWith("k1|onLogin|"));
	}

	@Test
	public void aLoginThatNeedsAdultCertificationEndsOnceTheMemberIsCertified() throws IOException {
		sdk.signUp("player@example.com", "secret123");
		sdk.facade.logout("out");
		sdk.await("out|", 5000);
		// Adult certification is now required, so the right password leads to PPMemberApprovePopup
		// instead of an answer.
		sdk.api.setAdultAuthRequired(true, 3);
		sdk.facade.login("k1");
		sdk.awaitTop(PPLogin.class, 5000);
		typeLogin("player@example.com", "secret123");
		assertNotNull(sdk.awaitTop(PPMemberApprovePopup.class, 5000));
		// The message notes that the app has no gift, which is why this view is expected to be
		// hidden.
		assertEquals("this app has no gift", View.GONE, sdk.host.find("text_content2").getVisibility());
		sdk.tap("btn_ok");
		assertNotNull(sdk.awaitTop(PPMemberApprove.class, 5000));
		assertNull(sdk.await("k1|", 200));

		// Submitting the certification page with no fields certifies the member, and this ends the
		// login that was waiting on it.
		sdk.host.submit(Collections.emptyMap());
		String event = sdk.await("k1|", 5000);
		assertTrue(event, event.startsWith("k1|onLogin|"));
	}

	@Test
	public void webSignInWithAMembersEmailLogsThatMemberInWithItsPassword() throws IOException {
		// without Google's services the sign-in falls back to the platform's web page
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
		sdk.facade.login("k1");
		sdk.awaitTop(PPWelcome.class, 5000);
		sdk.tap("pp_btn_login_google");
		assertNotNull(sdk.awaitTop(PPLoginSNS.class, 5000));
		HttpURLConnection done = (HttpURLConnection) new URL("http://127.0.0.1:" + sdk.api.getPort() + ApiServer.URL_PREFIX
				+ "/accounts/sns/gpmoauth/login/done?provider=google&userid=mina%40example.com").openConnection();
		done.setInstanceFollowRedirects(false);
		sdk.followLink(done.getHeaderField("Location"));
		sdk.tap("button1");
		// The email belongs to an existing member, so the SDK asks for that member's password
		// before the login goes on.
		assertNotNull(sdk.awaitTop(PPLoginSNSDup.class, 5000));

		edit("pp_login_pass").setText("mina-pass");
		sdk.tap("pp_btn_login");
		sdk.awaitTop(PPPublisherPolicy.class, 5000);
		agreeToThePolicy();
		String event = sdk.await("k1|", 5000);
		assertTrue(event, event.startsWith("k1|onLogin|") && event.contains("\"email\":\"mina@example.com\""));
	}

	@Test
	public void openMemberApproveReportsACancelAndThenTheCertification() throws IOException {
		sdk.signUp("player@example.com", "secret123");
		// openMemberApprove answers under the key "main": the Cancel link gives
		// onMemberApprovedFail with code 999, and a submit gives onMemberApproved with value true.
		sdk.facade.openMemberApprove();
		assertNotNull(sdk.awaitTop(PPMemberApprove.class, 5000));
		sdk.host.link("Cancel");
		// Without a trailing bar the prefix matches onMemberApproved and onMemberApprovedFail
		// alike, so a wrong outcome still shows in the assertion.
		assertEquals("main|onMemberApprovedFail|{\"result_code\":\"999\",\"result_msg\":\"cancel\"}", sdk.await("main|onMemberApproved", 5000));

		sdk.facade.openMemberApprove();
		sdk.awaitTop(PPMemberApprove.class, 5000);
		sdk.host.submit(Collections.emptyMap());
		assertEquals("main|onMemberApproved|{\"result_code\":\"000\",\"value\":true}", sdk.await("main|onMemberApproved|", 5000));
	}

	@Test
	public void backOnMemberApproveReportsFalseAndOpensNoLoginScreen() {
		sdk.signUp("player@example.com", "secret123");
		sdk.facade.openMemberApprove();
		// Back reports value false with code 000 rather than a failure; the later idle gives any
		// wrongly opened screen time to appear before the top activity is checked.
		sdk.awaitTop(PPMemberApprove.class, 5000).onBackPressed();
		assertEquals("main|onMemberApproved|{\"result_code\":\"000\",\"value\":false}", sdk.await("main|onMemberApproved|", 5000));
		sdk.host.idle(300);
		assertTrue(sdk.host.top().toString(), sdk.host.top() instanceof RootActivity);
	}

	@Test
	public void aGuestMergesIntoANewMemberAndAMemberCannotMerge() throws IOException {
		guestLogin();
		sdk.facade.openMergeToPmangID();
		assertNotNull(sdk.awaitTop(PPMemberMerge.class, 5000));
		// On the merge screen this button opens a sign-up form, filled the same way as in signUp.
		sdk.tap("pp_btn_anony_login");
		((EditText) sdk.host.find("diag_auto_tv1")).setText("merged@example.com");
		((EditText) sdk.host.find("diag_et1")).setText("secret123");
		for (String box : new String[] { "pp_checkbox_mobile_service_eula", "pp_checkbox_privacy_eula", "pp_checkbox_pmang_eula" }) {
			((CheckBox) sdk.host.find(box)).setChecked(true);
		}
		sdk.tap("pp_btn_agree");
		assertNotNull(sdk.awaitTop(PPMemberMergeConfirm.class, 5000));
		// The confirm screen reuses pp_btn_agree, so from marks where the events produced by this
		// tap begin.
		int from = sdk.events().size();
		sdk.tap("pp_btn_agree");
		String merged = awaitLast(from, "main|onLogin|");
		assertTrue(merged, merged.contains("\"email\":\"merged@example.com\"") && merged.contains("\"anonymous_yn\":\"N\""));

		// A member has nothing to merge: the SDK shows an alert and, once it is closed, answers
		// onLoginFail under "main".
		sdk.facade.openMergeToPmangID();
		assertNotNull(sdk.awaitTop(PPAlertDialog.class, 5000));
		sdk.tap("button1");
		assertNotNull(sdk.await("main|onLoginFail|", 5000));
	}

	@Test
	public void aGuestWhoSignsInWithAnIdIsMergedIntoIt() throws IOException {
		guestLogin();
		sdk.facade.logout("out");
		sdk.await("out|", 5000);
		sdk.facade.login("k1");
		sdk.awaitTop(PPLogin.class, 5000);
		// The guest signs in with an existing member's id and password, which leads to the merge
		// confirmation rather than a plain login.
		typeLogin("mina@example.com", "mina-pass");
		assertNotNull(sdk.awaitTop(PPMemberMergeConfirm.class, 5000));
		// texts puts a newline after each TextView, so the games listed appear as lines after the
		// heading.
		String shown = texts(sdk.host.top().getWindow().getDecorView());
		assertTrue(shown, shown.contains("Mina will be linked with these games:\nGame 1\n"));

		sdk.tap("pp_btn_agree");
		String event = sdk.await("k1|", 5000);
		assertTrue(event, event.startsWith("k1|onLogin|") && event.contains("\"email\":\"mina@example.com\""));
	}

	@Test
	public void aGuestCertifiedAsThePersonOfAnIdResetsItsPasswordAndIsMergedIntoIt() throws IOException {
		sdk.signUp("player@example.com", "secret123");
		// Each step here builds state that the merge below needs: a member certified as Kim, then
		// a guest on a device that has been reset.
		certifyAs("Kim");
		sdk.await("main|onMemberApproved|", 5000);
		onANewDevice();
		guestLogin();

		sdk.facade.openMergeToPmangID();
		sdk.awaitTop(PPMemberMerge.class, 5000);
		// Choosing to merge into an existing id goes through certification, and certifying as the
		// same person leads to the screen that resets that member's password.
		sdk.tap("pp_btn_login");
		sdk.awaitTop(PPMemberApprove.class, 5000);
		sdk.host.submit(Collections.singletonMap("person", "Kim"));
		assertEquals(Arrays.asList("player@example.com"), idsToResetAndReset("player@example.com"));
		assertNotNull(sdk.awaitTop(PPMemberMergeConfirm.class, 5000));
		int from = sdk.events().size();
		sdk.tap("pp_btn_agree");
		String merged = awaitLast(from, "main|onLogin|");
		assertTrue(merged, merged.contains("\"email\":\"player@example.com\""));
	}

	@Test
	public void certifyingOneMoreIdOfAPersonPastItsLimitListsItsIdsAndOneLogsInWithANewPassword() throws IOException {
		// Four ids are signed up, each on a reset device and each certified as Kim; the fourth
		// certification leads to PPMemberApproveExceeded, which lists only the three earlier ids.
		for (int i = 1; i <= 4; i++) {
			if (i > 1) {
				onANewDevice();
			}
			// from is taken in each round because the key "signup" is reused, so awaitLast waits
			// for this round's login.
			int from = sdk.events().size();
			sdk.signUp("id" + i + "@example.com", "secret123");
			awaitLast(from, "signup|onLogin|");
			certifyAs("Kim");
		}
		int from = sdk.events().size();
		assertEquals(Arrays.asList("id1@example.com", "id2@example.com", "id3@example.com"), idsToResetAndReset("id2@example.com"));
		String login = awaitLast(from, "main|onLogin|");
		assertTrue(login, login.contains("\"email\":\"id2@example.com\""));
	}

	/** The player certifies the member on the certification page as that person. */
	private void certifyAs(String person) throws IOException {
		// This does not wait for the answer; callers wait for the main|onMemberApproved| event or
		// for the next screen.
		sdk.facade.openMemberApprove();
		sdk.awaitTop(PPMemberApprove.class, 5000);
		sdk.host.submit(Collections.singletonMap("person", person));
	}

	/** Logs out, and the device is reset: the next login starts as on a new device. */
	private void onANewDevice() {
		// Each idle gives the call before it time to finish; resetDevice drops the stored uuid, so
		// the next login starts as on a new device.
		sdk.facade.logout("out");
		sdk.host.idle(300);
		sdk.facade.resetDevice();
		sdk.host.idle(300);
	}

	/** The IDs that PPMemberApproveExceeded lists; then the password of one of them is reset there. */
	private List<String> idsToResetAndReset(String id) {
		assertNotNull(sdk.awaitTop(PPMemberApproveExceeded.class, 5000));
		// The ids are read from the drop-down's adapter, in the order the screen lists them.
		AutoCompleteTextView field = ((PPEditDropItem) sdk.host.find("pp_login_email")).getAutoCompleteTextView();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < field.getAdapter().getCount(); i++) {
			ids.add((String) field.getAdapter().getItem(i));
		}
		field.setText(id);
		sdk.tap("pp_btn_reset_passwd");
		sdk.awaitTop(PPResetPassword.class, 5000);
		edit("pp_reset_password").setText("newpass123");
		edit("pp_reset_password_confirm").setText("newpass123");
		// This does not wait for the outcome; callers wait for the next screen or the onLogin
		// event.
		sdk.tap("pp_btn_confirm");
		return ids;
	}

	@Test
	public void anUnregisteredGuestIsWelcomedAsOnANewDevice() throws IOException {
		String guest = guestLogin();
		final List<String> answers = new ArrayList<String>();
		// This calls the SDK's API directly instead of going through PPFacade, so the answer
		// arrives in Answers and not as a Unity event.
		PPImpl.getInstanceIfValid().unregisterAnonymousUser(new Answers(answers));
		sdk.until("unregister answered", () -> !answers.isEmpty());
		assertEquals(Arrays.asList("ok {\"result_code\":\"000\"}"), answers);

		String next = guestLogin();
		assertNotNull(next);
		// After the unregister, the next guest login creates a different member.
		assertTrue(!memberId(next).equals(memberId(guest)));
	}

	@Test
	public void checkPublisherPolicyAsksOnlyUntilThePolicyIsAgreed() throws IOException {
		PP pp = PPImpl.getInstanceIfValid();
		final List<String> answers = new ArrayList<String>();
		pp.checkPublisherPolicy(sdk.host.root, new Answers(answers));
		PPPublisherPolicy policy = sdk.awaitTop(PPPublisherPolicy.class, 5000);
		// The first check opens the policy page and gives no answer until the page's result is
		// handed back.
		assertTrue(answers.isEmpty());
		sdk.host.link("Agree");
		sdk.host.idle(0);
		// The policy's result is passed to onActivityResult by hand, with the result code that the
		// policy activity set; that call produces the success answer.
		pp.onActivityResult(sdk.host.root, 1124005, shadowOf(policy).getResultCode(), null, new Answers(answers));
		assertEquals(Arrays.asList("ok {\"result_code\":\"000\"}"), answers);

		// Once the policy is agreed, the check answers at once without opening a screen, giving
		// two answers and leaving the root activity on top.
		pp.checkPublisherPolicy(sdk.host.root, new Answers(answers));
		assertEquals(2, answers.size());
		assertTrue(sdk.host.top() == sdk.host.root);
	}

	/** A PP API callback that notes each answer. */
	private static final class Answers implements PPCallback {
		private final List<String> answers;

		Answers(List<String> answers) {
			this.answers = answers;
		}

		@Override
		public void onSuccess(String message) {
			answers.add("ok " + message);
		}

		@Override
		public void onError(String message) {
			answers.add("error " + message);
		}
	}

	/**
	 * Runs the host until an event that starts with prefix has come after the first from events,
	 * or 10 s pass; returns the last such event, or null.
	 */
	private String awaitLast(int from, String prefix) {
		// Each round scans every event after from and keeps the last match, so when several logins
		// share a key the newest one wins; the loop stops once any match is found.
		long end = System.currentTimeMillis() + 10000;
		String last = null;
		do {
			sdk.host.idle(20);
			List<String> events = sdk.events();
			for (String event : events.subList(from, events.size())) {
				last = event.startsWith(prefix) ? event : last;
			}
		} while (last == null && System.currentTimeMillis() < end);
		return last;
	}

	/**
	 * The id names a PPEditItem, whose inner EditText is the field the player types into.
	 */
	private EditText edit(String widget) {
		return ((PPEditItem) sdk.host.find(widget)).getEdit();
	}

	/** Taps Agree on the policy page that PPPublisherPolicy shows a logged-in member. */
	private void agreeToThePolicy() throws IOException {
		// Agree is a link on the page that the host shows, and it is followed through the host.
		sdk.host.link("Agree");
	}

	private static String memberId(String event) {
		// When an event has no member_id, replaceFirst finds no match and returns the event
		// unchanged.
		return event.replaceFirst(".*\"member_id\":([0-9]+).*", "$1");
	}

	/** The texts of the showing dialog, one after another. */
	private static String dialogText() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Walks depth first and adds each TextView's text with a newline; a layout holding a title "A"
	 * and a button "OK" yields "A\nOK\n", since a Button is a TextView.
	 */
	private static String texts(View view) {
		String out = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out += texts(((ViewGroup) view).getChildAt(i));
		}
		return out;
	}
}
