/*
 * Shows a news article in a WebView and shares it through ShareUtil. The article address, title,
 * image and summary all come from intent extras read before init().
 */
package com.eldera.android.mdd.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldera.android.mdd.help.BaseActivity;
import com.eldera.android.mdd.help.ShareUtil;
import com.umeng.socialize.media.UMImage;

/**
 * 新闻详情：标题、文章页面，可分享（标题、摘要、地址、图片）
 */
public class NewsInfoActivity extends BaseActivity {
	private String url = "", name = "", image = "", content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_info);
		// Extras must be read before init(), since initLayout uses name and url; a missing extra
		// replaces the "" default with null.
		url = getIntent().getStringExtra("url");
		name = getIntent().getStringExtra("name");
		image = getIntent().getStringExtra("image");
		content = getIntent().getStringExtra("content");
		init();
	}

	@Override
	public void initLayout() {
		setTitle(name);
		WebView webView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.share_btn:
			UMImage umImage = null;
			// A missing or empty image shares with no picture, and a null summary is passed as "",
			// while name and url go through unchanged.
			if (image != null && !image.equals("")) {
				umImage = new UMImage(getApplicationContext(), image);
			}
			ShareUtil.addShare(this, name, content == null ? "" : content, url, umImage, false);
			break;
		}
	}
}
