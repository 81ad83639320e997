/*
 * Turns an article's Info into share-image data. Title, author and content are copied into the
 * base fields at construction, while thumb, width, height and date are read from the Info on each
 * call.
 */
package cc.raltanix.backtopast.view.shareimage;

import cc.raltanix.backtopast.models.HomePageDataBean;

/**
 * 文章分享图片的数据：标题、作者、正文放在基类字段里，其余取自文章数据
 */
public class ArticleShareBean extends BaseShareImageBean {

    private HomePageDataBean.ItemData.Info info;

    public ArticleShareBean(HomePageDataBean.ItemData.Info info) {
        // info must not be null, and avatar is left unset.
        this.info = info;
        this.title = info.getTitle();
        this.name = info.getAuthor();
        this.content = info.getContent();
    }

    public String getThumb() {
        return info.getThumb();
    }

    public String getWidth() {
        return info.getWidth();
    }

    public String getHeight() {
        return info.getHeight();
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return info.getDate();
    }
}
