/*
 * Settings page that shows the installed version name and routes button clicks to an about web
 * page, a feedback screen, an update check or an image cache clear. The update check gives a
 * Handler to CheckUpdt and reacts to the message it sends. TO_DOWNLOAD builds a dialog from the
 * apk record kept in BaseApp; any other message shows an up-to-date toast. Feedback opens only
 * when the admin has a phone number, which ActivityFadeBack sends with its post.
 */
package com.fx.hrzkg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.widget.CheckUpdt;
import com.zf.iosdialog.widget.AlertDialog;

/**
 * 配置页面
 *
 */
public class ActivityConfig extends Activity {
    private BaseApp baseApp;
    private TextView vercode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        baseApp = (BaseApp) getApplication();
        vercode = (TextView) findViewById(R.id.vercode);
        // If the package lookup throws, the error is only logged and the version view keeps its
        // layout text.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            vercode.setText(info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goTo(View view) {
        Intent intent = new Intent();
        // One click handler serves several buttons. The view id picks the action, and an unknown
        // id does nothing.
        switch (view.getId()) {
            case R.id.gy_bt:
                intent.setClass(this, ActivityWeb.class);
                intent.putExtra("name", "关于示例商城");
                intent.putExtra("url", getString(R.string.app_server) + "/pages/gy.html");
                startActivity(intent);
                break;
            case R.id.fk_bt:
                // Both the admin and its phone number must be present, because the feedback screen
                // posts that number with each message.
                if (baseApp.getAdmin() != null && baseApp.getAdmin().getPhoneNo() != null) {
                    intent.setClass(this, ActivityFadeBack.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "请先登录然后反馈!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.jcgx_bt:
                showUpdateDialog(this);
                break;
            case R.id.qchc_bt:
                baseApp.finalBitmap.clearCache();
                // The toast is posted 300 ms after clearCache returns.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivityConfig.this, "清除完毕!", Toast.LENGTH_SHORT).show();
                    }
                }, 300);
                break;

            default:
                break;
        }
    }

    public void goBack(View view) {
        finish();
    }

    @SuppressLint({"UseSparseArrays", "HandlerLeak"})
    private void showUpdateDialog(Context context) {
        // Created with no looper argument, this Handler binds to the thread that calls
        // showUpdateDialog. Here that is the UI thread from a click, so handleMessage may build
        // dialogs and toasts.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CheckUpdt.TO_DOWNLOAD) {
                    final AlertDialog alert = new AlertDialog(ActivityConfig.this).builder();
                    alert.setTitle("检测到新版本")
                            .setCancelable(false)
                            .setMsg(baseApp.getApk().getKey2() + "是否下载更新?");

                    String updatetype = baseApp.getApk().getKey6();

                    alert.setPositiveButton("下载", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //实现app下载
                            Uri uri = Uri.parse(baseApp.getApk().getKey3());
                            // Key3 of the apk record is parsed as a URI and passed to whatever app
                            // handles ACTION_VIEW for it. The dialog is then dismissed.
                            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(downloadIntent);
                            alert.dismiss();
                        }
                    });
                    // A cancel button is added only when key6 parses to 0. For any other value, or
                    // null, the dialog has only the download button and was set non-cancelable
                    // above.
                    if (updatetype != null && Integer.parseInt(updatetype) == 0) {
                        alert.setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    alert.show();
                } else {
                    Toast.makeText(ActivityConfig.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The check starts only after the handler exists, since CheckUpdt reports back through it.
        new CheckUpdt(this, baseApp, handler).start();
    }

}
