/*
 * Settings screen that wires each option row to its action: collections, text size, cache
 * clearing, rating, feedback, version check, about, and a hidden developer entry. initViews
 * inflates the content and calls bindViews, which reads stored preferences into labels and
 * toggles. Both run again each time the read-mode toggle flips, so the screen is rebuilt in place
 * rather than recreated. Before that rebuild, a bitmap of the old screen goes into snapshotBitmap;
 * bindViews shows it in baseContainerAlpha and fades the new content in. One CacheCleanUtil is
 * kept across rebuilds so a running cache task keeps reporting to the fresh label.
 */
package cc.raltanix.backtopast.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.raltanix.backtopast.Constants.GlobalVariable;
import cc.raltanix.backtopast.Constants.MatchBoxInfos;
import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.CheckVersionReturn;
import cc.raltanix.backtopast.network.com.application.ApplicationCom;
import cc.raltanix.backtopast.ui.base.BaseTitleBarActivity;
import cc.raltanix.backtopast.ui.collection.CollectionActivity;
import cc.raltanix.backtopast.utils.AppInfoUtils;
import cc.raltanix.backtopast.utils.CacheCleanUtil;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.utils.ToastUtil;
import cc.raltanix.backtopast.utils.preference.Settings;
import cc.raltanix.backtopast.utils.upgrade.UpdateManager;
import cc.raltanix.backtopast.view.CheckVersionPopwin;
import cc.raltanix.backtopast.view.HchToogleView;
import cc.raltanix.backtopast.view.MyScrollView;
import cc.raltanix.backtopast.view.dialog.DialogUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;

/**
 * 应用设置
 */
public class SettingAppActivity extends BaseTitleBarActivity
{
	/**
	 * Root of the title-bar frame; the read-mode snapshot is drawn from it and the fade-in
	 * animation is set on it.
	 */
	private RelativeLayout titleBarRootLayout;
	/**
	 * 最下层的ImageView
	 */
	private ImageView baseContainerAlpha;
	/**
	 * 滚动视图
	 */
	private MyScrollView scrollView;
	/**
	 * 滚动条当前Y坐标
	 */
	private int savedScrollY;
	/**
	 * 快照
	 */
	private Bitmap snapshotBitmap;

	/**
	 * Cache task kept across initViews reruns; bindViews starts a new one only when this is null
	 * or idle, otherwise hands it the new label.
	 */
	private CacheCleanUtil mCacheCleanUtil;
	/**
	 * Kept in a field so the back key can dismiss an open version popup instead of leaving the
	 * screen.
	 */
	private CheckVersionPopwin mCheckVersionPopwin;

	/**
	 * Title taps must exceed this count before the developer dialog opens.
	 */
	private int mDevOpenFlag = 10;
	/**
	 * Taps counted by onTitleClick; reset to 0 each time the dialog opens.
	 */
	private int mDevOpenCount = 0;

	/**
	 * 更新文字大小label显示
	 */
	private void updateTextSizeLabel()
	{
		// The stored text-size code is read into savedNightMode: 101 shows small, 102 middle, 103
		// large, and any other value also shows small.
		savedNightMode = SharePreferenceUtil.getTextSize(getAppContext());
		if (savedNightMode == 101)
			((TextView) findViewById(R.id.setting_app_textsize_text))
					.setText(R.string.setting_textsize_small);
		else if (savedNightMode == 102)
			((TextView) findViewById(R.id.setting_app_textsize_text))
					.setText(R.string.setting_textsize_middle);
		else if (savedNightMode == 103)
			((TextView) findViewById(R.id.setting_app_textsize_text))
					.setText(R.string.setting_textsize_large);
		else
			((TextView) findViewById(R.id.setting_app_textsize_text)).setText(R.string.setting_textsize_small);
	}

