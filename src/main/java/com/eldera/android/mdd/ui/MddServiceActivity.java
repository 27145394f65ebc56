/*
 * Shows the terms-of-service page bundled in the app assets in a WebView, with a back button that
 * calls backAnimActivity.
 */
package com.eldera.android.mdd.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.eldera.android.mdd.help.BaseActivity;

public class MddServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mdd_service);
		init();
	}

	@Override
	public void initLayout() {
	    setTitle("服务条款");
		WebView webView = (WebView)findViewById(R.id.webView);
	    webView.loadUrl("file:///android_asset/information.html");
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the back button gets a listener here; any other id matches no case.
		switch(view.getId()){
		  case R.id.back_btn:
			  backAnimActivity();
		}
	}
}
