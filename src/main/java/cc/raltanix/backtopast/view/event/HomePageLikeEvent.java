/*
 * A like-state change, built only through the three static methods, which post it on the default
 * EventBus. Subscribers registered on EventBus.getDefault() receive it and find the item by id or
 * position.
 */
package cc.raltanix.backtopast.view.event;

import de.greenrobot.event.EventBus;

/**
 * 点赞状态改变的事件，likeState 1 为已点赞，0 为取消点赞，-1 为请求失败（状态不变）；position 为首页数据中的位置
 */
public class HomePageLikeEvent {

    private String id;
    private int position;
    private int likeState;

    private HomePageLikeEvent(String id, int position, int likeState) {
        this.id = id;
        this.position = position;
        this.likeState = likeState;
    }

    public static void postLike(String id, int position) {
        // postLike, postUnlike and postFailed differ only in likeState: 1, 0 and -1.
        EventBus.getDefault().post(new HomePageLikeEvent(id, position, 1));
    }

    public static void postUnlike(String id, int position) {
        EventBus.getDefault().post(new HomePageLikeEvent(id, position, 0));
    }

    public static void postFailed(String id, int position) {
        EventBus.getDefault().post(new HomePageLikeEvent(id, position, -1));
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public int getLikeState() {
        return likeState;
    }
}
