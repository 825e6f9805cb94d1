/*
 * Shows the logged-in admin's phone number, name and sex from the shared application object and
 * lets the user change them or log out. The name is edited in ActivityName and comes back through
 * onActivityResult. The sex is picked from an action sheet, shown at once in the cw view, then
 * posted to the server by UpdateSexTask. The admin object in BaseApp and its FinalDb row change
 * only after the server returns errorCode 0, so a failed post puts the old value back on screen.
 */
package com.fx.hrzkg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fx.hrzkg.R;
import com.fx.hrzkg.base.BaseApp;
import com.fx.hrzkg.pojo.User;
import com.fx.hrzkg.widget.util.NetUtil;
import com.zf.iosdialog.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户信息编辑页
 *
 */
public class ActivityAdminEdit extends Activity {
    private BaseApp baseApp;
    private FinalDb db;

    private TextView phoneNo;
    private TextView name;
    private TextView cw;
    private User usr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit);

        // BaseApp holds the current admin. Every read below assumes getAdmin() is not null, since
        // getPhoneNo() is called on it directly.
        baseApp = (BaseApp) getApplication();
        db = FinalDb.create(this);

        phoneNo = (TextView) findViewById(R.id.phoneNo);
        phoneNo.setText(baseApp.getAdmin().getPhoneNo());
        name = (TextView) findViewById(R.id.name);
        cw = (TextView) findViewById(R.id.cw);
        // A null name or sex is shown as empty text instead of being passed to setText.
        if (baseApp.getAdmin().getUserName() != null) {
            name.setText(baseApp.getAdmin().getUserName());
        } else {
            name.setText("");
        }
        if (baseApp.getAdmin().getSex() != null) {
            cw.setText(baseApp.getAdmin().getSex());
        } else {
            cw.setText("");
        }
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
     * 退出
     *
     * @param view
     */
    public void logout(View view) {
        // Removes every stored User row from the local database and clears the in-memory admin, so
        // no logged-in user is left in either place.
        db.deleteAll(User.class);
        baseApp.setAdmin(null);

        finish();
    }

    /**
     * 名称编辑
     *
     * @param view
     */
    public void goEdit(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ActivityName.class);
        // Request code 1. onActivityResult switches on the result code, and only a result code of
        // 1 with a non-null "name" extra updates the name view.
        startActivityForResult(intent, 1);
    }

    /**
     * 称谓编辑
     *
     * @param view
     */
    public void goCw(View view) {
        new ActionSheetDialog(this).builder()
                .setTitle("请选择称谓")
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("女士", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The text is set before the task starts because UpdateSexTask reads the
                        // new value back from cw instead of taking it as a parameter.
                        cw.setText("女士");
                        new UpdateSexTask().execute();
                    }
                })
                .addSheetItem("先生", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        cw.setText("先生");
                        new UpdateSexTask().execute();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1:
                if (data != null && data.getStringExtra("name") != null) {
                    String name = data.getStringExtra("name");
                    this.name.setText(name);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 更新称谓
     */
    private class UpdateSexTask extends AsyncTask<String, Void, Integer> {
        String userName;

        @Override
        protected Integer doInBackground(String... params) {
            // Stays null when the response is null or any step throws; onPostExecute treats that
            // as a failure.
            Integer ret = null;
            try {

                String url = getString(R.string.app_server) + "/updateUser.action";

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("phoneNo", baseApp.getAdmin().getPhoneNo()));
                nameValuePairs.add(new BasicNameValuePair("sex", cw.getText().toString()));
                JSONObject jb = NetUtil.getUNZIPPost(url, nameValuePairs, ActivityAdminEdit.this, "UTF-8");
                if (jb != null)
                    ret = jb.getInt("errorCode");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // errorCode 0 means success: the new sex is copied into the admin object and written
            // to the database. Any other value, including null, restores cw from the admin's
            // unchanged sex and shows an error toast.
            if (result != null && result == 0) {
                baseApp.getAdmin().setSex(cw.getText().toString());
                db.update(baseApp.getAdmin());
            } else {
                cw.setText(baseApp.getAdmin().getSex());
                Toast.makeText(ActivityAdminEdit.this, "提交错误!", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

}
