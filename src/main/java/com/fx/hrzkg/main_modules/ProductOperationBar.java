/*
 * A quantity picker and add-to-cart bar for one product. The minus, plus and confirm buttons carry
 * the tags 0, 1 and 2, and onClick dispatches on them. setData shows how many of the product are
 * already in the cart and disables the button when the product is sold out. Confirming adds the
 * quantity to the app-wide cart counter and saves it through FinalDb (a shop Order found or
 * created, then the item's OrderItem found or created). It then updates the in-memory cart map,
 * posts the item on EventBus, and finishes the hosting Activity with result 99. setData must come
 * before confirm, since baseApp and goods are null until then.
 */
package com.fx.hrzkg.main_modules;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Goods;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.pojo.OrderItem;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.greenrobot.eventbus.EventBus;

public class ProductOperationBar extends RelativeLayout implements
		View.OnClickListener {

	private Context mContext;
	private BaseApp baseApp;
	private View view;

	private ImageButton decrement;
	private ImageButton increment;
	private EditText numberpicker_input;
	private Button confirm_button;

	private FinalDb db;
	private Goods goods;
	/**
	 * The quantity to add. It starts at 1, and the buttons and the typed value keep it at 1 or
	 * more.
	 */
	private int toSum;
	private TextView cart_count;

	public ProductOperationBar(Context context) {
		this(context, null);
	}

	public ProductOperationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.product_detail_operation_bar, this);

		decrement = (ImageButton) view.findViewById(R.id.decrement);
		increment = (ImageButton) view.findViewById(R.id.increment);
		numberpicker_input = (EditText) view
				.findViewById(R.id.numberpicker_input);
		confirm_button = (Button) view.findViewById(R.id.confirm_button);
		cart_count = (TextView) view.findViewById(R.id.cart_count);

		// Taps are routed by these tags, not by view ids.
		db = FinalDb.create(mContext);
		toSum = 1;
		decrement.setTag(0);
		increment.setTag(1);
		confirm_button.setTag(2);
		decrement.setOnClickListener(this);
		increment.setOnClickListener(this);
		confirm_button.setOnClickListener(this);

	}

	public ProductOperationBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * count is not used; the badge count comes from baseApp.shopCarItem, keyed by goods id.
	 */
	public void setData(BaseApp baseApp, Goods g, String count) {
		this.baseApp = baseApp;
		this.goods = g;
		OrderItem oitm = baseApp.shopCarItem.get(g.getGoodsId());
		if (oitm != null && oitm.getCnt() > 0) {
			cart_count.setVisibility(View.VISIBLE);
			cart_count.setText("" + oitm.getCnt());
		} else {
			cart_count.setVisibility(View.INVISIBLE);
			cart_count.setText("" + 0);
		}
		// The null check comes first because comparing a null Integer with 1 would throw when
		// unboxed.
		if (goods.getRemainFlag() != null
				&& goods.getRemainFlag() == 1) {
			confirm_button.setText("今日售罄");
			confirm_button.setEnabled(false);

		} else {
			confirm_button.setText("添加到购物车");
			confirm_button.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is an Integer set in the constructor; 0 is minus, 1 is plus and 2 is confirm.
		int key = (Integer) v.getTag();
		// A quantity typed into the field counts from here on.
		String typed = numberpicker_input.getText().toString();
		// Only 1 to 9 digits with no leading zero count, so every match fits in an int. "05", "0"
		// and "" leave toSum unchanged, while "12" followed by plus gives 13.
		if (typed.matches("[1-9]\\d{0,8}")) {
			toSum = Integer.parseInt(typed);
		}
		switch (key) {
		case 0: // 减少数量
			// Minus stops at 1.
			if (toSum > 1) {
				toSum--;
				numberpicker_input.setText("" + toSum);
			}
			break;
		case 1: // 增加数量
			toSum++;
			numberpicker_input.setText("" + toSum);
			break;
		case 2: // 添加到购物车
			Toast.makeText(mContext, "已添加到购物车!", Toast.LENGTH_SHORT).show();
			baseApp.setCurrentCnt(baseApp.getCurrentCnt() + toSum);
			baseApp.getFloatBtn().setText(baseApp.getCurrentCnt() + "");
			dbAddItem(goods, toSum);
			break;
		}
	}

	/**
	 * Both lookups build their where clause by concatenating ids. The item is matched by goods_id
	 * alone, and only the first row found in each lookup is used.
	 */
	private void dbAddItem(Goods g, int cnt) {
		Order o = null;
		String shopId = g.getShopId();
		List<Order> orders = db.findAllByWhere(Order.class, "goods_shopId="
				+ shopId);
		if (orders == null || orders.size() <= 0) {
			o = new Order();
			o.setGoods_shopId(Integer.parseInt(g.getShopId()));
			o.setGoods_shopName(g.getShopName());
			o.setSelected(1);
			o.setState(0);
			// saveBindId writes the generated id back into o, which the new item needs before
			// setOrder links it.
			db.saveBindId(o);
		} else {
			o = orders.get(0);
		}
		OrderItem i = null;
		List<OrderItem> items = db.findAllByWhere(OrderItem.class, "goods_id="
				+ g.getGoodsId());
		if (items == null || items.size() <= 0) {
			i = new OrderItem();
			i.setCnt(cnt);
			i.setGoods_id(Integer.parseInt(g.getGoodsId()));
			i.setGoods_imageUrl(g.getImageIco());
			i.setGoods_name(g.getGoodsName());
			i.setGoods_priceOld(g.getPriceOld());
			i.setGoods_priceSale(g.getPriceSale());
			i.setGoods_shopId(Integer.parseInt(g.getShopId()));
			i.setGoods_shopName(g.getShopName());
			i.setGoods_weight(g.getWeight());
			i.setOrder(o);
			i.setSelected(1);
			db.saveBindId(i);
		} else {
			i = items.get(0);
			// An existing item's count is added to. For example, 2 already in the cart plus a
			// toSum of 3 saves 5.
			i.setCnt(i.getCnt() + cnt);
			db.update(i);
		}
		baseApp.shopCarItem.put(g.getGoodsId(), i);
		EventBus.getDefault().post(i);
		// The context must be an Activity; result 99 tells the caller that something was added
		// before this screen closes.
		Activity act = (Activity) mContext;
		act.setResult(99);
		act.finish();

	}
}
