/*
 * Downloads an APK from a URL on a background thread into the public Downloads directory. Results
 * go back to the constructing thread through a Handler with message codes 1 for progress, 2 for
 * finished, 3 for failed and 4 for cancelled. The caller sets the listener and progress view, then
 * calls startDownload; cancel only raises a flag that the copy loop checks. On code 2 the listener
 * is told first, then installApk opens the package installer, but only when the file's signing
 * certificates equal those of the running app.
 */
package cc.raltanix.backtopast.utils.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * @Description: 应用升级管理类
 * @FileName: UpdateManager.java
 */
public class UpdateManager {
	private Activity activity;
	private String url;
	private String fileName;
	/**
	 * Set by cancel() on the caller's thread and read by the download thread after each buffer it
	 * writes.
	 */
	private boolean cancelled = false;		// 取消下载
	private boolean downloaded = false; 	// 文件是否下载完成
	private int progress;
	private TextView progressView;
	private Handler handler;
	private String downloadDir;
	private DownloadListener listener;
	/**
	 * Shared by all instances; this class never changes it, while CheckVersionPopwin sets and
	 * clears it.
	 */
	public static boolean isDownloading = false;		// 标识正在下载

	public interface DownloadListener {
		public void onSuccess();
		public void onFailure();
		public void onCancel();
	}

	public UpdateManager(Activity activity, String url) {
		super();
		this.activity = activity;
		this.url = url;

		try {
			// Takes the text after the last slash, e.g. ".../files/app.apk" gives "app.apk"; a
			// null url throws here, which leaves fileName null so that startDownload reports a
			// failure.
			this.fileName = url.substring(url.lastIndexOf("/") + 1);
		} catch (Exception e) {}

		// Created in the constructor, so messages run on the constructing thread's Looper;
		// progress text and toasts need that to be the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					progressView.setText(progress + "%");
					break;
				case 2:
					downloaded = true;
					listener.onSuccess();
					installApk();				// 下载完毕时安装软件
					break;
				case 3: 							// 下载出错
					Toast.makeText(UpdateManager.this.activity, "文件下载失败！", Toast.LENGTH_SHORT).show();
					listener.onFailure();
					break;
				case 4:
					listener.onCancel();
					break;
				default:
					break;
				}
			};
		};
	}

	public void startDownload() {
		// A bad url or file name fails synchronously on the caller's thread before any thread
		// starts, so the listener must already be set.
		if (url == null || url.equals("") || fileName == null || fileName.equals("")) {
			listener.onFailure();
			return;
		}
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread {

		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
					if (downloadDir == null || downloadDir.equals("")) {
						downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleApp/download";
					}
					File dir = new File(downloadDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					// 在下载前删除原有文件
					File filetmp = new File(downloadDir + "/" + fileName);
					if (filetmp.exists()) {
						filetmp.delete();
					}

					File file = new File(downloadDir, fileName);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.connect();
					// Percent is bytes read over Content-Length, e.g. 512000 of 1024000 bytes
					// gives 50.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int count = 0;
					do {
						int numread = is.read(buffer);
						count += numread;
						int tmp = (int) (((float) count / length) * 100);
						// A message goes out only when the whole percent changes, so there is
						// about one UI update per percent however large the file is.
						if (progress != tmp) {
							progress = tmp;
							handler.sendEmptyMessage(1);
						}
						// read returns -1 at the end of the stream, which ends the copy as a
						// success.
						if (numread <= 0) {
							handler.sendEmptyMessage(2);
							break;
						}
						fos.write(buffer, 0, numread);
					} while (!cancelled); // 点击取消停止下载.
					fos.close();
					is.close();

					// A cancelled download deletes its partial file, so installApk cannot find it
					// afterwards.
					if (cancelled) {
						File cancelFile = new File(downloadDir, fileName);
						if (cancelFile.exists()) {
							cancelFile.delete(); // 删除已经下载的文件.
						}
						handler.sendEmptyMessage(4);
					}
				} else {
					handler.sendEmptyMessage(3);	// 存储卡不可用
				}
			} catch (Exception e) {
				// An exception thrown after cancel() is reported as a cancel rather than as a
				// failure.
				if (cancelled) {
					handler.sendEmptyMessage(4);
				}else {
					handler.sendEmptyMessage(3);
				}
			}
		}

	}

	public void setProgressView(TextView progressView) {
		this.progressView = progressView;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	public void installApk() {
		if (!downloaded)
			return;

		File apkfile = new File(downloadDir, fileName);
		if (!apkfile.exists()) {
			return;
		}

		// A file signed differently from the installed app is deleted instead of being offered for
		// install.
		if (!hasMatchingSignature(apkfile)) {
			apkfile.delete();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	private boolean hasMatchingSignature(File apk) {
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Comparing the signatures as sets ignores their order; missing package info or any
			// exception gives false.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

}
