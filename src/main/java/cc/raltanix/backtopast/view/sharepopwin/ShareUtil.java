/*
 * Sends a share Bundle, as filled by the share popup, to ShareSDK for Tencent QZone, Sina Weibo,
 * WeChat friends or WeChat Moments, or copies its link to the clipboard. Each share method builds
 * the platform's ShareParams from the Bundle keys title, text, imageUrl, type, id and url,
 * attaches the caller's PlatformActionListener and calls share. The WeChat and Weibo methods send
 * a local image when the BaseShareHolder has a bitmap and a path. Otherwise they fall back to a
 * link or a remote image.
 */
package cc.raltanix.backtopast.view.sharepopwin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cc.raltanix.backtopast.utils.CommonUtils;
import cc.raltanix.backtopast.view.shareimage.BaseShareHolder;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareUtil {
	/**
	 * Created on the first getInstance call and reused afterwards; the class keeps no other state.
	 */
	private static ShareUtil instance = null;
	
	public static ShareUtil getInstance(){
		if(instance == null){
			instance = new ShareUtil();
		}
		return instance;
	}
	
	/**
	 * An explicit url key wins. Otherwise the link is the fixed share page with the content id,
	 * plus a type parameter only for topic or thread: id 42 of type topic ends in
	 * id=42&type=topic, while type music ends in id=42.
	 */
	private String buildShareUrlFromBundle(Bundle bundle){
		String type = bundle.getString("type");
		String mUrl = bundle.getString("url");
		String contentId = bundle.getString("id");
		return TextUtils.isEmpty(mUrl) ? "http://www.share-host.example/share.php?app=chaifei&id="+contentId+((type != null && (type.equals("topic") || type.equals("thread"))) ? "&type="+type : "") : mUrl;
	}
	
	/**
	 * Empty or null image URLs are replaced by a fixed fallback image.
	 */
	private String getImageUrlOrDefault(String imageUrl){
		return TextUtils.isEmpty(imageUrl) ? "http://down.share-host.example/image/matchgift_icon.png" : imageUrl;
	}
	
	private String buildShareUrl(String type, String contentId, String mUrl){
		return TextUtils.isEmpty(mUrl) ? "http://www.share-host.example/share.php?app=chaifei&id="+contentId+((type != null && (type.equals("topic") || type.equals("thread"))) ? "&type="+type : "") : mUrl;
	}
	
	/**
	 * The text is a full-width colon, the title, a newline, the share link and a trailing mention.
	 */
	private String buildWeiboText(Bundle bundle){
		String type = bundle.getString("type");
		String mUrl = bundle.getString("url");
		String contentId = bundle.getString("id");
		return "："+bundle.getString("title")+"\n"+buildShareUrl(type, contentId, mUrl)+"  @SampleApp";
	}
	
	/** 拷贝分享链接
	 * @param params
	 * @param context
	 */
	public void copyShareLink(Bundle params, Activity context){
		CommonUtils.copyToClipboard(buildShareUrlFromBundle(params), context);
	}
	
	/** 分享到QZone
	 * @param params
	 * @param context
	 */
	public void shareToQZone(Bundle params, Activity context, PlatformActionListener listener){
		 QZone.ShareParams sp = new QZone.ShareParams();
	     sp.title = "柴扉App";
	     sp.text  = params.getString("text");
	     sp.titleUrl = buildShareUrlFromBundle(params);
	     sp.site = getImageUrlOrDefault(params.getString("imageUrl"));
	     sp.siteUrl = getImageUrlOrDefault(params.getString("imageUrl"));
	     sp.imageUrl = getImageUrlOrDefault(params.getString("imageUrl"));
	     Platform platform = ShareSDK.getPlatform(context, QZone.NAME);// 腾讯空间
	     platform.setPlatformActionListener(listener);
	     platform.share(sp);
	}
	
	/** 分享到新浪微博
	 * @param params
	 * @param context
	 */
	public void shareToSinaWeibo(Bundle params, BaseShareHolder holder, Activity context, PlatformActionListener listener){
        SinaWeibo.ShareParams  sp = new SinaWeibo.ShareParams();
        sp.text = buildWeiboText(params);
        // A rendered local image is used only when the holder has both a bitmap and a non-empty
        // path. Otherwise the remote thumbnail is sent if present, with no fallback image, unlike
        // the other platforms.
        if(holder != null && holder.bitmap != null && !TextUtils.isEmpty(holder.path)){
        	sp.imagePath = holder.path;
        }else{
        	if(!TextUtils.isEmpty(params.getString("imageUrl"))){
        		sp.imageUrl = params.getString("imageUrl");
        	}
        }
        
        Platform platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(sp);
	}
	
	public void shareToWechatMoments(Bundle params, BaseShareHolder holder, Activity context, PlatformActionListener listener){
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.title = params.getString("title");
		sp.text = params.getString("text");
		// Image mode needs both the bitmap and its saved path. Without them the item is shared as
		// a web page with its link and thumbnail.
		if(holder != null && holder.bitmap != null && !TextUtils.isEmpty(holder.path)){
			sp.shareType = Wechat.SHARE_IMAGE;
			sp.imagePath = holder.path;
		}else{
			sp.shareType = Platform.SHARE_WEBPAGE;
			sp.url = buildShareUrlFromBundle(params);
			sp.imageUrl = getImageUrlOrDefault(params.getString("imageUrl"));
		}

		Platform wechatMoments = ShareSDK.getPlatform(context, WechatMoments.NAME);
		wechatMoments.setPlatformActionListener(listener); // 设置分享事件回调
		wechatMoments.share(sp); // 执行图文分享
	}
	
	/** 分享到微信好友
	 * @param params
	 * @param context
	 */
	public void shareToWechat(Bundle params, BaseShareHolder holder, Activity context, PlatformActionListener listener){
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.title = params.getString("title");
		sp.text = params.getString("text");
		if(holder != null && holder.bitmap != null && !TextUtils.isEmpty(holder.path)){
			sp.shareType = Wechat.SHARE_IMAGE;
			sp.imagePath = holder.path;
		}else{
			sp.shareType = Platform.SHARE_WEBPAGE;
			sp.url = buildShareUrlFromBundle(params);
			sp.imageUrl = getImageUrlOrDefault(params.getString("imageUrl"));
		}
		
		Platform wechatFriends = ShareSDK.getPlatform(context, Wechat.NAME);
		wechatFriends.setPlatformActionListener(listener); // 设置分享事件回调
		wechatFriends.share(sp); // 执行图文分享
	}
}
