/*
 * An ImageView used as an on/off switch: a click flips the checked state, swaps the image between
 * two drawable ids and then tells the listener. The night drawables are chosen once, at
 * construction, from the saved night-mode setting, and the view starts out checked.
 */
package cc.raltanix.backtopast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.utils.NightModeUtils;

/**
 * 描述：开关按钮
 */
public class HchToogleView extends ImageView {
    private boolean checked = false;
    private int checkedDrawableId = R.drawable.ios7_switch_on;
    private int uncheckedDrawableId = R.drawable.ios7_switch_off;

    private OnCheckedChangeListener checkedListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public HchToogleView(Context context) {
        super(context);
        init(context);
    }

    public HchToogleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HchToogleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called only from the click handler, so a setChecked call from code never reaches the
     * listener.
     */
    private void notifyCheckedChanged() {
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(getChecked());
        }
    }

    private View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The state is flipped before the listener is notified, so the listener receives the
            // new value.
            setChecked(!getChecked());
            notifyCheckedChanged();
        }
    };

    private void init(Context context) {
        initDrawables(context);

        setOnClickListener(clickListener);

        setChecked(true);
    }

    private void initDrawables(Context context) {
        // Read only at construction; a later change to the saved setting leaves these drawables as
        // they are.
        if (NightModeUtils.getInstance().isNightModeSaved(context)) {
            checkedDrawableId = R.drawable.ios7_switch_on_night;
            uncheckedDrawableId = R.drawable.ios7_switch_off_night;
        }
    }

    private int getCheckedId() {
        // An id of 0 falls back to the default day drawable.
        if (checkedDrawableId == 0) {
            checkedDrawableId = R.drawable.ios7_switch_on;
        }

        return checkedDrawableId;
    }

    private int getUncheckedId() {
        if (uncheckedDrawableId == 0) {
            uncheckedDrawableId = R.drawable.ios7_switch_off;
        }

        return uncheckedDrawableId;
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * Updates the image and the flag together and never notifies the listener.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            setImageResource(getCheckedId());
            this.checked = true;
        } else {
            setImageResource(getUncheckedId());
            this.checked = false;
        }
    }

    /**
     * Takes effect on the next setChecked, since the current image stays until then; an id of 0 is
     * ignored.
     */
    public void setDrawableCheckedId(int id) {
        if (id != 0) {
            checkedDrawableId = id;
        }
    }

    public void setDrawableUncheckedId(int id) {
        if (id != 0) {
            uncheckedDrawableId = id;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }
}
