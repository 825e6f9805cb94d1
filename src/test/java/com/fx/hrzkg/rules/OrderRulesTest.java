/*
 * Opens ActivityOrderCreate for the stored Order of each shop and checks weight, goods price, fee,
 * balance used and total on screen.
 */
package com.fx.hrzkg.rules;

import static com.fx.hrzkg.TestSupport.addFromHome;
import static com.fx.hrzkg.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fx.hrzkg.R;
import com.fx.hrzkg.TestSupport;
import com.fx.hrzkg.activity.ActivityOrderCreate;
import com.fx.hrzkg.activity.MainActivity;
import com.fx.hrzkg.pojo.Order;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

	/** ActivityOrderCreate: fee 3 or free over 69, +0.5 per full kg over 10 kg, balance capped at the total. */
	@Test
	public void feeAndBalanceRules() {
		MainActivity main = TestSupport.startMain();
		TestSupport.login(main, "13945300001");
		addFromHome(main, 0, 4, 0, 5);
		addFromHome(main, 0, 0, 0, 3);
		addFromHome(main, 0, 3, 0, 5);
		// The weight of 16500 is 6 full kg over 10, so the fee is 3.00 + 6 × 0.50 = 6.00; 69.00 is
		// not over 69, so the fee applies, and 69 + 6 − 20 = 55.
		assertEquals("16500 ￥69.00 +￥6.00 -￥20.00 ￥55.00", shown(1, 20));
		addFromHome(main, 0, 3, 0, 1);
		// 71.80 is over 69, so there is no base fee, and 7 full kg add 3.50; the balance of 100 is
		// capped at 75.30, leaving 0.00.
		assertEquals("17000 ￥71.80 +￥3.50 -￥75.30 ￥0.00", shown(1, 100));
		addFromHome(main, 1, 0, 0, 2);
		assertEquals("10000 ￥118.00 +￥0.00 -￥0.00 ￥118.00", shown(2, 0));
	}

	/**
	 * Takes the last stored Order for the shop id and passes its id and the balance as extras.
	 */
	private static String shown(int shop, double remain) {
		Order order = null;
		for (Order o : FinalDb.create(TestSupport.app()).findAll(Order.class))
			if (o.getGoods_shopId() == shop)
				order = o;
		Intent intent = new Intent(TestSupport.app(), ActivityOrderCreate.class).putExtra("orderId", order.getId().intValue())
				.putExtra("user_remain", remain);
		ActivityOrderCreate a = Robolectric.buildActivity(ActivityOrderCreate.class, intent).setup().get();
		return text(a, R.id.deal_item_products_total_count2) + " " + text(a, R.id.order_goods_price) + " "
				+ text(a, R.id.order_server_price) + " " + text(a, R.id.order_coupon_price) + " "
				+ text(a, R.id.order_bottom_total_price);
	}
}
