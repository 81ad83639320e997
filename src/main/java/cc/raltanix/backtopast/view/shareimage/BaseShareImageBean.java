/*
 * Plain public fields that stay null until a subclass or caller fills them.
 */
package cc.raltanix.backtopast.view.shareimage;

/**
 * 生成分享图片所需的数据
 */
public class BaseShareImageBean {

    public String title;
    public String avatar;
    public String name;
    public String content;
}
