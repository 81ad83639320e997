/*
 * A ListView whose rows can be dragged sideways to uncover a back view, while vertical drags still
 * scroll the list. onInterceptTouchEvent classifies each gesture by comparing movement from the
 * down point with the paging touch slop. Horizontal gestures go to a SwipeListViewTouchListener,
 * which is also installed as the touch and scroll listener and holds the swipe settings read from
 * XML attributes. The notify methods relay that listener's events to the client
 * SwipeListViewListener, dropping them when none is set or the position is invalid. dismissItem
 * collapses a row and then reports it to the SwipeListViewDeleteListener.
 */
package cc.raltanix.backtopast.view.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.ListView;

import cc.raltanix.backtopast.R;

import java.util.List;

public class SwipeListView extends ListView {
	private static final int INVALID_POSITION = -1;

	/**
	 * Gesture states: not yet classified, claimed as a horizontal swipe, or claimed as vertical
	 * list scrolling.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING_X = 1;
	private static final int TOUCH_STATE_SCROLLING_Y = 2;

	/** Touch listener impl */
	private SwipeListViewTouchListener touchListener;
	/** Client listener */
	private SwipeListViewListener swipeListener;
	/** Delete listener */
	private SwipeListViewDeleteListener deleteListener;
	/** Current touch state */
	private int touchState = TOUCH_STATE_REST;
	/**
	 * Reference point for classifying the current gesture. It is set on ACTION_DOWN and moved to
	 * the latest point whenever a direction is recorded.
	 */
	private float downX;
	private float downY;
	/**
	 * Paging touch slop in pixels; movement along an axis must exceed it before the gesture counts
	 * as a swipe or a scroll.
	 */
	private int touchSlop;
	
	/**
	 * Ids of the row's front and back views, passed to the touch listener. Zero means unset and
	 * triggers the lookup by name in initFromAttributes.
	 */
	int frontViewId = 0; // frontview resource ID
	int backViewId = 0; // backview resource ID

	/**
	 * The ids are stored before initialisation so that, when both are non-zero, the name lookup is
	 * skipped.
	 */
	public SwipeListView(Context context, int backViewId, int frontViewId) {
		super(context);
		this.frontViewId = frontViewId;
		this.backViewId = backViewId;
		initFromAttributes(null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(attrs);
	}

	/**
	 * Vertical is checked after horizontal, so when both axes pass the slop, vertical wins. With
	 * slop 16, a move of 20 by 20 becomes SCROLLING_Y, while 20 by 10 becomes SCROLLING_X. Below
	 * the slop on both axes the state is left unchanged.
	 */
	private void determineSwipeDirection(float moveX, float moveY) {
		int xDiff = (int) Math.abs(moveX - downX);
		int yDiff = (int) Math.abs(moveY - downY);

		boolean changeHorizontal = xDiff > touchSlop;
		boolean changeVertical = yDiff > touchSlop;

		if (changeHorizontal) {
			touchState = TOUCH_STATE_SCROLLING_X;
			downX = moveX;
			downY = moveY;
		}

		if (changeVertical) {
			touchState = TOUCH_STATE_SCROLLING_Y;
			downX = moveX;
			downY = moveY;
		}
	}

	/**
	 * Without attrs the defaults apply: long press opens, mode 1, all items close when the list
	 * moves, and no offsets or actions.
	 */
	private void initFromAttributes(AttributeSet attrs) {
		boolean swipeOpenOnLongPress = true;
		int swipeMode = 1;
		boolean swipeCloseAllItemsWhenMoveList = true;
		long swipeAnimationTime = 0;
		float swipeOffsetLeft = 0;
		float swipeOffsetRight = 0;
		int swipeDrawableChecked = 0;
		int swipeDrawableUnchecked = 0;
		int swipeActionLeft = 0;
		int swipeActionRight = 0;
		if (attrs != null) {
			TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeRootView);
			swipeMode = styled.getInt(R.styleable.SwipeRootView_swipeMode, 1);
			swipeActionLeft = styled.getInt(R.styleable.SwipeRootView_swipeActionLeft, 0);
			swipeActionRight = styled.getInt(R.styleable.SwipeRootView_swipeActionRight, 0);
			swipeOffsetLeft = styled.getDimension(R.styleable.SwipeRootView_swipeOffsetLeft, 0);
			swipeOffsetRight = styled.getDimension(R.styleable.SwipeRootView_swipeOffsetRight, 0);
			swipeOpenOnLongPress = styled.getBoolean(R.styleable.SwipeRootView_swipeOpenOnLongPress, true);
			swipeAnimationTime = styled.getInteger(R.styleable.SwipeRootView_swipeAnimationTime, 0);
			swipeCloseAllItemsWhenMoveList = styled.getBoolean(R.styleable.SwipeRootView_swipeCloseAllItemsWhenMoveList, true);
			swipeDrawableChecked = styled.getResourceId(R.styleable.SwipeRootView_swipeDrawableChecked, 0);
			swipeDrawableUnchecked = styled.getResourceId(R.styleable.SwipeRootView_swipeDrawableUnchecked, 0);
			frontViewId = styled.getResourceId(R.styleable.SwipeRootView_swipeFrontView, 0);
			backViewId = styled.getResourceId(R.styleable.SwipeRootView_swipeBackView, 0);
			styled.recycle();
		}
		
		// fall back to the default front/back view identifiers
		if(frontViewId == 0 || backViewId == 0){
			frontViewId = getContext().getResources().getIdentifier("swipelist_frontview", "id", getContext().getPackageName());
			backViewId = getContext().getResources().getIdentifier("swipelist_backview", "id", getContext().getPackageName());
			 if(frontViewId == 0 || backViewId == 0)
			 throw new
			 RuntimeException(String.format("You forgot the attributes swipeFrontView or swipeBackView. You can add this attributes or use '%s' and '%s' identifiers",
			 "swipelist_frontview", "swipelist_backview"));
		}

		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
		touchListener = new SwipeListViewTouchListener(this, frontViewId, backViewId);
		// Only positive animation times are forwarded, so zero leaves the touch listener's own
		// default in place.
		if (swipeAnimationTime > 0) {
			touchListener.setAnimationTime(swipeAnimationTime);
		}
		touchListener.setRightOffset(swipeOffsetRight);
		touchListener.setLeftOffset(swipeOffsetLeft);
		touchListener.setSwipeActionLeft(swipeActionLeft);
		touchListener.setSwipeActionRight(swipeActionRight);
		touchListener.setSwipeMode(swipeMode);
		touchListener.setSwipeClosesAllItemsWhenListMoves(swipeCloseAllItemsWhenMoveList);
		touchListener.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
		touchListener.setSwipeDrawableChecked(swipeDrawableChecked);
		touchListener.setSwipeDrawableUnchecked(swipeDrawableUnchecked);
		// The same listener receives touch events directly and through onInterceptTouchEvent, and
		// also receives scroll events through its scroll listener.
		setOnTouchListener(touchListener);
		setOnScrollListener(touchListener.makeScrollListener());
	}
	
