/*
 * Exercises goods paths on a shop's home page. It covers the category and search pages pushed on
 * the main screen's fragment back stack, the product detail screen and its add-to-cart step, and
 * quick adds from the goods grid. It also follows an order from creation and payment into the
 * order list and order detail. Tests run on a fixed 411x1200dp screen. home waits until the home
 * goods are bound, and named finds a goods name inside the view pager; that view's parent is the
 * goods cell, which holds its buttons. Cart state is checked through FinalDb's Order and OrderItem
 * tables and through BaseApp.
 */
package com.fx.hrzkg.jobs;

import static com.fx.hrzkg.TestSupport.click;
import static com.fx.hrzkg.TestSupport.find;
import static com.fx.hrzkg.TestSupport.mine;
import static com.fx.hrzkg.TestSupport.setText;
import static com.fx.hrzkg.TestSupport.started;
import static com.fx.hrzkg.TestSupport.startedIntent;
import static com.fx.hrzkg.TestSupport.text;
import static com.fx.hrzkg.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.fx.hrzkg.R;
import com.fx.hrzkg.TestSupport;
import com.fx.hrzkg.activity.ActivityAddressEdit;
import com.fx.hrzkg.activity.ActivityAdmin;
import com.fx.hrzkg.activity.ActivityMyOrders;
import com.fx.hrzkg.activity.ActivityMyOrdersDetail;
import com.fx.hrzkg.activity.ActivityOrderCreate;
import com.fx.hrzkg.activity.ActivityProductDetail;
import com.fx.hrzkg.activity.MainActivity;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.pojo.OrderItem;
import com.fx.hrzkg.pojo.ShopLayoutItem;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class GoodsJobsTest {

	/** A home section's "更多" lists its category; search lists the keyword's goods, ignores an empty word, reports no match. */
	@Test
	public void categoryAndSearchPages() {
		MainActivity main = home();
		((View) named(main, "苹果梨").getParent()).findViewById(R.id.shareBtn).performClick();
		// The "更多" button of the section holding a cell pushes a category page. page waits for
		// back-stack depth 1 and for the given goods name on it.
		View cate = page(main, 1, "砀山酥梨");
		assertEquals("苹果梨", text(cate, R.id.current_area));
		// The category page must list goods of its own category only.
		assertTrue(texts(cate).contains("红富士苹果") && !texts(cate).contains("赣南脐橙"));
		cate.findViewById(R.id.cate_top_txt).performClick();
		// The top text opens the search page at depth 2. An empty shows value matches any page,
		// because the joined text always contains "".
		View search = page(main, 2, "");
		setText(search, R.id.search_key, "  ");
		search.findViewById(R.id.search_btn).performClick();
		// A blank keyword pushes nothing, so the back stack stays at depth 2.
		ShadowLooper.idleMainLooper();
		assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
		setText(search, R.id.search_key, "橙");
		search.findViewById(R.id.search_btn).performClick();
		// A matching keyword pushes a results page at depth 3, whose title shows the matched
		// category.
		View found = page(main, 3, "赣南脐橙");
		assertEquals("柑橘橙", text(found, R.id.current_area));
		assertFalse(texts(found).contains("红富士苹果"));
		// Back pops the results page first, so the next search again lands at depth 3.
		main.onBackPressed();
		setText(search, R.id.search_key, "榴莲");
		search.findViewById(R.id.search_btn).performClick();
		page(main, 3, "加载中...");
		// With no match the page keeps its loading text, and the latest toast becomes the given
		// error text.
		TestSupport.waitFor("no-match toast", () -> "网络连接错误!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Grid cell, DIY block and sold-out goods open the detail; adding stores the stepped or typed count in the cart, shows it with grid adds, returns 99. */
	@Test
	public void productDetailAddsToCart() {
		MainActivity main = home();
		// detail clicks the cell's product image and builds the ActivityProductDetail that main
		// asked for.
		ActivityProductDetail d = detail(main, "砀山酥梨");
		// The shown texts of the slider's parent are joined in layout order: name, two prices,
		// spec label and value, and the description.
		assertEquals("砀山酥梨|￥5.8|￥6.8|规格|500g/份|商品介绍|皮薄汁多", texts(d.findViewById(R.id.anim_product_slider).getParent()));
		// Increment steps the count, typing 3 replaces it, and decrement brings it to 2; that 2 is
		// the count stored on confirm.
		d.findViewById(R.id.increment).performClick();
		setText(d.getWindow().getDecorView(), R.id.numberpicker_input, "3");
		d.findViewById(R.id.decrement).performClick();
		d.findViewById(R.id.confirm_button).performClick();
		assertEquals("已添加到购物车!", ShadowToast.getTextOfLatestToast());
		// The home screen's floating cart button shows the cart total of 2.
		assertEquals("2", main.floatBtn.getText().toString());
		FinalDb db = FinalDb.create(d);
		List<Order> orders = db.findAll(Order.class);
		List<OrderItem> items = db.findAll(OrderItem.class);
		// One Order is kept for the shop and one OrderItem per goods. The in-memory shopCarItem
		// map is keyed by the goods id as a string.
		assertEquals(1, orders.size());
		assertEquals(1, (int) orders.get(0).getGoods_shopId());
		assertEquals(1, items.size());
		assertEquals(102, (int) items.get(0).getGoods_id());
		assertEquals(2, (int) items.get(0).getCnt());
		assertEquals(2, (int) TestSupport.app().shopCarItem.get("102").getCnt());
		// After adding, the detail screen finishes with result code 99.
		assertEquals(99, shadowOf(d).getResultCode());
		assertTrue(d.isFinishing());
		((View) named(main, "砀山酥梨").getParent()).findViewById(R.id.add_to_cart).performClick();
		// One more add from the grid gives a detail cart badge of 3: the 2 already stored plus 1.
		TextView inCart = (TextView) detail(main, "砀山酥梨").findViewById(R.id.cart_count);
		assertEquals(View.VISIBLE + "3", inCart.getVisibility() + inCart.getText().toString());
		// The first view tagged with a ShopLayoutItem whose click type is "goods" is a DIY block;
		// clicking it opens the detail of the goods it points to.
		find(main.getWindow().getDecorView(), v -> v.getTag() instanceof ShopLayoutItem
				&& "goods".equals(((ShopLayoutItem) v.getTag()).getClickType())).performClick();
		assertEquals("红富士苹果", text(started(main, ActivityProductDetail.class), R.id.product_detail_name));
		// Sold-out goods still open the detail, but the confirm button shows the sold-out text and
		// is disabled.
		TextView soldOut = (TextView) detail(main, "智利车厘子").findViewById(R.id.confirm_button);
		assertEquals("今日售罄", soldOut.getText().toString());
		assertFalse(soldOut.isEnabled());
	}

	/** The grid's add button stores the goods in the cart, raises its badge (kept when the cell is bound again) and, after the flight, the cart button's count. */
	@Test
	public void quickAddFromGrid() {
		MainActivity main = home();
		View cell = (View) named(main, "赣南脐橙").getParent();
		TextView badge = (TextView) cell.findViewById(R.id.count_badge);
		// Each add shows the cell badge with the new count at once. The floating cart count only
		// changes after the fly animation, so the looper is advanced one second before that check.
		for (int n = 1; n <= 2; n++) {
			cell.findViewById(R.id.add_to_cart).performClick();
			assertEquals(View.VISIBLE + "" + n, badge.getVisibility() + badge.getText().toString());
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals("" + n, main.floatBtn.getText().toString());
		}
		GridView grid = (GridView) cell.getParent();
		// Binding the same position again through the adapter must still show 2, so the badge is
		// built from cart state rather than kept in the old view.
		View rebound = grid.getAdapter().getView(grid.indexOfChild(cell), null, grid);
		assertEquals("2", text(rebound, R.id.count_badge));
		// Two adds of one goods give one OrderItem with count 2, and the app's current count is
		// also 2.
		List<OrderItem> items = FinalDb.create(main).findAll(OrderItem.class);
		assertEquals(1, items.size());
		assertEquals(103, (int) items.get(0).getGoods_id());
		assertEquals(2, (int) items.get(0).getCnt());
		assertEquals(2, TestSupport.app().getCurrentCnt());
	}

	/** A new user's order appears once in my orders on refresh (paying with no address is refused, the loading row does nothing); its detail shows state, items, fields, and an item opens the goods. */
	@Test
	public void myOrdersListAndDetail() {
		MainActivity main = home();
		TestSupport.login(main, "13900000315");
		ActivityAdmin admin = mine(main);
		// At first the order list holds only its loading footer, at position 0. It turns GONE once
		// the first page loads, and a new user has no orders, so the count stays 1.
		admin.findViewById(R.id.wddd_btn).performClick();
		ActivityMyOrders list = TestSupport.next(admin, ActivityMyOrders.class);
		ListView lv = (ListView) list.findViewById(R.id.order_list);
		View footer = lv.getAdapter().getView(0, null, lv);
		TestSupport.waitFor("first page", () -> footer.getVisibility() == View.GONE);
		assertEquals(1, lv.getAdapter().getCount());
		// Clicking the footer row must start nothing.
		lv.performItemClick(footer, 0, 0);
		assertNull(shadowOf(list).getNextStartedActivity());

		((View) named(main, "赣南脐橙").getParent()).findViewById(R.id.add_to_cart).performClick();
		// ActivityOrderCreate is built directly for the Order that the grid add created, with a
		// zero balance extra.
		Intent order = new Intent(main, ActivityOrderCreate.class).putExtra("user_remain", 0d)
				.putExtra("orderId", FinalDb.create(main).findAll(Order.class).get(0).getId().intValue());
		ActivityOrderCreate create = Robolectric.buildActivity(ActivityOrderCreate.class, order).setup().get();
		// A delivery time must be confirmed in the dialog before paying. With no address, paying
		// is refused with a toast.
		create.findViewById(R.id.deal_item_choose_time).performClick();
		click(ShadowDialog.getLatestDialog(), "确定");
		create.goPay(null);
		assertEquals("请先选择收货地址!", ShadowToast.getTextOfLatestToast());

		// An address is saved through ActivityAddressEdit. location starts the place picker, whose
		// result is delivered by receiveResult with request code 999 and a PoiInfo that has a name
		// and coordinates.
		ActivityAddressEdit edit = Robolectric.buildActivity(ActivityAddressEdit.class).setup().get();
		setText(edit, R.id.address_name_edit, "赵六");
		setText(edit, R.id.address_phone_edit, "13900000315");
		setText(edit, R.id.address_detail_edit, "3号");
		edit.location(null);
		PoiInfo poi = new PoiInfo();
		poi.name = "牡丹江市东安区太平路";
		poi.location = new LatLng(44.552, 129.629);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), 999, new Intent().putExtra("location", poi));
		edit.saveAddress(null);
		TestSupport.waitFor("address saved", () -> edit.isFinishing());
		// A freshly built order screen picks up the saved address. Paying starts the next screen,
		// whose orderNo extra is kept to compare with the order detail.
		create = Robolectric.buildActivity(ActivityOrderCreate.class, order).setup().get();
		create.findViewById(R.id.deal_item_choose_time).performClick();
		click(ShadowDialog.getLatestDialog(), "确定");
		create.goPay(null);
		String orderNo = startedIntent(create).getStringExtra("orderNo");

		// Two refreshes are requested. AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in
		// the order they were queued, so the latch opens only after any work queued before it has
		// finished.
		list.goEdit(null);
		list.goEdit(null);
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		TestSupport.waitFor("both refreshes", () -> loaded.getCount() == 0);
		TestSupport.waitFor("order row", () -> texts(lv).contains("东安鲜果店"));
		// The order must appear exactly once: the joined row texts must be one row and nothing
		// more. The total of 12.90 is the 9.9 goods plus the 3.00 delivery fee.
		assertTrue(texts(lv), texts(lv).matches("东安鲜果店\\|未完成\\|下单时间:20\\S+ \\S+\\|数量:1\\|总重:1000g\\|总价:￥12.90"));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ActivityMyOrdersDetail d = TestSupport.next(list, ActivityMyOrdersDetail.class);
		ListView items = (ListView) d.findViewById(R.id.center_list);
		TestSupport.waitFor("order items", () -> texts(items).contains("赣南脐橙"));
		// The detail list shows the shop header and state, the single item with count and price,
		// the delivery fee and the total.
		assertEquals("东安鲜果店|未付款|赣南脐橙|x1|￥9.9|配送费|￥3.00|合计|￥12.90", texts(items));
		assertEquals(orderNo, text(d, R.id.field1));
		assertEquals("支付宝|牡丹江市东安区太平路3号|13900000315",
				text(d, R.id.field3) + "|" + text(d, R.id.field4) + "|" + text(d, R.id.field5));
		// The item row sits at position 1, after the shop header; clicking it opens that goods'
		// detail.
		items.performItemClick(items.getChildAt(1), 1, 0);
		assertEquals("赣南脐橙", text(started(d, ActivityProductDetail.class), R.id.product_detail_name));
	}

	/**
	 * Waits until a goods name is found in the view pager, so the home goods lists are bound
	 * before a test touches them.
	 */
	private static MainActivity home() {
		MainActivity main = TestSupport.startMain();
		TestSupport.waitFor("home goods", () -> named(main, "智利车厘子") != null);
		return main;
	}

	/**
	 * Polls until the fragment back stack holds exactly depth entries and the back-handled
	 * fragment's view shows the text. In categoryAndSearchPages, depth 1 is the category page, 2
	 * the search page and 3 the results page.
	 */
	private static View page(MainActivity main, int depth, String shows) {
		TestSupport.waitFor("page " + depth, () -> main.getSupportFragmentManager().getBackStackEntryCount() == depth
				&& main.mBackHandedFragment.getView() != null && texts(main.mBackHandedFragment.getView()).contains(shows));
		return main.mBackHandedFragment.getView();
	}

	/**
	 * The cell is the parent of the name view; its product image opens the detail.
	 */
	private static ActivityProductDetail detail(MainActivity main, String goods) {
		((View) named(main, goods).getParent()).findViewById(R.id.product_img).performClick();
		return TestSupport.next(main, ActivityProductDetail.class);
	}

	/**
	 * Searches only inside the view pager, in layout order, and returns the first TextView with
	 * exactly this text, or null.
	 */
	private static View named(MainActivity main, String s) {
		return withText(main.findViewById(R.id.view_pager), s);
	}

	/**
	 * Joins the shown texts with "|" so that a whole area compares as one string. The parameter is
	 * an Object so that a getParent() result, typed ViewParent, can be passed without a cast.
	 */
	private static String texts(Object v) {
		return String.join("|", TestSupport.texts((View) v));
	}
}
