/*
 * Detail screen for one order passed in under the "order" extra. The top and bottom views are
 * filled from that Order at once. The center view waits until ItemsTask has fetched the order's
 * items by id and built an OrderItem from each item and its embedded goods. If the fetch or parse
 * fails, the center view is never filled.
 */
package com.fx.hrzkg.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.main_modules.MyordersDetailBottom;
import com.fx.hrzkg.main_modules.MyordersDetailCenter;
import com.fx.hrzkg.main_modules.MyordersDetailTop;
import com.fx.hrzkg.pojo.Goods;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.pojo.OrderItem;
import com.fx.hrzkg.widget.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityMyOrdersDetail extends Activity {

    private BaseApp baseApp;
    private FinalDb db;
    private Order odr;
    private List<OrderItem> items;
    private MyordersDetailTop top;
    private MyordersDetailCenter center;
    private MyordersDetailBottom bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorders_detail);

        top = (MyordersDetailTop) findViewById(R.id.main_top);
        center = (MyordersDetailCenter) findViewById(R.id.main_center);

        baseApp = (BaseApp) getApplication();
        db = FinalDb.create(this);

        // Must be present: the next lines and the items request call methods on it directly.
        odr = (Order) getIntent().getSerializableExtra("order");

        top.setData(odr);

        bottom = (MyordersDetailBottom) findViewById(R.id.main_bottom);
        bottom.setData(odr);

        // The order's numeric id is sent as a string, because AsyncTask params are typed as String
        // here.
        new ItemsTask().execute(new String[] { "" + odr.getId() });
    }

    private class ItemsTask extends AsyncTask<String, Void, List<OrderItem>> {

        @Override
        protected List<OrderItem> doInBackground(String... params) {
            String orderId = params[0];

            List<OrderItem> ret = null;
            JSONObject jb = null;

            try {
                String url = getString(R.string.app_server) + "/myOrdersItems.action";
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("orderId", orderId));

                // This endpoint's reply is read with fastjson, unlike the org.json replies used by
                // the other screens.
                jb = NetUtil.getUNZIPPostXX(url, nameValuePairs, ActivityMyOrdersDetail.this, "UTF-8");
                if (jb != null) {
                    ret = new ArrayList<OrderItem>();
                    JSONArray jsonItems = jb.getJSONArray("items");
                    for (int i = 0; i < jsonItems.size(); i++) {
                        JSONObject jo = jsonItems.getJSONObject(i);
                        OrderItem o = new OrderItem();
                        // fastjson's getIntValue yields 0 when a key is absent, so missing counts
                        // become 0 instead of throwing.
                        o.setId(jo.getIntValue("id"));
                        o.setCnt(jo.getIntValue("count"));
                        o.setBackCount(jo.getIntValue("backCount"));

                        Goods goods = Goods.instanceByJson(jo.getJSONObject("goods"));

                        // Goods ids and shop ids arrive as strings and are parsed to int; a
                        // non-numeric value throws and the whole item list is dropped.
                        o.setGoods_id(Integer.parseInt(goods.getGoodsId()));
                        o.setGoods_imageUrl(goods.getImageIco());
                        o.setGoods_name(goods.getGoodsName());
                        o.setGoods_priceOld(goods.getPriceOld());
                        o.setGoods_priceSale(goods.getPriceSale());
                        o.setGoods_shopId(Integer.parseInt(goods.getShopId()));
                        o.setGoods_shopName(goods.getShopName());
                        o.setGoods_weight(goods.getWeight());

                        ret.add(o);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(List<OrderItem> result) {
            // Only a successful fetch replaces items and redraws the center; on failure the center
            // keeps whatever it showed before.
            if (result != null) {
                items = result;

                center.setData(baseApp, odr, items);
            }
        }
    }

    public void goBack(View v) {
        finish();
    }
}
