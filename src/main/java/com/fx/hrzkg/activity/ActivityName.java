/*
 * Edit screen for the signed-in user's name. saveBak posts the typed text and the user's phone
 * number to the server. Only when the server answers errorCode 0 is the new name put in the admin
 * user in memory and in the local database, and then returned to the caller with result code 1.
 */
package com.fx.hrzkg.activity;

import android.app.Activity;
import android.content.Intent;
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

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivityName extends Activity {

    private BaseApp baseApp;
    private EditText order_appraise_content_edit;
    private FinalDb db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_content_main);

        baseApp = (BaseApp) getApplication();

        order_appraise_content_edit = (EditText) findViewById(R.id.order_appraise_content_edit);

        db = FinalDb.create(this);
    }

    private class UpdateNameTask extends AsyncTask<String, Void, Integer> {

        /**
         * Written in doInBackground and read in onPostExecute, so the success branch can return
         * and store exactly the name that was sent.
         */
        String userName;

        @Override
        protected Integer doInBackground(String... params) {
            String userPhone = params[0];
            userName = params[1];

            Integer ret = null;
            JSONObject jb = null;

            try {
                String url = getString(R.string.app_server) + "/updateUser.action";
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("phoneNo", userPhone));
                nameValuePairs.add(new BasicNameValuePair("userName", userName));

                jb = NetUtil.getUNZIPPost(url, nameValuePairs, ActivityName.this, "UTF-8");
                if (jb != null) {
                    // Null means no usable reply; any other value is passed on for onPostExecute
                    // to compare with 0.
                    ret = jb.getInt("errorCode");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The result intent is set before finish() so the caller receives the new name under
            // "name".
            if (result != null && result == 0) {
                Intent intent = new Intent();
                intent.putExtra("name", userName);

                setResult(1, intent);

                baseApp.getAdmin().setUserName(userName);

                // Keeps the locally stored user in step with the in-memory admin so the new name
                // survives restarts.
                db.update(baseApp.getAdmin());

                ActivityName.this.finish();
            } else {
                Toast.makeText(ActivityName.this, "提交错误!", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }

    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Sends the text as typed, with no trimming or empty check.
     */
    public void saveBak(View view) {
        String bak = order_appraise_content_edit.getText().toString();
        new UpdateNameTask().execute(new String[] { baseApp.getAdmin().getPhoneNo(), bak });
    }

}
