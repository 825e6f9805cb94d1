/*
 * Fragment that lists a shop's goods for either a category or a single goods code passed in its
 * arguments. onCreateView picks the case from the Bundle, shows the activity's loading view and
 * starts HomeGoodsTask. The task posts to the matching server action, turns each "goodsByCate"
 * JSON element into a HomeGoods and gives the list to GrideLayout for display. It then hides the
 * loading view. The area title shows the category name, or a loading text that is replaced by the
 * first item's category name.
 */
package com.fx.hrzkg.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BackHandledFragment;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.base.BaseFragmentActivity;
import com.fx.hrzkg.main_modules.GrideLayout;
import com.fx.hrzkg.pojo.GoodsCate;
import com.fx.hrzkg.pojo.HomeGoods;
import com.fx.hrzkg.widget.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 首页棚库商品分类页面
 */
public class ActivityGoodsByCate extends BackHandledFragment {
    private View myView;
    private BaseApp baseApp;
    private BaseFragmentActivity activity;

    private FinalDb db;
    private StickyScrollView mainScroll;
    private TextView cateTop;
    private TextView current_area;
    private EditText search_view;
    private String key;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in myView because the task later looks up the goods layout inside it.
        myView = inflater.inflate(R.layout.activity_goods_bycate, null);
        baseApp = (BaseApp) getActivity().getApplication();
        activity = (BaseFragmentActivity) getActivity();
        db = FinalDb.create(getActivity());
        cateTop = (TextView) myView.findViewById(R.id.cate_top_txt);
        current_area = (TextView) myView.findViewById(R.id.current_area);
        activity.showNetLoadingView(true);

        // 读取首页商品分类
        Bundle bundle = getArguments();
        // getArguments() must not be null. A "key2" string takes precedence and is sent as a goods
        // code with a null category id. Otherwise the "key" argument must be a GoodsCate, whose id
        // becomes the category.
        if (bundle.getString("key2") != null) {
            String key2 = bundle.getString("key2");
            // Task parameters are positional: shop id, category id, goods code. Each caller fills
            // one of the last two and passes null for the other.
            new HomeGoodsTask().execute(baseApp.getCurrentShop().getShopId(), null, key2);
            current_area.setText("加载中...");
        } else {
            GoodsCate gc = (GoodsCate) bundle.getSerializable("key");
            key = gc.getGcId();
            new HomeGoodsTask().execute(baseApp.getCurrentShop().getShopId(), key, null);
            current_area.setText(gc.getCateName());
        }

        return myView;
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * 获取首页商品数据,并进行初始化
     */
    private class HomeGoodsTask extends AsyncTask<String, Void, List<HomeGoods>> {

        String cateid = null;

        @Override
        protected List<HomeGoods> doInBackground(String... params) {
            // Kept in a field so onPostExecute can tell which of the two requests was made.
            cateid = params[1];
            String goodsid = params[2];
            List<HomeGoods> ret = new ArrayList<HomeGoods>();
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                String action = "/goodsByCate.action";
                // A category id selects goodsByCate.action with cateId. Without one, the request
                // goes to goodsByGoods.action with goodsCode. Both responses are read from the
                // "goodsByCate" array.
                if (cateid != null)
                    nameValuePairs.add(new BasicNameValuePair("cateId", cateid));
                else {
                    action = "/goodsByGoods.action";
                    nameValuePairs.add(new BasicNameValuePair("goodsCode", goodsid));
                }
                String url = getString(R.string.app_server) + action;
                JSONObject jb = NetUtil.getZIPPostXX(url, nameValuePairs, activity, "UTF-8");
                if (jb != null) {
                    JSONArray jlist = jb.getJSONArray("goodsByCate");
                    for (int i = 0; i < jlist.size(); i++) {
                        JSONObject jhomegoods = jlist.getJSONObject(i);
                        HomeGoods hg = HomeGoods.instanceByJson(jhomegoods);
                        ret.add(hg);
                    }
                    return ret;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // ret starts as an empty list and is returned on every path. A null response or an
            // exception therefore reaches onPostExecute as an empty list, never null.
            return ret;
        }

        @Override
        protected void onPostExecute(List<HomeGoods> result) {

            // An empty list shows the network error toast, whether the server sent no goods or the
            // request failed.
            if (result != null && result.size() > 0) {
                new GrideLayout().showHomeGoods(baseApp, activity, null,
                        myView.findViewById(R.id.goods_bycate_layout),
                        result, null);
                // The title is taken from the first item's category when nothing is shown yet or
                // when the request was by goods code. In the goods-code case this replaces the
                // loading text.
                if (result.get(0) != null && result.get(0).getGoodsCate() != null && (current_area.getText().length() == 0 || cateid==null))
                    current_area.setText(result.get(0).getGoodsCate().getCateName());
            } else {
                Toast.makeText(activity, "网络连接错误!", Toast.LENGTH_SHORT).show();
            }
            // The loading view is hidden after both success and failure.
            activity.showNetLoadingView(false);
            super.onPostExecute(result);
        }
    }

    public void goBack(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
