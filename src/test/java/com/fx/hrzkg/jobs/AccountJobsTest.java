/*
 * Drives the account screens end to end under Robolectric: SMS login, the profile page, editing
 * title and name, the address book and feedback. Each test starts the home screen with
 * TestSupport.startMain, which also starts the local ApiServer. It then walks from screen to
 * screen by clicking views, building the activity the previous screen asked for with next, and
 * handing results back with back. Background work and HTTP run for real while waitFor idles the
 * main looper, so every assert on an asynchronous result sits behind a waitFor. Stored state is
 * read back through FinalDb and through BaseApp.
 */
package com.fx.hrzkg.jobs;

import static com.fx.hrzkg.TestSupport.app;
import static com.fx.hrzkg.TestSupport.back;
import static com.fx.hrzkg.TestSupport.click;
import static com.fx.hrzkg.TestSupport.loginFrom;
import static com.fx.hrzkg.TestSupport.mine;
import static com.fx.hrzkg.TestSupport.next;
import static com.fx.hrzkg.TestSupport.setText;
import static com.fx.hrzkg.TestSupport.text;
import static com.fx.hrzkg.TestSupport.texts;
import static com.fx.hrzkg.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.TestSupport;
import com.fx.hrzkg.activity.*;
import com.fx.hrzkg.pojo.Address;
import com.fx.hrzkg.pojo.User;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** Login by SMS code stores the user and addresses, sets the title; an empty phone asks for none. */
	@Test
	public void loginBySmsCode() {
		MainActivity main = TestSupport.startMain();
		ActivityAdmin admin = mine(main);
		click(admin, "登录 / 注册");
		ActivityLogin login = next(admin, ActivityLogin.class);
		click(login, "发送验证码");
		// With an empty phone field, clicking send only toasts. The button text stays unchanged,
		// which shows that no countdown started.
		assertEquals("请填写手机号码！", ShadowToast.getTextOfLatestToast());
		assertEquals("发送验证码", text(login, R.id.auth_acquire_code_btn));
		TextView send = (TextView) login.findViewById(R.id.auth_acquire_code_btn);
		setText(login, R.id.auth_phone_edt, "13945300001");
		click(login, "发送验证码");
		// The send is accepted once the button text ends with the countdown suffix and the button
		// is no longer clickable.
		waitFor("countdown", () -> send.getText().toString().endsWith("秒后重试") && !send.isClickable());
		// smsCode matches the captured server output and takes the last code printed for this
		// phone.
		setText(login, R.id.auth_code_edt, TestSupport.smsCode("13945300001"));
		click(login, "登录");
		waitFor("login", login::isFinishing);
		// back passes the login screen's result code and intent to the profile screen, as
		// finishing a started activity would.
		back(login, admin);
		assertTrue(login.isFinishing());
		// Exactly one user must be stored, holding the name and phone that the server returns for
		// this number.
		FinalDb db = FinalDb.create(app());
		List<User> users = db.findAll(User.class);
		assertEquals(1, users.size());
		assertEquals("王丽", users.get(0).getUserName());
		assertEquals("13945300001", app().getAdmin().getPhoneNo());
		List<Address> ads = db.findAll(Address.class);
		assertEquals(2, ads.size());
		String selected = null;
		// Of the two stored addresses, the one flagged with selected == 1 must be the home
		// screen's current area. If none were flagged, selected would stay null.
		for (Address a : ads)
			selected = a.getSelected() == 1 ? a.getAddress() : selected;
		assertEquals(selected, text(main, R.id.current_area));
	}

	/** Profile shows the login gate when logged out, then name, phone and balance; the service-call dialog. */
	@Test
	public void profile() {
		MainActivity main = TestSupport.startMain();
		ActivityAdmin admin = mine(main);
		// While logged out, the logged-out panel is visible and the balance shows the zero default
		// with one decimal.
		assertEquals(View.VISIBLE, admin.findViewById(R.id.unlongin_state).getVisibility());
		assertEquals("￥0.0", text(admin, R.id.remain));
		// The orders button, pressed while logged out, makes the profile screen start
		// ActivityLogin; loginFrom completes that login and returns its result to the profile.
		admin.findViewById(R.id.wddd_btn).performClick();
		loginFrom(admin, "13922000051");
		assertEquals(View.VISIBLE, admin.findViewById(R.id.longin_state).getVisibility());
		assertEquals("新用户", text(admin, R.id.name));
		assertEquals("13922000051", text(admin, R.id.phone));
		// The balance is loaded after login and is formatted with two decimals, unlike the
		// logged-out default.
		waitFor("balance", () -> "￥0.00".equals(text(admin, R.id.remain)));
		admin.findViewById(R.id.kf_btn).performClick();
		// The latest dialog is the service-call one. Its confirm button starts ACTION_CALL with a
		// tel: URI holding the number without its dash.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("呼叫客服:0100-5550123"));
		click(dialog, "确定");
		Intent call = shadowOf(admin).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01005550123", call.getDataString());
	}

	/** Title and name reach the server and the store; logout clears the stored user. */
	@Test
	public void editProfile() {
		MainActivity main = TestSupport.startMain();
		// TestSupport.login builds its own ActivityLogin, so the profile screen opened next is
		// already in the logged-in state.
		TestSupport.login(main, "13922000061");
		ActivityAdmin admin = mine(main);
		admin.findViewById(R.id.longin_state).performClick();
		ActivityAdminEdit edit = next(admin, ActivityAdminEdit.class);
		assertEquals("13922000061", text(edit, R.id.phoneNo));
		FinalDb db = FinalDb.create(app());
		// Picking a title in the dialog saves it with no separate save step, so waitFor polls the
		// stored User until its sex field matches.
		click(edit, "称谓");
		click(ShadowDialog.getLatestDialog(), "先生");
		waitFor("title stored", () -> "先生".equals(db.findAll(User.class).get(0).getSex()));
		click(edit, "姓名");
		ActivityName name = next(edit, ActivityName.class);
		setText(name, R.id.order_appraise_content_edit, "张三");
		click(name, "保存");
		waitFor("name saved", name::isFinishing);
		// The name screen's result must update both the edit screen's label and the stored user.
		back(name, edit);
		assertEquals("张三", text(edit, R.id.name));
		assertEquals("张三", db.findAll(User.class).get(0).getUserName());
		// Logging out finishes the edit screen at once and clears both the app's admin and every
		// stored User.
		click(edit, "退出登录");
		assertTrue(edit.isFinishing());
		assertNull(app().getAdmin());
		assertTrue(db.findAll(User.class).isEmpty());
		back(edit, admin);
		assertEquals(View.VISIBLE, admin.findViewById(R.id.unlongin_state).getVisibility());
		// Logging in again with the same phone must bring back the name and title. That proves
		// they reached the server and were not only stored locally.
		click(admin, "登录 / 注册");
		loginFrom(admin, "13922000061");
		assertEquals("张三", text(admin, R.id.name));
		assertEquals("先生", app().getAdmin().getSex());
	}

	/** Add an address (saving asks for a place first), choose it in change mode (no swipe there), swipe-delete it in the book. */
	@Test
	public void addressBook() {
		MainActivity main = TestSupport.startMain();
		TestSupport.login(main, "13922000071");
		ActivityAdmin admin = mine(main);
		admin.findViewById(R.id.dzgl_btn).performClick();
		ActivityAddress book = next(admin, ActivityAddress.class);
		click(book, "新增");
		ActivityAddressEdit edit = next(book, ActivityAddressEdit.class);
		setText(edit, R.id.address_name_edit, "李四");
		setText(edit, R.id.address_phone_edit, "13922000072");
		setText(edit, R.id.address_detail_edit, "3号");
		// Saving before a place is picked is refused with a toast, and the screen stays open.
		click(edit, "保存");
		assertEquals("请先选择地址!", ShadowToast.getTextOfLatestToast());
		click(edit, "地址");
		ActivityLocation loc = next(edit, ActivityLocation.class);
		// Typing a keyword fills the suggestion list once the looper runs; the first suggestion is
		// then picked.
		setText(loc, R.id.place_search_edit_view, "百货");
		ShadowLooper.idleMainLooper();
		ListView pois = (ListView) loc.findViewById(R.id.suggestions_listview);
		pois.performItemClick(pois.getAdapter().getView(0, null, pois), 0, 0);
		back(loc, edit);
		click(edit, "保存");
		waitFor("address saved", edit::isFinishing);
		back(edit, book);
		ListView list = (ListView) book.findViewById(R.id.address_list);
		// The row shows the picked place name followed directly by the typed detail.
		assertEquals("送至:百货大楼3号", text(list.getChildAt(0), R.id.ads_address));
		assertEquals("李四", text(list.getChildAt(0), R.id.ads_name));

		// A second address screen, built with the "change" extra set to true, chooses an address
		// instead of editing it.
		ActivityAddress change = Robolectric.buildActivity(ActivityAddress.class,
				new Intent(app(), ActivityAddress.class).putExtra("change", true)).setup().get();
		ListView clist = (ListView) change.findViewById(R.id.address_list);
		waitFor("list", () -> clist.getAdapter().getCount() == 1);
		// In change mode a swipe must leave the row unscrolled. A row click then finishes the
		// screen with result code 1 and the chosen Address as the "address" extra.
		swipe(clist);
		assertEquals(0, clist.getChildAt(0).getScrollX());
		clist.performItemClick(clist.getChildAt(0), 0, 0);
		assertTrue(change.isFinishing());
		assertEquals(1, shadowOf(change).getResultCode());
		assertEquals("百货大楼", ((Address) shadowOf(change).getResultIntent().getSerializableExtra("address")).getAddress());

		// In the normal book the same swipe scrolls the row open, so getScrollX is positive. A tap
		// 20 px from the right edge then deletes the address from the list and from the store.
		swipe(list);
		assertTrue(list.getChildAt(0).getScrollX() > 0);
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 20, list.getChildAt(0).getHeight() / 2);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 20, list.getChildAt(0).getHeight() / 2);
		waitFor("deleted", () -> list.getAdapter().getCount() == 0);
		assertTrue(FinalDb.create(app()).findAll(Address.class).isEmpty());
	}

	/** Feedback from the settings page reaches the server and the screen closes. */
	@Test
	public void feedback() {
		MainActivity main = TestSupport.startMain();
		TestSupport.login(main, "13922000081");
		ActivityAdmin admin = mine(main);
		click(admin, "设置");
		ActivityConfig config = next(admin, ActivityConfig.class);
		config.findViewById(R.id.fk_bt).performClick();
		ActivityFadeBack fb = next(config, ActivityFadeBack.class);
		setText(fb, R.id.order_appraise_content_edit, "送货很快");
		click(fb, "提交");
		// Submitting finishes the screen once the server replies; the success toast is then the
		// latest one.
		waitFor("feedback sent", fb::isFinishing);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Drags the first row to the left: down 20 px from the right edge at half the row height,
	 * moves to 40 and then 200 px left of that, and up at the end point. On a list 400 px wide, x
	 * runs 380, 340, 180.
	 */
	private static void swipe(ListView l) {
		float x = l.getWidth() - 20, y = l.getChildAt(0).getHeight() / 2;
		touch(l, MotionEvent.ACTION_DOWN, x, y);
		touch(l, MotionEvent.ACTION_MOVE, x - 40, y);
		touch(l, MotionEvent.ACTION_MOVE, x - 200, y);
		touch(l, MotionEvent.ACTION_UP, x - 200, y);
	}

	/**
	 * MotionEvent.obtain takes a down time and event time of 0, then action, x, y and a meta state
	 * of 0. The event is recycled after dispatch, and the looper is idled so work posted by the
	 * touch runs before the next event.
	 */
	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		ShadowLooper.idleMainLooper();
	}
}
