/*
 * Phone-number sign-in screen where the user first requests a code and then logs in with phone
 * number plus code. MakeYZMTask posts the phone number to the server and, on an errorCode of 0,
 * starts the MyCount countdown that blocks the resend button. The countdown's remaining time and
 * running flag live in baseApp, so a recreated screen resumes it. LoginTask posts phone and code,
 * builds a User from the reply, and replaces the locally stored addresses and user. It also clears
 * stored orders and order items before closing the screen with result code 1.
 */
package com.fx.hrzkg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.Address;
import com.fx.hrzkg.pojo.Order;
import com.fx.hrzkg.pojo.OrderItem;
import com.fx.hrzkg.pojo.User;
import com.fx.hrzkg.widget.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivityLogin extends Activity {

    private BaseApp baseApp;
    private FinalDb db;
    private EditText auth_phone_edt;
    private EditText auth_code_edt;
    private Button auth_acquire_code_btn;
    /**
     * Built once in onCreate from the remaining time held in baseApp, so a later start() counts
     * down from that value rather than from a fresh 100000 ms.
     */
    private MyCount mc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        baseApp = (BaseApp) getApplication();

        db = FinalDb.create(this);

        auth_phone_edt = (EditText) findViewById(R.id.auth_phone_edt);
        auth_code_edt = (EditText) findViewById(R.id.auth_code_edt);
        auth_acquire_code_btn = (Button) findViewById(R.id.auth_acquire_code_btn);

        // resume the resend countdown if one was still running
        mc = new MyCount(baseApp.getMillis(), 1000);
        // The flag is true only between a successful code request and the end of the countdown or
        // a login attempt, so a fresh screen with no pending countdown leaves the button enabled.
        if (baseApp.isMillis_flag()) {
            mc.start();
        }
    }

    /**
     * Takes the phone number and a flag string, and returns the phone number on success or null on
     * any failure, so onPostExecute only has to test for null.
     */
    private class MakeYZMTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String phone = params[0];
            String flag = params[1];
            String ret = null;
            
            try {
                String url = getString(R.string.app_server) + "/userMakeYZM.action";
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("phoneNo", phone));
                nameValuePairs.add(new BasicNameValuePair("yzmFlag", flag));
                JSONObject jb = NetUtil.getUNZIPPost(url, nameValuePairs, ActivityLogin.this, "UTF-8");
                // Success needs both a parsed reply and errorCode 0; a reply without errorCode
                // throws JSONException, is caught below and is treated as failure.
                if (jb != null && jb.getInt("errorCode") == 0) {
                    ret = phone;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            // The countdown runs only once the server has sent the code.
            if (result != null) {
                // The flag is set before start() so that, if the screen is recreated during the
                // countdown, onCreate sees it and resumes from the last millis saved by onTick.
                baseApp.setMillis_flag(true);
                mc.start();
            } else {
                Toast.makeText(ActivityLogin.this, "网络连接错误!", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Requests a code with flag "1"; a phone field holding only spaces counts as empty and shows a
     * toast instead of sending.
     */
    public void makeYZM(View view) {
        String phone = auth_phone_edt.getText().toString();
        if (!"".equals(phone.trim())) {
            new MakeYZMTask().execute(new String[] { phone, "1" });
        } else {
            Toast.makeText(this, "请填写手机号码！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as makeYZM but sends flag "2" to the same endpoint.
     */
    public void makeYZM2(View view) {
        String phone = auth_phone_edt.getText().toString();
        if (!"".equals(phone.trim())) {
            new MakeYZMTask().execute(new String[] { phone, "2" });
        } else {
            Toast.makeText(this, "请填写手机号码！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the parsed User, or null when the post fails or the reply cannot be read.
     */
    private class LoginTask extends AsyncTask<String, Void, User> {

        @Override
        protected User doInBackground(String... params) {
            String phoneNo = params[0];
            String phoneYZM = params[1];

            User usr = null;
            JSONObject jb = null;
            try {
                String url = getString(R.string.app_server) + "/userLogin.action";
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("phoneNo", phoneNo));
                nameValuePairs.add(new BasicNameValuePair("phoneYZM", phoneYZM));
                nameValuePairs.add(new BasicNameValuePair("os", "android_"+Build.VERSION.RELEASE));
                
                jb = NetUtil.getZIPPost(url, nameValuePairs, ActivityLogin.this, "UTF-8");

                // No errorCode check is made here; if the reply lacks "userInfo", getJSONObject
                // throws, the catch below runs, and null is returned.
                if (jb != null) {
                    JSONObject juser = jb.getJSONObject("userInfo");
                    usr = User.instanceByJson(juser);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return usr;
        }

        @Override
        protected void onPostExecute(User result) {
            if (result != null) {

                // The address table is emptied and refilled from the server's list, so local
                // addresses always mirror the logged-in account.
                List<Address> ads = db.findAll(Address.class);
                if (ads.size() > 0) {
                    db.deleteAll(Address.class);
                }
                for (Address one : result.getAddresses()) {
                    db.save(one);
                    // If several addresses have selected == 1, each overwrites the title in turn,
                    // so the last one in the list is shown.
                    if (one.getSelected() == 1) {
                        baseApp.locationTitle.setText(one.getAddress());
                    }
                }

                // The user table is cleared before saving so it holds only the account that just
                // logged in.
                List<User> usrs = db.findAll(User.class);
                if (usrs.size() > 0) {
                    db.deleteAll(User.class);
                }
                db.save(result);
                baseApp.setAdmin(result);
                
                // Orders and order items from any earlier session are dropped, together with the
                // counter and badge reset below.
                db.deleteAll(OrderItem.class);
                db.deleteAll(Order.class);
                
                baseApp.setCurrentCnt(0);
                baseApp.getFloatBtn().setText("");
                // Passing null is fine because goBack does not read its View argument.
                goBack(null);
            } else {
                Toast.makeText(ActivityLogin.this, "网络连接错误!",
                        Toast.LENGTH_SHORT).show();
            }
            
            // Runs whether or not login succeeded: the countdown stops, the button is re-enabled,
            // and the stored state returns to the same defaults that onFinish writes.
            mc.cancel();
            auth_acquire_code_btn.setClickable(true);
            auth_acquire_code_btn.setText("发送验证码");
            baseApp.setMillis(100000);
            baseApp.setMillis_flag(false);
            
            super.onPostExecute(result);
        }

    }

    public void login(View view) {
        String phoneNo = auth_phone_edt.getText().toString();
        String phoneYZM = auth_code_edt.getText().toString();

        // If either field is blank the tap does nothing, and no message is shown.
        if (!"".equals(phoneNo.trim()) && !"".equals(phoneYZM.trim())) {
            new LoginTask().execute(new String[] { phoneNo, phoneYZM });
        }
    }

    /**
     * Opens ActivityWeb with a page title and a URL built from the app_server string resource.
     */
    public void toZcxy(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ActivityWeb.class);

        intent.putExtra("name", "优选商城注册协议");
        intent.putExtra("url", getString(R.string.app_server) + "/pages/zcxy.htm");

        startActivity(intent);
    }

    // The countdown's state stays in baseApp, and the next login screen starts it again from there.
    @Override
    protected void onDestroy() {
        mc.cancel();
        super.onDestroy();
    }

    /**
     * Result code 1 is set before finish() so the caller receives it; the pending transition then
     * swaps in the close-down animation.
     */
    public void goBack(View view) {
        setResult(1);
        finish();
        overridePendingTransition(0, R.anim.activity_close_down);
    }

    @Override
    public void onBackPressed() {
        // Sets the same result code 1 as goBack, before super.onBackPressed() finishes the
        // activity.
        setResult(1);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_close_down);
    }

    /**
     * Inner (non-static) timer so its callbacks can update the button and baseApp directly.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The narrowing cast is harmless because the countdown never exceeds the 100000 ms
            // stored by default.
            int ms = (int) millisUntilFinished;
            auth_acquire_code_btn.setClickable(false);
            // Saving the remaining time on every tick is what lets onCreate rebuild the timer at
            // that point after the screen is closed.
            baseApp.setMillis(ms);
            // Integer division truncates, so 45300 ms remaining shows 45.
            auth_acquire_code_btn.setText((ms / 1000) + "秒后重试");
        }

        @Override
        public void onFinish() {
            // Resets the button and the shared state so the next code request starts a full 100000
            // ms countdown.
            auth_acquire_code_btn.setClickable(true);
            auth_acquire_code_btn.setText("发送验证码");
            baseApp.setMillis(100000);
            baseApp.setMillis_flag(false);
        }
    }
}
