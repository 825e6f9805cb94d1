/*
 * Base activity that stacks fragments into the firstFragment container and routes the back key.
 * The fragment that registered through setSelectedFragment gets the first chance to handle it,
 * then the back stack is popped, and only when the stack is empty is the user asked to confirm
 * leaving. baseApp is set in onCreate, so subclasses must call super before using it.
 */
package com.fx.hrzkg.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fx.hrzkg.R;
import com.fx.hrzkg.widget.materialloadingprogressbar.CircleProgressBar;
import com.zf.iosdialog.widget.AlertDialog;

public class BaseFragmentActivity extends FragmentActivity implements BackHandledInterface {

	public CircleProgressBar loadingView;// 网络加载器
	public BackHandledFragment mBackHandedFragment;
	public BaseApp baseApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseApp = (BaseApp) getApplication();
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}

	public void onBackPressed() {
		// If the fragment's onBackPressed returns true, it has consumed the key and nothing else
		// happens.
		if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				new AlertDialog(this).builder().setTitle("提示").setCancelable(false).setMsg("确定要退出美佳购?")
						.setPositiveButton("确定", new View.OnClickListener() {
							public void onClick(View v) {
								finish();
								// Ends the whole process after finishing, so the state held in
								// BaseApp is dropped too.
								System.exit(0);
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
							public void onClick(View v) {
							}
						}).show();
			} else {
				getSupportFragmentManager().getBackStackEntryCount();
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	// 加载第二个Fragment
	public void loadFragment(BackHandledFragment fragment) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// fragment入栈时，add创建；如果让fragment销毁时，remove和detach有所不同
		// remove后，fragment生命周期走到destroy，完全被移除了
		// detach后，fragment生命周期走到stop，但是fragment实例还在fragment队列中，相当于缓存，效率高

		ft.add(R.id.firstFragment, fragment, "other");
		// 进栈时加入tag参数，后面有用（回退到该栈）
		ft.addToBackStack("tag");
		// Each call adds on top of the current fragment instead of replacing it.
		// commitAllowingStateLoss lets this run even after state was saved, at the cost that the
		// change may not be restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 导购跳转
	 * 
	 * @param fragment
	 * @param bundle
	 */
	public void loadFragment(BackHandledFragment fragment, Bundle bundle) {
		// Arguments are set before the transaction so the fragment has them when it is created.
		fragment.setArguments(bundle);
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// fragment入栈时，add创建；如果让fragment销毁时，remove和detach有所不同
		// remove后，fragment生命周期走到destroy，完全被移除了
		// detach后，fragment生命周期走到stop，但是fragment实例还在fragment队列中，相当于缓存，效率高

		ft.add(R.id.firstFragment, fragment, "other");
		// 进栈时加入tag参数，后面有用（回退到该栈）
		ft.addToBackStack("tag");
		ft.commitAllowingStateLoss();
	}

	/**
	 * 后退以前跳转的fragment
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * The subclass must assign loadingView first; hiding uses INVISIBLE, which keeps its layout
	 * space.
	 */
	public void showNetLoadingView(boolean flag) {
		if (flag) {
			loadingView.bringToFront();
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

}
