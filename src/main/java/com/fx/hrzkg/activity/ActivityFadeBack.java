/*
 * Feedback form. saveBak passes the text typed in the edit box, with the admin's phone number, to
 * FadeBackTask, which posts both to the server's fadeback action. errorCode 0 shows a success
 * toast and closes the page. A null response, an exception or any other code shows an error toast
 * and leaves the text in place for another try.
 */
package com.fx.hrzkg.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.widget.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户反馈
 *
 */
public class ActivityFadeBack extends Activity {
    private BaseApp baseApp;
    private EditText order_appraise_content_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fadeback_content_main);

        baseApp = (BaseApp) getApplication();
        order_appraise_content_edit = (EditText) findViewById(R.id.order_appraise_content_edit);
    }

    /**
     * 退回上页
     *
     * @param view
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * 保存反馈内容到服务器
     *
     * @param view
     */
    public void saveBak(View view) {
        // The text is posted as typed; an empty box is not rejected here.
        String bak = order_appraise_content_edit.getText().toString();
        // getAdmin() must not be null. ActivityConfig opens this page only when the admin and its
        // phone number exist.
        new FadeBackTask().execute(baseApp.getAdmin().getPhoneNo(), bak);
    }

    private class FadeBackTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Parameters arrive in the order saveBak passes them: phone number first, feedback
            // text second.
            String userPhone = params[0];
            String content = params[1];
            // Stays null when the response is null or the post throws, which onPostExecute reports
            // as an error.
            Integer ret = null;
            try {

                String url = getString(R.string.app_server) + "/fadeback.action";

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("phoneNo", userPhone));
                nameValuePairs.add(new BasicNameValuePair("fadeback", content));
                JSONObject jb = NetUtil.getUNZIPPost(url, nameValuePairs, ActivityFadeBack.this, "UTF-8");
                if (jb != null)
                    ret = jb.getInt("errorCode");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result != null && result == 0) {
                Toast.makeText(ActivityFadeBack.this, "提交成功!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(ActivityFadeBack.this, "提交错误!", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
