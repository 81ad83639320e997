/*
 * Renders a topic's title, author name, HTML intro and round avatar into an inflated view, and
 * drives the rendering through a chain of handler messages. setData fills the text views and posts
 * startedWhat. onMessage then shows a loading dialog and starts the avatar load, and that load
 * posts loadedWhat or failedWhat. loadedWhat calls saveImage, and the notifySuccess and
 * notifyFailure overrides then post completeWhat or failedWhat, which close the dialog and show a
 * toast. dismissListener holds the dialog handle: it is set on startedWhat and used again on
 * completeWhat or failedWhat.
 */
package cc.raltanix.backtopast.view.shareimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.utils.ToastUtil;
import cc.raltanix.backtopast.view.dialog.DialogUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 分享图片的子view.
 */
public class ShareImageTopicView extends BaseShareImageView<TopicShareImageBean> {

    /**
     * These seven views are bound by ShareImageTopicView$$ViewInjector when initView runs, and
     * every one of them must exist in view_shareimage_topic.
     */
    TextView titleView;

    TextView contentView;

    ImageView avatarView;

    TextView nameView;

    TextView actionView;
    
    ImageView bottomView;
    
    LinearLayout rootLayout;

    /**
     * Kept so that the startedWhat step can read the avatar URL after the text views are filled.
     */
    protected TopicShareImageBean data;

    final int imageWidth =750;
    
    /**
     * These are the handler message codes, and onMessage switches on them, so they must stay
     * distinct. A normal run goes startedWhat, then loadedWhat, then completeWhat. Any step can
     * instead end in failedWhat.
     */
    final int failedWhat = -1;

    final int startedWhat = 1;

    final int loadedWhat = 3;

    final int completeWhat = 4;

    /**
     * Completion and failure are both posted through the handler, so the dialog and the toast are
     * handled in onMessage rather than in the caller's code path.
     */
    @Override
    protected void notifySuccess() {
        // The superclass hook runs first. completeWhat is then queued, so the dialog and the toast
        // are handled later through the handler.
        super.notifySuccess();
        handler.sendEmptyMessage(completeWhat);
    }
    
    @Override
    protected void notifyFailure() {
        super.notifyFailure();
        handler.sendEmptyMessage(failedWhat);
    }

    /**
     * The base setData runs even when the bean is null. A null bean posts failedWhat without
     * filling any view or starting the avatar load, so only the failure path follows.
     */
    @Override
    public void setData(TopicShareImageBean bean, ShareCallBack back) {
        super.setData(bean, back);
        if (bean == null) {
            handler.sendEmptyMessage(failedWhat);
            return;
        }
        this.data = bean;
        fillViews();
    }

    public ShareImageTopicView(Context context) {
        this(context, null);
    }

    public ShareImageTopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareImageTopicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Puts an avatar in place and then posts loadedWhat. An empty or null URL falls back to the
     * default round drawable at once, with no network load.
     */
    private void loadAvatar(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarView.setImageResource(R.drawable.person_avatar_default_round);
            handler.sendEmptyMessage(loadedWhat);
            return;
        }

        ImageLoader.getInstance().displayImage(
                avatarUrl,
                new ImageViewAware(avatarView),
                null,
                new ImageLoadingListener() {
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    // A decoded bitmap is wrapped as a circular drawable, and a null bitmap falls
                    // back to the default. Both branches continue to loadedWhat, so the image is
                    // still saved.
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        if (loadedImage != null) {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory
                                    .create(context.getResources(), loadedImage);
                            drawable.setCircular(true);
                            avatarView.setImageDrawable(drawable);
                            handler.sendEmptyMessage(loadedWhat);
                        } else {
                            avatarView
                                    .setImageResource(R.drawable.person_avatar_default_round);
                            handler.sendEmptyMessage(loadedWhat);
                        }
                    }

                    // In this listener only a load failure stops the chain, and no image is saved.
                    // A cancel, by contrast, still saves the image with the default avatar.
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                        handler.sendEmptyMessage(failedWhat);
                    }

                    public void onLoadingCancelled(String imageUri, View view) {
                        avatarView.setImageResource(R.drawable.person_avatar_default_round);
                        handler.sendEmptyMessage(loadedWhat);
                    }
                },
                null);
    }

    /**
     * The intro is HTML and is rendered through Html.fromHtml. An empty intro sets the view to
     * GONE so it takes no space. Posting startedWhat defers the dialog and the avatar load to the
     * handler.
     */
    private void fillViews() {
        titleView.setText(data.title);
        nameView.setText(data.name);
        if (TextUtils.isEmpty(data.content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(Html.fromHtml(data.content));
        }
        handler.sendEmptyMessage(startedWhat);
    }

    @Override
    protected void initView() {
        // The layout must be inflated before injection, because each bound view is required to
        // exist.
        inflate(getContext(), R.layout.view_shareimage_topic, this);
        ButterKnife.inject(this);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
        case failedWhat:
            if (dismissListener != null) {
                dismissListener.dismiss();
            }
            ToastUtil.showToast(context, getResources().getString(R.string.create_image_failed));
            break;
        case startedWhat:
            // The returned handle is kept so that a later completeWhat or failedWhat can close
            // this dialog. data was assigned in setData before fillViews posted this message.
            dismissListener = DialogUtil.showLoadingDialog(context, null, getResources().getString(R.string.create_image_start));
            loadAvatar(data.avatar);
            break;
        case loadedWhat:
            saveImage();
            break;
        case completeWhat:
            if (dismissListener != null) {
                dismissListener.dismiss();
            }
            ToastUtil.showToast(context, getResources().getString(R.string.create_image_complete));
            break;

        default:
            break;
        }
    }
}
