/*
 * Built only by its static methods, which post it at once on the default EventBus so subscribers
 * can update the matching item.
 */
package cc.raltanix.backtopast.view.sharepopwin;

import de.greenrobot.event.EventBus;

/**
 * 分享、收藏状态改变的事件。action 1 为收藏成功，-1 为取消收藏，0 为分享成功；
 * position 为首页数据中的位置，-1 表示按 id 查找
 */
public class ShareEvent {

    private String id;
    private int position;
    private int action;

    private ShareEvent(String id, int position, int action) {
        this.id = id;
        this.position = position;
        this.action = action;
    }

    /**
     * 不知道位置时发送，例如收藏列表中删除收藏
     */
    public static void post(String id, String type, int action) {
        // Always uses position -1 with whatever action is given, so subscribers must find the item
        // by id.
        EventBus.getDefault().post(new ShareEvent(id, -1, action));
    }

    public static void onShared(String id, String type, int position) {
        // onShared, onCollected and onCollectCanceled post actions 0, 1 and -1 for a known
        // position.
        EventBus.getDefault().post(new ShareEvent(id, position, 0));
    }

    public static void onCollected(String id, String type, int position) {
        EventBus.getDefault().post(new ShareEvent(id, position, 1));
    }

    public static void onCollectCanceled(String id, String type, int position) {
        EventBus.getDefault().post(new ShareEvent(id, position, -1));
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public int getAction() {
        return action;
    }
}
