package com.fx.hrzkg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.fx.hrzkg.activity.ActivityLogin;
import com.fx.hrzkg.activity.MainActivity;
import com.fx.hrzkg.base.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;

/** Shared steps of the tests: the server stand-in, waiting on the app's real background work, login. */
public final class TestSupport {

	private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

	private TestSupport() {
	}

	/** Starts the server stand-in once and keeps a copy of what it prints (the SMS codes). */
	public static synchronized void startServer() {
		if (!(System.out instanceof Tee))
			System.setOut(new Tee(System.out));
		ApiServer.start(9088);
	}

	/** Runs the main looper until the condition holds; tasks and HTTP run for real meanwhile. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (Boolean.TRUE.equals(condition.call()))
					return;
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	public static BaseApp app() {
		return (BaseApp) RuntimeEnvironment.getApplication();
	}

	/** Starts the home screen as the launcher does and waits for the shop tabs. */
	public static MainActivity startMain() {
		startServer();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		waitFor("shop tabs", new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
			}
		});
		return main;
	}

	/** Starts the activity that the given activity has just asked to start. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			fail("expected " + type.getSimpleName() + " to be started, got " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in through ActivityLogin the way a user does; the code is read from the server's log once the request is done. */
	public static void login(MainActivity main, final String phone) {
		final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.auth_phone_edt)).setText(phone);
		login.findViewById(R.id.auth_acquire_code_btn).performClick();
		waitFor("SMS code for " + phone, new Callable<Boolean>() {
			public Boolean call() {
				return app().isMillis_flag() && smsCode(phone) != null;
			}
		});
		((EditText) login.findViewById(R.id.auth_code_edt)).setText(smsCode(phone));
		login.login(null);
		waitFor("login of " + phone, new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** The last code the server stand-in sent to this phone, or null. */
	public static synchronized String smsCode(String phone) {
		Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(LOG.toString());
		String code = null;
		while (m.find())
			code = m.group(1);
		return code;
	}

	private static final class Tee extends PrintStream {
		Tee(OutputStream out) {
			super(out, true);
		}

		@Override
		public void write(byte[] buf, int off, int len) {
			super.write(buf, off, len);
			synchronized (TestSupport.class) {
				LOG.write(buf, off, len);
			}
		}
	}
}
