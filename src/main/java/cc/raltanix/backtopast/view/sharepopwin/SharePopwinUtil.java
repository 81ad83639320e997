/*
 * Builds the share payload for a home-page item and opens the share popup with it. showSharePopwin
 * packs the item's text, thumbnail, id, type, list position and the item itself into a Bundle. It
 * picks the favourite entry through getFavShareType and hands both to the SharePopwin singleton
 * inside a ShareModelConfig.
 */
package cc.raltanix.backtopast.view.sharepopwin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cc.raltanix.backtopast.models.HomePageDataBean;

public class SharePopwinUtil {
	
	// topics get no favourite entry; otherwise 20 adds to favourites, 21 removes
	private static int getFavShareType(int isFav, boolean isTopic){
		return isTopic ? 0 : (isFav == 0 ? ShareFinal.Platform.favorite : ShareFinal.Platform.favorite_cancel);
	}
	
	/**
	 * Music, poetry and article items share one format, author then title, so author "A" and title
	 * "T" give “A” 的 《T》. Topics put the date where the author would be, and any other type yields
	 * an empty string.
	 */
	private static String buildShareText(HomePageDataBean.ItemData.Info info, String type){
		return type.equals("music") ? "“" + info.getAuthor() + "”"+" 的 "+"《" + info.getTitle() + "》"
				: type.equals("poetry") ? "“" + info.getAuthor() + "”"+" 的 "+"《" + info.getTitle() + "》"
				: type.equals("article") ? "“" + info.getAuthor() + "”"+" 的 "+"《" + info.getTitle() + "》"
						: type.equals("topic") ? info.getDate() + " 的话题 "+"《" + info.getTitle() + "》"
								: "";
	}
	
	public static void showSharePopwin(Activity activity, View parentView, HomePageDataBean.ItemData.Info info, String type, int position){
		Bundle bundle = new Bundle();
		bundle.putString("title", buildShareText(info, type));
		bundle.putString("text", buildShareText(info, type));
		bundle.putString("imageUrl", info.getThumb());
		bundle.putString("type", type);
		bundle.putInt("position", position);
		bundle.putString("id", info.getId());
		bundle.putSerializable("data", info);
		// The fifth entry added depends on the item's is_fav flag and on whether the type is
		// topic.
		ShareModelConfig shareModelConfig = new ShareModelConfig.Builder(activity)
		.addModel(ShareFinal.Platform.wechatFriends)
		.addModel(ShareFinal.Platform.wechatTimeline)
		.addModel(ShareFinal.Platform.sinaWeibo)
		.addModel(ShareFinal.Platform.qzone)
		.addModel(getFavShareType(info.getIs_fav(), "topic".equals(type)))
		.addModel(ShareFinal.Platform.copy)
		.setAttrs(bundle)
		.build();
		
		SharePopwin.getInstance().setConfig(shareModelConfig).show(parentView);
	}
}
