/*
 * Reports a fixed width and height to Universal Image Loader, so it sizes the decoded image to
 * those numbers and not to the view's measured size, which may still be zero before layout.
 */
package cc.raltanix.backtopast.utils.imageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 按给定的宽高（而不是控件当前的尺寸）解码图片
 */
public class HchImageAware extends ImageViewAware {

    private int width;
    private int height;

    public HchImageAware(ImageView imageView, int width, int height) {
        super(imageView);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
