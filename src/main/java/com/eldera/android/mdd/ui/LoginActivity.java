/*
 * Signs a user in, either with a username and password or through QQ or WeChat authorization, and
 * then syncs that account's data before closing the screen. Each path sends a Volley request. A
 * "200" code leads to login_success, which saves the user, uploads the locally stored optional
 * domain codes and clears them, then fetches the holdings list. The holdings listener replaces the
 * local holdings table, broadcasts "refresh_optional_list" and closes with a slide animation. The
 * loading dialog dlg, the request queue and the receiver for "finish_activity" are shared across
 * these steps, and failures along the way close the dialog.
 */
package com.eldera.android.mdd.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.db.User_DAO;
import com.eldera.android.mdd.db.User_Prop_DAO;
import com.eldera.android.mdd.help.ActivityAnimator;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.BaseActivity;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.HttpError;
import com.eldera.android.mdd.help.Storage;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.model.PropModel;
import com.eldera.android.mdd.model.UserModel;
import com.eldera.android.mdd.view.ClearEditText;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request is sent through mQueue, and its answer comes back to one of the listener fields
 * below.
 */
public class LoginActivity extends BaseActivity {

    private ClearEditText uname_edit, password_edit;
    private TextView wj_password;
    /**
     * Holds the optional domain codes saved on the device; login_success uploads them to the
     * account and then deletes them.
     */
    private Optional_Domain_DAO optional_domain_dao;
    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private MyReceiver receiver;
    /**
     * One queue for this screen, built from the application context and stopped in onDestroy.
     */
    private RequestQueue mQueue;
    /**
     * Reassigned by every request method, so it only ever refers to the most recently queued
     * request.
     */
    private StringRequest stringRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The queue and DAO are created before init() so that nothing init() sets up can find them
        // still null.
        mQueue = Volley.newRequestQueue(getApplicationContext());
        optional_domain_dao = new Optional_Domain_DAO(getApplicationContext());
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_activity");
        // Registered for "finish_activity" before the layout is set up; see MyReceiver for what
        // the broadcast does.
        registerReceiver(receiver, filter);
        init();
    }

    @Override
    public void initLayout() {
        wj_password = (TextView) this.findViewById(R.id.wj_password);
        uname_edit = (ClearEditText) this.findViewById(R.id.uname_edit);
        password_edit = (ClearEditText) this.findViewById(R.id.password_edit);
    }

    @Override
    public void initListener() {
        // The activity is the listener for all six views, and onClick dispatches on the view id.
        this.findViewById(R.id.login_btn).setOnClickListener(this);
        this.findViewById(R.id.login_back_btn).setOnClickListener(this);
        this.findViewById(R.id.register_btn).setOnClickListener(this);
        wj_password.setOnClickListener(this);
        this.findViewById(R.id.qq_login).setOnClickListener(this);
        this.findViewById(R.id.wx_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                String uname = uname_edit.getText().toString();
                String password = password_edit.getText().toString();
                // Only empty strings are rejected, so whitespace-only input is still sent to the
                // server.
                if (uname.equals("") || password.equals("")) {
                    ShowToast("请输入用户名或密码!");
                    return;
                } else {
                    // This dialog stays open through the whole chain and is closed by an error
                    // path or by getPropList_l.
                    showLoadingDialog(LoginActivity.this, "正在登录...");
                    httpRequest(uname, password);
                }
                break;
            case R.id.login_back_btn:
                backActivity();
                break;
            case R.id.register_btn:
                startAnimActivity(RegisterActivity.class, null, null);
                break;
            case R.id.wj_password:
                startAnimActivity(FindPasswordActivity.class, null, null);
                break;
            case R.id.qq_login:
                //申请qq登录
                UMQQSsoHandler qqSsoHandler=new UMQQSsoHandler(LoginActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
               qqSsoHandler.addToSocialSDK();
                try {
                    // Any exception thrown while starting authorization is swallowed with no
                    // message, and no loading dialog is shown on this path.
                    onClickLoginQQ();
                } catch (Exception e) {

                }
                break;
            case R.id.wx_login:
                // Unlike QQ, WeChat shows a loading dialog before authorization; each auth
                // callback below closes it.
                showLoadingDialog(this, "正在加载...");
                //申请微信登录
                UMWXHandler wxHandler = new UMWXHandler(LoginActivity.this,"YOUR_WX_APP_ID","YOUR_WX_APP_SECRET");
                wxHandler.addToSocialSDK();
                try {
                    onClickLoginWX();
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }
    }

    /**
     * Both values are URL-encoded as UTF-8 before they go into the query, so for example "a b&c"
     * is sent as "a+b%26c". UTF-8 is always supported on Java, so the catch branch only closes the
     * dialog and stops.
     */
    private void httpRequest(String uname, String password) {
        String[] datas;
        try {
            datas = new String[]{"uname=" + URLEncoder.encode(uname, "utf-8"),
                    "pwd=" + URLEncoder.encode(password, "utf-8")};
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (dlg != null)
                dlg.dismiss();
            return;
        }
        // The pairs are handed to getUrl already in "key=value" form, with their values encoded.
        String path = GbbHelpClass.getUrl("/users/login", datas);
        // HttpError gets the dialog shown in onClick, and loginListener handles the body of the
        // answer.
        stringRequest = new StringRequest(path, loginListener, new HttpError(dlg));
        // DefaultRetryPolicy allows one retry, and with a multiplier of 1.0 the timeout doubles
        // for it: if overtime were T ms, the retry waits 2T ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * A two-step flow: doOauthVerify gets an openid and token, then getPlatformInfo fetches the
     * profile before setPath continues the login.
     */
    private void onClickLoginQQ() {
        DemoApplication.mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }


            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {
                if (dlg != null)
                    dlg.dismiss();
                Toast.makeText(getApplicationContext(), "授权错误" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // The dialog is closed and opened again so that it shows the login text while the
                // profile is fetched.
                if (dlg != null)
                    dlg.dismiss();
                showLoadingDialog(LoginActivity.this, "正在登录...");
                // 获取uid
                final String source_user_id = value.getString("openid");
                //获取相关授权信息
                final String access_token = value.getString("access_token");
                DemoApplication.mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // The profile is used only when the status is 200 and a map came back;
                        // otherwise the status is logged and the dialog closed.
                        if (status == 200 && info != null) {
                            String profile_image_url = info.get("profile_image_url").toString();
                            String nickname = info.get("screen_name").toString();
                            // The source "qq" chooses the /users/login_qq endpoint in qqOrWxLogin.
                            setPath(access_token, profile_image_url, nickname, "qq", source_user_id);
                        } else {
                            Log.d("TestData", "发生错误：" + status);
                            if (dlg != null)
                                dlg.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                if (dlg != null)
                    dlg.dismiss();
                Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void onClickLoginWX() {
        // Same two-step flow as QQ, but errors and cancellation here only close the dialog, with
        // no toast.
        DemoApplication.mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {
                if (dlg != null)
                    dlg.dismiss();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                if (dlg != null)
                    dlg.dismiss();
                showLoadingDialog(LoginActivity.this, "正在登录...");
                // 获取uid
                final String source_user_id = value.getString("openid");
                //获取相关授权信息
                final String access_token = value.getString("access_token");
                DemoApplication.mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Any exception while reading the profile map, such as a missing key, is
                        // caught and closes the dialog.
                        try {
                            if (status == 200 && info != null) {
                                String profile_image_url = info.get("headimgurl").toString();
                                String nickname = info.get("nickname").toString();
                                // The source "wx" chooses the /users/login_wx endpoint.
                                setPath(access_token, profile_image_url, nickname, "wx", source_user_id);
                            } else {
                                Log.d("TestData", "发生错误：" + status);
                                if (dlg != null)
                                    dlg.dismiss();
                            }
                        } catch (Exception e) {
                            if (dlg != null)
                                dlg.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                if (dlg != null)
                    dlg.dismiss();
            }
        });
    }

    /**
     * Continues a QQ or WeChat login; the request at the end carries only the token, the openid
     * and the source.
     */
    private void setPath(String access_token, String profile_image_url, String nickname, String source, String source_user_id) {
        GbbHelpClass.setTime(GbbHelpClass.getTime());
        profile_image_url = profile_image_url.replaceAll("://", "%3A%2F%2F").replaceAll("/", "%2F");
        String channel = "";
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Hands the login on to the server with the third-party token and openid.
        qqOrWxLogin(access_token, source_user_id, source);
    }

    /**
     * qq或者微信登录
     *
     * @param token
     * @param openid
     * @param source
     */
    private void qqOrWxLogin(String token, String openid, String source) {
        // Here the token and openid are put into the query as they are, without the URLEncoder
        // step used for password login.
        String[] datas = new String[]{"token=" + token, "openid=" + openid};
        // The endpoint is built from the source, for example "/users/login_" + "wx" gives
        // "/users/login_wx".
        String path = GbbHelpClass.getUrl("/users/login_" + source, datas);
        stringRequest = new StringRequest(path, qqOrWxLogin_l, new HttpError(dlg));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * 获取持仓列表
     */
    private void getPropList() {
        // Starts as an empty array, so if encoding fails the request is still sent, with no
        // parameters.
        String[] datas = new String[]{};
        try {
            // Reads the session values uid, token, dtime and utype from Storage; only dtime is
            // URL-encoded.
            datas = new String[]{"uid=" + Storage.getString(getApplicationContext(), "uid"),
                    "token=" + Storage.getString(getApplicationContext(), "token"),
                    "dtime=" + URLEncoder.encode(Storage.getString(getApplicationContext(), "dtime"), "utf-8"),
                    "utype=" + Storage.getString(getApplicationContext(), "utype")
            };
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String path = GbbHelpClass.getUrl("/userprop/get_domainprop_list/", datas);
        // getPropList_l is the last step of every successful login and closes both the dialog and
        // the screen.
        stringRequest = new StringRequest(path, getPropList_l, new HttpError(dlg));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * 登录监听
     */
    Response.Listener<String> loginListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                if (code.equals("200")) {
                    login_success(result);
                } else {
                    if (dlg != null)
                        dlg.dismiss();
                    String error_message = jsonObject.getString("message");
                    ShowToast(error_message);
                }
            } catch (JSONException e) {
                if (dlg != null)
                    dlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * qq或者微信登录 监听
     */
    Response.Listener<String> qqOrWxLogin_l = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                if (code.equals("200")) {
                    login_success(result);
                } else {
                    if (dlg != null)
                        dlg.dismiss();
                    String error_message = jsonObject.getString("message");
                    ShowToast(error_message);
                }
            } catch (JSONException e) {
                if (dlg != null)
                    dlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    // 获取持仓
    Response.Listener<String> getPropList_l = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            // This is the final answer in the chain, so the dialog is closed before the body is
            // parsed.
            if (dlg != null)
                dlg.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                //更新数据库
                User_Prop_DAO p_dao = new User_Prop_DAO(getApplicationContext());
                // The local holdings table is cleared before the code is checked, so a non-200
                // answer leaves it empty.
                p_dao.deleteModel();
                if (code.equals("200")) {
                    ArrayList<PropModel> list = AnalysisJsonUtil.analysisGetMyCCYK(result);
                    if (list.size() > 0) {
                        for (PropModel propModel : list) {
                            p_dao.addModel(propModel);
                        }
                    }
                    //更新自选列表
                    Intent intent = new Intent();
                    intent.setAction("refresh_optional_list");
                    sendBroadcast(intent);
                    backActivity();
                } else {
                    String error_message = jsonObject.getString("message");
                    ShowToast(error_message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 更新用户执行
     *
     * @param result
     */
    private void login_success(String result) {
        // Parses the login answer into a UserModel and stores it; the later requests read uid and
        // token from Storage.
        UserModel user = AnalysisJsonUtil.analysisLogin(getApplicationContext(), result);
        User_DAO dao = new User_DAO(getApplicationContext());
        dao.addModel(user);
        //修改本地自选
        String codes = "";
        ArrayList<DoMainModel> doMainModels = optional_domain_dao.findByAll();
        if (doMainModels.size() > 0) {
            for (int i = 0; i < doMainModels.size(); i++) {
                DoMainModel doMainModel = doMainModels.get(i);
                if (i == doMainModels.size() - 1)
                    codes = codes + doMainModel.getD_code();
                else
                    codes = codes + doMainModel.getD_code() + ",";
            }
            // The upload is sent only when there is at least one local code.
            addOptional(codes);
        }
        // Local codes are deleted as soon as the upload is queued, not when it answers. The upload
        // and the holdings request are queued together and may finish in either order.
        optional_domain_dao.deleteModel();
        getPropList();
    }

    // 上传我的自选
    private void addOptional(String d_code) {
        try {
            String[] datas = new String[]{"uid=" + Storage.getString(getApplicationContext(), "uid"),
                    "token=" + Storage.getString(getApplicationContext(), "token"),
                    "dtime=" + URLEncoder.encode(Storage.getString(getApplicationContext(), "dtime"), "utf-8"),
                    "utype=" + Storage.getString(getApplicationContext(), "utype"),
                    "domaincode=" + d_code,
                    "salebuy=1",
                    "mount=0",
                    "price=0"
            };
            String path = GbbHelpClass.getUrl("/userprop/add_domainprop", datas);
            stringRequest = new StringRequest(path, addOptional_l, new HttpError(dlg));
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1.0f));
            mQueue.add(stringRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * A 200 answer needs no action; a failure shows the server's message and closes the dialog.
     */
    Response.Listener<String> addOptional_l = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");

                if (code.equals("200")) {

                } else {
                    String error_message = jsonObject.getString("message");
                    ShowToast(error_message);
                    if (dlg != null)
                        dlg.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (dlg != null)
                    dlg.dismiss();
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back = true;
            backActivity();
        }
        return back;
    }

    /**
     * The exit animation is looked up by method name through reflection. If
     * slideTopBottomBackAnimation were renamed, the lookup would fail and only a stack trace would
     * be printed.
     */
    private void backActivity() {
        finish();
        ActivityAnimator activityAnim = new ActivityAnimator();
        try {
            Method method = activityAnim.getClass().getMethod("slideTopBottomBackAnimation", Activity.class);
            method.invoke(activityAnim, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 销毁广播
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. The queue is then stopped so its dispatchers end
        // with the screen.
        unregisterReceiver(receiver);
        mQueue.stop();
    }

    /**
     * 广播接收类
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A registration hands on its answer, which goes the way of a login and closes the
            // screen once the holdings are in.
            String result = intent.getStringExtra("result");
            if (result != null) {
                login_success(result);
                return;
            }
            finish();
        }
    }

}
