/*
 * Holds integer ids for the share menu's targets and two tests on them. isWeiboOrWechat picks out
 * the three targets that need a share image built first. isValidPlatform treats 0 as "no target",
 * and 0 is also the value SharePopwin uses for menu positions past the end of the list.
 */
package cc.raltanix.backtopast.view.sharepopwin;

/**
 * 
 * 定义一些和分享操作相关的常量
 * 
 *
 */
public class ShareFinal{
    
    /**
     * 
     * 定义和分享平台相关的常量标识
     * 
     *
     */
    public static final class Platform{
        
        /** 新浪微博 */
        public static final int sinaWeibo = 0x0a;
        
        /** 微信好友 */
        public static final int wechatFriends = 0x0c;
        
        /** 微信朋友圈 */
        public static final int wechatTimeline = 0x0b;
        
        /** QQ空间 */
        public static final int qzone = 0x0d;
        
        /** 把文章添加至收藏夹 */
        public static final int favorite = 0x14;
        
        /** 取消收藏*/
        public static final int favorite_cancel = 0x15;
        
        /** 查看收藏夹*/
        public static final int look_favorite = 0x16;
        
        /** 复制链接 */
        public static final int copy = 0x17;
        
        
        
        /**
         * 判断是微信好友或微博还是其他,主要为图片分享做的判断
         * 
         * @return 是 true否 false
         */
        public static boolean isWeiboOrWechat(int platform){
            return platform == sinaWeibo || platform == wechatFriends||platform == wechatTimeline;
        }
        
        /**
         * 判断平台参数是否有效
         */
        public static boolean isValidPlatform(int platform){
            // Any non-zero value passes, including ids that have no menu entry. None of the
            // constants above uses 0.
            return platform!=0;
        }
    }
}
