package cc.raltanix.backtopast.ui.setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.ui.base.BaseTitleBarActivity;
import cc.raltanix.backtopast.utils.AppVersionUtils;
import cc.raltanix.backtopast.utils.NightModeUtils;

public class CommonWebView extends BaseTitleBarActivity {

    /**
     * Saved-state keys carry the class name as a prefix, for example
     * "cc.raltanix.backtopast.ui.setting.CommonWebViewUrl", so they cannot collide with keys
     * stored by the base activity.
     */
    private static final String keyPrefix = CommonWebView.class.getName();

    private WebView webView;

    String url;

    String title;

    ImageView loadingView;

    ImageView alphaView;

    /**
     * Opens url; the page has no title bar switch, so showTitleBar is not used.
     */
    public static void start(Context context, String url, boolean showTitleBar) {
        Intent intent = new Intent(context, CommonWebView.class);
        // Only "Url" is added, so a page opened through start reads a null "Title" extra.
        intent.putExtra("Url", url);
        if (!(context instanceof Activity)) {
            // A non-activity context has no task to join, so startActivity needs the new-task flag
            // here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) private void removeSearchBoxBridge(){
        /*
         * Fix for Webview Bridge.
         */
        int os_version = AppVersionUtils.getSdkVersion();
        // Runs only for SDK levels 11 through 16; removeJavascriptInterface exists from level 11
        // on, hence the Honeycomb target annotation.
        if(os_version > 10 && os_version < 17) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    protected void initContent(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.newsDetailContent);
        webView.getSettings().setSupportZoom(true); // 支持缩放
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        alphaView = (ImageView) findViewById(R.id.webview_alpha);

          // Saved state is used only when it holds a url; otherwise url and title both come from
          // the intent, and a saved title alone is ignored.
          if(savedInstanceState != null && savedInstanceState.getString(keyPrefix +"Url") != null){
              title = savedInstanceState.getString(keyPrefix + "Title");
              url = savedInstanceState.getString(keyPrefix + "Url");
          } else {
              url = getIntent().getStringExtra("Url");
              title = getIntent().getStringExtra("Title");
          }

        //标题
        setTitleText(title);

        this.loadUrl(url);

    }

    void loadUrl(String url){
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        this.removeSearchBoxBridge();
        webView.loadUrl(url);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        //加载内容
        setTitleBarContent(R.layout.activity_common_webview_layout);
        //返回按钮
        setLeftIcon(NightModeUtils.getInstance().getBackgroundRes());
        //标题线
        showTitleLine();
        initContent(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // These are the keys initContent checks on recreation; a null url saved here makes it fall
        // back to the intent.
        outState.putString(keyPrefix + "Url", url);
        outState.putString(keyPrefix +"Title", title);
        super.onSaveInstanceState(outState);
    }




    /**
     * 左侧点击
     */
    @Override
    protected void onLeftClick() {
        finish();
    }



    class MyWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideLoading();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret;
            if (url.indexOf("app://") != -1) {
                ret = true;
            } else {
                view.loadUrl(url);
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Every value below 100 calls showLoading again, so each progress step resets the
            // loading image.
            if(newProgress == 100) {
                hideLoading();
            } else {
                showLoading();
            }
            super.onProgressChanged(view, newProgress);
        }
    }


    protected void showLoading(){
        // The view is looked up on each call and its animation restarted; the cast needs both
        // loading drawables to be animation lists.
        loadingView = (ImageView) findViewById(R.id.webview_loading);
        loadingView.setImageResource(NightModeUtils.getInstance().isNightModeSaved(getAppContext()) ? R.drawable.loading_night:R.drawable.loading);
        loadingView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loadingView.getDrawable()).start();
    }

    protected void hideLoading(){
        // loadingView is set only by showLoading, so an error reported before any progress finds
        // it null and hides nothing.
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
    }
}
