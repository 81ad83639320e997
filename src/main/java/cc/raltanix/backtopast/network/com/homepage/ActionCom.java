/*
 * Sends like, unlike, favourite and unfavourite actions for a piece of content. Each action is a
 * POST through BaseCom to its own path, and the reply is parsed into ActionBean. Every undo call
 * sends exactly the parameters of its matching do call and differs only in path. The favourite
 * pair also adds topic_id next to type and content_id.
 */
package cc.raltanix.backtopast.network.com.homepage;

import cc.raltanix.backtopast.models.ActionBean;
import cc.raltanix.backtopast.network.RequestParams;
import cc.raltanix.backtopast.network.com.BaseCom;

import com.android.volley.Response;

public class ActionCom extends BaseCom{
    /**
     * /fei/zan/do
     *
     *  赞
     */
    public static void likeContent(Object tag, String content_type, String contentId, Response.Listener listener, Response.ErrorListener errorListener){
        RequestParams params = new RequestParams();
        params.put("type", content_type);
        // The content is identified by content_id together with its type, so the same id under a
        // different type is a separate item.
        params.put("content_id", contentId);
        sendRequest(tag, "/fei/zan/do", params, ActionBean.class, listener, errorListener);
    }

    /**
     * /fei/fav/do
     * 收藏
     */
    public static void favoriteContent(Object tag, String content_type, String favId, String topic_id, Response.Listener listener, Response.ErrorListener errorListener){
        RequestParams params = new RequestParams();
        params.put("type", content_type);
        // The favourite id goes under the same content_id key that the like calls use.
        params.put("content_id", favId);
		params.put("topic_id", topic_id);
        sendRequest(tag, "/fei/fav/do", params, ActionBean.class, listener, errorListener);
    }

    /**
     * /fei/zan/undo
     * 取消赞
     */
    public static void unlikeContent(Object tag, String content_type, String contentId, Response.Listener listener, Response.ErrorListener errorListener){
        RequestParams params = new RequestParams();
        params.put("type", content_type);
        params.put("content_id", contentId);
        // Mirrors likeContent, with /fei/zan/undo as the only difference.
        sendRequest(tag, "/fei/zan/undo", params, ActionBean.class, listener, errorListener);
    }

    /**
     * /fei/fav/undo
     * 取消收藏
     */
    public static void unfavoriteContent(Object tag, String content_type, String favId, String topic_id, Response.Listener listener, Response.ErrorListener errorListener){
        RequestParams params = new RequestParams();
        params.put("type", content_type);
        params.put("content_id", favId);
		// Sends topic_id exactly as favoriteContent does, so both calls name the same item.
		params.put("topic_id", topic_id);
        sendRequest(tag, "/fei/fav/undo", params, ActionBean.class, listener, errorListener);
    }


}
