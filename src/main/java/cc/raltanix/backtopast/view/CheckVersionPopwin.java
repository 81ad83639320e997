/*
 * Shows a full-screen update prompt with the new version and its release notes, and runs the APK
 * download through UpdateManager while acting as its listener. Success and cancel are passed on by
 * tagging the close button "success" or "cancel" and clicking it, so the caller's single button
 * listener decides what follows. Failure instead resets the prompt into a retry state. Each of the
 * three outcomes clears the static UpdateManager.isDownloading flag that startUpdate raises.
 */
package cc.raltanix.backtopast.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.CheckVersionReturn;
import cc.raltanix.backtopast.utils.upgrade.UpdateManager;

/**
 * @Description: 检查更新Popwin
 * @FileName: CheckVersionPopwin.java
 */
public class CheckVersionPopwin extends PopupWindow implements UpdateManager.DownloadListener {
	private Activity activity;
	private View contentView;
	private boolean focusable = false;
	private UpdateManager updateManager; 		// 下载更新管理器
	private String url; 						// 下载Url

	public CheckVersionPopwin(Activity activity, CheckVersionReturn.VersionData data,
							  boolean focusable) {
		// The popup is built on the application context, while layout inflation and the download
		// use the Activity.
		super(activity.getApplicationContext());

		// The focusable argument decides whether the popup takes focus.
		this.focusable = focusable;
		this.activity = activity;
		this.url = data.getUrl();

		initView(data.getVersion(), data.getInfo());
	}

	/**
	 * @Description: 初始化视图
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initView(String version, String info) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popwin_checkversion, null);

		// The version is appended to whatever text the title already holds in the layout.
		if (!TextUtils.isEmpty(version)) {
			((TextView) contentView.findViewById(R.id.checkversion_title)).append(version);
		}

		if (!TextUtils.isEmpty(info)) {
			((TextView) contentView.findViewById(R.id.checkversion_text)).setText(info);
		}

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(focusable);
		setAnimationStyle(R.style.PopwinAnim);								// 设置动画效果
		setBackgroundDrawable(new ColorDrawable(0xb0000000));				// 设置背景色

		// Returning true consumes every touch that reaches the content view itself, so taps on the
		// backdrop do nothing.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (focusable && event.getAction() == MotionEvent.ACTION_UP) {
				}

				return true;
			}
		});
	}

	/**
	 * One listener serves all three buttons and has to tell them apart by view id. It must be set
	 * before a download ends, because onSuccess and onCancel reach it through performClick.
	 */
	public void setOnButtonClickListener(View.OnClickListener listener) {
		contentView.findViewById(R.id.checkversion_sure).setOnClickListener(listener);		// 立即更新
		contentView.findViewById(R.id.checkversion_ignore).setOnClickListener(listener);	// 暂不更新
		contentView.findViewById(R.id.checkversion_cancel).setOnClickListener(listener); 	// 关闭窗口
	}

	@Override
	public void onCancel() {
		UpdateManager.isDownloading = false;
		// The tag is set before the click so the listener can read why the close button was
		// pressed.
		contentView.findViewById(R.id.checkversion_cancel).setTag("cancel");
		contentView.findViewById(R.id.checkversion_cancel).performClick();
	}

	@Override
	public void onFailure() {
		UpdateManager.isDownloading = false;

		// Dropping the manager makes the next startUpdate build a new one, while the sure button
		// now reads as try again.
		cancelUpdate();
		((Button)contentView.findViewById(R.id.checkversion_sure)).setText(activity.getString(R.string.common_tryagain));
		((TextView)contentView.findViewById(R.id.checkversion_tv_progress)).setText("...");
		contentView.findViewById(R.id.checkversion_re_progress).setVisibility(View.GONE);
	}

	@Override
	public void onSuccess() {
		UpdateManager.isDownloading = false;
		contentView.findViewById(R.id.checkversion_cancel).setTag("success");
		contentView.findViewById(R.id.checkversion_cancel).performClick();
	}

	/**
	 * @Description: 开始下载apk
	 */
	public void startUpdate() {
		UpdateManager.isDownloading = true;
		// A fresh manager is built for each attempt; the listener is set before startDownload
		// because a bad url makes startDownload call onFailure at once.
		updateManager = new UpdateManager(activity, url);
		updateManager.setProgressView((TextView)contentView.findViewById(R.id.checkversion_tv_progress));
		updateManager.setListener(this);
		updateManager.startDownload();
		contentView.findViewById(R.id.checkversion_re_progress).setVisibility(View.VISIBLE);
	}

	/**
	 * @Description: 取消下载
	 */
	public void cancelUpdate() {
		// Only raises the cancel flag; the running thread stops after its current buffer and
		// reports onCancel later through the Handler.
		if (updateManager != null) {
			updateManager.cancel();
			updateManager = null;
		}
	}
}
