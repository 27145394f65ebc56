package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for Baidu Frontia's Application base class, which cannot be had here. The app only
 * extends it; it adds nothing to android.app.Application.
 */
public class FrontiaApplication extends Application {
}
