/*
 * Common base for the app's screens. It owns a Volley request queue for the activity's lifetime,
 * and on every creation it fetches the full domain list and rebuilds the local search table from
 * it on a background thread. It also provides shared helpers: a reused toast, a loading dialog,
 * title setting, and animated forward and back navigation. The back key and backAnimActivity both
 * finish the activity before running the back animation. Subclasses supply initLayout and
 * initListener and call init, and analytics sessions are reported to Umeng from onResume and
 * onPause.
 */
package com.eldera.android.mdd.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.db.Search_Domain_DAO;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 基类 ，抽离反复性东西
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * A single toast is reused, so rapid repeated calls replace its text instead of queuing
     * several toasts.
     */
    Toast mToast;
    private RequestQueue mQueue;
    private StringRequest stringRequest;
    /**
     * Set by showLoadingDialog and dismissed by the domain-list listener on its failure paths; it
     * can be null.
     */
    public MyLoadingDialog dlg = null;//loading 框


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue has to exist before getDomainList adds to it; it is stopped in onDestroy, so
        // pending requests are no longer processed after the activity goes away.
        mQueue = Volley.newRequestQueue(getApplicationContext());
        getDomainList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }
    /**
     * 设置标题
     */
    public void setTitle(String titleName) {
        // The current layout must contain a view with id title; otherwise findViewById returns
        // null and setText throws.
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(titleName);
    }

    /**
     * 显示 Toast
     * 避免多次点击导致 反复提示
     */
    public void ShowToast(final String text) {
        if (!TextUtils.isEmpty(text)) {
            // Posted to the UI thread so the method can be called from background work as well.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(getApplicationContext(), text , Toast.LENGTH_LONG);
                    } else {
                        mToast.setText(text);
                    }
                    mToast.show();
                }
            });
        }
    }
    /**
     * Same as above, but takes a string resource id.
     */
    public void ShowToast(final int text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(getApplicationContext(), text , Toast.LENGTH_LONG);
                } else {
                    mToast.setText(text);
                }
                mToast.show();
            }
        });
    }
    /**
     * log日志
     */
    public void ShowLog(String text) {
        Log.i("LOL_LOG", text);
    }
    /**
     * 显示加载对话框
     */
    public void showLoadingDialog(final Context context, final String msg) {
        try {
            // Each call builds a new dialog and stores it in dlg; any exception while inflating,
            // showing or setting the message is ignored.
            View view1 = LayoutInflater.from(this).inflate(R.layout.loading, null);
            dlg = new MyLoadingDialog(this, view1, R.style.MyDialog);
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            TextView message = (TextView) view1.findViewById(R.id.message);
            message.setText(msg);
        } catch (Exception e) {
        }
    }

    /**
     * 跳转activity，带动画
     *
     * @param nextActivity 下一级绑定的activity
     */
    public void startAnimActivity(Class<?> nextActivity, String[] name, String[] object) {
        Intent intent = new Intent(getApplicationContext(), nextActivity);
        // Extras are paired by index, so name[i] maps to object[i] and object needs at least as
        // many entries as name; a null on either side sends no extras.
        if (name != null && object != null) {
            for (int i = 0; i < name.length; i++) {
                intent.putExtra(name[i], object[i]);
            }
        }
        startActivity(intent);
        ActivityAnimator mActivityAnimator = new ActivityAnimator();
        try {
            // The animation method is looked up by name through reflection; if it is missing or
            // throws, only a stack trace is printed and the new activity has still been started.
            Method stackAnimation = mActivityAnimator.getClass().getMethod("stackAnimation", new Class[]{Activity.class});
            stackAnimation.invoke(mActivityAnimator, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void backAnimActivity() {
        finish();
        ActivityAnimator mActivityAnimator = new ActivityAnimator();
        try {
            Method stackAnimation = mActivityAnimator.getClass().getMethod("stackBackAnimation", new Class[]{Activity.class});
            stackAnimation.invoke(mActivityAnimator, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 物理键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true and acts like backAnimActivity; any other key
        // returns false without calling the superclass handler.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ActivityAnimator mActivityAnimator = new ActivityAnimator();
            try {
                Method stackAnimation = mActivityAnimator.getClass().getMethod("stackBackAnimation", new Class[]{Activity.class});
                stackAnimation.invoke(mActivityAnimator, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            result = false;
        }
        return result;
    }


    public abstract void initLayout();  //初始化组件
    public abstract void initListener();//初始化事件
    public void init() {
        // Layout first, so initListener can rely on the views that initLayout looked up.
        initLayout();
        initListener();
    }
    /**
     * 域名列表
     */
    private void getDomainList() {
        // HttpError receives whatever dlg holds when this request is built, not a dialog shown
        // later.
        stringRequest = new StringRequest(AnalysisJsonUtil.fileUrl + "/data/all/domainlist.json", getDomainList_l, new HttpError(dlg));
        // One retry with backoff multiplier 1, so Volley doubles the timeout for the retry: 8000
        // ms, then 16000 ms with the default overtime.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1f));
        mQueue.add(stringRequest);
    }
    Response.Listener<String> getDomainList_l = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject mJsonObject = new JSONObject(response);
                String code = mJsonObject.getString("code");

                // Parsing and database writes are handed to an AsyncTask to keep them off the UI
                // thread; the dialog is dismissed only on the failure paths of this listener.
                if (code.equals("200")) {
                    //解析数据
                    new MyAsyn2().execute(response);
                } else {
                    String msg = mJsonObject.getString("message");
                    ShowToast(msg);
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        }
    };

    class MyAsyn2 extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Search_Domain_DAO search_domain_dao = new Search_Domain_DAO(getApplicationContext());
            // The table is emptied before inserting, so a response that parses to no domains
            // leaves the search table empty.
            search_domain_dao.deleteModel();
            ArrayList<DoMainModel> domainModels = AnalysisJsonUtil.analysisGetDomainList(params[0]);
            if(domainModels.size()>0) {
                for (DoMainModel m: domainModels) {
                    search_domain_dao.addModel(m);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking depends on matching onResume and onPause calls, so subclasses
        // that override these must call super.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
