/*
 * A fragment with one keyword box and a search button wired to onClick. A click trims the text
 * and, only when something is left, asks the host BaseFragmentActivity to load a goods list
 * fragment with the keyword in its arguments.
 */
package com.fx.hrzkg.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BackHandledFragment;
import com.fx.hrzkg.base.BaseFragmentActivity;

/**
 * 商品搜索
 * A keyword field whose search opens ActivityGoodsByCate with the keyword under "key2".
 */
public class ActivitySearch extends BackHandledFragment implements View.OnClickListener {
    private View myView;
    private EditText search_key;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent given, the layout's root layout parameters are not applied against the
        // container.
        myView = inflater.inflate(R.layout.activity_search, null);
        search_key = (EditText) myView.findViewById(R.id.search_key);
        myView.findViewById(R.id.search_btn).setOnClickListener(this);
        return myView;
    }

    @Override
    public void onClick(View v) {
        String key = search_key.getText().toString().trim();
        // A blank or spaces-only entry does nothing.
        if (!"".equals(key)) {
            Bundle bundle = new Bundle();
            bundle.putString("key2", key);
            ((BaseFragmentActivity) getActivity()).loadFragment(new ActivityGoodsByCate(), bundle);
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves every back press to the host.
        return false;
    }

}
