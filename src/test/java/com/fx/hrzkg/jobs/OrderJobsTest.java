/*
 * Drives the cart and order screens end to end in Robolectric, through a logged-in MainActivity
 * and the TestSupport helpers that add goods from the home grid and follow each started activity.
 * One test edits the cart and reaches ActivityOrderCreate, one places and pays an order and then
 * finds it in the order list, and one checks the refusals for a small cart, a missing delivery
 * time and an address outside a shop's range. The three static helpers at the end find cart rows
 * by shop group and item position; the main looper is idled before each lookup so that the rows
 * match the latest cart state.
 */
package com.fx.hrzkg.jobs;

import static com.fx.hrzkg.TestSupport.addFromHome;
import static com.fx.hrzkg.TestSupport.back;
import static com.fx.hrzkg.TestSupport.find;
import static com.fx.hrzkg.TestSupport.login;
import static com.fx.hrzkg.TestSupport.next;
import static com.fx.hrzkg.TestSupport.setText;
import static com.fx.hrzkg.TestSupport.startMain;
import static com.fx.hrzkg.TestSupport.started;
import static com.fx.hrzkg.TestSupport.startedIntent;
import static com.fx.hrzkg.TestSupport.text;
import static com.fx.hrzkg.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.fx.hrzkg.R;
import com.fx.hrzkg.TestSupport;
import com.fx.hrzkg.activity.ActivityAddress;
import com.fx.hrzkg.activity.ActivityAddressEdit;
import com.fx.hrzkg.activity.ActivityLocation;
import com.fx.hrzkg.activity.ActivityMyOrders;
import com.fx.hrzkg.activity.ActivityMyOrdersDetail;
import com.fx.hrzkg.activity.ActivityOrderBakEdit;
import com.fx.hrzkg.activity.ActivityOrderCreate;
import com.fx.hrzkg.activity.ActivityOrderPay;
import com.fx.hrzkg.activity.ActivityShopCar;
import com.fx.hrzkg.activity.MainActivity;
import com.fx.hrzkg.pojo.OrderItem;

