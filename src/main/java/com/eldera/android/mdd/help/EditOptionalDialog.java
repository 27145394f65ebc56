/*
 * Builds a dialog from a view and style supplied by the caller, gives its window the
 * edit_optional_dialog animation, and stretches the window to fill the screen, centered.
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
 * Description:域名修改 ，抽离反复性东西
 */
public class EditOptionalDialog extends Dialog {

    /**
     * Sizes that the three-argument constructor forwards.
     */
    private static int default_width = 160; // 默认宽度
    private static int default_height = 120;// 默认高度


    public EditOptionalDialog(Context context, View layout, int style) {
        this(context, default_width, default_height, layout, style);
    }

    public EditOptionalDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);

        Window window = getWindow();
        window.setWindowAnimations(R.style.edit_optional_dialog);

        // fill the screen, centered
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        // Changes to the params object take effect only once they are written back with
        // setAttributes.
        window.setAttributes(params);
    }
}
