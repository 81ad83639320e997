/*
 * Builds a shareable image of an article through a chain of main-thread messages. setData binds
 * the text and queues MSG_START. That step shows a progress dialog and loads the thumbnail by URL
 * with Universal Image Loader. When the load finishes, the thumbnail is sized and MSG_IMAGE_READY
 * triggers the base saveImage. The notify overrides then post MSG_COMPLETE or MSG_FAILED, and both
 * close the dialog and show a toast. Null data, an empty thumbnail URL, a failed or cancelled
 * load, a null bitmap and a file error all end in MSG_FAILED.
 */
package cc.raltanix.backtopast.view.shareimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.utils.ToastUtil;
import cc.raltanix.backtopast.view.dialog.DialogUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ShareArticleView extends BaseShareImageView {

    TextView titleView;
    TextView authorView;
    ImageView thumbView;
    TextView contentView;
    TextView dateView;
    ImageView bottomView;

    /**
     * MSG_FAILED and MSG_COMPLETE end the chain; MSG_START and MSG_IMAGE_READY move it forward.
     */
    final int MSG_FAILED = -1;
    final int MSG_START = 1;
    final int MSG_IMAGE_READY = 3;
    final int MSG_COMPLETE = 4;

    /**
     * Fixed pixel width of the thumbnail, also used as its height cap.
     */
    final int imageWidth = 750;
    protected ArticleShareBean article;

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                dismissListener = DialogUtil.showProgressDialog(context, null, getResources().getString(R.string.create_image_start));

                // article is non-null here, because MSG_START is only sent from bindData after
                // setData's null check.
                loadThumb(article.getThumb());
                break;

            case MSG_IMAGE_READY:
                // saveImage measures and draws the whole view, so the thumbnail set by the load
                // listener is part of the image.
                saveImage();
                break;

            case MSG_FAILED:
                // The dialog is only created in MSG_START, so a failure from null data arrives
                // with no dialog to close.
                if (dismissListener != null)
                    dismissListener.dismiss();
                ToastUtil.showToast(context, getResources().getString(R.string.create_image_failed));
                break;

            case MSG_COMPLETE:
                if (dismissListener != null)
                    dismissListener.dismiss();
                ToastUtil.showToast(context, getResources().getString(R.string.create_image_complete));
                break;

            default:
                break;
        }
    }

    @Override
    protected void notifySuccess() {
        super.notifySuccess();

        // The callback gets the holder first; the dialog closes when this message is handled.
        handler.sendEmptyMessage(MSG_COMPLETE);
    }

    @Override
    protected void notifyFailure() {
        super.notifyFailure();

        handler.sendEmptyMessage(MSG_FAILED);
    }

    private void loadThumb(String thumb) {
        // A null or empty URL fails without starting a load.
        if (TextUtils.isEmpty(thumb)) {
            handler.sendEmptyMessage(MSG_FAILED);
            return;
        }

        ImageLoader.getInstance().displayImage(thumb, new ImageViewAware(thumbView), null, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                handler.sendEmptyMessage(MSG_FAILED);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    thumbView.setVisibility(View.VISIBLE);

                    int width = StringUtil.parseIntSafe(article.getWidth());
                    int height = StringUtil.parseIntSafe(article.getHeight());

                    // WRAP_CONTENT is kept when either dimension is zero. Width 1000 and
                    // height 600 give 600*750/1000 = 450. Height 2000 gives 1500, which is capped
                    // to 750. The division is done in int, so the result is truncated.
                    float realHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (width != 0 && height != 0)
                        realHeight = height * imageWidth / width;

                    if (realHeight > imageWidth)
                        realHeight = imageWidth;

                    ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
                    // The width is always forced to 750, whatever the article reports.
                    lp.width = imageWidth;
                    lp.height = (int) realHeight;
                    thumbView.setLayoutParams(lp);

                    thumbView.setImageBitmap(loadedImage);

                    handler.sendEmptyMessage(MSG_IMAGE_READY);
                } else {
                    handler.sendEmptyMessage(MSG_FAILED);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                handler.sendEmptyMessage(MSG_FAILED);
            }
        }, null);
    }

    private void bindData() {
        titleView.setText(article.getTitle());
        authorView.setText(article.getAuthor());
        // The content is parsed as HTML, so markup shows as styled text rather than tags.
        contentView.setText(Html.fromHtml(article.getContent()));
        dateView.setText("- " +article.getDate() + "的 文章 -");

        // Queued rather than called directly, so the dialog and image load start after the current
        // call returns.
        handler.sendEmptyMessage(MSG_START);
    }

    /////////////////////follow for layout////////////////////////

    public ShareArticleView(Context context) {
        this(context, null);
    }

    public ShareArticleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    @Override
    protected void initView() {
        // Inflates the layout into this view and fills the fields through the generated injector;
        // the base constructor calls this.
        View.inflate(getContext(), R.layout.view_share_article,this);
        ButterKnife.inject(this);
    }

    /**
     * The base stores the callback. A null bean then fails at once, with no dialog or load.
     */
    public void setData(ArticleShareBean data, ShareCallBack callBack) {
        super.setData(data, callBack);

        this.article = data;

        if (data == null) {
            handler.sendEmptyMessage(MSG_FAILED);
            return;
        }

        bindData();
    }
}