	/**
	 * Shows the developer-options row only while Settings reports developer mode;
	 * showDevModeDialog also reveals it directly after enabling.
	 */
	private void updateDevOpenVisibility()
	{
		if (Settings.isDeveloperMode())
		{
			findViewById(R.id.setting_app_devopen).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.setting_app_devopen).setVisibility(View.GONE);
		}
	}

	/**
	 * 清除缓存处理
	 */
	private void startCacheClean()
	{
		// A new CacheCleanUtil is bound to the cache-size label and run on a background thread,
		// replacing any earlier instance in mCacheCleanUtil.
		TextView mTvCacheSize = (TextView) findViewById(R.id.setting_app_clear_cache_text);
		mCacheCleanUtil = new CacheCleanUtil(mTvCacheSize);
		new Thread(mCacheCleanUtil).start();
	}

	/**
	 * Builds the query appended to the feedback address, starting with '?', e.g.
	 * ?platform=Android&version=<name>&source=APP&timestamp=<ms since
	 * epoch>&udid=<id>&app=matchgift&model=<encoded>&net=wifi. Only the model value goes through
	 * Uri.encode.
	 */
	private String buildRequestUrl()
	{
		StringBuilder urlBuilder = new StringBuilder();
		String timestamp = String.valueOf(new Date().getTime());

		urlBuilder.append("?");
		urlBuilder.append("platform=Android");
		urlBuilder.append("&version=" + StringUtil.getVersionName(getAppContext()));
		urlBuilder.append("&source=APP");
		urlBuilder.append("&timestamp=" + timestamp);
		urlBuilder.append("&udid=" + StringUtil.getUniqueId(getAppContext()));

		urlBuilder.append("&app=matchgift");
		appendDeviceParams(urlBuilder);

		return urlBuilder.toString();
	}

	private void checkVersion()
	{
		// A successful response with a higher server code opens the update popup, and an equal or
		// lower one shows the up-to-date toast. An unsuccessful response shows nothing. A network
		// error shows the check-error toast.
		ApplicationCom.checkVersion(this, new Response.Listener<CheckVersionReturn>()
		{
			@Override
			public void onResponse(CheckVersionReturn response)
			{
				if (response.isSuccess())
				{
					// Both codes are compared as integers, so server code 25 against installed 24
					// offers the update, while 24 against 24 does not.
					if (Integer.valueOf(response.getData().getVersion_list().getCode()) > Integer
							.valueOf(StringUtil.getVersionCode(getApplicationContext())))
					{
						showVersionPopup(response.getData().getVersion_list());
					}
					else
					{
						showToast(R.string.setting_check_is_new);
					}
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				ToastUtil.showToastResource(getApplicationContext(),
						R.string.setting_check_error);
			}
		});

	}

	/**
	 * 清除缓存确认
	 */
	private void showClearCacheConfirm()
	{
		// Only confirm acts; cancel leaves the cache untouched.
		DialogUtil.DialogClickListener mNegativeClickListener = new DialogUtil.DialogClickListener()
		{
			@Override
			public void onCancel()
			{
			}

			@Override
			public void onConfirm()
			{
				// 确定
				clearCache();
			}
		};
		DialogUtil.showConfirmDialog(this, mNegativeClickListener,
				getString(R.string.setting_clear_cache),
				getString(R.string.setting_clear_cache_tips));
	}

	/**
	 * 清除缓存
	 */
	private void clearCache()
	{
		// Reruns the existing cache task on a new thread; a large cache also gets a cancellable
		// progress dialog first.
		if (mCacheCleanUtil != null)
		{
			if (mCacheCleanUtil.isTooLarge())
			{
				// The dialog's cancel calls cancel on the task. The returned dismiss listener is
				// handed to the task before its thread starts, so the task already holds it when
				// it runs.
				DialogUtil.DialogDismissListener mDialogDismissListener = DialogUtil.showProgressDialog(this,
						new DialogUtil.DialogCancelListener()
						{

							@Override
							public void onCancel()
							{
								mCacheCleanUtil.cancel();
							}
						}, getString(R.string.setting_clear_cache_ing));
				mCacheCleanUtil.setDismissListener(mDialogDismissListener);
				new Thread(mCacheCleanUtil).start();
			}
			else
			{
				new Thread(mCacheCleanUtil).start();
			}
		}
	}

	/**
	 * 渐现动画
	 */
	private void fadeInContent()
	{
		// Returns without changes if bindViews has not set either of these views.
		if (baseContainerAlpha == null || titleBarRootLayout == null)
		{
			return;
		}
		// Swaps the snapshot overlay for the live scroll view, then fades the title-bar frame from
		// half to full opacity over 600 ms; fillAfter keeps it at full opacity afterwards.
		baseContainerAlpha.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);

		AlphaAnimation aa = new AlphaAnimation((float) 0.5, (float) 1.0);
		aa.setDuration(600L);
		aa.setFillAfter(true);
		titleBarRootLayout.setAnimation(aa);
	}

	/**
	 * 进入应用市场
	 */
	private void openAppMarket()
	{
		try
		{
			// The target URI comes from a string resource; if no app can handle it, the exception
			// is logged and the tap has no other effect.
			Uri uri = Uri.parse(getString(R.string.setting_ranke_me));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch (ActivityNotFoundException anfe)
		{
			anfe.printStackTrace();
		}
	}

	/**
	 * 进入开发者模式
	 */
	private void showDevModeDialog()
	{
		// Non-cancelable text prompt. YES hides the keyboard, and only if the typed text equals
		// the fixed phrase does it ask a second YES/NO before turning developer mode on. Any other
		// text closes silently.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText et = new EditText(this);
		alert.setCancelable(false);
		alert.setView(et);

		alert.setPositiveButton("YES", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String value = et.getText().toString();

				// Dismiss the keyboard
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.hideSoftInputFromWindow(et.getWindowToken(), 0);

				if (value.equals("matchboxdev"))
				{
					AlertDialog.Builder confirm = new AlertDialog.Builder(SettingAppActivity.this);
					confirm.setTitle("Dev").setMessage("OPEN DEV?")
							.setPositiveButton("YES", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int whichButton)
								{
									Settings.setDeveloperMode(true);
									Toast.makeText(SettingAppActivity.this,
											"Developer mode has opened ",
											Toast.LENGTH_LONG).show();
									// Shows the row at once rather than waiting for
									// updateDevOpenVisibility on the next rebuild.
									findViewById(R.id.setting_app_devopen).setVisibility(View.VISIBLE);
								}
							}).setNegativeButton("NO", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					}).show();
				}
			}
		});

		alert.setNegativeButton("NO", null);
		alert.show();
	}

	private void finishWithResult()
	{
		// Used by both the back key and the left title icon, so a caller that started this screen
		// for a result sees RESULT_OK either way.
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * 复制图片
	 */
	public static Bitmap copyBitmap(Bitmap bitmap)
	{
		// Returns a new bitmap of the same size holding a pixel-for-pixel copy, or null for null
		// input. The config is ARGB_8888 when the high-memory image option is set, else RGB_565,
		// which has no alpha channel.
		if (bitmap == null)
			return null;
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		Bitmap destBitmap = Bitmap.createBitmap(srcWidth, srcHeight,
				MatchBoxInfos.ImageLoaderOptions.imageOptions.highMemory ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		if (destBitmap != null)
		{
			Canvas canvas = new Canvas(destBitmap);
			// Equal source and destination rects mean the copy is drawn without scaling.
			Rect from = new Rect(0, 0, srcWidth, srcHeight);
			Rect to = new Rect(0, 0, srcWidth, srcHeight);
			canvas.drawBitmap(bitmap, from, to, null); // 把源图画入目标图中
		}
		return destBitmap;
	}

	/**
	 * Copies the view's drawing cache, then recycles the cache, so the returned copy is the only
	 * surviving bitmap; a null cache yields null.
	 */
	private Bitmap captureViewBitmap(View view)
	{
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		Bitmap drawingCache = view.getDrawingCache(true);
		Bitmap bitmap = copyBitmap(drawingCache);
		if (drawingCache != null && !drawingCache.isRecycled())
		{
			drawingCache.recycle();
		}
		view.setDrawingCacheEnabled(false);
		return bitmap;
	}

	/**
	 * 显示版本检查弹出窗
	 * 
	 * @param versionData
	 */
	private void showVersionPopup(final CheckVersionReturn.VersionData versionData)
	{
		// Stored in the field before showing so onKeyDown can dismiss it; the popup is centred
		// over the title-bar root.
		mCheckVersionPopwin = new CheckVersionPopwin(SettingAppActivity.this, versionData, true);
		View.OnClickListener mClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.checkversion_sure:
						mCheckVersionPopwin.startUpdate();
						break;
					case R.id.checkversion_ignore:
						mCheckVersionPopwin.dismiss();
						// Ignore and cancel both store the offered code as the ignored one, as
						// the home page does. Ignore stores the time in seconds;
						// cancel stores 0.
						SharePreferenceUtil.setVersionIgnoreCode(
								getApplicationContext(),
								Integer.valueOf(versionData.getCode()));
						SharePreferenceUtil.setVersionIgnoreTime(getApplicationContext(),
								System.currentTimeMillis() / 1000);
						break;
					case R.id.checkversion_cancel:
						SharePreferenceUtil.setVersionIgnoreCode(getApplicationContext(), Integer.valueOf(versionData.getCode()));
						SharePreferenceUtil.setVersionIgnoreTime(getApplicationContext(), 0L);
						mCheckVersionPopwin.dismiss();
						break;
					default:
						break;
				}
			}

		};
		mCheckVersionPopwin.setOnButtonClickListener(mClickListener);
		mCheckVersionPopwin.showAtLocation((View) findViewById(R.id.fragment_titlebar_root_layout),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * 打开网页(反馈问题)
	 * 
	 * @param title
	 * @param url
	 */
	private void openWebPage(String title, String url)
	{
		// The page address is url followed by buildRequestUrl's '?'-prefixed query, passed with
		// the title under the extras Url and Title.
		Intent intent = new Intent(SettingAppActivity.this, CommonWebView.class);
		intent.putExtra("Url", url + buildRequestUrl());
		intent.putExtra("Title", title);
		startActivity(intent);
	}

	/**
	 * Appends the encoded device model, then a net value from GlobalVariable's mode: 2 gives wifi,
	 * 1 gives gprs, and anything else gives unkown.
	 */
	private void appendDeviceParams(StringBuilder urlBuilder)
	{
		urlBuilder.append("&model=" + Uri.encode(Build.MODEL));

		if (GlobalVariable.getInstance().getMode() == 2)
		{
			urlBuilder.append("&net=wifi");
		}
		else if (GlobalVariable.getInstance().getMode() == 1)
		{
			urlBuilder.append("&net=gprs");
		}
		else
		{
			urlBuilder.append("&net=unkown");
		}
	}

	/**
	 * 绑定视图
	 */
	private void bindViews()
	{
		// Views are looked up again on every call because initViews reruns after each read-mode
		// change.
		titleBarRootLayout = (RelativeLayout) findViewById(R.id.fragment_titlebar_root_layout);
		scrollView = (MyScrollView) findViewById(R.id.setting_app_scrollview);
		baseContainerAlpha = (ImageView) findViewById(R.id.base_container_alpha);
		// The overlay is stretched to fill its parent so the snapshot covers the whole area.
		baseContainerAlpha.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// 版本
		updateVersionHint();

		// 阅读模式开关
		setupReadModeToggle();

		// 音效开关
		setupMusicToggle();

		// 显示字体
		updateTextSizeLabel();

		// 是否开启开发者模式
		updateDevOpenVisibility();

		// 清除缓存
		if (mCacheCleanUtil == null || mCacheCleanUtil.isIdle())
		{
			// When no task exists or the last one is idle, a fresh one is started 100 ms later
			// through a Handler on the current thread's looper.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					startCacheClean();
				}
			}, 100);
		}
		else
		{
			// A task still busy from before a rebuild is not restarted; it gets the new label and
			// its current status text instead.
			TextView mTvCacheSize = (TextView) findViewById(R.id.setting_app_clear_cache_text);
			mTvCacheSize.setText(mCacheCleanUtil.getStatusText());
			mCacheCleanUtil.setTextView(mTvCacheSize);
		}

		// 动画效果渐现
		if (snapshotBitmap != null && !snapshotBitmap.isRecycled())
		{
			// Only set when the read-mode toggle captured a snapshot; the overlay shows the old
			// screen until fadeInContent hides it.
			baseContainerAlpha.setImageBitmap(snapshotBitmap);
			baseContainerAlpha.setVisibility(View.VISIBLE);

			// Runs on a later turn of the message loop, after bindViews returns; a saved scroll
			// position above 0 is restored before the fade.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (savedScrollY > 0)
					{
						scrollView.scrollTo(0, savedScrollY);
					}
					fadeInContent();
				}
			}, 0);
		}
	}

	/**
	 * 如果有新版本的话则显示红点小点
	 */
	private void updateVersionHint()
	{
		// A stored update code above the installed version code, e.g. 30 against 28, adds the dot
		// drawable on the left and the has-new text. Otherwise only the up-to-date text is set.
		if (SharePreferenceUtil.getVersionCodeUpdate(getAppContext()) > Integer.valueOf(StringUtil.getVersionCode(getApplicationContext())))
		{
			((TextView) findViewById(R.id.setting_app_version_text)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.community_main_message_dots_friend,
					0, 0, 0);
			((TextView) findViewById(R.id.setting_app_version_text)).setText(R.string.setting_check_has_new);
		}
		else
		{
			((TextView) findViewById(R.id.setting_app_version_text)).setText(R.string.setting_check_is_new);
		}
	}

	/**
	 * 阅读模式开关
	 */
	private void setupReadModeToggle()
	{
		// The toggle starts on when the stored read mode is 202. Switching writes 202 or 201 both
		// to preferences and to NightModeUtils.
		HchToogleView hch_toogleView_readModeToggle = (HchToogleView) findViewById(R.id.setting_app_toogleview_readmode);
		// 阅读模式开关初始化
		hch_toogleView_readModeToggle.setChecked(SharePreferenceUtil.getReadMode(
				getAppContext()) == 202);
		hch_toogleView_readModeToggle.setOnCheckedChangeListener(new HchToogleView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isOpen)
			{
				if (isOpen)
				{
					SharePreferenceUtil.setReadMode(getAppContext(), 202);
					NightModeUtils.getInstance().setMode(202);
				}
				else
				{
					SharePreferenceUtil.setReadMode(getAppContext(), 201);
					NightModeUtils.getInstance().setMode(201);
				}
				// 夜间模式变化恢复滚动Y坐标
				savedScrollY = scrollView.getScrollY();
				// 快照前依次设置半透明ImageView为不可见去释放其持有的图片，设置快照为null以便被回收
				baseContainerAlpha.setVisibility(View.INVISIBLE);
				baseContainerAlpha.setImageBitmap(null);
				// The snapshot must be captured before applyNightTheme and initViews rebuild the
				// screen. bindViews then shows it and fades the new content in.
				snapshotBitmap = captureViewBitmap(titleBarRootLayout);

				// 夜间模式开关切换，需要重新初始化
				applyNightTheme();
				// initViews calls bindViews, which uses the savedScrollY and snapshotBitmap set
				// just above.
				initViews();
			}
		});
	}

	/**
	 * 音效开关
	 */
	private void setupMusicToggle()
	{
		// Both branches send the same cancel-notification broadcast; only the stored music flag
		// differs.
		HchToogleView hch_toogleView_music = (HchToogleView) findViewById(R.id.setting_app_toogleview_music);
		// 音效开关初始化
		hch_toogleView_music.setChecked(SharePreferenceUtil.isMusicControl(getAppContext()));
		hch_toogleView_music.setOnCheckedChangeListener(new HchToogleView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isOpen)
			{
				if (isOpen)
				{
					SharePreferenceUtil.setMusicControl(getAppContext(), true);

					sendBroadcast(new Intent(
							"cc.raltanix.backtopast.ACTION_CANCEL_NOTIFICAITON"));
				}
				else
				{
					SharePreferenceUtil.setMusicControl(getAppContext(), false);

					sendBroadcast(new Intent(
							"cc.raltanix.backtopast.ACTION_CANCEL_NOTIFICAITON"));
				}
			}
		});
	}

	@Override
	protected void initViews()
	{
		// initViews runs from onCreate and again after each read-mode switch, so every step here
		// must tolerate repeat calls.
		super.initViews();
		setTitleBarContent(R.layout.activity_setting_app);

		// 恢复设置
		setLeftIcon(NightModeUtils.getInstance().getBackgroundRes());
		setTitleText(getString(R.string.setting_app_title));
		showTitleLine();

		bindViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initViews();
	}

	/**
	 * 选项点击响应方法
	 * 
	 * @param v
	 */
	public void onItemSelect(View v)
	{
		switch (v.getId())
		{
		case R.id.setting_app_collection:// 我的收藏
			startActivity(new Intent(SettingAppActivity.this,
					CollectionActivity.class));
			break;
		case R.id.setting_app_textsize:// 字体大小
			// Passes 1 when the current size code is 101 and 2 for any other code, including 102
			// and 103.
			SettingSelectActivity.start(SettingAppActivity.this, "textsize",
					(SharePreferenceUtil.getTextSize(getAppContext()) == 101) ? 1
							: 2);
			break;
		case R.id.setting_app_clear_cache:// 清除缓存
			// Clearing is offered only when a cache task exists and reports it can clean;
			// otherwise the tap does nothing.
			if (mCacheCleanUtil != null && mCacheCleanUtil.canClean())
			{
				showClearCacheConfirm();
			}
			break;
		case R.id.setting_app_rankme:// 给我评分
			openAppMarket();
			break;
		case R.id.setting_app_feedback:// 意见反馈
			openWebPage(getString(R.string.setting_app_feedback),
					getString(R.string.setting_feedback));
			break;
		case R.id.setting_app_check_version:// 版本检测
			// While an update download is running, a toast is shown instead of starting another
			// check.
			if (true == UpdateManager.isDownloading)
			{
				showToast(getString(R.string.setting_check_downloading));
			}
			else
			{
				checkVersion();
			}
			break;
			case R.id.setting_app_matchbox:// 关于
				AppInfoUtils.showAppInfo(this);
			break;
			case R.id.setting_app_devopen:// 前往开发者选项
				startActivity(new Intent(this, SettingDebugActivity.class));
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed: it first closes an open version popup, and only a press with no
		// popup showing finishes with RESULT_OK. Other keys go to the superclass.
		boolean isClickBack = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mCheckVersionPopwin != null && mCheckVersionPopwin.isShowing())
			{
				mCheckVersionPopwin.dismiss();
			}
			else
			{
				finishWithResult();
			}
		}
		else
		{
			isClickBack = super.onKeyDown(keyCode, event);
		}
		return isClickBack;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The label is refreshed on resume only when isTextSizeChanged reports a change.
		if (isTextSizeChanged())
		{
			// Stores the new size in savedTextSize; updateTextSizeLabel then rereads the stored
			// size into the label.
			this.savedTextSize = SharePreferenceUtil.getTextSize(getAppContext());
			updateTextSizeLabel();
		}
	}

	@Override
	protected void onTitleClick()
	{
		// Taps 1 to 10 do nothing; the 11th opens the dialog and resets the count to 0.
		mDevOpenCount += 1;
		if (mDevOpenCount > mDevOpenFlag)
		{
			mDevOpenCount = 0;
			showDevModeDialog();
		}
	}

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finishWithResult();
    }
}
