package host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.fennovex.granatha.RootActivity;
import com.google.android.gsf.PushRegistrationService;

import gameplatform.stub.ApiServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The Android host's part, on Robolectric: the device's installed services, the game's activity,
 * the activities that are started on top of it with their results, alarms that go off, and the
 * main looper running beside background work. The start and the tests run the program through it.
 */
public class Host {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Map<Activity, Intent> startIntents = new HashMap<>();
	public final RootActivity root;
	/** The last intent for a result that went to another app, until that app answers. */
	private Intent forResult;

	/** Sets up the device and launches RootActivity (create, start, resume). */
	public Host() {
		setUpDevice();
		ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
		root = controller.get();
		stack.push(controller);
	}

	/**
	 * The device's part: Google's services, the Naver app, KakaoTalk and the Naver App Store are
	 * installed, each with a launcher activity, the phone has an IMEI and a number, and Google
	 * Play's billing service answers its bind intent (through its stand-in).
	 */
	private static void setUpDevice() {
		Application app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "com.google.android.gsf", "com.google.android.gms", "com.nhn.android.search", "com.kakao.talk", "com.nhn.android.appstore" }) {
			install(name);
		}
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setLine1Number("01012345678");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName billing = new ComponentName("com.android.vending", BillingServiceStandIn.class.getName());
		ResolveInfo resolve = new ResolveInfo();
		resolve.serviceInfo = new ServiceInfo();
		resolve.serviceInfo.packageName = billing.getPackageName();
		resolve.serviceInfo.name = billing.getClassName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, billing, new BillingServiceStandIn().onBind(bind));
	}

	/** Runs the main looper for ms milliseconds of clock time, in small steps, so that background tasks get done too. */
	public void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			if (ms > 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			fireDueAlarms();
			follow();
			texts();
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Another program on the device sends the app a broadcast with string extras given as name=value;
	 * GCM's carry the app's package as category, as GCM sends them.
	 */
	public static void broadcast(String action, String... extras) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		if (action.startsWith("com.google.android.c2dm.intent.")) {
			intent.addCategory(app.getPackageName());
		}
		for (String extra : extras) {
			int split = extra.indexOf('=');
			intent.putExtra(extra.substring(0, split), extra.substring(split + 1));
		}
		app.sendBroadcast(intent);
	}

	/**
	 * The player taps the posted notification with that title (or, for one with only a custom view,
	 * a text of its view): its content intent is sent, and an auto-cancel one goes away.
	 */
	public void notification(String title) throws PendingIntent.CanceledException {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// A push's notification is posted from a background task, so it may show a moment after its broadcast.
		long end = System.currentTimeMillis() + 5000;
		do {
			for (StatusBarNotification posted : manager.getActiveNotifications()) {
				Notification n = posted.getNotification();
				if (n.extras.get(Notification.EXTRA_TITLE) == null ? texts(n).contains(title) : title.equals(texts(n).get(0))) {
					n.contentIntent.send();
					if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
						manager.cancel(posted.getTag(), posted.getId());
					}
					return;
				}
			}
			idle(50);
		} while (System.currentTimeMillis() < end);
		throw new IllegalArgumentException("no notification " + title);
	}

	/** The player taps the row or cell at position of the list or grid with that id name; with "dialog", of the showing dialog's list. */
	public void item(String idName, int position) {
		AdapterView<?> list = idName.equals("dialog") ? ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() : (AdapterView<?>) find(idName);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	/**
	 * The other app that the last intent for a result went to answers: RESULT_OK with data, or cancels
	 * when data is null. A file: data (file:///path, or file:path under the working directory) is the image
	 * picked in a gallery: the image is put in the device's media store, and the gallery answers with its row there.
	 */
	public void answer(Uri data) throws IOException {
		if (forResult == null) {
			throw new IllegalStateException("no intent for a result went to another app");
		}
		if (data != null && "file".equals(data.getScheme())) {
			Path picked = Paths.get(data.getSchemeSpecificPart());
			ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.DISPLAY_NAME, picked.getFileName().toString());
			Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
			try (Cursor stored = resolver.query(row, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				stored.moveToFirst();
				Path file = Paths.get(stored.getString(0));
				Files.createDirectories(file.getParent());
				Files.copy(picked, file);
			}
			data = row;
		}
		shadowOf(top()).receiveResult(forResult, data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data != null ? new Intent().setData(data) : null);
		forResult = null;
	}

	/** An alarm whose time has come goes off. */
	private static void fireDueAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.triggerAtTime <= now(alarm)) {
				alarms.fireAlarm(alarm);
			}
		}
	}

	/** The time on the alarm's clock: the elapsed-time clock for an ELAPSED_REALTIME(_WAKEUP) alarm, else the wall clock. */
	static long now(ShadowAlarmManager.ScheduledAlarm alarm) {
		return alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
	}

	/** Launches each activity that was started, runs the push service's requests, and hands back the result of each activity that finished. */
	private void follow() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		while (app.peekNextStartedActivityForResult() != null) {
			// Robolectric hands back the last started activity first; a device stacks them in the order they were started
			Deque<ShadowActivity.IntentForResult> inOrder = new ArrayDeque<>();
			for (ShadowActivity.IntentForResult started; (started = app.getNextStartedActivityForResult()) != null;) {
				inOrder.push(started);
			}
			for (ShadowActivity.IntentForResult started : inOrder) {
				Intent intent = started.intent;
				Class<? extends Activity> type = ownActivity(intent);
				if (type == null) {
					if (started.requestCode >= 0) {
						forResult = intent;
					}
					System.out.println("  intent to another app: " + intent.toUri(0) + extras(intent));
					continue;
				}
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
				startIntents.put(controller.get(), intent);
				stack.peek().pause();
				stack.push(controller.setup());
				System.out.println("  activity started: " + describe(controller.get()) + extras(intent));
			}
		}
		for (Intent service; (service = app.getNextStartedService()) != null;) {
			if (PushRegistrationService.ACTION_REGISTER.equals(service.getAction()) || PushRegistrationService.ACTION_UNREGISTER.equals(service.getAction())) {
				Robolectric.buildService(PushRegistrationService.class, service).create().startCommand(0, 1);
			}
			System.out.println("  service started: " + service.toUri(0));
		}
		while (stack.size() > 1 && stack.peek().get().isFinishing()) {
			ActivityController<? extends Activity> done = stack.pop();
			Activity finished = done.get();
			ShadowActivity shadow = shadowOf(finished);
			done.pause().stop().destroy();
			Activity below = stack.peek().get();
			shadowOf(below).receiveResult(startIntents.remove(finished), shadow.getResultCode(), shadow.getResultIntent());
			stack.peek().resume();
			System.out.println("  activity finished: " + finished.getClass().getSimpleName() + " (result " + shadow.getResultCode() + "), back to " + describe(below));
		}
	}

	private static String extras(Intent intent) {
		return intent.getExtras() != null ? " extras " + intent.getExtras() : "";
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> ownActivity(Intent intent) {
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** The web view on the showing dialog, else on the top activity. */
	public WebView webView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = dialog != null && dialog.isShowing() ? first(dialog.getWindow().getDecorView(), WebView.class) : null;
		return web != null ? web : first(top().getWindow().getDecorView(), WebView.class);
	}

	/** The view itself when it is of that type, else the first view of that type inside it, or null. */
	private static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The showing web view is sent to url by a link of its page, as a tap on that link does. */
	public void followLink(String url) {
		WebView web = webView();
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
		}
		idle(0);
	}

	/** A tap on the link with that text on the page that the showing web view shows (loaded or posted). */
	public void link(String text) throws IOException {
		WebView web = webView();
		String page = shadowOf(web).getLastLoadedUrl();
		if (page == null) {
			throw new IllegalStateException("the web view shows no page loaded by its address");
		}
		tapWebLink(page, Shadow.<PostingWebView> extract(web).body, text);
	}

	/**
	 * The browser's part for the showing web view, which loads nothing under Robolectric:
	 * asks the API stand-in for the page at url (a form POST of postBody, or a GET when it is null),
	 * asks for the page's link with that text, and hands the address it leads to (a redirect's, or
	 * the answered link's) to followLink.
	 */
	public void tapWebLink(String url, String postBody, String text) throws IOException {
		HttpURLConnection page = open(url, postBody);
		String html;
		try (InputStream in = page.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
		if (!link.find()) {
			throw new IllegalArgumentException("no link " + text + " on " + url + ": " + html);
		}
		String target = link.group(1).replace("&amp;", "&");
		if (!target.contains("://")) {
			HttpURLConnection answer = open(new URL(new URL(url), target).toString(), null);
			target = answer.getResponseCode() / 100 == 3 ? answer.getHeaderField("Location") : answer.getURL().toString();
			answer.disconnect();
		}
		followLink(target);
	}

	private static HttpURLConnection open(String url, String postBody) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		if (postBody != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(postBody.getBytes(StandardCharsets.UTF_8));
			}
		}
		return c;
	}

	/**
	 * The player submits the form of the page that the showing web view shows, with those values
	 * over its fields' own: the host sends the form to its action (by its method) and hands the
	 * address that the answer leads to (a redirect's, or the answered page's) to followLink.
	 */
	public void submit(Map<String, String> values) throws IOException {
		WebView web = webView();
		String url = shadowOf(web).getLastLoadedUrl();
		String html;
		try (InputStream in = open(url, Shadow.<PostingWebView> extract(web).body).getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher form = Pattern.compile("<form([^>]*)>(.*?)</form>", Pattern.DOTALL).matcher(html);
		if (!form.find()) {
			throw new IllegalArgumentException("no form on " + url + ": " + html);
		}
		Map<String, String> fields = new LinkedHashMap<>();
		for (Matcher input = Pattern.compile("<input([^>]*)>").matcher(form.group(2)); input.find();) {
			String name = attribute(input.group(1), "name");
			String value = attribute(input.group(1), "value");
			if (name != null) {
				fields.put(name, value == null ? "" : value);
			}
		}
		fields.putAll(values);
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
		}
		String action = attribute(form.group(1), "action");
		action = new URL(new URL(url), action == null ? url : action).toString();
		boolean post = "post".equalsIgnoreCase(attribute(form.group(1), "method"));
		HttpURLConnection answer = open(post ? action : action + (action.contains("?") ? "&" : "?") + query, post ? query.toString() : null);
		String next = answer.getResponseCode() / 100 == 3 ? answer.getHeaderField("Location") : answer.getURL().toString();
		answer.disconnect();
		followLink(next);
	}

	/** The value of an HTML tag's attribute, or null. */
	private static String attribute(String tag, String name) {
		Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
		return m.find() ? m.group(1).replace("&amp;", "&") : null;
	}

	/**
	 * The page in the showing web view calls method of the JavaScript interface that the code added
	 * under that name. The manifest targets SDK 19, so, as on a device, only a method marked
	 * {@link JavascriptInterface} can be called.
	 */
	public void js(String name, String method, String argument) throws ReflectiveOperationException {
		Object bridge = shadowOf(webView()).getJavascriptInterface(name);
		if (bridge == null) {
			throw new IllegalArgumentException("no JavaScript interface " + name + " on the web view");
		}
		Method call = bridge.getClass().getMethod(method, String.class);
		if (!call.isAnnotationPresent(JavascriptInterface.class)) {
			throw new IllegalArgumentException(method + " of " + name + " is not a @JavascriptInterface method");
		}
		call.invoke(bridge, argument);
		idle(0);
	}

	/** The device's user installs that app, with a launcher activity, which getLaunchIntentForPackage finds. */
	public static void install(String name) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(name, name + ".Launcher");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
	}

	/**
	 * The web view as on a device, where Robolectric's differs: it keeps the page that the code
	 * posts (postUrl) as the last loaded page with its body, so that the host asks for the same page;
	 * it keeps each page loaded or posted (not a javascript: address, which runs in the page shown)
	 * in its history, which goBack goes back through; and its client hears onPageStarted at once and
	 * onPageFinished once the page has loaded, which takes {@link #LOAD_MS} of the main looper's time,
	 * when its chrome client hears progress 100.
	 */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		private static final long LOAD_MS = 200;
		@RealObject
		private WebView realWebView;
		/** The form body that the page shown was posted with, or null when it was loaded by its address. */
		String body;
		/** Address and body of each page in the history, and the index of the one shown. */
		private final List<String[]> pages = new ArrayList<>();
		private int shown = -1;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			visit(url, new String(postData, StandardCharsets.UTF_8));
		}

		@Override
		@Implementation
		protected void loadUrl(String url) {
			if (!url.startsWith("javascript:")) {
				visit(url, null);
			}
		}

		@Override
		@Implementation
		protected boolean canGoBack() {
			return shown > 0;
		}

		@Override
		@Implementation
		protected void goBack() {
			if (canGoBack()) {
				show(pages.get(--shown));
			}
		}

		private void visit(String url, String postBody) {
			pages.subList(shown + 1, pages.size()).clear();
			pages.add(new String[] { url, postBody });
			show(pages.get(++shown));
		}

		private void show(String[] page) {
			super.loadUrl(page[0]);
			body = page[1];
			WebViewClient client = getWebViewClient();
			WebChromeClient chrome = getWebChromeClient();
			Handler main = new Handler(Looper.getMainLooper());
			if (client != null) {
				main.post(() -> client.onPageStarted(realWebView, page[0], null));
				main.postDelayed(() -> client.onPageFinished(realWebView, page[0]), LOAD_MS);
			}
			if (chrome != null) {
				main.postDelayed(() -> chrome.onProgressChanged(realWebView, 100), LOAD_MS);
			}
		}
	}

	/** The device's phone book: the contacts provider, one phone number per contact. */
	public static final class PhoneBook extends ContentProvider {
		/** Contact id, name and phone number of each contact. */
		private final List<String[]> contacts = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		/** The contacts' phone rows, each with the asked columns of the contact's id, name and number. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] c : contacts) {
				cursor.newRow().add(Phone.CONTACT_ID, c[0]).add(Phone.DISPLAY_NAME, c[1]).add(Phone.NUMBER, c[2]);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final PhoneBook phoneBook = Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY).get();

	/** The device's phone book gets that contact. */
	public void contact(String name, String number) {
		phoneBook.contacts.add(new String[] { String.valueOf(phoneBook.contacts.size() + 1), name, number });
	}

	/** The last text that the app sent, as printed. */
	private ShadowSmsManager.TextSmsParams text;

	/**
	 * The phone network's part: prints each text that the app sends through SmsManager, and hands
	 * each text that the platform stand-in sends to this device's number to the app (SMS_RECEIVED).
	 */
	private void texts() {
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (sent != null && sent != text) {
			text = sent;
			System.out.println("  SMS to " + sent.getDestinationAddress() + ": " + sent.getText());
		}
		Application app = RuntimeEnvironment.getApplication();
		String own = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		while (!ApiServer.texts.isEmpty()) {
			String[] sms = ApiServer.texts.poll();
			if (own != null && PhoneNumberUtils.compare(own, sms[1])) {
				// it arrives a second later, as over the phone network
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					System.out.println("  SMS from " + sms[0] + ": " + sms[2]);
					app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] { pdu(sms[0], sms[2]) })
							.putExtra("format", SmsMessage.FORMAT_3GPP));
				}, 1000);
			}
		}
	}

	/** A 3GPP SMS-DELIVER PDU of that text (UCS-2) from that number, as the phone network hands it over. */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// no service centre address; SMS-DELIVER, no more messages; the sender's digits, national, as swapped semi-octets
		pdu.write(0);
		pdu.write(4);
		pdu.write(from.length());
		pdu.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			pdu.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | from.charAt(i) - '0');
		}
		// protocol 0, UCS-2, the service centre's time stamp (UTC) as swapped semi-octets
		pdu.write(0);
		pdu.write(8);
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
		for (int v : new int[] { now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond(), 0 }) {
			pdu.write(v % 10 << 4 | v / 10);
		}
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	/** The carrier's answer to the last text that the app sent: its sent intent fires with that result code. */
	public void smsResult(int code) throws PendingIntent.CanceledException {
		ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (last == null) {
			throw new IllegalStateException("the app has sent no text");
		}
		last.getSentIntent().send(RuntimeEnvironment.getApplication(), code, null);
		idle(0);
	}

	/** The activity on top. */
	public Activity top() {
		return stack.peek().get();
	}

	/**
	 * Activity as on a device, where Robolectric's shadow differs: back calls the activity's own
	 * finish(), and Activity's own managed-dialog code creates a dialog (its onCreate) before
	 * onPrepareDialog. Registered for the start and the tests in robolectric.properties.
	 */
	@Implements(Activity.class)
	public static class DeviceActivity extends ShadowActivity {
		@Implementation
		@Override
		protected void onBackPressed() {
			realActivity.finish();
		}

		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			return reflector(ManagedDialogs.class, realActivity).showDialog(id, args);
		}

		@Implementation
		@Override
		protected void dismissDialog(int id) {
			reflector(ManagedDialogs.class, realActivity).dismissDialog(id);
		}

		@Implementation
		@Override
		protected void removeDialog(int id) {
			reflector(ManagedDialogs.class, realActivity).removeDialog(id);
		}
	}

	/** Activity's own managed-dialog calls. */
	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	/**
	 * ContextImpl as on a device, where Robolectric's shadow differs: ContextImpl's own check of a
	 * service intent, which lets an implicit one through with a warning while the manifest targets
	 * an SDK before 21. Registered for the start and the tests in robolectric.properties.
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class DeviceContext extends ShadowContextImpl {
		@RealObject
		private Context realContext;

		@Implementation
		@Override
		protected void validateServiceIntent(Intent service) {
			reflector(ServiceIntentCheck.class, realContext).validateServiceIntent(service);
		}
	}

	/** ContextImpl's own check of a service intent. */
	@ForType(className = "android.app.ContextImpl")
	interface ServiceIntentCheck {
		@Direct
		void validateServiceIntent(Intent service);
	}

	/** The view with that id name (or id number) on the showing dialog, else on the top activity. */
	public View find(String idName) {
		Context context = RuntimeEnvironment.getApplication();
		int id = idName.matches("\\d+") ? Integer.parseInt(idName) : context.getResources().getIdentifier(idName, "id", context.getPackageName());
		if (id == 0) {
			id = context.getResources().getIdentifier(idName, "id", "android");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		if (view == null) {
			view = top().findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getSimpleName());
		}
		return view;
	}

	/** The view with that id name (see find) when it is an EditText, else the first EditText inside it. */
	public EditText editText(String idName) {
		return first(find(idName), EditText.class);
	}

	static String describe(Activity activity) {
		return activity.getClass().getSimpleName() + " showing " + texts(activity.getWindow().getDecorView());
	}

	/** The texts that the notification shows: its title and text, or those of its custom view when it has no title. */
	static List<String> texts(Notification n) {
		if (n.extras.get(Notification.EXTRA_TITLE) == null && n.contentView != null) {
			return texts(n.contentView.apply(RuntimeEnvironment.getApplication(), null));
		}
		return Arrays.asList(String.valueOf(n.extras.get(Notification.EXTRA_TITLE)), String.valueOf(n.extras.get(Notification.EXTRA_TEXT)));
	}

	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
