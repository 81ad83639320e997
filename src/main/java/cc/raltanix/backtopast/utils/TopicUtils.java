/*
 * Sets a TextView's text and, when the topic type maps to an icon for the current day or night
 * mode, appends a space and that icon as an inline image after the text.
 */
package cc.raltanix.backtopast.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import cc.raltanix.backtopast.view.VerticalImageSpan;
import cc.raltanix.backtopast.view.topictextview.TopicTypeUtil;

public class TopicUtils {
	//添加诗词话题图标
	public static void setTopicText(TextView tv, String txt, String topicType) {
		if (tv == null) {
			return;
		}
		
		if (TextUtils.isEmpty(txt)) {
			tv.setText("");
		} else {
			tv.setText(txt);
			// A result of 0 means this type has no icon, so the plain text set above stays as it
			// is.
			int res = TopicTypeUtil.getTopicIconRes(topicType, NightModeUtils.getInstance().isNightMode());
			if (res == 0) {
				return;
			}
			
			SpannableString spanString;
			try {
				// The placeholder word is covered end to end by the span, so only the image is
				// drawn in its place.
				spanString = new SpannableString("icon");
				VerticalImageSpan imageSpan = new VerticalImageSpan(tv.getContext(), res);
				spanString.setSpan(imageSpan, 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				
				tv.append(" ");  //增加空格，使诗和标识分开
				tv.append(spanString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
