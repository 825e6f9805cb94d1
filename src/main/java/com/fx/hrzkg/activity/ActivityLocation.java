/*
 * Place search page. Each edit of the search box asks BaiduLocationUtil for suggestions with this
 * activity as listener. onGetPoiResult swaps in the new list of PoiInfo entries, and
 * SuggestionsListAdapter draws each entry's name and address. Tapping an entry without coordinates
 * copies its name into the search box, which starts a new search. Tapping one with coordinates
 * returns it under result code 999 and closes the page with a slide-down exit. Location updates
 * are stopped when the page is destroyed.
 */
package com.fx.hrzkg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.widget.util.BaiduLocationUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 首页定位页
 *
 */
public class ActivityLocation extends Activity implements TextWatcher, OnGetPoiSearchResultListener, AdapterView.OnItemClickListener {
    /**
     * Read by both the adapter and the click handler. It is replaced, not copied, when results
     * arrive, so both read the current list through this field.
     */
    private List<PoiInfo> infos;
    private SuggestionsListAdapter adapter;
    private BaseApp baseApp;
    private EditText place_search_edit_view;
    private PoiSearch mPoiSearch;
    private ListView suggestions_listview;
    private FinalDb db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        baseApp = (BaseApp) getApplication();
        db = FinalDb.create(this);

        place_search_edit_view = (EditText) findViewById(R.id.place_search_edit_view);
        suggestions_listview = (ListView) findViewById(R.id.suggestions_listview);
        infos = new ArrayList<>();
        adapter = new SuggestionsListAdapter();
        suggestions_listview.setAdapter(adapter);
        suggestions_listview.setOnItemClickListener(this);

        place_search_edit_view.addTextChangedListener(this);
    }

    public void goBack(View view) {
        finish();
        // Called after finish so the page leaves with the slide-down animation and no enter
        // animation.
        overridePendingTransition(0, R.anim.activity_close_down);

    }

    @Override
    public void onBackPressed() {
        // Applies the same exit animation to the system back key as goBack uses.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_close_down);
    }

    @Override
    protected void onDestroy() {
        BaiduLocationUtil.stopLocation();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Runs on every change, including the setText in onItemClick. Failures are only
            // logged.
            BaiduLocationUtil.suggestLocation(this, s.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {

    }

    /**
     * 为搜索建议获取回调结果
     */
    @Override
    public void onGetPoiResult(PoiResult res) {
        System.err.println("######################################################");
        System.err.println("######################################################");
        System.err.println("################# 建议搜索返回                        ####################");
        System.err.println("######################################################");
        System.err.println("######################################################");
        // A null result or a null POI list empties the current list, so no stale suggestions stay
        // on screen.
        if (res != null && res.getAllPoi() != null) {
            infos = res.getAllPoi();
            for (PoiInfo one : infos) {
                System.err.println("################# " + one.name + "    ####################");
            }
        } else {
            infos.clear();
        }

        // The ListView rebuilds from getCount and getView, which read the new infos.
        adapter.notifyDataSetInvalidated();
    }

    private class SuggestionsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are looked up by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PoiInfo info = infos.get(position);
            Holder holder;
            // A new row is inflated only when no view is offered for reuse. Its two TextViews are
            // cached in a Holder tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(ActivityLocation.this).inflate(R.layout.location_list_item, null);
                holder = new Holder();
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.text1.setText(info.name);
            holder.text2.setText(info.address);

            return convertView;
        }

        class Holder {
            TextView text1;
            TextView text2;

        }

    }

    /**
     * poi 选取回调对象获取
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiInfo info = infos.get(position);
        System.err.println(info.uid);
        // An entry without coordinates is not returned. Its name goes into the search box, and
        // that setText fires afterTextChanged to search for the name.
        if (info.location == null) {
            TextView tv = (TextView) view.findViewById(R.id.text1);
            String str = tv.getText().toString();
            place_search_edit_view.setText(str);
        } else {
            // The launching intent is reused as the result, with the chosen PoiInfo added under
            // "location".
            Intent intent = getIntent();
            intent.putExtra("location", info);
            setResult(999, intent);
            finish();
            overridePendingTransition(0, R.anim.activity_close_down);
        }
    }

}
