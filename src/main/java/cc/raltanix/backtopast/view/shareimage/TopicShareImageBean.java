/*
 * Carries a topic's title, avatar URL, author name and intro for the topic share image. It is
 * built either from four strings or from a topic Info record.
 */
package cc.raltanix.backtopast.view.shareimage;

import cc.raltanix.backtopast.models.HomePageDataBean;

public class TopicShareImageBean extends BaseShareImageBean {

    public TopicShareImageBean(String title, String avatar, String name, String content) {
        this.title = title;
        this.avatar = avatar;
        this.name = name;
        this.content = content;
    }

    /**
     * 构造函数的参数
     * 
     * @param info
     *            话题接口获得的数据
     */
    public TopicShareImageBean(HomePageDataBean.ItemData.Info info) {
        // A null Info leaves all four fields unassigned.
        if (info != null) {
            this.title = info.getTitle();
            this.avatar = info.getAvatar();
            this.name = info.getUsername();
            this.content = info.getIntro();
        }
    }

}
