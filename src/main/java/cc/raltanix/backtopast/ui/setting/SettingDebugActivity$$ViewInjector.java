/*
 * ButterKnife injector for SettingDebugActivity. inject looks up each view by id in the given
 * source and casts it into the matching activity field. It also attaches debounced click handlers
 * to the three server buttons, which call the activity's switch methods. reset sets all eight
 * bound fields back to null. The fields are assigned directly, so they must stay visible to this
 * class within the package.
 */
package cc.raltanix.backtopast.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.raltanix.backtopast.R;

/**
 * The bound on T lets inject assign straight to SettingDebugActivity's fields and call its
 * methods.
 */
public class SettingDebugActivity$$ViewInjector<T extends SettingDebugActivity> implements ButterKnife.Injector<T>
{
	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		target.titleServerText  = finder.castView((View) finder.findRequiredView(source, R.id.tv_title_server, "field 'tvTitleServer'"), R.id.tv_title_server, "field 'tvTitleServer'");
		target.urlEditText  = finder.castView((View) finder.findRequiredView(source, R.id.et_url, "field 'etUrl'"), R.id.et_url, "field 'etUrl'");
		// Each button is looked up once into view, then both cast into its field and given a click
		// handler, so the field and the listener refer to the same view.
		view = finder.findRequiredView(source, R.id.btn_server_nomal, "field 'btnServerNomal' and method 'btn_server_nomalOnClick'");
		target.normalServerButton  = finder.castView(view, R.id.btn_server_nomal, "field 'btnServerNomal'");
		// DebouncingOnClickListener passes accepted clicks to doClick, and each handler only
		// forwards to one public method of the target.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.switchToNormalServer();

			}
		});
		view = finder.findRequiredView(source, R.id.btn_server_test, "field 'btnServerTest' and method 'btn_server_testOnClick'");
		target.testServerButton  = finder.castView(view, R.id.btn_server_test, "field 'btnServerTest'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.switchToTestServer();

			}
		});
		view = finder.findRequiredView(source, R.id.btn_server_userdefine, "field 'btnServerUserdefine' and method 'btn_server_userdefineOnClick'");
		target.userDefineServerButton  = finder.castView(view, R.id.btn_server_userdefine, "field 'btnServerUserdefine'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.switchToUserDefinedServer();

			}
		});
		target.serverText  = finder.castView((View) finder.findRequiredView(source, R.id.tv_server, "field 'tvServer'"), R.id.tv_server, "field 'tvServer'");
		target.infoText  = finder.castView((View) finder.findRequiredView(source, R.id.tv_info, "field 'tvInfo'"), R.id.tv_info, "field 'tvInfo'");
		target.infoScrollView  = finder.castView((View) finder.findRequiredView(source, R.id.sv_view, "field 'svView'"), R.id.sv_view, "field 'svView'");
	}

	@Override
	public void reset(T target)
	{
		target.titleServerText = null;
		target.urlEditText = null;
		target.normalServerButton = null;
		target.testServerButton = null;
		target.userDefineServerButton = null;
		target.serverText = null;
		target.infoText = null;
		target.infoScrollView = null;
	}
}
