// Stand-in for ShareSDK (cn.sharesdk.framework): a share target. No client app of the target is
// on this device, so share() completes the share itself and reports it on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    public static final int SHARE_IMAGE = 2;

    private static final int ACTION_SHARE = 9;

    /** The fields the app fills in; each platform's ShareParams extends this. */
    public static class ShareParams {
        public String title;
        public String text;
        public String titleUrl;
        public String site;
        public String siteUrl;
        public String url;
        public String imagePath;
        public String imageUrl;
        public int shareType;
    }

    private final String name;

    private PlatformActionListener listener;

    private ShareParams lastShareParams;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The params of the last share() call, or null. */
    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    /**
     * Completes when the params carry text, a link, or an imagePath naming an existing file;
     * otherwise reports an error.
     */
    public void share(final ShareParams params) {
        lastShareParams = params;
        final PlatformActionListener callback = listener;
        final boolean hasContent = !TextUtils.isEmpty(params.text)
                || !TextUtils.isEmpty(params.url)
                || !TextUtils.isEmpty(params.titleUrl)
                || (!TextUtils.isEmpty(params.imagePath) && new File(params.imagePath).isFile());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hasContent) {
                    callback.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    callback.onError(Platform.this, ACTION_SHARE,
                            new IllegalArgumentException("nothing to share"));
                }
            }
        });
    }
}
