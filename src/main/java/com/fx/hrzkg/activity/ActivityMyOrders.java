/*
 * Shows the signed-in user's orders as a paged list, fetching page 1 on open and the next page
 * whenever scrolling stops on the last row. OrderListTask posts the user's phone number and a page
 * number, turns each JSON order into an Order, and appends the page to orders for OrdersAdapter to
 * draw. goEdit restarts from page 1 on a new list, and each task only appends if the list it
 * started with is still current. Tapping a row opens ActivityMyOrdersDetail with that Order.
 */
package com.fx.hrzkg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.widget.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMyOrders extends Activity implements AdapterView.OnItemClickListener {

    private BaseApp baseApp;
    private ListView listview;
    private FinalDb db;
    private OrdersAdapter adapter;

    /**
     * Backing list for OrdersAdapter; only goEdit replaces it, and every other change is an append
     * on the UI thread.
     */
    private List<Order> orders;
    private View footer;
    private int lastItem;
    /**
     * Last page number requested; it is pre-incremented before each request, so the first request
     * asks for page 1.
     */
    private int pcnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorders_list);

        baseApp = (BaseApp) getApplication();

        db = FinalDb.create(this);

        listview = (ListView) findViewById(R.id.order_list);
        orders = new ArrayList<Order>();

        adapter = new OrdersAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Loading indicator added as a footer row, so the ListView's count is orders.size() + 1
        // and the footer is the last position.
        footer = inflater.inflate(getResources().getLayout(R.layout.xlistview_footer), null);
        listview.addFooterView(footer);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once scrolling stops at the bottom
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    footer.setVisibility(View.VISIBLE);
                    new OrderListTask().execute(new String[] { baseApp.getAdmin().getPhoneNo(), "" + (++pcnt) });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });

        // The first page loads immediately; baseApp.getAdmin() must already hold a logged-in user
        // here and in every later request.
        new OrderListTask().execute(new String[] { baseApp.getAdmin().getPhoneNo(), "" + (++pcnt) });
    }

    /**
     * Draws straight from the activity's orders field, so after goEdit swaps the list the adapter
     * reads the new one without being reset.
     */
    private class OrdersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so onItemClick relies on position rather than id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Order order = orders.get(position);

            Holder holder;

            // New row views get a Holder stored in their tag; recycled views reuse it and skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(ActivityMyOrders.this).inflate(R.layout.myorders_list_item, null);
                holder = new Holder();
                convertView.setTag(holder);

                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.cnt = (TextView) convertView.findViewById(R.id.cnt);
                holder.weight = (TextView) convertView.findViewById(R.id.weight);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.shop = (TextView) convertView.findViewById(R.id.shop);
                holder.state = (TextView) convertView.findViewById(R.id.state);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.time.setText("下单时间:" + order.getNetOrderTime());
            holder.cnt.setText("数量:" + order.getNetOrderCount());
            holder.weight.setText("总重:" + order.getNetOrderTotalWeight() + "g");
            holder.price.setText("总价:￥" + order.getNetOrderTotalPrice());
            holder.shop.setText(order.getNetShopName());
            holder.state.setText(order.getNetOrderState());

            return convertView;
        }

        class Holder {
            TextView time;
            TextView cnt;
            TextView weight;
            TextView price;
            TextView shop;
            TextView state;
        }
    }

    private class OrderListTask extends AsyncTask<String, Void, List<Order>> {
        // The list this page belongs to; a refresh replaces it, so older pages are dropped.
        private final List<Order> target = orders;

        @Override
        protected List<Order> doInBackground(String... params) {
            String phone = params[0];
            String pageNo = params[1];

            List<Order> ret = null;
            JSONObject jb = null;

            try {
                String url = getString(R.string.app_server) + "/myOrders.action";
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("userPhone", phone));
                nameValuePairs.add(new BasicNameValuePair("pageNo", pageNo));

                jb = NetUtil.getUNZIPPost(url, nameValuePairs, ActivityMyOrders.this, "UTF-8");
                if (jb != null) {
                    ret = new ArrayList<Order>();
                    // Any missing key or wrong type in any order throws, the catch below returns
                    // null, and the whole page is dropped rather than partly added.
                    JSONArray jsonOrders = jb.getJSONArray("orders");
                    for (int i = 0; i < jsonOrders.length(); i++) {
                        JSONObject jo = jsonOrders.getJSONObject(i);
                        Order o = new Order();
                        o.setId(jo.getInt("id"));
                        o.setNetShopName(jo.getJSONObject("shop").getString("shopName"));
                        String state = jo.getString("orderState");
                        // Numeric states 0, 1 and 2 map to fixed labels; any other number leaves
                        // the state unset, and a non-numeric value makes parseInt throw and drops
                        // the page.
                        switch (Integer.parseInt(state)) {
                        case 0:
                            o.setNetOrderState("未完成");
                            break;
                        case 1:
                            o.setNetOrderState("已完成");
                            break;
                        case 2:
                            o.setNetOrderState("取消");
                            break;
                        }

                        o.setNetOrderLog(jo.getString("logInfo"));
                        o.setNetOrderTime(jo.getString("orderTime"));
                        o.setNetOrderCount(jo.getString("orderCount"));
                        o.setNetOrderTotalWeight(jo.getString("orderTotalWeight"));
                        o.setNetOrderTotalPrice(jo.getString("orderTotalPrice"));
                        o.setNetOrderPriceSend(jo.getString("orderSendPrice"));
                        o.setNetOrderAddress(jo.getString("orderAddress"));
                        o.setNetOrderNo(jo.getString("orderNo"));
                        o.setNetOrderPhone(jo.getString("orderPhoneNo"));
                        o.setNetOrderRemark(jo.getString("orderRemark"));

                        ret.add(o);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(List<Order> result) {
            // A failed page (null) or a task from before the last goEdit changes nothing, but the
            // footer is hidden either way.
            if (result != null && target == orders) {
                orders.addAll(result);
                adapter.notifyDataSetChanged();
            }
            footer.setVisibility(View.GONE);
        }
    }

    public void goBack(View view) {
        this.finish();
    }

    /**
     * Request code 1 is passed, so the detail screen's result comes back to this activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The loading footer row has no order.
        if (position >= orders.size()) {
            return;
        }
        Order order = orders.get(position);
        
        Intent intent = new Intent();
        intent.setClass(this, ActivityMyOrdersDetail.class);
        // Order travels as an extra under "order", which ActivityMyOrdersDetail reads back with
        // getSerializableExtra.
        intent.putExtra("order", order);

        startActivityForResult(intent, 1);
    }

    /**
     * Refresh: page counting restarts so the next request is page 1 again, and the new empty list
     * is drawn before it loads.
     */
    public void goEdit(View view) {
        pcnt = 0;
        // Replacing the list rather than clearing it makes tasks still running for older pages
        // fail their target check and discard their results.
        orders = new ArrayList<Order>();
        adapter.notifyDataSetChanged();
        new OrderListTask().execute(new String[] { baseApp.getAdmin().getPhoneNo(), "" + (++pcnt) });
    }
}
