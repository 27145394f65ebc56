/*
 * Umeng share callback that prints the status code and shows a toast only when a QZone share fails
 * with status 40002, warning that image-only sharing to QZone is unsupported and suggesting an
 * image-and-text share instead.
 */
package com.eldera.android.mdd.help;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class MySnsPostListener implements SocializeListeners.SnsPostListener {
	private Activity context;

	public MySnsPostListener(Activity context) {
		this.context = context;
	}

	@Override  
    public void onStart() {  

    }  

    @Override  
    public void onComplete(SHARE_MEDIA arg0, int stCode, SocializeEntity arg2) {
    	System.out.println(stCode+"--");
    	if(stCode!=200){
    		if(arg0.name().equals("QZONE")){
    			if(stCode==40002){
    				Toast.makeText(context, "分享失败 : 暂不支持纯图片分享到空间，建议使用图文分享", Toast.LENGTH_SHORT).show();
    			}
    		}
    	}
    }
}
