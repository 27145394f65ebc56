/*
 * A Dialog that holds the given layout in the given theme, centred in its window.
 */
package com.eldera.android.mdd.help;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * Description: 加载中对话框
 */
public class MyLoadingDialog extends Dialog {

	public MyLoadingDialog(Context context, View layout, int style) {
		super(context, style);
		setContentView(layout);
		getWindow().setGravity(Gravity.CENTER);
	}
}
