package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingServiceStandIn;
import com.fennovex.granatha.RootActivity;
import com.google.android.gsf.PushRegistrationService;

import gameplatform.stub.ApiServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric hosts the game's activity, and this class plays Unity's part and the
 * player's fingers from a script (system property "script"; README explains the lines).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Map<Activity, Intent> startIntents = new HashMap<>();
	private final Map<String, Object> objects = new HashMap<>();
	private final Set<Notification> notifications = new HashSet<>();
	private final List<String> alarms = new ArrayList<>();
	private Dialog lastDialog;
	private int toasts;
	private RootActivity root;

	@Test
	public void play() throws Exception {
		String script = System.getProperty("script");
		if (script == null) {
			throw new IllegalArgumentException("give the script file with -Dscript=<file>");
		}
		ApiServer api = ApiServer.start();
		setUpDevice();
		ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
		root = controller.get();
		stack.push(controller);
		System.out.println("started " + describe(root));
		try (BufferedReader in = new BufferedReader(new FileReader(script))) {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				try {
					run(tokens(line.replace("${api.port}", String.valueOf(api.getPort()))));
				} catch (Throwable e) {
					Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
					System.out.println("  threw " + cause);
				}
				idle(0);
				report();
			}
		} finally {
			api.stop();
		}
	}

	/**
	 * The device's part: Google's services and the Naver app are installed, and Google Play's
	 * billing service answers its bind intent (through its stand-in).
	 */
	private static void setUpDevice() {
		Application app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "com.google.android.gsf", "com.google.android.gms", "com.nhn.android.search" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName billing = new ComponentName("com.android.vending", BillingServiceStandIn.class.getName());
		ResolveInfo resolve = new ResolveInfo();
		resolve.serviceInfo = new ServiceInfo();
		resolve.serviceInfo.packageName = billing.getPackageName();
		resolve.serviceInfo.name = billing.getClassName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, billing, new BillingServiceStandIn().onBind(bind));
	}

	private void run(List<String> t) throws Exception {
		String verb = t.get(0);
		if (verb.equals("idle")) {
			idle(Long.parseLong(t.get(1)));
		} else if (verb.equals("tap")) {
			View view = find(t.get(1));
			System.out.println("  tap " + view.performClick());
		} else if (verb.equals("type")) {
			((EditText) find(t.get(1))).setText(t.size() > 2 ? t.get(2) : "");
		} else if (verb.equals("back")) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.onBackPressed();
			} else {
				top().onBackPressed();
			}
		} else {
			Object target = object(verb);
			Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
			Method method = method(type, t.get(1), t.size() - 2);
			Object[] args = new Object[t.size() - 2];
			for (int i = 0; i < args.length; i++) {
				args[i] = convert(t.get(i + 2), method.getParameterTypes()[i]);
			}
			method.setAccessible(true);
			Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
			if (method.getReturnType() != void.class) {
				System.out.println("  returned " + text(result));
			}
		}
	}

	/** RootActivity is the running activity; the other objects are made on first use, as Unity reaches them. */
	private Object object(String name) throws Exception {
		if (name.equals("RootActivity")) {
			return root;
		}
		Object target = objects.get(name);
		if (target == null) {
			String className = name.equals("WebViewPlugin") ? "com.fennovex.granatha.webview.WebViewPlugin" : "com.brareno.unity3d." + name;
			Class<?> type = Class.forName(className);
			try {
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				target = constructor.newInstance();
			} catch (NoSuchMethodException e) {
				target = type;
			}
			objects.put(name, target);
		}
		return target;
	}

	private static Method method(Class<?> type, String name, int arity) throws NoSuchMethodException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == arity) {
					return m;
				}
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name + " with " + arity + " arguments");
	}

	private Object convert(String value, Class<?> type) {
		if (Context.class.isAssignableFrom(type)) {
			return top();
		}
		if (value.equals("null")) {
			return null;
		}
		if (type.isArray()) {
			String[] parts = value.isEmpty() ? new String[0] : value.split(",");
			Object array = Array.newInstance(type.getComponentType(), parts.length);
			for (int i = 0; i < parts.length; i++) {
				Array.set(array, i, convert(parts[i].trim(), type.getComponentType()));
			}
			return array;
		}
		if (type == int.class || type == Integer.class) {
			return Integer.parseInt(value);
		}
		if (type == long.class || type == Long.class) {
			return Long.parseLong(value);
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.parseBoolean(value);
		}
		if (type == float.class || type == Float.class) {
			return Float.parseFloat(value);
		}
		if (type == double.class || type == Double.class) {
			return Double.parseDouble(value);
		}
		return value;
	}

	/** Splits on spaces; "double" or 'single' quotes keep spaces, and \ escapes the next character inside double quotes. */
	static List<String> tokens(String line) {
		List<String> out = new ArrayList<>();
		StringBuilder token = null;
		char quote = 0;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (quote != 0) {
				if (ch == quote) {
					quote = 0;
				} else if (ch == '\\' && quote == '"' && i + 1 < line.length()) {
					token.append(line.charAt(++i));
				} else {
					token.append(ch);
				}
			} else if (ch == ' ' || ch == '\t') {
				if (token != null) {
					out.add(token.toString());
					token = null;
				}
			} else {
				if (token == null) {
					token = new StringBuilder();
				}
				if (ch == '"' || ch == '\'') {
					quote = ch;
				} else {
					token.append(ch);
				}
			}
		}
		if (token != null) {
			out.add(token.toString());
		}
		return out;
	}

	/** Runs the main looper for ms milliseconds of clock time, in small steps, so that background tasks get done too. */
	private void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			if (ms > 0) {
				Thread.sleep(10);
			}
			fireDueAlarms();
			follow();
		} while (System.currentTimeMillis() < end);
	}

	/** The host's part: an alarm whose time has come goes off. */
	private static void fireDueAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.triggerAtTime <= System.currentTimeMillis()) {
				alarms.fireAlarm(alarm);
			}
		}
	}

	/** The host's part: launches each activity that was started, and hands back the result of each that finished. */
	private void follow() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (ShadowActivity.IntentForResult started; (started = app.getNextStartedActivityForResult()) != null;) {
			Intent intent = started.intent;
			Class<? extends Activity> type = ownActivity(intent);
			if (type == null) {
				System.out.println("  intent to another app: " + intent.toUri(0) + (intent.getExtras() != null ? " extras " + intent.getExtras() : ""));
				continue;
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			startIntents.put(controller.get(), intent);
			stack.peek().pause();
			stack.push(controller.setup());
			System.out.println("  activity started: " + describe(controller.get()));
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
			System.out.println("  activity finished: " + finished.getClass().getSimpleName() + ", back to " + describe(below));
		}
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

	private Activity top() {
		return stack.peek().get();
	}

	private View find(String idName) {
		Context context = RuntimeEnvironment.getApplication();
		int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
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

	/** Prints what the line brought: toasts, notifications, alarms and a dialog shown. */
	private void report() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			System.out.println("  toast: " + (toasts == shown.size() - 1 ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : "(earlier toast)"));
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (notifications.add(n)) {
				System.out.println("  notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
			}
		}
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<String> now = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			now.add("in " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000 + " s: " + shadowOf(alarm.operation).getSavedIntent().getAction()
					+ " (request " + shadowOf(alarm.operation).getRequestCode() + ")");
		}
		if (!now.equals(alarms)) {
			System.out.println("  alarms set: " + now);
			alarms.clear();
			alarms.addAll(now);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			System.out.println("  dialog shown: " + texts(dialog.getWindow().getDecorView()));
		}
	}

	private static String describe(Activity activity) {
		return activity.getClass().getSimpleName() + " showing " + texts(activity.getWindow().getDecorView());
	}

	private static List<String> texts(View view) {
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

	private static String text(Object value) {
		if (value != null && value.getClass().isArray()) {
			List<Object> items = new ArrayList<>();
			for (int i = 0; i < Array.getLength(value); i++) {
				items.add(Array.get(value, i));
			}
			return items.toString();
		}
		return String.valueOf(value);
	}
}
