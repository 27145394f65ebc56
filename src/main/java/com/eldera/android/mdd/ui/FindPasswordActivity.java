/*
 * Screen that sends a username, phone number and new password to the find_password endpoint and
 * shows the reply's message. A click on OK checks the three fields, opens the loading dialog, and
 * queues a Volley GET request. The response listener closes the dialog, toasts the message, and
 * leaves the screen only on code "200".
 */
package com.eldera.android.mdd.ui;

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
 * 找回密码：用户名、绑定的手机号和新密码
 */
public class FindPasswordActivity extends BaseActivity {
	private EditText uname_edit, phone_edit, password_edit;
	private RequestQueue mQueue;
	private StringRequest stringRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		// One Volley queue per screen, built on the application context; onDestroy stops it.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers, so queued requests are not run after the screen is gone.
		mQueue.stop();
	}

	@Override
	public void initLayout() {
		setTitle("找回密码");
		uname_edit = (EditText) findViewById(R.id.uname_edit);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.ok_btn:
			String uname = uname_edit.getText().toString();
			String phone = phone_edit.getText().toString();
			String password = password_edit.getText().toString();
			// Only empty text is rejected; spaces or a short password go through to the server as
			// they are.
			if (uname.equals("") || phone.equals("") || password.equals("")) {
				ShowToast("请输入用户名、手机号和新密码!");
				return;
			}
			// Order matters: httpRequest passes dlg to HttpError and closes it itself, so the
			// loading dialog must exist first.
			showLoadingDialog(this, "正在提交...");
			httpRequest(uname, phone, password);
			break;
		}
	}

	private void httpRequest(String uname, String phone, String password) {
		String[] datas;
		try {
			// Each value is URL-encoded as UTF-8 because getUrl joins them without encoding; a
			// name "a b" is sent as "a+b".
			datas = new String[] { "uname=" + URLEncoder.encode(uname, "utf-8"),
					"phone=" + URLEncoder.encode(phone, "utf-8"),
					"pwd=" + URLEncoder.encode(password, "utf-8") };
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch only closes the dialog and gives up
			// quietly.
			if (dlg != null)
				dlg.dismiss();
			return;
		}
		stringRequest = new StringRequest(GbbHelpClass.getUrl("/users/find_password", datas), findListener, new HttpError(dlg));
		// One retry is allowed, and Volley grows the timeout by timeout times the multiplier, so
		// 1.0f doubles it for the retry: 10 s, then 20 s.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	Response.Listener<String> findListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			if (dlg != null)
				dlg.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				ShowToast(jsonObject.getString("message"));
				// Any other code keeps the user on this screen, with the server's message already
				// shown.
				if (jsonObject.getString("code").equals("200")) {
					backAnimActivity();
				}
			} catch (JSONException e) {
				// A reply that is not JSON, or that lacks message or code, is only logged; the
				// dialog has already been closed by then.
				e.printStackTrace();
			}
		}
	};
}
