/*
 * Dialog that shows a given layout with the given style and a window animation, centred and sized
 * from the screen values GbbHelpClass reports for the context.
 */
package com.eldera.android.mdd.help;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.eldera.android.mdd.ui.R;

public class MyDeleteYmDialog extends Dialog {
   private static int default_width = 160; // 默认宽度
   private static int default_height = 120;// 默认高度
   public MyDeleteYmDialog(Context context,View layout, int style) {
      this(context, default_width, default_height, layout, style);
   }
   public MyDeleteYmDialog(Context context, int width, int height, View layout,int style) {
      super(context, style);
      setContentView(layout);
      Window window = getWindow(); // 得到对话框
      window.setWindowAnimations(R.style.edit_optional_dialog); // 设置窗口弹出动画
      WindowManager.LayoutParams wl = window.getAttributes();
      // Width is the reported width minus 80 and height a third of the reported height minus 100;
      // with 1080 and 1920 that gives 1000 by 540.
      wl.width = GbbHelpClass.getWidth(context)-80;
      wl.height = GbbHelpClass.getHeight(context) / 3 - 100;
      wl.gravity = Gravity.CENTER;
      window.setAttributes(wl);
   }
}
