/*
 * Shows a web page titled by the intent's name extra. onCreate reads the name and url extras into
 * fields before calling init(); initLayout later uses those fields to set the title and load the
 * url, and the back button leaves through backAnimActivity.
 */
package com.eldera.android.mdd.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldera.android.mdd.help.BaseActivity;

/**
 * 网页：标题与 extras 中 url 的页面（意见反馈、帮助中心）
 */
public class WebViewActivity extends BaseActivity {
	private String url = "", name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		url = getIntent().getStringExtra("url");
		name = getIntent().getStringExtra("name");
		init();
	}

	@Override
	public void initLayout() {
		setTitle(name);
		WebView webView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		}
	}
}
