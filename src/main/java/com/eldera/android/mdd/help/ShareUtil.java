/*
 * Configures the Umeng share panel for WeChat friends, WeChat Moments, QQ, QZone and Sina Weibo,
 * then opens it. addShare is the entry point: it fills in default text, calls each add helper on
 * the shared DemoApplication.mController, then sets which platforms appear and in what order
 * before calling openShare. Each helper registers a platform handler with the SDK and hands the
 * controller that platform's content object with the same title, text, link and optional image.
 * The WeChat handlers use the APP_ID and APP_SECRET constants here, and the QQ and QZone handlers
 * use those in TencentHttps.
 */
package com.eldera.android.mdd.help;

import android.app.Activity;

import com.eldera.android.mdd.ui.DemoApplication;
import com.eldera.android.mdd.ui.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtil {
	
	// 微信开放平台申请到的app的唯一标识
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	// 微信开放平台申请到的app的密钥
	public static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	
	public static void addWXPlatform(UMSocialService mController,Activity activity,String title,String content,UMImage mUMImgBitmap,String url) {
		// The handler is registered before content is set; the image is attached only when
		// non-null, so a null image gives a share of text and link alone.
		UMWXHandler wxHandler = new UMWXHandler(activity, APP_ID, APP_SECRET);
		wxHandler.addToSocialSDK();

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.setShareContent(content);
		// 设置title
		weixinContent.setTitle(title);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(url);
		// 设置分享图片
		if(mUMImgBitmap!=null){
			weixinContent.setShareMedia(mUMImgBitmap);
		}
		
		mController.setShareMedia(weixinContent);
	}
	
	
	
	public static void addWXPYQPlatform(UMSocialService mController,Activity activity,String title,String content,UMImage mUMImgBitmap,String url) {
			// 支持微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(activity, APP_ID, APP_SECRET);
			// setToCircle makes this second handler target WeChat Moments rather than a friend
			// chat.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();

			// 设置微信朋友圈分享内容
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(content);
			// 设置朋友圈title
			circleMedia.setTitle(title);
			
			if(mUMImgBitmap!=null){
				circleMedia.setShareMedia(mUMImgBitmap);
			}
			circleMedia.setTargetUrl(url);
			mController.setShareMedia(circleMedia);
	}
	
	public static void addQQShare(UMSocialService mController,Activity activity,String title,String content,UMImage mUMImgBitmap,String url){
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,  TencentHttps.APP_ID, TencentHttps.APP_KEY);
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(title);
		qqShareContent.setShareContent(content);
		
		if(mUMImgBitmap!=null){
			qqShareContent.setShareMedia(mUMImgBitmap);
		}
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		
	}
	
	public static void addQZoneShare(UMSocialService mController,Activity activity,String title,String content,UMImage mUMImgBitmap,String url){
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,  TencentHttps.APP_ID, TencentHttps.APP_KEY);
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		if(mUMImgBitmap!=null){
			qzone.setShareMedia(mUMImgBitmap);
		}
		mController.setShareMedia(qzone);
	}
	
	
	/**
	 * Sina gets no platform-specific content object: the text and link are joined with no
	 * separator into the controller's general share content, and the image, if any, becomes the
	 * general share media.
	 */
	public static void addSinaShare(final UMSocialService mController,Activity activity,String title,String content,UMImage mUMImgBitmap,String url){
		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.setShareContent(content+url);
		mController.setAppWebSite(SHARE_MEDIA.SINA, url);
		if(mUMImgBitmap!=null){
			mController.setShareMedia(mUMImgBitmap);
		}
		
	}
	
	
	public static void addShare(Activity activity,String title,String content,String url,UMImage mUMImgBitmap,boolean isOnlyBitmap){
		
		//如果分享的文本内容为空，并且也不是纯图片分享，使用应用名作为分享文字
		if(content.equals("") && !isOnlyBitmap){
			content = "#"+activity.getString(R.string.app_name)+"#";
		}
		
		addWXPlatform(DemoApplication.mController, activity, title, content, mUMImgBitmap, url);
		addWXPYQPlatform(DemoApplication.mController, activity, title, content, mUMImgBitmap, url);
		addQZoneShare(DemoApplication.mController, activity, title, content, mUMImgBitmap, url);
		addQQShare(DemoApplication.mController, activity, title, content, mUMImgBitmap, url);
		addSinaShare(DemoApplication.mController, activity, title, content, mUMImgBitmap, url);
		
		// 设置新浪SSO handler
				DemoApplication.mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// Only these five platforms appear in the panel, and setPlatformOrder then fixes their
		// display order to match this list.
		DemoApplication.mController .getConfig().setPlatforms(
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);

		DemoApplication.mController.getConfig().setPlatformOrder(
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
		// MySnsPostListener receives the result and shows a toast for a rejected image-only QZone
		// share.
		DemoApplication.mController.openShare(activity, new MySnsPostListener(activity));
	}
	
}
