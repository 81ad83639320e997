/*
 * Shows a two-row picker whose kind comes from the launching intent. For the "textsize" kind it
 * labels both rows and ticks the one matching the passed flag; a tap stores the chosen size and
 * returns RESULT_OK with the kind to the caller. Any other kind hides both rows, so only the title
 * bar is shown. The type must arrive in the "EXTRA_PARAM1" extra, as start() puts it there,
 * because onCreate throws when it is missing or empty.
 */
package cc.raltanix.backtopast.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.ui.base.BaseTitleBarActivity;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;

public class SettingSelectActivity extends BaseTitleBarActivity {

    /**
     * onCreate replaces this default with the intent extra before any tap can read it.
     */
    private String selectType = "textsize";
    /**
     * Row to tick on open: 1 ticks the first row, 2 the second, and any other value ticks none. A
     * missing extra gives 0.
     */
    private int extraValue = 0;


    /**
     * Request code 10 goes back to the caller's onActivityResult along with a result that carries
     * the type under "type".
     */
    public static void start(Activity activity, String type, int flag) {
        Intent intent = new Intent(activity, SettingSelectActivity.class);
        intent.putExtra("EXTRA_PARAM1", type);
        intent.putExtra("EXTRA_PARAM2", flag);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * value 选中的项目如何设置，由type决定
     */
    private void showSelection(String type, int value) {
        // Ticks are set before the type check, so a flag of 1 or 2 turns on a tick even for a type
        // whose rows are hidden right after.
        showCheckImage(value);

        if (type.equalsIgnoreCase("textsize")) {
            ((TextView) findViewById(R.id.setting_select_item_one_tv)).setText("小");
            ((TextView) findViewById(R.id.setting_select_item_two_tv)).setText("大");
            setTitleText("Gift文章字号");
        } else {
            findViewById(R.id.setting_select_item_one).setVisibility(View.GONE);
            findViewById(R.id.setting_select_item_two).setVisibility(View.GONE);
        }
    }

    /**
     * 选择后，存储相应的结果。
     *
     * @param type 选择的类别
     * @param flag 类别所属的选项
     */
    private void saveSelection(String type, int flag) {
        // Flag 1 stores 101 and flag 2 stores 103. Any other flag, or any other type, writes
        // nothing.
        if (type.equalsIgnoreCase("textsize")) {
            if (flag == 1) {
                SharePreferenceUtil.setTextSize(getAppContext(), 101);
            } else if (flag == 2) {
                SharePreferenceUtil.setTextSize(getAppContext(), 103);
            }
        }
    }

    /**
     * Only turns a tick on. The other row's tick keeps whatever visibility the layout gave it.
     */
    private void showCheckImage(int flag) {
        switch (flag) {
            case 1:
                findViewById(R.id.setting_select_item_one_img).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.setting_select_item_two_img).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Unlike showCheckImage, this sets both ticks so that one row shows as chosen. NO_ID or an id
     * that is neither row changes nothing.
     */
    private void updateCheckState(int itemId) {
        if (itemId == View.NO_ID)
            return;

        if (itemId == R.id.setting_select_item_one) {
            findViewById(R.id.setting_select_item_one_img).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_select_item_two_img).setVisibility(View.GONE);
        } else if (itemId == R.id.setting_select_item_two) {
            findViewById(R.id.setting_select_item_one_img).setVisibility(View.GONE);
            findViewById(R.id.setting_select_item_two_img).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the ticks, saves the size for the textsize type, then finishes with RESULT_OK. It
     * does this even when the view is neither row, so every tap returns the type to the caller.
     */
    public void OnItemSelect(View view) {
        updateCheckState(view.getId());
        if (view.getId() == R.id.setting_select_item_one) {
            if (selectType.equalsIgnoreCase("textsize")) {
                saveSelection(selectType, 1);
            }
        } else if (view.getId() == R.id.setting_select_item_two) {
            if (selectType.equalsIgnoreCase("textsize")) {
                saveSelection(selectType, 2);
            }
        }

        Intent data = new Intent();
        data.putExtra("type", selectType);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarContent(R.layout.activity_setting_select);
        // The back icon follows the mode held in memory by NightModeUtils. Until loadMode or
        // setMode runs, that mode is 200, which gives the day icon.
        setLeftIcon(NightModeUtils.getInstance().getBackgroundRes());
        showTitleLine();

        selectType = getIntent().getStringExtra("EXTRA_PARAM1");
        extraValue = getIntent().getIntExtra("EXTRA_PARAM2", 0);

        // Fails at once, because without a type the screen has nothing to show or save.
        if (TextUtils.isEmpty(selectType)) {
            throw new NullPointerException("type can not be null");
        }

        showSelection(selectType, extraValue);
    }

    @Override
    protected void onLeftClick() {
        // No setResult is called on this path, so the caller gets Android's default
        // RESULT_CANCELED.
        super.onLeftClick();
        finish();
    }
}
