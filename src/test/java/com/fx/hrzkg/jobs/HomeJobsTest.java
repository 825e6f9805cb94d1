/*
 * Covers the home screen: shop tabs and their pages, the update dialog at start, and changing the
 * delivery place by search, by a nearby POI and by saved address. It also covers settings with its
 * web pages and the handling of back. Tests compare shown texts through TestSupport.texts and wait
 * on asynchronous results with local helpers. Those helpers poll the tab texts, the stored
 * selected Address or the shown dialogs, and clickRow picks list rows by text. Runs on a fixed
 * 360x3000dp screen.
 */
package com.fx.hrzkg.jobs;

import static com.fx.hrzkg.TestSupport.back;
import static com.fx.hrzkg.TestSupport.click;
import static com.fx.hrzkg.TestSupport.mine;
import static com.fx.hrzkg.TestSupport.setText;
import static com.fx.hrzkg.TestSupport.shopPage;
import static com.fx.hrzkg.TestSupport.text;
import static com.fx.hrzkg.TestSupport.texts;
import static com.fx.hrzkg.TestSupport.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.search.core.PoiInfo;
import com.daimajia.slider.library.SliderLayout;
import com.fx.hrzkg.R;
import com.fx.hrzkg.TestSupport;
import com.fx.hrzkg.activity.ActivityAdmin;
import com.fx.hrzkg.activity.ActivityConfig;
import com.fx.hrzkg.activity.ActivityGoodsByCate;
import com.fx.hrzkg.activity.ActivityLocation;
import com.fx.hrzkg.activity.ActivityLogin;
import com.fx.hrzkg.activity.ActivitySearch;
import com.fx.hrzkg.activity.ActivityWeb;
import com.fx.hrzkg.activity.MainActivity;
import com.fx.hrzkg.pojo.Address;
import com.fx.hrzkg.widget.PopWindow;
import com.fx.hrzkg.widget.util.BaiduLocationUtil;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class HomeJobsTest {
	/**
	 * Base URL of the local ApiServer, with the same port that TestSupport.startServer passes;
	 * URLs opened by the app are compared against it.
	 */
	private static final String SERVER = "http://127.0.0.1:9088/HRZAPI";

	/** One tab per nearby shop, the first shop's home page (ads, DIY blocks, goods sections, category menu), tab switch; the pages come back after the screen is rebuilt. */
	@Test
	public void homeShowsShopTabsAndPages() {
		MainActivity main = TestSupport.startMain();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.home_tabs);
		// The server reports two nearby shops, which become two tabs in that order.
		assertEquals(Arrays.asList("东安鲜果店", "爱民优选超市"), texts(tabs));
		View page = shopPage(main, 0);
		// Once a goods name from the page is shown, the ad slider must have 3 indicator children
		// and the DIY block 3 ImageViews.
		waitShown(page, "黄心土豆");
		assertTrue(texts(page).containsAll(Arrays.asList("苹果梨", "柑橘橙", "车厘子", "叶菜", "根茎", "红富士苹果", "砀山酥梨", "赣南脐橙",
				"智利车厘子", "上海青", "搜索 东安鲜果店 的商品")));
		assertEquals(3, ((SliderLayout) page.findViewById(R.id.module1)).getPagerIndicator().getChildCount());
		assertEquals(3, count(page.findViewById(R.id.diy_content), ImageView.class));

		// allGoods opens the category menu. Choosing a top category fills the second grid with its
		// subcategories, and choosing one of those pushes the category page under the tag "other".
		page.findViewById(R.id.allGoods).performClick();
		ShadowLooper.idleMainLooper();
		View menu = page.findViewById(R.id.menu);
		assertTrue(texts(menu).containsAll(Arrays.asList("水果", "蔬菜", "时令鲜果", "苹果梨", "柑橘橙", "进口水果", "车厘子")));
		clickRow((AbsListView) menu.findViewById(R.id.menu_list), "蔬菜");
		assertEquals(Arrays.asList("新鲜蔬菜", "叶菜", "根茎"), texts(menu.findViewById(R.id.menu_gride_one)));
		clickRow((AbsListView) menu.findViewById(R.id.menu_gride_one), "根茎");
		Fragment cate = main.getSupportFragmentManager().findFragmentByTag("other");
		assertTrue(cate instanceof ActivityGoodsByCate);
		assertEquals("根茎", text(cate.getView(), R.id.current_area));

		// Clicking the second tab makes it the app's current shop and loads its own page.
		click(tabs, "爱民优选超市");
		assertEquals("爱民优选超市", TestSupport.app().getCurrentShop().getShopName());
		waitShown(shopPage(main, 1), "五常大米");

		// A second MainActivity is built and then recreated through its controller. Its pages must
		// show goods again after the rebuild.
		ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
		waitShown(turned.get().findViewById(R.id.view_pager), "黄心土豆");
		turned.recreate();
		waitShown(turned.get().findViewById(R.id.view_pager), "黄心土豆");
	}

	/** At start the server offers version 2 (optional update): a dialog with download and cancel. */
	@Test
	public void updateOfferedAtStart() {
		MainActivity main = TestSupport.startMain();
		// Starting from index 0, every dialog shown so far is searched. Download starts
		// ACTION_VIEW to the server page and dismisses the dialog without finishing the screen.
		Dialog dialog = dialog(0, "检测到新版本");
		assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("1.1.0是否下载更新?", "下载", "取消")));
		click(dialog, "下载");
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(SERVER + "/pages/gy.html", download.getDataString());
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	/** A place found in ActivityLocation reloads the shops delivering there (one without coordinates is refused); a picked POI with none shows the empty view; a search leaves location stoppable. */
	@Test
	public void searchedPlaceReloadsShops() {
		MainActivity main = TestSupport.startMain();
		// places opens the popup from the current-area title; the popup also lists nearby POIs.
		ListView places = places(main);
		PopupWindow pop = shadowOf(TestSupport.app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertTrue(texts(places).containsAll(Arrays.asList("牡丹江市人民政府", "牡丹江站", "北山公园")));

		// The popup's other-address button starts ActivityLocation. Picking a suggestion finishes
		// it, and back delivers the place to main, which reloads the tabs with the shops that
		// deliver there.
		pop.getContentView().findViewById(R.id.address_search_other_address).performClick();
		ActivityLocation location = TestSupport.next(main, ActivityLocation.class);
		setText(location, R.id.place_search_edit_view, "北山");
		ShadowLooper.idleMainLooper();
		clickRow((AbsListView) location.findViewById(R.id.suggestions_listview), "北山公园");
		assertTrue(location.isFinishing());
		back(location, main);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.home_tabs);
		waitFor(tabs, "爱民优选超市");
		assertEquals("北山公园", text(main, R.id.current_area));
		assertEquals("爱民优选超市", TestSupport.app().getCurrentShop().getShopName());
		// A PoiInfo with no location, sent with request code 999, is refused with a toast that
		// names the place.
		PoiInfo unplaced = new PoiInfo();
		unplaced.name = "江滨公园";
		shadowOf(main).receiveResult(location.getIntent(), 999, new Intent().putExtra("location", unplaced));
		assertEquals("江滨公园坐标为空", ShadowToast.getTextOfLatestToast());

		// Picking a POI closes the popup. No shop delivers there, so waitFor with no names waits
		// for an empty tab list, and the empty view is shown.
		clickRow(places(main), "牡丹江海浪国际机场");
		assertFalse(pop.isShowing());
		waitFor(tabs);
		assertTrue(main.findViewById(R.id.empty_view).isShown());
		assertEquals("牡丹江海浪国际机场", text(main, R.id.current_area));

		// Each location fix bumps the counter. After a suggestion search and stopLocation, 30
		// seconds of looper time must bring exactly one fix.
		int[] fixes = new int[1];
		BaiduLocationUtil.startLocation(main, (BDLocationListener) fix -> fixes[0]++);
		ShadowLooper.idleMainLooper();
		BaiduLocationUtil.suggestLocation(main, "北山", location);
		BaiduLocationUtil.stopLocation();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(1, fixes[0]);
	}

	/** Picking a saved address tells the server, stores its reply and reloads the shops for that address; a new popup lists each address once. */
	@Test
	public void savedAddressIsSelected() {
		MainActivity main = TestSupport.startMain();
		TestSupport.login(main, "13945300001");
		// After login the popup starts with the user's saved addresses, each as its place name
		// followed by its full address.
		ListView places = places(main);
		assertEquals(Arrays.asList("牡丹江市东安区太平路", "牡丹江市东安区太平路8号楼2单元301", "牡丹江市阳明区前进街", "牡丹江市阳明区前进街12号"),
				texts(places).subList(0, 4));
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.home_tabs);
		// Picking one tells the server, reloads the tabs for that place, and must leave it as the
		// stored selected Address.
		clickRow(places, "牡丹江市阳明区前进街");
		waitFor(tabs, "东安鲜果店");
		waitSelected(main, "牡丹江市阳明区前进街");

		// Reopened, the popup lists the selected address first.
		assertEquals(Arrays.asList("牡丹江市阳明区前进街", "牡丹江市阳明区前进街12号", "牡丹江市东安区太平路"), texts(places(main)).subList(0, 3));
		clickRow(places, "牡丹江市东安区太平路");
		waitFor(tabs, "东安鲜果店", "爱民优选超市");
		waitSelected(main, "牡丹江市东安区太平路");
		// A PopWindow built directly must list as many rows as the first popup, so no address is
		// listed twice.
		ListView again = (ListView) new PopWindow(main, TestSupport.app(), main).getContentView().findViewById(R.id.address_address_list);
		assertEquals(places.getAdapter().getCount(), again.getAdapter().getCount());
	}

	/** Settings shows the version, opens the about page, gates feedback, checks for updates, clears the image cache; the agreement page. */
	@Test
	public void settingsAndWebPages() {
		MainActivity main = TestSupport.startMain();
		ActivityAdmin admin = mine(main);
		admin.goConfig(null);
		ActivityConfig config = TestSupport.next(admin, ActivityConfig.class);
		assertEquals("1.0", text(config, R.id.vercode));

		// The about button opens ActivityWeb with a title and the server's about page loaded in
		// its WebView.
		config.findViewById(R.id.gy_bt).performClick();
		ActivityWeb web = TestSupport.next(config, ActivityWeb.class);
		assertEquals("关于示例商城", text(web, R.id.web_title));
		assertEquals(SERVER + "/pages/gy.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

		// While logged out, feedback is refused with a toast and starts nothing.
		config.findViewById(R.id.fk_bt).performClick();
		assertEquals("请先登录然后反馈!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(config).getNextStartedActivity());

		// The number of dialogs already shown is passed to dialog, so the update dialog shown at
		// start is not matched again.
		int shown = ShadowDialog.getShownDialogs().size();
		config.findViewById(R.id.jcgx_bt).performClick();
		Dialog dialog = dialog(shown, "检测到新版本");
		click(dialog, "下载");
		assertEquals(SERVER + "/pages/gy.html", shadowOf(config).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());

		// Waits for an image file under files/images, ignoring names that end in .tmp. Clearing
		// the cache deletes it at once, but its toast appears only after 300 ms of looper time.
		File[] cached = new File[1];
		TestSupport.waitFor("a cached image", () -> {
			File[] files = new File(config.getFilesDir(), "images").listFiles((dir, name) -> !name.endsWith(".tmp"));
			return (cached[0] = files == null || files.length == 0 ? null : files[0]) != null;
		});
		config.findViewById(R.id.qchc_bt).performClick();
		assertFalse(cached[0].exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("清除完毕!", ShadowToast.getTextOfLatestToast());

		// The login screen's agreement text opens ActivityWeb with the agreement page.
		admin.goLogin(null);
		ActivityLogin login = TestSupport.next(admin, ActivityLogin.class);
		click(login, "登录即同意《注册协议》");
		web = TestSupport.next(login, ActivityWeb.class);
		assertEquals("优选商城注册协议", text(web, R.id.web_title));
		assertEquals(SERVER + "/pages/zcxy.htm", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	/** Back pops the search page off the fragment stack; at the root it asks before exiting, and cancel stays. */
	@Test
	public void backPopsPagesThenAsksToExit() {
		MainActivity main = TestSupport.startMain();
		// The text under home_title pushes ActivitySearch under the tag "other"; back pops it, so
		// its search field is gone.
		click(main.findViewById(R.id.home_title), "搜索");
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("other") instanceof ActivitySearch);
		assertTrue(main.findViewById(R.id.search_key).isShown());
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("other"));
		assertNull(main.findViewById(R.id.search_key));

		// At the root, back shows the exit dialog. Cancel closes it, and the screen is not
		// finishing.
		int shown = ShadowDialog.getShownDialogs().size();
		main.onBackPressed();
		Dialog exit = dialog(shown, "确定要退出美佳购?");
		click(exit, "取消");
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
	}

	/** Opens the delivery place popup by tapping the place title; its list. */
	private static ListView places(MainActivity main) {
		// The popup is taken as the latest PopupWindow that the application's shadow recorded.
		main.findViewById(R.id.current_area).performClick();
		ShadowLooper.idleMainLooper();
		return (ListView) shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.address_address_list);
	}

	private static void waitShown(final View root, final String text) {
		// Polls until the shown texts under root include exactly this text.
		TestSupport.waitFor(text, () -> texts(root).contains(text));
	}

	private static void waitFor(final ViewGroup tabs, final String... names) {
		// Requires the tab texts to equal names in order. With no names it waits until no tab
		// shows text.
		TestSupport.waitFor("tabs " + Arrays.toString(names), () -> texts(tabs).equals(Arrays.asList(names)));
	}

	private static void waitSelected(final MainActivity main, final String address) {
		// Only the first Address flagged as selected is checked. A different address, or no
		// flagged one, keeps waiting.
		TestSupport.waitFor("stored selected " + address, () -> {
			for (Address a : FinalDb.create(main).findAll(Address.class))
				if (a.getSelected() == 1)
					return a.getAddress().equals(address);
			return false;
		});
	}

	/** The shown dialog at or after index from that holds the text. */
	private static Dialog dialog(final int from, final String text) {
		final Dialog[] found = new Dialog[1];
		TestSupport.waitFor("dialog " + text, () -> {
			List<Dialog> all = ShadowDialog.getShownDialogs();
			// Later matches overwrite earlier ones, so the newest matching dialog that is showing
			// is returned.
			for (int i = from; i < all.size(); i++)
				if (all.get(i).isShowing() && texts(all.get(i).getWindow().getDecorView()).contains(text))
					found[0] = all.get(i);
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps the list row that shows the text. */
	private static void clickRow(AbsListView list, String text) {
		// The looper is idled first so pending adapter changes are laid out; only laid-out
		// children are searched.
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < list.getChildCount(); i++)
			if (withText(list.getChildAt(i), text) != null) {
				// A child index counts from the first visible row. For example, child 2 with first
				// visible position 5 is adapter position 7, and its id comes from the adapter.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				ShadowLooper.idleMainLooper();
				return;
			}
		fail("no row " + text + " in " + texts(list));
	}

	private static int count(View view, Class<?> type) {
		// Counts the view itself and every descendant that is an instance of type.
		int n = type.isInstance(view) ? 1 : 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				n += count(((ViewGroup) view).getChildAt(i), type);
		return n;
	}
}