	/**
	 * Animates a view's layout height between zero and defaultHeight (or the measured height when
	 * defaultHeight is 0) over defaultDuration milliseconds. Hiding with a 200 px source at
	 * interpolated time 0.25 sets the height to 200 - 50 = 150; showing at the same time sets 50.
	 * On the final frame only the visibility changes, to VISIBLE or GONE.
	 */
	public static void animateViewHeight(final View view,  Animation.AnimationListener animationListener,int defaultHeight, final boolean visible, int defaultDuration) {
    	
    	final int heightSource = defaultHeight == 0 ? view.getMeasuredHeight() : defaultHeight;
    	
    	Animation animation = new Animation() {
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
		        if (interpolatedTime == 1) {
		        	view.setVisibility(visible ? View.VISIBLE : View.GONE);
		        } else {
		        	int heightDistance = visible ? (int)(heightSource * interpolatedTime) : heightSource - (int)( heightSource* interpolatedTime);
		        	view.getLayoutParams().height = heightDistance;
		            view.requestLayout();
		        }
		    }

		    @Override
		    public boolean willChangeBounds() {
		        return true;
		    }
		};
		if(animationListener != null)
	   	 animation.setAnimationListener(animationListener);
		// Duration of the animation in milliseconds
		animation.setDuration(defaultDuration);
		
