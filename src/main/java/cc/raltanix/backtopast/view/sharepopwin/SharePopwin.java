/*
 * Shows a bottom share menu over a full-screen backdrop and carries out the chosen action.
 * setConfig must run before show: it builds the grid and the menu popup from a ShareModelConfig,
 * and show then adds the backdrop and the menu. For Weibo and the two WeChat targets, a tap first
 * renders a share image and then shares through ShareUtil. QQ zone, favorite, unfavorite and copy
 * act directly. Platform callbacks come back through PlatformAction into a Handler, which shows
 * toasts and, on success, reports the share through ShareEvent and ShareVolleyTask.
 */
package cc.raltanix.backtopast.view.sharepopwin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.ActionBean;
import cc.raltanix.backtopast.models.HomePageDataBean;
import cc.raltanix.backtopast.network.RequestErrorListener;
import cc.raltanix.backtopast.network.com.homepage.ActionCom;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.ToastUtil;
import cc.raltanix.backtopast.view.shareimage.ArticleShareBean;
import cc.raltanix.backtopast.view.shareimage.BaseShareHolder;
import cc.raltanix.backtopast.view.shareimage.BaseShareImageView;
import cc.raltanix.backtopast.view.shareimage.ShareArticleView;
import cc.raltanix.backtopast.view.shareimage.ShareImageTopicView;
import cc.raltanix.backtopast.view.shareimage.TopicShareImageBean;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.Response;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 底部弹出的分享菜单
 */
public class SharePopwin implements AdapterView.OnItemClickListener {

    /**
     * A single, lazily created menu. Each setConfig replaces the config and the popup, so the last
     * call applies to every later show.
     */
    private static SharePopwin instance;

    private PopupWindow shareWindow;

    /**
     * A full-screen backdrop shown under the menu. It is created in show and dismissed from the
     * menu's dismiss listener.
     */
    private PopupWindow tempWindow;

    private ShareModelConfig config = null;

    public static SharePopwin getInstance() {
        if (instance == null) {
            instance = new SharePopwin();
        }

        return instance;
    }

