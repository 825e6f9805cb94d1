/*
 * Background thread that fetches the server's update config, stores it on the app and tells the
 * handler whether a newer build exists. The URL is the app_server string plus
 * "/checkUpdate.action". The handler receives TO_DOWNLOAD or NO_DOWNLOAD, or nothing at all when
 * the request, the JSON or the parse fails.
 */
package com.fx.hrzkg.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Config;
import com.fx.hrzkg.widget.util.NetUtil;

import org.json.JSONObject;

public class CheckUpdt extends Thread {

	private Context context;
	private BaseApp app;
	private Handler handler;
	public final static int TO_DOWNLOAD = 1;
	public final static int NO_DOWNLOAD = 2;

	public CheckUpdt(Context context, BaseApp baseApp, Handler handler) {
		this.context = context;
		this.app = baseApp;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			String url = context.getString(R.string.app_server) + "/checkUpdate.action";
			JSONObject jb = NetUtil.getResponseForGet(url, context);
			if (jb != null) {
				if (jb.getJSONObject("apkConfig") != null) {
					JSONObject jo = jb.getJSONObject("apkConfig");
					Config config = Config.instanceByJson(jo);
					app.setApk(config);
					PackageManager manager = context.getPackageManager();
					PackageInfo info = manager.getPackageInfo(
							context.getPackageName(), 0);
					int currentVersionCode = info.versionCode;
					// key1 is read as the server's version code: "12" against an installed 10
					// sends TO_DOWNLOAD, "10" sends NO_DOWNLOAD, and a non-numeric value throws
					// into the catch.
					if (config.getKey1() != null
							&& Integer.parseInt(config.getKey1()) > currentVersionCode) {
						Message message = new Message();
						message.what = CheckUpdt.TO_DOWNLOAD;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = CheckUpdt.NO_DOWNLOAD;
						handler.sendMessage(message);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
