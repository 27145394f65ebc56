/*
 * Process-wide setup that runs before any activity: creates the social service into a static field
 * any class can read, then constructs DBService with the application context, printing any
 * exception and letting startup continue.
 */
package com.eldera.android.mdd.ui;

import com.baidu.frontia.FrontiaApplication;
import com.eldera.android.mdd.db.DBService;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class DemoApplication extends FrontiaApplication {
	public static UMSocialService mController;
	@Override
	public void onCreate() {
		super.onCreate();
		
		mController = UMServiceFactory.getUMSocialService("com.eldera.android.mdd.ui", RequestType.SOCIAL);
		try {
			new DBService(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

}