    public SharePopwin setConfig(ShareModelConfig config) {
        if (config == null) {
            throw new RuntimeException(getClass() + "--config cannot be null");
        }

        this.config = config;
        LayoutInflater layoutInflater = NightModeUtils.getInstance()
                .createThemedInflater(config.getActivity());
        View contentView = layoutInflater.inflate(R.layout.layout_share, null);

        GridView shareGridView = (GridView) contentView
                .findViewById(R.id.share_gridview);
        // Columns are capped at six and shrink to the entry count. For example, four entries give
        // four columns, while nine entries give six columns, with the other three on a second row.
        int numClumns = 6;
        if (config.getModels().size() <= numClumns) {
            numClumns = config.getModels().size();
        }
        shareGridView.setNumColumns(numClumns);
        shareGridView.setOnItemClickListener(this);
        shareGridView.setAdapter(new ShareUIAdapter(config.getActivity(), config
                .getModels()));

        shareWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        shareWindow.setBackgroundDrawable(new BitmapDrawable());
        shareWindow.setOutsideTouchable(true);
        shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 弹出分享弹窗消失时同时让临时弹窗也消失
                tempWindow.dismiss();
            }
        });
        shareWindow.setAnimationStyle(R.style.popwin_anim_style_down);
        shareWindow.update();
        shareWindow.setTouchable(true);
        shareWindow.setFocusable(true);

        return this;
    }

    /**
     * The backdrop is shown first and the menu second, so the menu sits above it. The backdrop is
     * centered and fills the screen, and the menu is pinned to the bottom.
     */
    public void show(View anchor) {
        if (config == null) {
            throw new RuntimeException(getClass()
                    + "--you must set config first");
        }

        View view = LayoutInflater.from(config.getActivity()).inflate(
                R.layout.layout_popwin_temp, null);
        tempWindow = new PopupWindow(view,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tempWindow
                .setAnimationStyle(R.style.popwin_temp_anim_style_alpha);
        tempWindow.showAtLocation(anchor, Gravity.CENTER, 0,
                0);
        shareWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Each social target gets a new PlatformAction over the config's attrs, tagged with the
     * platform name later sent by sharePlatform. QQ zone receives no share holder. Favorite,
     * unfavorite and copy act locally, while look_favorite and unknown ids do nothing here.
     */
    private void performShare(int platform) {

        switch (platform) {
            case ShareFinal.Platform.sinaWeibo:
                ShareUtil.getInstance().shareToSinaWeibo(config.getAttrs(), 
                        config.getShareHolder(),
                        config.getActivity(),
                        new PlatformAction(config.getAttrs(), "weibo"));
                break;
            case ShareFinal.Platform.wechatFriends:
                ShareUtil.getInstance().shareToWechat(config.getAttrs(), 
                        config.getShareHolder(),
                        config.getActivity(),
                        new PlatformAction(config.getAttrs(), "weiFriends"));
                break;
            case ShareFinal.Platform.wechatTimeline:
                ShareUtil.getInstance().shareToWechatMoments(config.getAttrs(), 
                        config.getShareHolder(),
                        config.getActivity(),
                        new PlatformAction(config.getAttrs(), "weixin"));
                break;
            case ShareFinal.Platform.qzone:
                ShareUtil.getInstance().shareToQZone(config.getAttrs(), 
                        config.getActivity(),
                        new PlatformAction(config.getAttrs(), "Qzone"));
                break;
            case ShareFinal.Platform.favorite:
                collect(config.getAttrs());
                break;
            case ShareFinal.Platform.favorite_cancel:
                cancelCollect(config.getAttrs());
                break;
            case ShareFinal.Platform.copy:
                copyToClipboard(config.getActivity(),config.getAttrs());
                break;
            default:
                break;
        }
    }

    /**
     * 复制链接到剪切板
     * 
     * @param activity 当前activity
     * @param bundle 属性bundle
     */
    private void copyToClipboard(Activity activity, Bundle bundle) {
        if (bundle==null) {
            throw new RuntimeException(getClass() + "--bundle cannot be null");
        }
        
        // After copying, the action is recorded like a completed share under the platform name
        // copy. This means sharePlatform's id and type checks also apply to copy.
        ShareUtil.getInstance().copyShareLink(bundle, activity);
        showToast("复制完成");
        bundle.putString("platformName", "copy");
        sharePlatform(bundle);
    }

    /**
     * 诸如微信好友、朋友圈只分享成功就行的分享
     * @param bundle 属性bundle
     */
    private void sharePlatform(Bundle bundle) {
        if (bundle==null) {
            throw new RuntimeException(getClass() + "--bundle cannot be null");
        }
        
        // A missing position reads as 0. id, type and platformName must all be non-empty, or a
        // RuntimeException is thrown.
        String id = bundle.getString("id");
        String type = bundle.getString("type");
        int position = bundle.getInt("position");
        String platform = bundle.getString("platformName");
        
        if (TextUtils.isEmpty(id)
                || TextUtils.isEmpty(type)
                || TextUtils.isEmpty(platform)) {
            throw new RuntimeException(getClass()
                    + "--id or type or platform is null  " + bundle.toString());
        }
        
        ShareEvent.onShared(id, type, position);
        ShareVolleyTask.forwardShare(this, id, type, platform);
    }

    // 处理分享时出现异常情况
    private void handleShareError(Object throwable) {
        if (throwable == null) {
            showToastResId(R.string.share_failed);
        } else {
            String className = throwable.getClass().getSimpleName();
            if ("WechatClientNotExistException".equals(className)
                    || "WechatTimelineNotSupportedException"
                            .equals(className)) {
                showToastResId(R.string.wechat_client_inavailable);
            } else if ("GooglePlusClientNotExistException"
                    .equals(className)) {
                showToastResId(R.string.google_plus_client_inavailable);
            } else if ("QQClientNotExistException".equals(className)) {
                showToastResId(R.string.qq_client_inavailable);
            } else {
                showToastResId(R.string.share_failed);
            }
        }
    }

    /* 分享平台时处理的handler 不要把它放在静态上下文中*/
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                showToastResId(R.string.share_completed);
                sharePlatform(msg.getData());
                break;
            case 2:
                showToastResId(R.string.share_canceled);
                break;
            case 3:
                handleShareError(msg.obj);
                break;

            default:
                break;
            }
            return false;
        }
    });

    public class PlatformAction implements PlatformActionListener {

        /**包含分享需要的各种属性值的bundle*/
        public Bundle extras;

        /**
         * The bundle is the config's own attrs, not a copy. platformName is therefore written into
         * it, and it stays there until a later action overwrites it.
         */
        public PlatformAction(Bundle attrs, String platformName) {
            this.extras = attrs;
            extras.putString("platformName", platformName);
        }

        public void onCancel(Platform platform, int i) {
            Message msg = new Message();
            msg.what = 2;
            // A cancel from Sina Weibo is dropped silently. Any other platform, or a null one,
            // posts code 2 and shows the cancel toast.
            if (platform != null
                    && SinaWeibo.NAME.equalsIgnoreCase(platform.getName())) {
                // 新浪微博取消时不提示
            } else {
                handler.sendMessage(msg);
            }
        }

        public void onComplete(Platform platform, int i,
                HashMap<String, Object> stringObjectHashMap) {
            Message msg = new Message();
            msg.what = 1;
            // The attrs bundle travels on the message, so sharePlatform can read id, type,
            // position and platformName when the success is handled.
            msg.setData(extras);
            handler.sendMessage(msg);
        }

        public void onError(Platform platform, int i, Throwable e) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = e;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu closes before acting, which also closes the backdrop through the dismiss
        // listener.
        if (shareWindow.isShowing()) {
            shareWindow.dismiss();
        }

        if (config==null) {
            throw new RuntimeException(getClass()
                    + "-- config cannot be null");
        }
        
        int platform = 0;
        // 位置超出菜单项个数时平台为0
        if (position < config.getModels().size()) {
            platform = config.getModels().get(position).getPlatformId();
        }

        // 如果是微信好友、朋友圈或则微博就先把图片都生成出来
        if (ShareFinal.Platform.isWeiboOrWechat(platform)) {
            shareItem(platform);
        } else if (ShareFinal.Platform.isValidPlatform(platform)) {
            performShare(platform);
        }
    }

    /**
     * Checks the attrs type and the serialized item. For topic and article it builds the matching
     * share view and shares only once the callback delivers the holder. weburl, any other type, or
     * a missing item shares at once, without an image. If attrs is null, nothing happens.
     */
    private void shareItem(final int platform) {

        Bundle attrs = config.getAttrs();
        if (attrs != null) {
            String type = attrs.getString("type");

            Serializable serializable = attrs.getSerializable("data");

            if (serializable != null) {

                BaseShareImageView.ShareCallBack callBack = new BaseShareImageView.ShareCallBack() {

                    @Override
                    public void onShareResult(BaseShareHolder holder) {
                        // The holder must be stored on the config before sharing, because
                        // performShare reads it from there to pass the image to ShareUtil.
                        config.setShareHolder(holder);
                        performShare(platform);
                    }
                };

                if ("topic".equalsIgnoreCase(type)) {
                    new ShareImageTopicView(config.getActivity()).setData(new TopicShareImageBean(
                            (HomePageDataBean.ItemData.Info) serializable), callBack);
                } else if ("article".equalsIgnoreCase(type)) {
                    ShareArticleView articleView = new ShareArticleView(config.getActivity());
                    articleView.setData(new ArticleShareBean((HomePageDataBean.ItemData.Info) serializable), callBack);
                } else if ("weburl".equalsIgnoreCase(type)) {
                    performShare(platform);
                } else {
                    performShare(platform);
                }
            } else {
                performShare(platform);
            }
        }
    }

    /**
     * Requires id and type. topic_id may be absent and is passed along as is. A successful
     * response shows a toast and reports the collect through ShareEvent. Otherwise the server's
     * error message is shown, and request errors go to a RequestErrorListener built with the
     * application context.
     */
    private void collect(Bundle bundle) {
        if (bundle==null) {
            throw new RuntimeException(getClass() + "--bundle cannot be null");
        }
        
        final String id = bundle.getString("id");
        final String type = bundle.getString("type");
        final int position = bundle.getInt("position");
        final String topicId = bundle.getString("topic_id");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
            throw new RuntimeException(getClass() + "--id or type is null");
        }

        ActionCom.favoriteContent(this, type, id, topicId, new Response.Listener<ActionBean>() { // 收藏成功
                    @Override
                    public void onResponse(final ActionBean response) {
                        if (response.isSuccess()) {
                            showToastResId(R.string.action_collect_success);

                            ShareEvent.onCollected(id, type, position);
                        } else {
                            showToast(response.getError_msg());
                        }
                    }
                }, new RequestErrorListener(getAppContext()));
    }

    /**
     * The toast is skipped when there is no config, no activity, or the activity is finishing,
     * because results can arrive late.
     */
    private void showToastResId(int resId) {
        if (config != null && config.getActivity() != null
                && !config.getActivity().isFinishing()) {
            ToastUtil.showToastResource(config.getActivity(), resId);
        }
    }

    private void showToast(String msg) {
        if (config != null && config.getActivity() != null
            && !config.getActivity().isFinishing()) {
            ToastUtil.showToast(config.getActivity(), msg);
        }
    }
    
    private Context getAppContext(){
        return config.getActivity().getApplicationContext();
    }

    /**
     * Works like collect but calls unfavoriteContent, shows the cancel toast and calls
     * ShareEvent.onCollectCanceled.
     */
    private void cancelCollect(Bundle bundle) {
        if (bundle==null) {
            throw new RuntimeException(getClass() + "--bundle cannot be null");
        }
        
        final String id = bundle.getString("id");
        final String type = bundle.getString("type");
        final int position = bundle.getInt("position");

        final String topicId = bundle.getString("topic_id");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
            throw new RuntimeException(getClass() + "--id or type is null");
        }

        ActionCom.unfavoriteContent(this, type, id, topicId, new Response.Listener<ActionBean>() {
                    @Override
                    public void onResponse(final ActionBean response) {
                        if (response.isSuccess()) {
                            showToastResId(R.string.action_collect_cancel);
                            ShareEvent.onCollectCanceled(id, type, position);
                        } else {
                            showToast(response.getError_msg());
                        }
                    }
                }, new RequestErrorListener(getAppContext()));

    }
}
