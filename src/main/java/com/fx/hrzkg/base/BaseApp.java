/*
 * Holds app-wide state that every screen shares through the Application object: the logged-in
 * user, a chosen location, the cart and a shared image loader. onCreate runs once per process and
 * fills these in a fixed order: first the map SDK, then the font, the image loader, the stored
 * user with its addresses, and finally the stored cart items. After that, screens read and replace
 * this state through the getters, setters and public fields, so all of them see the same
 * instances.
 */
package com.fx.hrzkg.base;

import android.app.Application;
import android.graphics.Typeface;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.fx.hrzkg.R;
import com.fx.hrzkg.pojo.Address;
import com.fx.hrzkg.pojo.Config;
import com.fx.hrzkg.pojo.OrderItem;
import com.fx.hrzkg.pojo.Shop;
import com.fx.hrzkg.pojo.User;
import com.melnykov.fab.FloatingActionButton;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class BaseApp extends Application implements Serializable{

	private static final long serialVersionUID = 7540854031514829320L;
	private Typeface tf1;
	private int currentCnt = 0;// 首页当前项
	private User admin;// 管理员
	private BDLocation location;// 定位数据
	private List<PoiInfo> pois;// 定位数据
	private FloatingActionButton floatBtn;// 购物车按钮
	private Shop currentShop;// 当前店铺
	public Config apk;
	public FinalBitmap finalBitmap;
	public String locationStr;
	public TextView locationTitle;

	/**
	 * Cart lines keyed by goods id as a string; if a goods id appears twice, only the last item
	 * loaded is kept.
	 */
	public Map<String, OrderItem> shopCarItem = new HashMap<String, OrderItem>();// 目前购物车的数据

	public Integer millis = 100000;// 总共的毫秒数
	public boolean millis_flag = false;

	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		initTypeFace();
		initFinalBitmap();
		initLoginAdmin();
		initShopCar();
	}

	/**
	 * Takes the first stored User as the logged-in one and attaches every stored Address to it. It
	 * then seeds location from the address marked selected (selected == 1), using X as latitude
	 * and Y as longitude. If several addresses are marked, the last one wins; with no user or no
	 * address, location stays null.
	 */
	private void initLoginAdmin() {
		FinalDb db = FinalDb.create(this);
		List<User> usrs = db.findAll(User.class);
		if (usrs.size() > 0) {
			admin = usrs.get(0);
			// 获取地址
			List<Address> address = db.findAll(Address.class);
			admin.setAddresses(address);
			if (address == null || address.size() <= 0)
				return;
			for (Address ad : address) {
				if (ad.getSelected() == 1) {
					BDLocation bd = new BDLocation();
					bd.setLatitude(ad.getX());
					bd.setLongitude(ad.getY());
					this.location = bd;
				}
			}
		}
	}

	private void initFinalBitmap() {
		finalBitmap = FinalBitmap.create(getApplicationContext());
		// Three threads load bitmaps at once.
		finalBitmap.configBitmapLoadThreadSize(3);
		finalBitmap.configDiskCachePath(getApplicationContext().getFilesDir().toString());
		// 1024 * 1024 * 10 = 10,485,760 bytes of disk cache.
		finalBitmap.configDiskCacheSize(1024 * 1024 * 10); // 10M存储空间
		finalBitmap.configLoadingImage(R.drawable.img_default);
		finalBitmap.configLoadfailImage(R.drawable.img_default);
		finalBitmap.mConfig.defaultDisplayConfig.setAnimationType(2);
	}

	private void initShopCar() {
		FinalDb db = FinalDb.create(this);
		List<OrderItem> orderitems = db.findAll(OrderItem.class);
		// Rebuilds the in-memory cart from the database so cart items survive a restart.
		for (OrderItem oi : orderitems) {
			shopCarItem.put(oi.getGoods_id() + "", oi);
		}
	}

	private void initTypeFace() {
		tf1 = Typeface.createFromAsset(getAssets(), "yuanzi.TTF");
	}

	public Typeface getTf1() {
		return tf1;
	}

	public BDLocation getLocation() {
		return location;
	}

	public void setLocation(BDLocation location) {
		this.location = location;
	}

	public FloatingActionButton getFloatBtn() {
		return floatBtn;
	}

	public void setFloatBtn(FloatingActionButton floatBtn) {
		this.floatBtn = floatBtn;
	}

	public int getCurrentCnt() {
		return currentCnt;
	}

	public void setCurrentCnt(int currentCnt) {
		this.currentCnt = currentCnt;
	}

	public Shop getCurrentShop() {
		return currentShop;
	}

	public void setCurrentShop(Shop currentShop) {
		this.currentShop = currentShop;
	}

	public User getAdmin() {
		return admin;
	}

	public void setAdmin(User admin) {
		this.admin = admin;
	}

	public List<PoiInfo> getPois() {
		return pois;
	}

	public void setPois(List<PoiInfo> pois) {
		this.pois = pois;
	}

	public Config getApk() {
		return apk;
	}

	public void setApk(Config apk) {
		this.apk = apk;
	}

	public boolean isMillis_flag() {
		return millis_flag;
	}

	public void setMillis_flag(boolean millis_flag) {
		this.millis_flag = millis_flag;
	}

	public Integer getMillis() {
		return millis;
	}

	public void setMillis(Integer millis) {
		this.millis = millis;
	}

}
