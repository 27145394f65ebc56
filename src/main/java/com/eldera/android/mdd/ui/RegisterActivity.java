/*
 * Collects a username, password and phone and sends them to the register endpoint with Volley. On
 * code "200" it broadcasts the raw reply as finish_activity and closes; any other code only shows
 * the server's message.
 */
package com.eldera.android.mdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.BaseActivity;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.HttpError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：用户名、密码、手机号；注册成功即登录，并关闭登录页
 */
public class RegisterActivity extends BaseActivity {
	private EditText uname_edit, password_edit, phone_edit;
	private RequestQueue mQueue;
	private StringRequest stringRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// One Volley queue per screen on the application context; it is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so queued requests are not run for a destroyed screen.
		mQueue.stop();
	}

	@Override
	public void initLayout() {
		setTitle("注册");
		uname_edit = (EditText) findViewById(R.id.uname_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.service_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.service_btn:
			startAnimActivity(MddServiceActivity.class, null, null);
			break;
		case R.id.register_btn:
			String uname = uname_edit.getText().toString();
			String password = password_edit.getText().toString();
			String phone = phone_edit.getText().toString();
			// Only empty fields are rejected here; any length or format checks are left to the
			// server.
			if (uname.equals("") || password.equals("") || phone.equals("")) {
				ShowToast("请输入用户名、密码和手机号!");
				return;
			}
			// The dialog must be shown before httpRequest, which hands dlg to HttpError and closes
			// it itself when encoding fails.
			showLoadingDialog(this, "正在注册...");
			httpRequest(uname, password, phone);
			break;
		}
	}

	private void httpRequest(String uname, String password, String phone) {
		String[] datas;
		try {
			// Values are URL-encoded because getUrl appends them as they are; a "+" in a password
			// is sent as "%2B".
			datas = new String[] { "uname=" + URLEncoder.encode(uname, "utf-8"),
					"pwd=" + URLEncoder.encode(password, "utf-8"),
					"phone=" + URLEncoder.encode(phone, "utf-8") };
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this path only closes the dialog and sends nothing.
			if (dlg != null)
				dlg.dismiss();
			return;
		}
		// The query keeps array order: httpUrl + "/users/register?uname=…&pwd=…&phone=…", sent as
		// a GET.
		stringRequest = new StringRequest(GbbHelpClass.getUrl("/users/register", datas), registerListener, new HttpError(dlg));
		// One retry; a backoff multiplier of 1.0f doubles the timeout for that retry.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	Response.Listener<String> registerListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			if (dlg != null)
				dlg.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				// code is read as a string, so only the exact text "200" counts as success.
				if (jsonObject.getString("code").equals("200")) {
					// The login screen takes the answer as a login's: it keeps the local watch list,
					// fetches the holdings, refreshes the watch list and closes.
					sendBroadcast(new Intent("finish_activity").putExtra("result", result));
					// Closes right after sending; broadcast delivery does not depend on this
					// screen staying open.
					backAnimActivity();
				} else {
					// On failure the screen stays open so the user can correct the fields.
					ShowToast(jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				// A reply that is not JSON, or that lacks code, is only logged; the dialog is
				// already closed.
				e.printStackTrace();
			}
		}
	};
}
