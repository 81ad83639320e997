/*
 * Base layout for share cards that renders itself off-screen into a bitmap, writes it as a JPEG
 * temp file and reports the result through ShareCallBack. A subclass inflates its content in
 * initView, drives its steps through main-thread messages routed to onMessage, and calls saveImage
 * once the content is ready. saveImage ends in notifySuccess, which passes the filled holder, or
 * notifyFailure, which passes null. Subclasses override these to add their own follow-up.
 */
package cc.raltanix.backtopast.view.shareimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.utils.FileUtil;
import cc.raltanix.backtopast.view.dialog.DialogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BaseShareImageView<T extends BaseShareImageBean> extends LinearLayout {

    protected Context context;

    protected ShareCallBack callBack;

    protected DialogUtil.DialogDismissListener dismissListener;

    protected BaseShareHolder holder = null;

    /**
     * Bound to the main looper, so messages sent from background callbacks are handled on the UI
     * thread via onMessage.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onMessage(msg);
        }
    };

    protected void initView(){}

    protected void onMessage(Message msg){}

    protected void saveImage() {// 保存图片
        // UNSPECIFIED specs let the view take the full size of its content whatever its parent is,
        // so the bitmap holds the whole card.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        Bitmap bmp = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Children are only positioned after layout, so draw would be wrong without this step.
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        draw(new Canvas(bmp));

        // A random name gives each save a new file.
        String path = FileUtil.getTempFilePath(UUID.randomUUID() + ".jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(path));
            // A false result from compress counts as a failure even though the file was opened.
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                saveHolder(bmp, path);

                notifySuccess();
            } else {
                notifyFailure();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            notifyFailure();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * One holder is reused per view, so a later save overwrites the bitmap and path in the object
     * handed out earlier.
     */
    private void saveHolder(Bitmap bitmap, String path) {
        if (holder == null)
            holder = new BaseShareHolder();

        holder.bitmap = bitmap;
        holder.path = path;
    }

    protected void notifySuccess() {
        if (callBack != null)
            callBack.onShareResult(holder);
    }

    protected void notifyFailure() {
        if (callBack != null)
            callBack.onShareResult(null);
    }

    /**
     * Only the callback is kept here; subclasses handle the bean.
     */
    public void setData(T bean, ShareCallBack back) {
        callBack = back;
    }

    ///////////////////follow for layout//////////////////////

    public BaseShareImageView(Context context) {
        this(context, null);
    }

    public BaseShareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseShareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // initView runs inside this constructor, before any subclass constructor body or subclass
        // field initializer, so overrides must not depend on those.
        initView();
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.shareimage_bg));
    }

    /**
     * Receives the filled holder on success, or null when the file cannot be opened or written.
     */
    public static interface ShareCallBack{
        void onShareResult(BaseShareHolder holder);
    }

}
