/*
 * Runs a line-by-line script against an app activity hosted by Robolectric as a single JUnit test,
 * acting as both the engine that calls into the app and the player who taps it. The play method
 * reads each script line, substitutes placeholders and hands the tokens to run. The run method
 * either drives the Host helper for the built-in verbs or reflectively calls a method on a named
 * object. After every line the looper is idled and report prints only side effects not printed
 * before. The fields carry what is already reported, plus the last call result, across lines.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import com.brareno.ui.PPImpl;

import gameplatform.stub.ApiServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start: Robolectric hosts the game's activity, and this class plays Unity's part and the
 * player's fingers from a script (system property "script"; README explains the lines).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Cache of script-named targets: an instance, or the Class itself when no no-argument
	 * constructor exists; "RootActivity", "PP" and "last" bypass it.
	 */
	private final Map<String, Object> objects = new HashMap<>();
	/**
	 * Notifications already printed, so each is reported once however many lines follow.
	 */
	private final Set<Notification> notifications = new HashSet<>();
	/**
	 * Alarm descriptions as last printed; report prints again only when the whole list differs.
	 */
	private final List<String> alarms = new ArrayList<>();
	private Dialog lastDialog;
	/** The value that the last call with a result returned, as Unity keeps it ("last" in a line). */
	private Object last;
	/**
	 * Count of toasts already printed, used as the index of the first unprinted one in the
	 * shown-toast list.
	 */
	private int toasts;
	private boolean killed;
	private Host host;

	@Test
	public void play() throws Exception {
		// Without -Dscript the test fails before any server or activity is started.
		String script = System.getProperty("script");
		if (script == null) {
			throw new IllegalArgumentException("give the script file with -Dscript=<file>");
		}
		ApiServer api = ApiServer.start();
		objects.put("ApiServer", api);
		host = new Host();
		System.out.println("started " + Host.describe(host.root));
		try (BufferedReader in = new BufferedReader(new FileReader(script))) {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				// Placeholders are replaced before the line runs, so ${last} holds the previous
				// line's result, rendered by text (byte arrays decoded as UTF-8).
				line = line.replace("${api.port}", String.valueOf(api.getPort())).replace("${last}", text(last));
				System.out.println("> " + line);
				try {
					run(tokens(line));
				} catch (Throwable e) {
					// A reflective call wraps the target's exception, so it is unwrapped to print
					// what the app threw; the script then continues with the next line.
					Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
					System.out.println("  threw " + cause);
				}
				// Pending main-looper work is run before reporting, so effects posted by the line
				// are visible to report.
				host.idle(0);
				report();
			}
		} finally {
			// The server is stopped even when reading the script fails.
			api.stop();
		}
	}

	private void run(List<String> t) throws Exception {
		String verb = t.get(0);
		if (verb.equals("idle")) {
			host.idle(Long.parseLong(t.get(1)));
		} else if (verb.equals("tap")) {
			View view = host.find(t.get(1));
			System.out.println("  tap " + view.performClick());
		} else if (verb.equals("type")) {
			// "type id" with no text clears the field.
			host.editText(t.get(1)).setText(t.size() > 2 ? t.get(2) : "");
		} else if (verb.equals("link")) {
			host.link(t.get(1));
		} else if (verb.equals("submit")) {
			Map<String, String> values = new HashMap<>();
			for (String pair : t.subList(1, t.size())) {
				// Each pair splits at its first '=', so "a=b=c" gives key a and value b=c; a pair
				// without '=' makes substring(0, -1) throw, which play prints.
				values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			host.submit(values);
		} else if (verb.equals("js")) {
			host.js(t.get(1), t.get(2), t.get(3));
		} else if (verb.equals("contact")) {
			host.contact(t.get(1), t.get(2));
		} else if (verb.equals("install")) {
			Host.install(t.get(1));
		} else if (verb.equals("uninstall")) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(t.get(1));
		} else if (verb.equals("sms-result")) {
			// "ok" means Activity.RESULT_OK; any other word must parse as an integer result code.
			host.smsResult(t.get(1).equals("ok") ? android.app.Activity.RESULT_OK : Integer.parseInt(t.get(1)));
		} else if (verb.equals("back")) {
			// A showing dialog takes the back press before the top activity does.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.onBackPressed();
			} else {
				host.top().onBackPressed();
			}
		} else if (verb.equals("broadcast")) {
			Host.broadcast(t.get(1), t.subList(2, t.size()).toArray(new String[0]));
		} else if (verb.equals("notification")) {
			host.notification(t.get(1));
		} else if (verb.equals("item")) {
			host.item(t.get(1), Integer.parseInt(t.get(2)));
		} else if (verb.equals("answer")) {
			host.answer(t.get(1).equals("cancel") ? null : Uri.parse(t.get(1)));
		} else {
			Object target = object(verb);
			Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
			// Matching is by name and argument count only, so argument types never choose between
			// same-arity overloads.
			Method method = method(type, t.get(1), t.size() - 2);
			Object[] args = new Object[t.size() - 2];
			for (int i = 0; i < args.length; i++) {
				args[i] = convert(t.get(i + 2), method.getParameterTypes()[i]);
			}
			method.setAccessible(true);
			// Static methods are invoked without a receiver, which is how a target stored as a
			// Class can still be used.
			Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
			if (method.getReturnType() != void.class) {
				System.out.println("  returned " + text(result));
				// Calls made on "last" leave it unchanged, so several calls can be chained on one
				// result; void calls never change it.
				if (!verb.equals("last")) {
					last = result;
				}
			}
		}
	}

	/**
	 * RootActivity is the running activity, PP the SDK's instance, last the last call's result, ApiServer
	 * the running stand-in; the other objects are made on first use, as Unity reaches them.
	 */
	private Object object(String name) throws Exception {
		if (name.equals("RootActivity")) {
			return host.root;
		}
		if (name.equals("PP")) {
			return PPImpl.getInstanceIfValid();
		}
		if (name.equals("last")) {
			return last;
		}
		Object target = objects.get(name);
		if (target == null) {
			// Every name except WebViewPlugin resolves inside the SDK's unity3d package.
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
		// Walks up the superclass chain and includes private methods; within one class the first
		// match follows getDeclaredMethods order, which Java leaves unspecified.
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
		// A Context parameter always receives the top activity, whatever the script wrote.
		if (Context.class.isAssignableFrom(type)) {
			return host.top();
		}
		// The literal word null gives a null argument for any remaining type.
		if (value.equals("null")) {
			return null;
		}
		// The SDK's interface parameters get a printing proxy whose name is the script's word.
		if (type.isInterface() && type.getName().startsWith("com.brareno.")) {
			return callback(type, value);
		}
		if (type.isArray()) {
			// An empty value gives an empty array; "1, 2" for int[] gives {1, 2} because each part
			// is trimmed and converted by element type.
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
		// Any other type, such as String, receives the token unchanged.
		return value;
	}

	/** A callback of the SDK's interface type, named name, that prints each call it receives. */
	private static Object callback(Class<?> type, String name) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				// Object methods are answered locally: equality and hash by identity, and toString
				// gives the callback's name.
				return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
			}
			System.out.println("  " + name + "." + method.getName() + " " + (args != null ? text(args) : "[]"));
			// Every interface call is printed and answered with null.
			return null;
		});
	}

	/** Splits on spaces; "double" or 'single' quotes keep spaces, and \ escapes the next character inside double quotes. */
	static List<String> tokens(String line) {
		List<String> out = new ArrayList<>();
		// token is null until a character or quote opens one; quote is 0 outside quotes.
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
					// An opening quote also starts a token, so x "" yields [x, ""], and say "a b"
					// c yields [say, a b, c]; an unclosed quote runs to the end of the line.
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

	/** Prints what the line brought: toasts, notifications, alarms, the app's process killed and a dialog shown. */
	private void report() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			Toast toast = shown.get(toasts);
			// For toasts without a view only the latest toast's text can be read, so earlier
			// view-less ones print a placeholder.
			System.out.println("  toast: " + (toast.getView() != null ? Host.texts(toast.getView())
					: toasts == shown.size() - 1 ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : "(earlier toast)"));
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (notifications.add(n)) {
				System.out.println("  notification: " + String.join(" / ", Host.texts(n)));
			}
		}
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<String> now = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			// Seconds until the alarm fires, truncated by integer division: 90500 ms prints as 90
			// s.
			now.add("in " + (alarm.triggerAtTime - Host.now(alarm)) / 1000 + " s: " + shadowOf(alarm.operation).getSavedIntent().getAction()
					+ " (request " + shadowOf(alarm.operation).getRequestCode() + ")");
		}
		if (!now.equals(alarms)) {
			System.out.println("  alarms set: " + now);
			alarms.clear();
			alarms.addAll(now);
		}
		// The kill is printed once; later lines see the flag and stay quiet.
		if (!killed && ShadowProcess.wasKilled(Process.myPid())) {
			killed = true;
			System.out.println("  process killed by the app (Process.killProcess)");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog is printed once, when it first becomes the latest and is showing.
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			System.out.println("  dialog shown: " + Host.texts(dialog.getWindow().getDecorView()));
		}
	}

	private static String text(Object value) {
		if (value instanceof byte[]) {
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		// Other arrays, primitive ones included, are boxed into a list so their elements print
		// instead of an array identity.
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
