/*
 * Developer screen that shows the current backend host and device details and lets a tester switch
 * servers. onCreate inflates the layout, binds views through ButterKnife, then fills in the text.
 * Each of the three server buttons ends in showSwitchServerDialog. On YES it stores the server
 * type in HostUtils, also stores the typed address for the custom type -1, and refreshes the host
 * and info text.
 */
package cc.raltanix.backtopast.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.network.HostUtils;
import cc.raltanix.backtopast.ui.base.BaseTitleBarActivity;
import cc.raltanix.backtopast.utils.AppInfoUtils;
import cc.raltanix.backtopast.utils.ToastUtil;

import cn.jpush.android.api.JPushInterface;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;

public class SettingDebugActivity extends BaseTitleBarActivity
{
	/**
	 * Package-private so the injector can assign them; they stay null until ButterKnife.inject
	 * runs.
	 */
	TextView titleServerText;
	EditText urlEditText;
	Button normalServerButton;
	Button testServerButton;
	Button userDefineServerButton;
	TextView serverText;
	TextView infoText;
	ScrollView infoScrollView;

	private void showCurrentHost()
	{
		serverText.setText("当前地址:\n" + HostUtils.getHost());
		showDeviceInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitleBarContent(R.layout.setting_activity_layout);
		setLeftIcon(R.drawable.community_back);
		setTitleText("开发者功能");
		showTitleLine();
		// Injection must follow setTitleBarContent, which sets the layout holding these views, and
		// precede showCurrentHost, which reads them.
		ButterKnife.inject(this);

		showCurrentHost();
	}

	@Override
	protected void onLeftClick()
	{
		super.onLeftClick();
		finish();
	}

	public void switchToNormalServer()
	{
		// Preset types: 100 here and 101 for the test server; neither passes an address.
		switchServer(100);
	}

	public void switchToTestServer()
	{
		switchServer(101);
	}

	public void switchToUserDefinedServer()
	{
		String url = urlEditText.getText().toString();
		// Empty input shows a toast and opens no dialog; any non-empty text is passed on as typed.
		if (!TextUtils.isEmpty(url))
		{
			showSwitchServerDialog(-1, url);
		}
		else
		{
			ToastUtil.showToast(SettingDebugActivity.this, "自定义地址不能为空");
		}

	}

	public void switchServer(final int serverType)
	{
		showSwitchServerDialog(serverType, null);
	}

	public void showSwitchServerDialog(final int serverType, final String url)
	{
		new AlertDialog.Builder(this)
				.setTitle("切换后台服务器地址")
				.setMessage("将会重新登录，确定？")
				.setPositiveButton("YES", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The type is stored before the custom address; NO leaves both unchanged.
						HostUtils.setServerType(serverType);
						// -1 表示自定义地址
						if (serverType == -1)
						{
							HostUtils.setCustomHost(url);
						}
						showCurrentHost();
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
	}

	public void showDeviceInfo()
	{
		// Lines are appended in order inside one try, so an exception stops at that line but keeps
		// and shows everything appended before it.
		StringBuffer sb = new StringBuffer();
		PackageManager manager = getPackageManager();
		try
		{
			sb.append("支持调试:" + AppInfoUtils.isDebuggable(this));

			sb.append("\n渠道名称:" + AppInfoUtils.getChannel(getAppContext()));
			sb.append("\n\n极光ID:" + JPushInterface.getRegistrationID(getAppContext()));
			sb.append("\n小米推送ID:" + MiPushClient.getRegId(getAppContext()));

			PackageInfo info = manager.getPackageInfo(getApplication().getPackageName(), 0);
			sb.append("\n当前版本:" + info.versionCode);
			sb.append("\n版本编号:" + info.versionName);

			long time = info.firstInstallTime;

			File file = new File(info.applicationInfo.publicSourceDir);
			// File length in bytes is converted to MB, e.g. 3,145,728 bytes gives 3.0; a zero
			// length is printed as 0.0.
			float fileSize = file.length();
			if (fileSize > 0)
			{
				fileSize = (float) (fileSize / 1024.0 / 1024.0);
			}

			sb.append("\n\n程序大小:" + fileSize + "MB");

			ApplicationInfo appInfo = info.applicationInfo;
			sb.append("\n\n程序名称:" + appInfo.loadLabel(getPackageManager()).toString());
			sb.append("\n程序包名:" + appInfo.packageName);

			sb.append("\n程序权限:" + appInfo.permission);
			sb.append("\n文件路径:" + info.applicationInfo.publicSourceDir);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The text stays hidden only when nothing was appended, as when the first lookup throws.
		if (!TextUtils.isEmpty(sb.toString()))
		{
			infoText.setVisibility(View.VISIBLE);
			infoText.setText(sb.toString());
		}
	}
}