		// Start the animation on a View
		view.startAnimation(animation);
    }

	/**
	 * Notifies onChoiceStarted
	 */
	protected void notifyChoiceStarted() {
		if (swipeListener != null) {
			swipeListener.onChoiceStarted();
		}
	}

	/**
	 * Notifies onClickFrontView
	 */
	protected void notifyClickFrontView(int position) {
		if (swipeListener != null && position != ListView.INVALID_POSITION) {
			swipeListener.onClickFrontView(position);
		}
	}

	/**
	 * Notifies onClickBackView
	 */
	protected void notifyClickBackView(int position) {
		if (swipeListener != null && position != ListView.INVALID_POSITION) {
			swipeListener.onClickBackView(position);
		}
	}

	/**
	 * Notifies onOpened.
	 * 
	 * @param toRight
	 *            Check if the view is opened to right or left
	 */
	protected void notifyOpened(int position, boolean toRight) {
		if (swipeListener != null && position != ListView.INVALID_POSITION) {
			swipeListener.onOpened(position, toRight);
		}
	}

	/**
	 * Notifies onMove
	 */
	protected void notifyMove(int position, float x) {
		if (swipeListener != null && position != ListView.INVALID_POSITION) {
			swipeListener.onMove(position, x);
		}
	}

	/**
	 * Notifies onStartOpen
	 */
	protected void notifyStartOpen(int position, int action, boolean right) {
		if (swipeListener != null && position != ListView.INVALID_POSITION) {
			swipeListener.onStartOpen(position, action, right);
		}
	}

	/**
	 * Notifies onStartClose
	 */
	protected void notifyStartClose(int position, boolean right) {
		if (swipeListener != null && position != ListView.INVALID_POSITION) {
			swipeListener.onStartClose(position, right);
		}
	}

	/**
	 * Notifies onClosed
	 */
	protected void notifyClosed(int position, boolean fromRight) {
		// The tag of the row's on-screen view is cleared before the listener hears of the close.
		// getChildAt returns null for rows outside the visible range, so nothing is cleared for
		// those.
		View result = getChildAt(position - getFirstVisiblePosition());
		if (result != null) {
			result.setTag(null);
		}
		if (swipeListener != null && position != ListView.INVALID_POSITION) {
			swipeListener.onClosed(position, fromRight);
		}
	}

	/**
	 * Notifies onListChanged
	 */
	protected void notifyListChanged() {
		if (swipeListener != null) {
			swipeListener.onListChanged();
		}
	}

	/**
	 * Notifies onDismiss
	 */
	protected void notifyDismiss(int[] reverseSortedPositions) {
		if (swipeListener != null) {
			swipeListener.onDismiss(reverseSortedPositions);
		}
	}

	/**
	 * Notifies onChoiceChanged
	 * 
	 * @param position
	 * @param selected
	 */
	protected void notifyChoiceChanged(int position, boolean selected) {
		if (swipeListener != null && position != ListView.INVALID_POSITION) {
			swipeListener.onChoiceChanged(position, selected);
		}
	}

	/**
	 * Notifies onChoiceEnded
	 */
	protected void notifyChoiceEnded() {
		if (swipeListener != null) {
			swipeListener.onChoiceEnded();
		}
	}

	protected void notifyFirstListItem() {
		if (swipeListener != null) {
			swipeListener.onFirstListItem();
		}
	}

	protected void notifyLastListItem() {
		if (swipeListener != null) {
			swipeListener.onLastListItem();
		}
	}

	/**
	 * Returns -1 when no client listener is set or the position is invalid.
	 */
	protected int getActionForPosition(int position) {
		if (swipeListener != null && position != ListView.INVALID_POSITION) {
			return swipeListener.getActionForPosition(position);
		}
		return -1;
	}

	/**
	 * Sets the delete listener
	 * 
	 * @param deleteListener
	 *            Delete listener
	 */
	public void setSwipeListViewDeleteListener(
			SwipeListViewDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Collapses the row at an adapter position through animateViewHeight, using its measured
	 * height over 300 ms. It then calls the delete listener and clears the row's tag, in that
	 * order. The position becomes a child index by subtracting the first visible position, so the
	 * row must be on screen.
	 */
	public void dismissItem(final int position) {
		final View itemView = SwipeListView.this.getChildAt(position - getFirstVisiblePosition());
		SwipeListView.animateViewHeight(itemView, new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (deleteListener != null) {
					deleteListener.onItemDeleted(position, itemView);
			  }
				if (itemView != null) {
					itemView.setTag(null);
				}
			}
		}, 0, false, 300);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int action = MotionEventCompat.getActionMasked(ev);
		float x = ev.getX();
		float y = ev.getY();

		// When the list or swiping is disabled, the default ListView interception applies
		// unchanged.
		if (!isEnabled() || !touchListener.isSwipeEnabled()) {
			return super.onInterceptTouchEvent(ev);
		}

		// Once a gesture is horizontal, every event goes to the touch listener and its result
		// decides interception. This state lasts until resetTouchState is called.
		if (touchState == TOUCH_STATE_SCROLLING_X) {
			return touchListener.onTouch(this, ev);
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The ListView records the down event for its own scrolling and the touch listener
			// sees it too. False is returned so that children still receive it.
			super.onInterceptTouchEvent(ev);
			touchListener.onTouch(this, ev);
			touchState = TOUCH_STATE_REST;
			downX = x;
			downY = y;
			return false;
		// Cancel only resets the state and then takes the default path below.
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		// The touch listener sees the up event; it is intercepted only when the gesture was a
		// vertical scroll.
		case MotionEvent.ACTION_UP:
			touchListener.onTouch(this, ev);
			return touchState == TOUCH_STATE_SCROLLING_Y;
		case MotionEvent.ACTION_MOVE:
			// Interception starts only when the move is vertical, handing the rest of the gesture
			// to ListView scrolling. A horizontal result is picked up by the early branch on the
			// next event.
			determineSwipeDirection(x, y);
			return touchState == TOUCH_STATE_SCROLLING_Y;
		default:
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Item state in the touch listener is reset for the new adapter. It is reset again after
		// every data change, once the client has been told the list changed. Each call registers a
		// new observer on the adapter it receives.
		super.setAdapter(adapter);
		touchListener.resetItems();
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				notifyListChanged();
				touchListener.resetItems();
			}
		});

	}

	/**
	 * Resets the touch state
	 */
	public void resetTouchState() {
		// This is the only place that leaves TOUCH_STATE_SCROLLING_X, which onInterceptTouchEvent
		// otherwise keeps routing to the touch listener.
		touchState = TOUCH_STATE_REST;
	}

	/**
	 * Close all items
	 */
	public void closeAllItems() {
		touchListener.closeOpenedItems();
	}

	/**
	 * Set the right offset
	 * 
	 * @param offsetRight
	 *            Offset
	 */
	public void setOffsetRight(float offsetRight) {
		touchListener.setRightOffset(offsetRight);
	}

	/**
	 * Set the left offset
	 * 
	 * @param offsetLeft
	 *            Offset
	 */
	public void setOffsetLeft(float offsetLeft) {
		touchListener.setLeftOffset(offsetLeft);
	}

	/**
	 * Sets the swipe mode
	 * 
	 * @param swipeMode
	 *            SwipeMode
	 */
	public void setSwipeMode(int swipeMode) {
		touchListener.setSwipeMode(swipeMode);
	}

	/**
	 * Return action on left
	 * 
	 * @return Action
	 */
	public int getSwipeActionLeft() {
		return touchListener.getSwipeActionLeft();
	}

	/**
	 * Return action on right
	 * 
	 * @return Action
	 */
	public int getSwipeActionRight() {
		return touchListener.getSwipeActionRight();
	}

	/**
	 * Set action on left
	 * 
	 * @param swipeActionLeft
	 *            Action
	 */
	public void setSwipeActionLeft(int swipeActionLeft) {
		touchListener.setSwipeActionLeft(swipeActionLeft);
	}

	/**
	 * Set action on right
	 * 
	 * @param swipeActionRight
	 *            Action
	 */
	public void setSwipeActionRight(int swipeActionRight) {
		touchListener.setSwipeActionRight(swipeActionRight);
	}

	/**
	 * Set if all item opened will be close when the user move ListView
	 * 
	 * @param swipeCloseAllItemsWhenMoveList
	 */
	public void setSwipeCloseAllItemsWhenMoveList(
			boolean swipeCloseAllItemsWhenMoveList) {
		touchListener.setSwipeClosesAllItemsWhenListMoves(swipeCloseAllItemsWhenMoveList);
	}

	/**
	 * Set if the user can open an item with long press on cell
	 * 
	 * @param swipeOpenOnLongPress
	 */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		touchListener.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
	}

	/**
	 * Sets the animation time when the user drops the cell
	 * 
	 * @param animationTime
	 *            milliseconds
	 */
	public void setAnimationTime(long animationTime) {
		touchListener.setAnimationTime(animationTime);
	}

	/**
	 * Sets the delegate
	 */
	public void setSwipeListViewListener(SwipeListViewListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	/**
	 * Enables or disables swiping of the cells
	 * 
	 * @param enabled
	 */
	public void setSwipeEnable(boolean enabled) {
		touchListener.setSwipeEnabled(enabled);
	}

	/**
	 * Return the number of selected items
	 * 
	 * @return
	 */
	public int getCountSelected() {
		return touchListener.getCountSelected();
	}

	/**
	 * Returns selected items positions
	 * 
	 * @return
	 */
	public List<Integer> getPositionsSelected() {
		return touchListener.getPositionsSelected();
	}

	/**
	 * Check if there is open items
	 * 
	 * @return
	 */
	public boolean hasOpenedItem() {
		return touchListener.hasOpenedItems();
	}

	/**
	 * Resets the active item and clears the active position.
	 */
	public void resetSwipeActions() {
		// The order matters: clearing the active position first would pass -1 to resetItem.
		touchListener.resetItem(touchListener.getActivePosition());
		touchListener.setActivePosition(INVALID_POSITION);
	}
}