import java.util.Locale;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/** Check, +/- (also where the decimal mark is a comma), remove in the cart (the next item keeps its check), then the range check opens ActivityOrderCreate. */
	@Test
	public void cartEditsItemsAndPassesRangeCheck() {
		// Each test starts its own MainActivity and logs in, so the cart is built from scratch
		// within the test.
		MainActivity main = startMain();
		login(main, "13945300001");
		addFromHome(main, 0, 0, 1, 1);
		addFromHome(main, 0, 0, 0, 4);
		ActivityShopCar cart = openCart(main);
		// Prices traced from the asserts: item 1 costs 7.50 a unit (4 gives 30.00 and 5 gives
		// 37.50), and item 0 adds 5.80, so 30.00 + 5.80 = 35.80.
		assertEquals("￥35.80", text(group(cart, 0), R.id.tt_price));
		click(item(cart, 0, 0), R.id.shopping_cart_item_product_check);
		assertEquals("￥30.00", text(group(cart, 0), R.id.tt_price));
		assertFalse(((CheckBox) group(cart, 0).findViewById(R.id.shopping_cart_item_product_check)).isChecked());
		// Item 0 is unchecked here and its count stays at 1 after the minus button.
		click(item(cart, 0, 0), R.id.bt_out);
		assertEquals("1", text(item(cart, 0, 0), R.id.count));
		click(item(cart, 0, 1), R.id.bt_in);
		assertEquals("5", text(item(cart, 0, 1), R.id.count));
		// The badge on the floating button is the sum of the item counts, 1 + 5 = 6.
		assertEquals("6", TestSupport.app().getFloatBtn().getText().toString());
		assertEquals("￥37.50", text(group(cart, 0), R.id.tt_price));
		Locale locale = Locale.getDefault();
		// Under the German locale the decimal mark is a comma, so the minus button is also
		// exercised where prices format as 37,50.
		Locale.setDefault(Locale.GERMANY);
		try {
			click(item(cart, 0, 1), R.id.bt_out);
		} finally {
			// The default locale is restored even if the click throws, so later tests format
			// prices normally.
			Locale.setDefault(locale);
		}
		click(item(cart, 0, 0), R.id.shopping_cart_item_product_check);
		// 35.80 again shows that the decrement under the German locale took item 1 back to 4
		// (30.00) and the re-checked item 0 adds 5.80.
		assertEquals("￥35.80", text(group(cart, 0), R.id.tt_price));
		click(item(cart, 0, 1), R.id.shopping_cart_item_product_check);
		// With only item 0 checked, its minus button at count 1 takes it out of the cart and the
		// total drops to 0.00.
		click(item(cart, 0, 0), R.id.bt_out);
		assertEquals("￥0.00", text(group(cart, 0), R.id.tt_price));
		// The item that moves into position 0 keeps its unchecked state instead of inheriting the
		// removed item's check.
		assertFalse(((CheckBox) item(cart, 0, 0).findViewById(R.id.shopping_cart_item_product_check)).isChecked());
		click(item(cart, 0, 0), R.id.shopping_cart_item_product_check);
		assertEquals("￥30.00", text(group(cart, 0), R.id.tt_price));
		assertEquals(2, ((ListView) group(cart, 0).findViewById(R.id.list2)).getCount());
		// Only one OrderItem remains in the FinalDb store after the removal.
		assertEquals(1, FinalDb.create(cart).findAll(OrderItem.class).size());
		click(group(cart, 0), R.id.order_confirm_btn);
		Intent started = startedIntent(cart);
		assertEquals(ActivityOrderCreate.class.getName(), started.getComponent().getClassName());
		// The balance reaches ActivityOrderCreate as the "user_remain" double extra; -1 is only
		// the default used when the extra is missing.
		assertEquals(20.0, started.getDoubleExtra("user_remain", -1), 0.001);
	}

	/** Delivery time, note and makeOrder.action with the checked items only, then ActivityOrderPay; the unchecked item stays in the cart. */
	@Test
	public void orderIsMadeAndPaidItemsLeaveCart() {
		// The same number is used for the login and for the address phone, so the saved address
		// belongs to the logged-in user.
		String phone = "13945300141";
		MainActivity main = startMain();
		login(main, phone);
		ActivityAddressEdit edit = Robolectric.buildActivity(ActivityAddressEdit.class).setup().get();
		// location(null) opens ActivityLocation, where a typed place is searched and the first
		// suggestion is chosen.
		edit.location(null);
		ActivityLocation loc = next(edit, ActivityLocation.class);
		setText(loc, R.id.place_search_edit_view, "百货大楼");
		ListView places = (ListView) loc.findViewById(R.id.suggestions_listview);
		// Suggestions arrive asynchronously, so the test polls until the adapter has rows before
		// clicking row 0.
		waitFor("places", () -> places.getAdapter().getCount() > 0);
		places.performItemClick(null, 0, 0);
		// Returning to the edit screen hands the chosen place back before the name and phone are
		// filled in.
		back(loc, edit);
		setText(edit, R.id.address_name_edit, "赵强");
		setText(edit, R.id.address_phone_edit, phone);
		edit.saveAddress(null);
		// Saving is asynchronous; the edit screen finishing marks that the address was stored.
		waitFor("address saved", () -> edit.isFinishing());

		addFromHome(main, 0, 0, 0, 4);
		addFromHome(main, 0, 0, 1, 2);
		ActivityShopCar cart = openCart(main);
		click(item(cart, 0, 1), R.id.shopping_cart_item_product_check);
		click(group(cart, 0), R.id.order_confirm_btn);
		ActivityOrderCreate create = started(cart, ActivityOrderCreate.class);
		assertEquals("￥33.00", text(create, R.id.order_bottom_total_price));

		create.findViewById(R.id.deal_item_choose_time).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The first NumberPicker's parent holds the day picker as child 0 and the time-slot picker
		// as child 1.
		ViewGroup picker = (ViewGroup) find(dialog.getWindow().getDecorView(), v -> v instanceof NumberPicker).getParent();
		((NumberPicker) picker.getChildAt(0)).setValue(1);
		((NumberPicker) picker.getChildAt(1)).setValue(2);
		// The dialog's confirm button is found by its label and clicked, which closes the dialog
		// and fills in the delivery-time text.
		TestSupport.click(dialog, "确定");
		assertFalse(dialog.isShowing());
		assertEquals("明天傍晚(17:00--19:00)", text(create, R.id.deal_item_time_content));

		create.findViewById(R.id.order_remark_view).performClick();
		ActivityOrderBakEdit bak = next(create, ActivityOrderBakEdit.class);
		setText(bak, R.id.order_appraise_content_edit, "放门口");
		// saveBak stores the note, and going back shows it on the order screen.
		bak.saveBak(null);
		back(bak, create);
		assertEquals("放门口", text(create, R.id.order_remark_view));

		// goPay sends makeOrder.action with the checked items and, on success, starts
		// ActivityOrderPay.
		create.goPay(null);
		ActivityOrderPay pay = started(create, ActivityOrderPay.class);
		// The order number must be at least 15 digits.
		assertTrue(text(pay, R.id.pay_order_no).matches("\\d{15,}"));
		assertEquals("￥33.00", text(pay, R.id.pay_price_tt));
		// No balance is applied, so the last price equals the order price.
		assertEquals("-￥0.00", text(pay, R.id.pay_remain_out));
		assertEquals("￥33.00", text(pay, R.id.pay_price_last));
		assertEquals(1, FinalDb.create(pay).findAll(OrderItem.class).size());
		// The one OrderItem left in the store is the unchecked one; selected 0 marks it, and the
		// badge of 2 is its count.
		assertEquals(0, (int) FinalDb.create(pay).findAll(OrderItem.class).get(0).getSelected());
		assertEquals("2", TestSupport.app().getFloatBtn().getText().toString());
		ActivityMyOrders mine = Robolectric.buildActivity(ActivityMyOrders.class).setup().get();
		ListView orders = (ListView) mine.findViewById(R.id.order_list);
		// The list must show more than one row before row 0 is opened and compared with the new
		// order.
		waitFor("my orders", () -> orders.getCount() > 1);
		orders.performItemClick(null, 0, 0);
		ActivityMyOrdersDetail detail = next(mine, ActivityMyOrdersDetail.class);
		assertEquals(text(pay, R.id.pay_order_no), text(detail, R.id.field1));
		assertEquals("放门口", text(detail, R.id.field6));
		ListView items = (ListView) detail.findViewById(R.id.center_list);
		// More than two rows are awaited because the detail list holds the shop and status, the
		// goods line, the fee and the total.
		waitFor("order items", () -> items.getCount() > 2);
		assertEquals("东安鲜果店|未付款|红富士苹果|x4|￥30.0|配送费|￥3.00|合计|￥33.00", String.join("|", TestSupport.texts(items)));
	}

	/** Mistakes: a cart under 29, ordering with no delivery time (from a reused cart row), a shop out of the address's range. */
	@Test
	public void refusesSmallCartMissingTimeAndOutOfRange() {
		MainActivity main = startMain();
		login(main, "13945300001");
		addFromHome(main, 0, 0, 0, 3);
		addFromHome(main, 1, 0, 0, 1);
		main.findViewById(R.id.fab).performClick();
		// The cart is built through a controller so that its lifecycle can later be stepped by
		// hand around the address screen.
		ActivityController<ActivityShopCar> ctl = Robolectric.buildActivity(ActivityShopCar.class, shadowOf(main).getNextStartedActivity()).setup();
		ActivityShopCar cart = ctl.get();
		// The tip shows the 6.50 still missing to reach the minimum; the confirm button stays
		// disabled while it is missing.
		assertEquals("还差￥6.50起送", text(group(cart, 0), R.id.lb_tip));
		assertFalse(group(cart, 0).findViewById(R.id.order_confirm_btn).isEnabled());

		ListView groups = (ListView) cart.findViewById(R.id.shopcar_list);
		// The adapter is asked for the second group's view with the first group's row as the
		// recycled view, so the order is confirmed from a reused row.
		click(groups.getAdapter().getView(groups.getHeaderViewsCount() + 1, group(cart, 0), groups), R.id.order_confirm_btn);
		ActivityOrderCreate create = started(cart, ActivityOrderCreate.class);
		assertEquals("￥42.00", text(create, R.id.order_bottom_total_price));
		create.goPay(null);
		// Idling the main looper makes the toast visible before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("请先选择配送时间!", ShadowToast.getTextOfLatestToast());
		// Without a delivery time no activity is started.
		assertNull(shadowOf(create).getNextStartedActivity());

		cart.findViewById(R.id.address).performClick();
		ActivityAddress address = next(cart, ActivityAddress.class);
		ListView list = (ListView) address.findViewById(R.id.address_list);
		waitFor("addresses", () -> list.getCount() == 2);
		list.performItemClick(null, 1, 0);
		// The cart is paused, stopped and restarted as when another activity covers it and then
		// leaves, before the chosen address returns to it.
		ctl.pause().stop().restart();
		back(address, cart);
		ctl.resume();
		assertEquals("送至:牡丹江市阳明区前进街12号", text(cart, R.id.ad_address));
		click(group(cart, 1), R.id.order_confirm_btn);
		// The range check finishes asynchronously, so the test waits for the refusal toast rather
		// than reading it once.
		waitFor("range check", () -> "当前配送地址未在店铺配送范围内,请更换！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	/**
	 * Clicking the floating cart button starts ActivityShopCar, which next brings up.
	 */
	static ActivityShopCar openCart(MainActivity main) {
		main.findViewById(R.id.fab).performClick();
		return next(main, ActivityShopCar.class);
	}

	/**
	 * The main looper is idled first so that pending list updates are laid out; the index is
	 * shifted by the header count to land on shop group i.
	 */
	static View group(Activity cart, int i) {
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) cart.findViewById(R.id.shopcar_list);
		return list.getChildAt(i + list.getHeaderViewsCount());
	}

	/**
	 * Item rows sit in the list2 ListView inside each shop group, and i is the child position in
	 * that inner list.
	 */
	static View item(Activity cart, int g, int i) {
		return ((ListView) group(cart, g).findViewById(R.id.list2)).getChildAt(i);
	}

	/**
	 * Finds the child by id inside the given row and clicks it.
	 */
	static void click(View parent, int id) {
		parent.findViewById(id).performClick();
	}
}
