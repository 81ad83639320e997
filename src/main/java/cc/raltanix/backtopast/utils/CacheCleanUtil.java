/*
 * A Runnable that alternates between measuring and emptying the app's external cache folder. Each
 * step is posted as status text to a Handler, which writes it into an optional TextView. A run
 * measures, stopping the walk once the size passes 50 MB, whenever the last recorded state is not
 * 1 or 2; after such a measurement the next run deletes instead. state and statusText are written
 * by the thread executing run and read through canClean, isIdle, isTooLarge and getStatusText.
 * cancel sets a volatile flag that the delete loop checks.
 */
package cc.raltanix.backtopast.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cc.raltanix.backtopast.view.dialog.DialogUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CacheCleanUtil implements Runnable {

    private ArrayList<String> cachePaths = new ArrayList<String>();
    private TextView textView;
    private DialogUtil.DialogDismissListener dismissListener;
    /**
     * At most two decimals and no trailing zeros, e.g. 1.5 or 2.
     */
    public static final DecimalFormat sizeFormat = new DecimalFormat("0.##");
    private String statusText;
    // 0 正在计算，1 计算完成可以清理，2 超过50MB，3 SD卡不存在，
    // 4 没有缓存，5 正在清除，6 清除完成
    private int state = 0;

    /**
     * A Handler built with no arguments attaches to the Looper of the thread that constructs this
     * object. The TextView is updated on that thread even when run executes elsewhere.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String text = (String) msg.obj;
            if (textView != null) {
                textView.setText(text);
            }
        }
    };
    /**
     * volatile so that a cancel from another thread is seen by the thread that is deleting.
     */
    private volatile boolean cancelled = false;

    public CacheCleanUtil(TextView textView) {
        this.textView = textView;

        // getCacheDir creates the folder if it is missing, so construction already touches
        // storage.
        cachePaths.add(FileUtil.getCacheDir());
    }

    /**
     * Adds file lengths onto initial while walking the tree. Returns -1 once the running total
     * passes 52428800 bytes (50 × 1024 × 1024), which ends the walk early. Example: files of 30 MB
     * then 25 MB reach 55 MB, so the result is -1. A folder that does not exist returns 0, not
     * initial.
     */
    private long calculateDirSize(File dir, long initial) {
        long result = initial;
        if (!dir.exists()) {
            return 0;
        }

        for (File child : dir.listFiles()) {
            if (child.isDirectory()) {
                result = calculateDirSize(child, result);
                // Passes the over-limit marker up without scanning more entries.
                if (result == -1L) {
                    return -1L;
                }
            } else {
                result += child.length();
                if (result > 52428800) {
                    return -1L;
                }
            }
        }
        return result;
    }

    /**
     * State and text are recorded before the message is posted. canClean and getStatusText therefore
     * reflect it before the handler runs.
     */
    private Message createMessage(int state, String text) {
        this.state = state;
        this.statusText = text;
        Message msg = new Message();
        msg.what = state;
        msg.obj = text;
        return msg;
    }

    /**
     * Examples: 1572864 bytes gives "1.5M", 2048 gives "2K", 500 gives "500B". Zero or any
     * negative value, including the -1 marker, gives "0M".
     */
    private CharSequence formatSize(long size) {
        if (size <= 0) {
            return "0M";
        } else if (size >= 1024 * 1024) {
            return new StringBuilder(16).append(sizeFormat.format(size / (1024.0 * 1024))).append("M");
        } else if (size >= 1024) {
            return new StringBuilder(16).append(sizeFormat.format(size / (1024.0))).append("K");
        } else {
            return size + "B";
        }
    }

    /**
     * Deletes the children, emptying subdirectories first, since File.delete leaves a non-empty
     * directory in place. The cancel flag is checked before each file, so cancel stops mid-way.
     */
    private void clearDirectory(File dir) {
        if (dir == null || !dir.exists())
            return;

        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                if (cancelled)
                    return;
                clearDirectory(child);
                child.delete();
            }
        }
    }

    private boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setDismissListener(DialogUtil.DialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * True when a measurement found something clearable, so the next run clears rather than
     * measures.
     */
    public boolean canClean() {
        return state == 1 || state == 2;
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean isTooLarge() {
        return state == 2;
    }

    public void cancel() {
        cancelled = true;
    }

    public String getStatusText() {
        return statusText;
    }

    @Override
    public void run() {
        // The branch depends on the last recorded state. States 0, 3, 4, 5 and 6 all lead to a new
        // measurement, and only 1 or 2 lead to clearing.
        if (!canClean()) {
            if (isSdCardMounted()) {
                handler.sendMessage(createMessage(0, "正在计算.."));
                long result = calculateTotalSize();
                // 0 covers both an empty folder and a missing one.
                if (result == 0) {
                    handler.sendMessage(createMessage(4, "没有缓存"));
                } else if (result == -1L) {
                    handler.sendMessage(createMessage(2, "超过50MB,建议清除"));
                } else {
                    handler.sendMessage(createMessage(1, formatSize(result).toString()));
                }
            } else {
                handler.sendMessage(createMessage(3, "SD卡不存在"));
            }
        } else {
            handler.sendMessage(createMessage(5, "正在清除.."));
            try {
                // Pauses 50 ms between posting the clearing status and deleting. An interrupt only
                // cuts the pause short.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            clearCache();
            // Posted even when cancel stopped the delete part-way. The state becomes 6, so the
            // next run measures again.
            handler.sendMessage(createMessage(6, "0 MB"));
            if (dismissListener != null) {
                // The listener runs on the thread executing run, not on the handler's thread.
                dismissListener.onDismiss();
            }
        }
    }

    private long calculateTotalSize() {
        long total = 0;
        long size;
        for (String path : cachePaths) {
            size = calculateDirSize(new File(path), total);
            if (size == -1L) {
                total = -1L;
                break;
            }
            total += size;
        }
        return total;
    }

    private void clearCache() {
        for (String path : cachePaths) {
            // Checked per root so that a cancel skips the remaining roots. clearDirectory also
            // checks before each child.
            if (!cancelled) {
                clearDirectory(new File(path));
            }
        }
    }
}
