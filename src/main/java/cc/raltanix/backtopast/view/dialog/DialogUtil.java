/*
 * Shows the app's standard alert, confirm and progress dialogs, and routes button presses to a
 * DialogClickListener whose methods do nothing unless overridden. A progress dialog comes back
 * wrapped in DialogDismissListener, which the caller keeps and calls when its task ends. A cancel
 * by the user goes to the optional DialogCancelListener instead.
 */
package cc.raltanix.backtopast.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import cc.raltanix.backtopast.R;

/**
 * 通用对话框
 */
public class DialogUtil {

    /**
     * 对话框按钮的回调，按需重写
     */
    public static abstract class DialogClickListener {
        /**
         * Two-button dialogs call onLeftClick and onRightClick, and confirm dialogs call onConfirm
         * and onCancel, so a subclass overrides only the pair it uses.
         */
        public void onLeftClick() {
        }

        public void onRightClick() {
        }

        public void onConfirm() {
        }

        public void onCancel() {
        }
    }

    /**
     * 关闭进度对话框，可在任意线程调用
     */
    public static class DialogDismissListener {
        private Dialog dialog;

        /**
         * Package-private, so only showProgressDialog creates one.
         */
        DialogDismissListener(Dialog dialog) {
            this.dialog = dialog;
        }

        /** 任务完成时调用 */
        public void onDismiss() {
            dismiss();
        }

        /**
         * Dismissing this way does not call the DialogCancelListener, which fires only when the
         * user cancels.
         */
        public void dismiss() {
            dialog.dismiss();
        }
    }

    /**
     * 用户取消进度对话框时调用
     */
    public interface DialogCancelListener {
        void onCancel();
    }

    /**
     * 两个按钮的对话框：rightText 在右（onRightClick），leftText 在左（onLeftClick）
     */
    public static void showDialog(Activity activity, final DialogClickListener listener, String title,
            String message, String rightText, String leftText) {
        // listener must not be null. Pressing either button also closes the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button maps to the right side and the negative button to
                        // the left.
                        listener.onRightClick();
                    }
                }).setNegativeButton(leftText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onLeftClick();
                    }
                }).show();
    }

    public static void showConfirmDialog(Activity activity, DialogClickListener listener) {
        // No title, and a fixed question as the message.
        showConfirmDialog(activity, listener, null, "确定要继续吗？");
    }

    /**
     * 确定（onConfirm）/取消（onCancel）对话框
     */
    public static void showConfirmDialog(Activity activity, final DialogClickListener listener, String title,
            String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing with the back key calls neither onConfirm nor onCancel, since no
                        // cancel listener is set.
                        listener.onConfirm();
                    }
                }).setNegativeButton(R.string.common_canal, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                }).show();
    }

    /**
     * 进度对话框；cancelListener 可为 null
     */
    public static DialogDismissListener showProgressDialog(Context context, final DialogCancelListener cancelListener,
            String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // With a null cancelListener the user can still cancel the dialog, but nothing is told and
        // the caller's task keeps running.
        if (cancelListener != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelListener.onCancel();
                }
            });
        }
        dialog.show();
        // The dialog is already showing when the handle is returned.
        return new DialogDismissListener(dialog);
    }

    public static DialogDismissListener showLoadingDialog(Context context, DialogCancelListener cancelListener,
            String message) {
        // Same as showProgressDialog.
        return showProgressDialog(context, cancelListener, message);
    }
}
