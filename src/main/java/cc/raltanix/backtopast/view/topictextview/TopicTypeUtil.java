/*
 * Picks the marker drawable shown after a topic title: any non-empty type gets the same dot image
 * whatever nightMode is, while a null or empty type yields 0 so callers add no icon.
 */
package cc.raltanix.backtopast.view.topictextview;

import android.text.TextUtils;

import cc.raltanix.backtopast.R;

/**
 * 话题类型对应的标识图标
 */
public class TopicTypeUtil {

    /**
     * 有类型的话题在标题后加一个标识点（日间、夜间共用一张图）；没有类型返回 0，表示不加图标
     */
    public static int getTopicIconRes(String topicType, boolean nightMode) {
        if (TextUtils.isEmpty(topicType)) {
            return 0;
        }
        return R.drawable.community_main_message_dots_friend;
    }
}
