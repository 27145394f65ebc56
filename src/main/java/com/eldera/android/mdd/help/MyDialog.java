/*
 * A Dialog that shows the given layout at full screen width, pinned to the bottom, with the
 * edit_optional_dialog window animation.
 */
package com.eldera.android.mdd.help;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.eldera.android.mdd.ui.R;

/**
 * Description: 底部弹出的选择对话框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, View layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		window.setWindowAnimations(R.style.edit_optional_dialog);
		// The width and gravity changes take effect only once the changed params are written back
		// with setAttributes.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
	}
}
