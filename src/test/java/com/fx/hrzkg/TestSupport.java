package com.fx.hrzkg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fx.hrzkg.activity.ActivityAdmin;
import com.fx.hrzkg.activity.ActivityLogin;
import com.fx.hrzkg.activity.MainActivity;
import com.fx.hrzkg.base.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;

/** Shared steps of the tests: the server stand-in, waiting on the app's real background work, login, screens and views. */
public final class TestSupport {

	/**
	 * Everything printed to System.out after startServer is copied here and never cleared, so
	 * smsCode sees every code sent since the JVM started.
	 */
	private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

	private TestSupport() {
	}

	/** Starts the server stand-in once and keeps a copy of what it prints (the SMS codes). */
	public static synchronized void startServer() {
		// Only one Tee is installed. Wrapping again on each call would copy every write into LOG
		// once more per call.
		if (!(System.out instanceof Tee))
			System.setOut(new Tee(System.out));
		// HomeJobsTest's SERVER address points at this port.
		ApiServer.start(9088);
	}

	/** Runs the main looper until the condition holds; tasks and HTTP run for real meanwhile. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		// The budget is 20 s, polled about every 50 ms, so there are at most about 400 checks.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				// Posted callbacks, such as task results and toasts, run before each check, so the
				// condition sees their effects.
				ShadowLooper.idleMainLooper();
				if (Boolean.TRUE.equals(condition.call()))
					return;
				Thread.sleep(50);
			}
		} catch (Exception e) {
			// An exception from the condition, or an interrupted sleep, ends the wait at once
			// instead of retrying.
			throw new AssertionError(what, e);
		}
		// fail throws, so a timeout never returns normally.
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
		// The stub server must be running first, so the app's requests are answered while this
		// waits.
		waitFor("shop tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		return main;
	}

	/** Starts the activity that the given activity has just asked to start. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so a second call for the same start gets the
		// following one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null intent ends up in the failure message as "null".
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			fail("expected " + type.getSimpleName() + " to be started, got " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the given activity starts another (its tasks may do so later) and returns that intent. */
	public static Intent startedIntent(Activity from) {
		// peek leaves the intent in place, so the caller can still take it.
		waitFor("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits until the given activity starts another, then starts it as {@link #next} does. */
	public static <T extends Activity> T started(Activity from, Class<T> type) {
		// peek does not consume the intent, so next() below can still take it.
		waitFor("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	/** Hands the result of from, started by to, back to to. */
	public static void back(Activity from, Activity to) {
		// from's own intent stands in as the request, and the code and data are whatever from
		// passed to setResult.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		// Work that onActivityResult posts runs before the caller checks anything.
		ShadowLooper.idleMainLooper();
	}

	/** Opens the profile screen with the home screen's "我的" button. */
	public static ActivityAdmin mine(MainActivity main) {
		click(main, "我的");
		return next(main, ActivityAdmin.class);
	}

	/** Logs in through ActivityLogin the way a user does; the code is read from the server's log once the request is done. */
	public static void login(MainActivity main, String phone) {
		// This login screen is built on its own and nothing starts it from main, so no result goes
		// back to main.
		login(Robolectric.buildActivity(ActivityLogin.class).setup().get(), phone);
	}

	/** Logs in through the ActivityLogin that from has just started, then hands its result back to from. */
	public static void loginFrom(Activity from, String phone) {
		ActivityLogin login = next(from, ActivityLogin.class);
		login(login, phone);
		back(login, from);
	}

	private static void login(ActivityLogin login, String phone) {
		setText(login, R.id.auth_phone_edt, phone);
		login.findViewById(R.id.auth_acquire_code_btn).performClick();
		// Both app().isMillis_flag() and a printed code for this phone must hold before the code
		// is typed.
		waitFor("SMS code for " + phone, () -> app().isMillis_flag() && smsCode(phone) != null);
		setText(login, R.id.auth_code_edt, smsCode(phone));
		// Calls the handler directly, with no view.
		login.login(null);
		waitFor("login of " + phone, login::isFinishing);
	}

	/** The last code the server stand-in sent to this phone, or null. */
	public static synchronized String smsCode(String phone) {
		// The phone is put into the pattern unquoted, so digit-only numbers match literally.
		Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(LOG.toString());
		String code = null;
		// The last match wins, so a resent code replaces the earlier one.
		while (m.find())
			code = m.group(1);
		return code;
	}

	/** The view of the shop home page in the given tab. */
	public static View shopPage(MainActivity main, int tab) {
		return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(tab).getView();
	}

	/** Taps the add button of a goods cell (section and cell by position) on a shop's home page. */
	public static void addFromHome(MainActivity main, int tab, int section, int cell, int times) {
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(tab);
		View page = shopPage(main, tab);
		waitFor("home goods", () -> ((ListView) page.findViewById(R.id.module5)).getAdapter() != null);
		ListView list = (ListView) page.findViewById(R.id.module5);
		// Positions are offset by the list's header views, so section 0 is the first data row.
		View row = list.getAdapter().getView(section + list.getHeaderViewsCount(), null, list);
		GridView grid = (GridView) row.findViewById(R.id.goodsGrid);
		// A null convertView builds a fresh cell that is not attached to the grid, and the clicks
		// go to that cell's own listener.
		View item = grid.getAdapter().getView(cell, null, grid);
		for (int i = 0; i < times; i++)
			item.findViewById(R.id.add_to_cart).performClick();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void setText(Activity a, int id, String text) {
		setText(a.getWindow().getDecorView(), id, text);
	}

	public static void setText(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	public static void click(Dialog dialog, String text) {
		click(dialog.getWindow().getDecorView(), text);
	}

	/** Clicks the nearest clickable view holding exactly this text (or its clickable parent row). */
	public static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches part of a text and ignores case, so only an exact match walks
		// up the parents to the first view with a click listener.
		for (View v : found)
			for (View p = v; text.equals(((TextView) v).getText().toString()) && p != null;
					p = p.getParent() instanceof View ? (View) p.getParent() : null)
				if (p.hasOnClickListeners()) {
					p.performClick();
					// Work that the click posts runs before the caller checks anything.
					ShadowLooper.idleMainLooper();
					return;
				}
		// This is also thrown when the text appears only inside a longer text.
		throw new AssertionError("nothing clickable shows " + text);
	}

	/** The first view in layout order that matches, or null. */
	public static View find(View view, Predicate<View> match) {
		if (match.test(view))
			return view;
		// The search is depth first, checking a parent before its children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The first TextView showing exactly this text, shown or not, or null. */
	public static View withText(View view, String text) {
		// Hidden views count too, unlike in texts.
		return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** The texts of the shown views, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// isShown is false if this view or any parent is not visible, so a hidden group drops its
		// whole subtree. Empty texts are skipped.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view.isShown() && view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	private static final class Tee extends PrintStream {
		Tee(OutputStream out) {
			// Autoflush is on, so each println reaches the console and LOG without waiting.
			super(out, true);
		}

		@Override
		public void write(byte[] buf, int off, int len) {
			// The console gets the bytes first, then LOG.
			super.write(buf, off, len);
			// LOG locks itself; a lock on TestSupport here deadlocked with startServer.
			LOG.write(buf, off, len);
		}
	}
}
