/*
 * Turns a platform id into a ShareModel menu entry that has a display label and an icon chosen for
 * day or night mode. getModel switches on the ShareFinal ids and hands off to one small factory
 * per target. Each factory picks its icon pair and passes the result to createModel. getInstance
 * creates the single instance lazily, and that instance holds no state.
 */
package cc.raltanix.backtopast.view.sharepopwin;

import cc.raltanix.backtopast.R;

/**
 * 帮助类，数据model帮助类
 * 
 * 
 */
public class ShareModelHelper {

    private static ShareModelHelper instance = null;

    /**
     * Every factory ends here, so the id passed in is stored unchanged, even when the default case
     * reused the Sina entry.
     */
    private ShareModel createModel(int platformFlag, String name, int res) {
        ShareModel model = new ShareModel();
        model.setIconRes(res);
        model.setName(name);
        model.setPlatformId(platformFlag);
        return model;
    }

    /**
     * Lazily creates the shared instance on first use. The helper has no fields, so any instance
     * behaves the same.
     */
    public static ShareModelHelper getInstance() {
        if (instance == null) {
            instance = new ShareModelHelper();
        }

        return instance;
    }

    /**
     * All factories share this shape: a fixed label and a drawable chosen by the flag. For
     * example, nightMode true gives share_icon_sina_night and false gives share_icon_sina.
     */
    private ShareModel createSinaModel(int platformFlag, boolean nightMode) {
        String name = "新浪微博";
        int res = nightMode ? R.drawable.share_icon_sina_night
                : R.drawable.share_icon_sina;
        return createModel(platformFlag, name, res);
    }
    
    private ShareModel createWechatCircleModel(int platformFlag,boolean nightMode){
        String name = "微信朋友圈";
        int res = nightMode ? R.drawable.share_icon_wechat_circle_night
                : R.drawable.share_icon_wechat_circle;
        return createModel(platformFlag, name, res);
    }
    
    private ShareModel createWechatFriendModel(int platformFlag,boolean nightMode){
        String name = "微信好友";
        int res = nightMode ? R.drawable.share_icon_wechat_friend_night
                : R.drawable.share_icon_wechat_friend;
        return createModel(platformFlag, name, res);
    }
    
    private ShareModel createQzoneModel(int platformFlag,boolean nightMode){
        String name = "QQ空间";
        int res = nightMode ? R.drawable.share_icon_qzone_night
                : R.drawable.share_icon_qzone;
        return createModel(platformFlag, name, res);
    }
    
    private ShareModel createFavoriteModel(int platformFlag,boolean nightMode){
        String name = "收藏";
        int res = nightMode ? R.drawable.share_icon_favorite_night
                : R.drawable.share_icon_favorite;
        return createModel(platformFlag, name, res);
    }
    
    private ShareModel createCancelFavoriteModel(int platformFlag,boolean nightMode){
        String name = "取消收藏";
        int res = nightMode ? R.drawable.share_icon_favorite_cancel_night
                : R.drawable.share_icon_favorite_cancel;
        return createModel(platformFlag, name, res);
    }
    private ShareModel createLookFavoriteModel(int platformFlag,boolean nightMode){
        String name = "查看收藏";
        int res = nightMode ? R.drawable.share_icon_look_favorite_night
                : R.drawable.share_icon_look_favorite;
        return createModel(platformFlag, name, res);
    }
        
    private ShareModel createCopyModel(int platformFlag,boolean nightMode){
        String name = "复制链接";
        int res = nightMode ? R.drawable.share_icon_copy_night
                : R.drawable.share_icon_copy;
        return createModel(platformFlag, name, res);
    }

    /**
     * 通过参数创建model对象.
     * 
     * @param platformFlag {@link ShareFinal}
     */
    public ShareModel getModel(int platformFlag, boolean nightMode){
        // Starts as null, but every branch, default included, assigns a model, so the method never
        // returns null.
        ShareModel model = null;
        
        // The braces around most cases only scope their statements. Every case ends with break, so
        // there is no fall-through.
        switch(platformFlag){
        
            case ShareFinal.Platform.sinaWeibo:
            model = createSinaModel(platformFlag, nightMode);
            break;
            
            case ShareFinal.Platform.wechatFriends:{
                model = createWechatFriendModel(platformFlag, nightMode);
                break;
            }
            
            case ShareFinal.Platform.wechatTimeline:{
                model = createWechatCircleModel(platformFlag, nightMode);
                break;
            }
            
            case ShareFinal.Platform.qzone:{
                model = createQzoneModel(platformFlag, nightMode);
                break;
            }
            
            case ShareFinal.Platform.favorite:{
                model = createFavoriteModel(platformFlag, nightMode);
                break;
            }
            
            
            case ShareFinal.Platform.favorite_cancel:{
                model = createCancelFavoriteModel(
                        platformFlag,nightMode);
                break;
            }
            
            case ShareFinal.Platform.look_favorite:{
                model = createLookFavoriteModel(platformFlag,nightMode);
                break;
            }
            
            case ShareFinal.Platform.copy:{
                model = createCopyModel(platformFlag,nightMode);
                break;
            }
            
            // An id outside the eight listed gets the Sina label and icon but keeps its own id.
            // When tapped, SharePopwin then matches no branch for it and does nothing.
            default:
                model = createSinaModel(platformFlag, nightMode);
                break;
        }
        
        return model;
    }

}
