/*
 * Gathers what the share menu needs: the host activity, the attrs Bundle describing the shared
 * item, the menu entries and, later, a share holder. Builder reads the saved night mode and starts
 * ShareSDK. addModel turns platform ids into entries styled for that mode. build throws if entries
 * or attrs are missing.
 */
package cc.raltanix.backtopast.view.sharepopwin;

import android.app.Activity;
import android.os.Bundle;

import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.view.shareimage.BaseShareHolder;

import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;

/**
 * 这个类是分享的配置类，初始化分享菜单用的必要参数尽量都放在Builder中。
 * 
 * 
 */
public class ShareModelConfig {

    /** 是否为夜间模式 */
    private boolean nightMode = false;

    /** 必要参数，分享的各种属性 */
    private Bundle attrs = null;

    /** 分享菜单项的数据 */
    private ArrayList<ShareModel> models = null;
    
    private Activity activity;
    
    /**
     * Set by SharePopwin once an image share view reports its result. It stays null for shares
     * that build no image.
     */
    private BaseShareHolder shareHolder = null;
    
    public ShareModelConfig(Builder builder) {
        this.nightMode = builder.nightMode;
        this.attrs = builder.attrs;
        this.models = builder.models;
        this.activity = builder.activity;
    }
    
    public Bundle getAttrs(){
        return attrs;
    }
    
    public void setShareHolder(BaseShareHolder holder){
        this.shareHolder = holder;
    }
    
    public ArrayList<ShareModel> getModels() {
        return models;
    }
    
    public Activity getActivity(){
        return activity;
    }
    
    public BaseShareHolder getShareHolder(){
        return shareHolder;
    }

    public static class Builder {
        private boolean nightMode = false;

        private Bundle attrs = null;

        private ArrayList<ShareModel> models = null;
        
        private Activity activity;
        
        public Builder(Activity activity){
            
            this.activity = activity;
            
            // Night mode is read only once, here, so every addModel call uses the mode that was
            // saved when the builder was created.
            nightMode = NightModeUtils.getInstance()
                    .isNightModeSaved(activity);

            // 初始化shareSDK
            ShareSDK.initSDK(activity);
        }

        private void fail(String errorMsg) {
            throw new RuntimeException(getClass() + "--" + errorMsg);
        }

        /**
         * 添加一个分享菜单项
         * 
         * @param platform
         *            平台id，为0时不添加
         */
        public Builder addModel(int platform) {
            // The list is created on the first call even when the id is rejected, so addModel(0)
            // alone passes build's models check with an empty menu.
            if (models == null) {
                models = new ArrayList<ShareModel>();
            }

            if (ShareFinal.Platform.isValidPlatform(platform)) {
                models.add(ShareModelHelper.getInstance().getModel(platform, nightMode));
            }
            
            return this;
        }
        
        /**
         * 把属性值放在bundle中
         */
        public Builder setAttrs(Bundle attrs){
            this.attrs = attrs;
            return this;
        }

        public ShareModelConfig build() {
            if (models == null) {
                fail("models cannot be null");
            }

            if (attrs == null) {
                fail("attrs cannot be null");
            }
            
            return new ShareModelConfig(this);
        }
    }
}
