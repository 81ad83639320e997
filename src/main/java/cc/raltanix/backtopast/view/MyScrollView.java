/*
 * A ScrollView with a rubber-band effect: when a drag goes on past the top or bottom edge, its
 * single child shifts by 0.4 of the finger's travel beyond the edge. On release the child animates
 * back to where it sat at the last layout. Every event is still passed to ScrollView, so normal
 * scrolling goes on; with no child from inflation it acts as a plain ScrollView.
 */
package cc.raltanix.backtopast.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * @Description: 实现滚动视图的自动回弹效果
 * 1.主要代码重写了dispatchTouchEvent事件分发函数。
 * 2.支持ScrollView在滚动到顶部时继续下拉或滚动到底部时继续上拉。
 * 3.只在ScrollView不在顶部或底部时才进行回初值计算（y坐标点微小的变动有时会导致Y偏移量很大）。
 * 4.只在(atTop && dy > 0 || atBottom && dy < 0 || atBottom && atTop)回弹时才移动视图。
 * @FileName: MyScrollView.java
 */
public class MyScrollView extends ScrollView {
	private View contentView; 			// 目标滚动视图的唯一子元素
	private Rect originalRect = new Rect(); 		// 记录子元素原始布局位置
	private float lastY; 					// 手势Y坐标点轨迹坐标
	private boolean atTop = false; 	// 是否滚动至顶部
	private boolean atBottom = false; 			// 是否滚动至底部
	private boolean moved = false;			// 是否回弹

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	/**
	 * Also true whenever the content is shorter than the visible height, e.g. 500 px of content in
	 * an 800 px view.
	 */
	private boolean isAtTop() {
		return (getScrollY() == 0 || (contentView.getHeight() < getHeight()
				+ getScrollY()));
	}

	private boolean isAtBottom() {
		// E.g. 2000 px of content, an 800 px view and scrollY 1200 give 2000 <= 2000, so the view
		// is at the bottom.
		return (contentView.getHeight() <= getHeight() + getScrollY());
	}

	@SuppressLint("DrawAllocation")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.dispatchTouchEvent(ev);
		}

		switch (ev.getAction()) {
		// 手势按下
		case MotionEvent.ACTION_DOWN:
			atTop = false;
			atBottom = false;
			moved = false;

			atTop = isAtTop();
			atBottom = isAtBottom();

			lastY = ev.getY();
			break;
			// 手势弹起
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a drag that actually moved the content triggers the return animation and resets
			// the edge flags. A cancelled gesture springs back the same way.
			if (moved) {
				// 使用Nineoldandroids实现回弹动画效果
				ViewPropertyAnimator.animate(contentView).setDuration(300)
						.translationY(contentView.getTop()
								- originalRect.top);
				atTop = false;
				atBottom = false;
				moved = false;
			}

			break;
			// 手势移动
		case MotionEvent.ACTION_MOVE:
			// lastY stops moving once an edge is reached, so offset is the travel from that point:
			// edge reached at y 300 and finger at 400 gives 100, a shift of 40 px.
			int offset = (int) (ev.getY() - lastY);

			if (offset > 0) {
				// 只在ScrollView不在顶部的时才进行回初值计算（y坐标点微小的变动有时会导致Y偏移量很大）
				if (!atTop) {
					// Away from the edge the baseline follows the finger and the edge is tested
					// again, so the stretch begins where the edge was first reached.
					lastY = ev.getY();
					atTop = isAtTop();
					break;
				}
			}else if (offset < 0) {
				// 只在ScrollView不在底部的时才进行回初值计算
				if (!atBottom) {
					lastY = ev.getY();
					atBottom = isAtBottom();
					break;
				}
			}else {
				break;
			}

			// 只在(atTop && dy > 0 || atBottom && dy < 0 || atBottom && atTop)触发回弹时才移动视图
			if ((atTop && offset > 0) || (atBottom && offset < 0) || (atBottom && atTop)) {
				/** ScrollView在顶部时一直下拉，ScrollView在底部时一直上拉
				 * 或者刚进入界面时ScrollView一直滚动，有可能出现边界判断不正常的情况
				 **/
				ViewHelper.setTranslationY(contentView, offset * 0.4f);
				moved = true;
			}
			break;

		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (getChildCount() > 0) {
			// Set only here, on inflation, and only the first child is moved.
			contentView = getChildAt(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * @Description: 每次布局时记录子元素的位置，作为回弹的原始位置
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (contentView != null) {
			// Recorded after super.onLayout so it holds the child's resting position for the
			// return animation.
			originalRect.set(contentView.getLeft(),
					contentView.getTop(), contentView.getRight(),
					contentView.getBottom());
		}
	}

}
