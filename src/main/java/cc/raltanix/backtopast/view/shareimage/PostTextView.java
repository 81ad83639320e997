/*
 * Centres its text horizontally while it fits on one line, and left-aligns it once it wraps,
 * deciding again after every measure pass.
 */
package cc.raltanix.backtopast.view.shareimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class PostTextView extends TextView {
	public PostTextView(Context context) {
		super(context);
	}
	
	public PostTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (getLineCount() <= 1)
			setGravity(Gravity.CENTER_HORIZONTAL);
		else 
			setGravity(Gravity.LEFT);
	}
}
