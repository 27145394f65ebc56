package com.eldera.android.mdd.help;

import android.app.Activity;

import com.eldera.android.mdd.ui.R;

/**
 * Activity 切换动画
 */

public class ActivityAnimator {
    /**
     * 缩放动画
     *
     * 第一个参数：开启的动画资源
     * 第二个参数：关闭的动画资源
     * @param act
     */
    public void unzoomAnimation(Activity act){
        // overridePendingTransition only has an effect when called right after startActivity or
        // finish. The first resource animates the incoming screen, the second the outgoing one.
        act.overridePendingTransition(R.anim.zoomin,
              R.anim.zoomout);
    }
    /**
     * 缩放返回动画（与缩放动画相同）
     *
     * 第一个参数：开启的动画资源
     * 第二个参数：关闭的动画资源
     * @param act
     */
    public void unzoomBackAnimation(Activity act){
        act.overridePendingTransition(R.anim.zoomin,
              R.anim.zoomout);
    }
    /**
     * 打开界面右向左入动画 2
     *
     * 第一个参数：开启的动画资源
     * 第二个参数：关闭的动画资源
     * @param act
     */
    public void stackAnimation(Activity act){
        // This is paired with stackBackAnimation, whose directions are the mirror of these.
        act.overridePendingTransition(R.anim.slide_right_in2,
              R.anim.slide_left_out2);
    }
    /**
     * 关闭界面左向右出动画 2
     *
     * 第一个参数：开启的动画资源
     * 第二个参数：关闭的动画资源
     * @param act
     */
    public void stackBackAnimation(Activity act){
        act.overridePendingTransition(R.anim.slide_left_in2,
              R.anim.slide_right_out2);
    }
    /**
     * 打开界面下向上动画 3
     *
     * 第一个参数：开启的动画资源
     * 第二个参数：关闭的动画资源
     * @param act
     */
    public void slideTopBottomAnimation(Activity act){
        // This is paired with slideTopBottomBackAnimation, which reverses the slide when closing.
        act.overridePendingTransition(R.anim.slide_in_from_bottom,
              R.anim.slide_out_to_top);
    }
    /**
     * 关闭界面上向下动画 3
     *
     * 第一个参数：开启的动画资源
     * 第二个参数：关闭的动画资源
     * @param act
     */
    public void slideTopBottomBackAnimation(Activity act){
        act.overridePendingTransition(R.anim.slide_in_from_top,
              R.anim.slide_out_to_bottom);
    }
}
