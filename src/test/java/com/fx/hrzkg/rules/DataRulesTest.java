/*
 * Checks the data layer: the NetUtil request helpers against a test server, ZLibUtils on plain
 * text, the instanceByJson parsers of Goods, HomeGoods, Shop and ShopLayoutItem, and the cart
 * records that a fresh BaseApp rebuilds. Each parser test feeds one well-formed sample, checks
 * field by field what was read, then shows which missing or malformed pieces make the parser
 * throw. The two JSON samples G and LEAF are shared and are edited by string replacement to build
 * deeper trees and broken inputs. The last test fills a cart on the home screen, starts a new
 * BaseApp on the same base context and compares the rebuilt map with the adds.
 */
package com.fx.hrzkg.rules;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fx.hrzkg.R;
import com.fx.hrzkg.TestSupport;
import com.fx.hrzkg.activity.ActivityProductDetail;
import com.fx.hrzkg.activity.MainActivity;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Goods;
import com.fx.hrzkg.pojo.HomeGoods;
import com.fx.hrzkg.pojo.OrderItem;
import com.fx.hrzkg.pojo.Shop;
import com.fx.hrzkg.pojo.ShopLayoutItem;
import com.fx.hrzkg.widget.util.NetUtil;
import com.fx.hrzkg.widget.util.ZLibUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	/**
	 * A complete goods entry with goods and shop objects nested inside it and two image urls; it
	 * is parsed directly and reused inside the HomeGoods sample.
	 */
	private static final String G = "{goods:{id:'7',goodsName:'梨',weight:500,imageUrl:[{url:'a.jpg'},{url:'b.jpg'}]},"
			+ "shop:{id:'2',shopName:'店'},stock:3,priceOld:6.8,priceSale:5.8,standard:'1kg',tag:'新',info:'甜',remainFlag:1}";
	/**
	 * A layout node carrying every key with an empty items list; the tree tests nest copies of it
	 * by replacing "items:[]" and drop keys by replacing them with nothing.
	 */
	private static final String LEAF = "{id:'2',layoutType:0,viewType:1,p_top:0,p_right:0,p_bottom:0,p_left:0,wide:0.5,height:0.3,"
			+ "imageUrl:'i.jpg',clickType:'goods',clickAction:'101',items:[]}";

	/** NetUtil + ZLibUtils: zipped replies open to their JSON, plain ones read as sent, failed requests give null. */
	@Test
	public void zippedPlainAndFailedReplies() throws Exception {
		// The requests below go to the test server at the app_server address read from the string
		// resources.
		TestSupport.startServer();
		Context c = TestSupport.app();
		String api = c.getString(R.string.app_server);
		List<NameValuePair> shop = Arrays.<NameValuePair>asList(new BasicNameValuePair("shopNo", "1"));
		// getZIPPostXX returns a fastjson object, while getZIPPost and getUNZIPPost return
		// org.json objects.
		com.alibaba.fastjson.JSONObject xx = NetUtil.getZIPPostXX(api + "/homeData.action", shop, c, "UTF-8");
		assertEquals("苹果梨", xx.getJSONArray("homeGoods").getJSONObject(0).getJSONObject("cate").getString("cateName"));
		JSONObject zip = NetUtil.getZIPPost(api + "/homeData.action", shop, c, "UTF-8");
		assertEquals("红富士苹果", zip.getJSONArray("homeGoods").getJSONObject(0).getJSONArray("goods").getJSONObject(0)
				.getJSONObject("goods").getString("goodsName"));
		JSONObject plain = NetUtil.getUNZIPPost(api + "/checkUserMoney.action",
				Arrays.<NameValuePair>asList(new BasicNameValuePair("phoneNo", "13945300001")), c, "UTF-8");
		assertEquals("王丽", plain.getJSONObject("user").getString("userName"));
		assertEquals("1.1.0", NetUtil.getResponseForGet(api + "/checkUpdate.action", c).getJSONObject("apkConfig").getString("key2"));
		// Text that is not zipped does not decompress, and decompressData returns the "UNZIP_ERR"
		// marker.
		assertEquals("UNZIP_ERR", ZLibUtils.decompressData("{\"errorCode\":0}"));
		// An unknown action and a server that cannot be reached both give null rather than an
		// exception, for posts and for get alike.
		assertNull(NetUtil.getUNZIPPost(api + "/nosuch.action", shop, c, "UTF-8"));
		assertNull(NetUtil.getZIPPostXX(api + "/nosuch.action", shop, c, "UTF-8"));
		assertNull(NetUtil.getZIPPost("http://127.0.0.1:9/HRZAPI/homeData.action", shop, c, "UTF-8"));
		assertNull(NetUtil.getResponseForGet("http://127.0.0.1:9/HRZAPI/checkUpdate.action", c));
	}

	/** Goods.instanceByJson: nested goods/shop and imageUrl list, defaults of optional keys, required pieces. */
	@Test
	public void goodsParser() throws Exception {
		Goods g = Goods.instanceByJson(JSON.parseObject(G));
		assertEquals(Arrays.asList("7", "梨", 500, "2", "店", 3, 6.8, 5.8, "1kg", "新", "甜", 1), Arrays.<Object>asList(g.getGoodsId(),
				g.getGoodsName(), g.getWeight(), g.getShopId(), g.getShopName(), g.getStock(), g.getPriceOld(), g.getPriceSale(),
				g.getStandard(), g.getTag(), g.getInfo(), g.getRemainFlag()));
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), g.getImageUrl());
		// The icon is the first url of imageUrl.
		assertEquals("a.jpg", g.getImageIco());
		Goods d = Goods.instanceByJson(JSON.parseObject("{goods:{id:'8',imageUrl:[]},shop:{id:'2'}}"));
		// With optional keys left out, stock and weight read as 0, both prices and remainFlag as
		// null, and an empty imageUrl gives the "image_default" icon.
		assertEquals(Arrays.asList(0, 0, null, null, null, "image_default"),
				Arrays.<Object>asList(d.getStock(), d.getWeight(), d.getPriceOld(), d.getPriceSale(), d.getRemainFlag(), d.getImageIco()));
		// A missing goods object, a missing shop object, or goods without imageUrl each end in a
		// NullPointerException.
		for (String bad : new String[] { "{shop:{id:'2'}}", "{goods:{id:'8',imageUrl:[]}}", "{goods:{id:'8'},shop:{id:'2'}}" })
			try {
				Goods.instanceByJson(JSON.parseObject(bad));
				fail("parsed " + bad);
			} catch (NullPointerException expected) {
			}
	}

	/** HomeGoods.instanceByJson: the optional cate is shared by its goods; goods are required. */
	@Test
	public void homeGoodsParser() throws Exception {
		HomeGoods h = HomeGoods.instanceByJson(JSON.parseObject("{cate:{id:'11',cateName:'水果'},goods:[" + G + "," + G + "]}"));
		assertEquals("水果", h.getGoodsCate().getCateName());
		assertEquals(2, h.getGoods().size());
		// assertSame shows that the goods hold the very cate object of the group and not a copy.
		assertSame(h.getGoodsCate(), h.getGoods().get(1).getGc());
		HomeGoods n = HomeGoods.instanceByJson(JSON.parseObject("{goods:[" + G + "]}"));
		assertNull(n.getGoodsCate());
		// Without a cate, each goods' cate stays null.
		assertNull(n.getGoods().get(0).getGc());
		try {
			HomeGoods.instanceByJson(JSON.parseObject("{cate:{id:'11'}}"));
			fail("parsed without goods");
		} catch (NullPointerException expected) {
		}
	}

	/** Shop.instanceByJson: only the first layout root is kept, ads are read, all keys required. */
	@Test
	public void shopParser() throws Exception {
		// The layout holds two nodes with ids 1 and 2; the layout id of 1 shows that the first
		// root is kept.
		Shop s = Shop.instanceByJson(new JSONObject("{id:'1',shopName:'东安',layout:{items:[" + LEAF.replace("'2'", "'1'") + ","
				+ LEAF + "]},ads:[{num:1,imageUrl:'a.jpg',clickType:2,intent:'1111'}]}"));
		assertEquals("东安", s.getShopName());
		assertEquals(1, s.getLayout().getId().intValue());
		assertEquals(1, s.getAds().size());
		assertEquals("1111", s.getAds().get(0).getIntent());
		Shop e = Shop.instanceByJson(new JSONObject("{id:'1',shopName:'东安',layout:{items:[]},ads:[]}"));
		// An empty items list leaves the layout null, and an empty ads list gives an empty list,
		// not null.
		assertNull(e.getLayout());
		assertTrue(e.getAds().isEmpty());
		// A missing ads list, a missing layout or a missing shopName each throw JSONException.
		for (String bad : new String[] { "{id:'1',shopName:'东安',layout:{items:[]}}", "{id:'1',shopName:'东安',ads:[]}",
				"{id:'1',layout:{items:[]},ads:[]}" })
			try {
				Shop.instanceByJson(new JSONObject(bad));
				fail("parsed " + bad);
			} catch (JSONException expected) {
			}
	}

	/** ShopLayoutItem.instanceByJson: the tree is read recursively; every key, even a leaf's items, is required. */
	@Test
	public void shopLayoutItemParser() throws Exception {
		// The root (id 2) holds a node that nests one more LEAF, followed by a plain LEAF, so the
		// root has 2 children and a grandchild.
		ShopLayoutItem root = ShopLayoutItem.instanceByJson(new JSONObject(LEAF.replace("items:[]", "items:[" + LEAF.replace(
				"items:[]", "items:[" + LEAF + "]") + "," + LEAF + "]")));
		assertEquals(2, root.getItems().size());
		ShopLayoutItem deep = root.getItems().get(0).getItems().get(0);
		assertEquals(Arrays.<Object>asList(2, 0, 1, 0.5, 0.3, "i.jpg", "goods", "101", 0), Arrays.<Object>asList(deep.getId(),
				deep.getLayoutType(), deep.getViewType(), deep.getWide(), deep.getHeight(), deep.getImageUrl(), deep.getClickType(),
				deep.getClickAction(), deep.getItems().size()));
		// Leaving out items, imageUrl or p_left, or giving a non-numeric id each throw
		// JSONException.
		for (String bad : new String[] { LEAF.replace(",items:[]", ""), LEAF.replace("imageUrl:'i.jpg',", ""),
				LEAF.replace("p_left:0,", ""), LEAF.replace("id:'2'", "id:'x'") })
			try {
				ShopLayoutItem.instanceByJson(new JSONObject(bad));
				fail("parsed " + bad);
			} catch (JSONException expected) {
			}
	}

	/** Cart relations: grid and detail-bar adds share one Order per shop; a new start rebuilds the cart and badge from them. */
	@Test
	public void cartOrdersSurviveRestart() throws Exception {
		MainActivity main = TestSupport.startMain();
		// Goods 101 is added twice from its grid cell, so its count is 2.
		View apple = cell(main, "101");
		apple.findViewById(R.id.add_to_cart).performClick();
		apple.findViewById(R.id.add_to_cart).performClick();
		cell(main, "102").findViewById(R.id.product_img).performClick();
		ActivityProductDetail detail = TestSupport.next(main, ActivityProductDetail.class);
		// One press of increment before confirm adds 102 with a count of 2; the detail screen then
		// finishes.
		detail.findViewById(R.id.increment).performClick();
		detail.findViewById(R.id.confirm_button).performClick();
		assertTrue(detail.isFinishing());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.home_tabs)).getChildAt(0);
		assertEquals("爱民优选超市", ((TextView) tabs.getChildAt(1)).getText().toString());
		// The second tab switches the home screen to a second shop, whose goods 201 form a
		// separate order.
		tabs.getChildAt(1).performClick();
		cell(main, "201").findViewById(R.id.add_to_cart).performClick();

		// A new BaseApp is attached to the same base context by reflection, and onCreate rebuilds
		// shopCarItem from the stored orders.
		BaseApp fresh = new BaseApp();
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, fresh, "attachBaseContext",
				ClassParameter.from(Context.class, TestSupport.app().getBaseContext()));
		fresh.onCreate();
		Map<String, OrderItem> car = fresh.shopCarItem;
		assertEquals(3, car.size());
		assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(car.get("101").getCnt(), car.get("102").getCnt(), car.get("201").getCnt()));
		// Goods from one shop share an Order; goods from the other shop have a different Order.
		assertEquals(car.get("101").getOrder().getId(), car.get("102").getOrder().getId());
		assertNotEquals(car.get("101").getOrder().getId(), car.get("201").getOrder().getId());
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The rebuilt badge is the total count, 2 + 2 + 1 = 5.
		assertEquals("5", again.floatBtn.getText().toString());
	}

	/**
	 * A lambda cannot assign a local, so the match is passed out through a one-element array while
	 * every ListView in the window is scanned until one holds the goods.
	 */
	private static View cell(MainActivity main, String goodsId) {
		View[] found = new View[1];
		TestSupport.waitFor("goods " + goodsId, () -> TestSupport.find(main.getWindow().getDecorView(),
				v -> v instanceof ListView && (found[0] = cell((ListView) v, goodsId)) != null) != null);
		return found[0];
	}

	/**
	 * Each row after the headers is inflated anew and searched for a goodsGrid; a match returns a
	 * freshly built grid cell, and null means the goods is not listed yet.
	 */
	private static View cell(ListView lv, String goodsId) {
		ListAdapter rows = lv.getAdapter();
		for (int r = lv.getHeaderViewsCount(); rows != null && r < rows.getCount(); r++) {
			GridView grid = (GridView) rows.getView(r, null, lv).findViewById(R.id.goodsGrid);
			for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++)
				if (goodsId.equals(((Goods) grid.getAdapter().getItem(i)).getGoodsId()))
					return grid.getAdapter().getView(i, null, grid);
		}
		return null;
	}
}
