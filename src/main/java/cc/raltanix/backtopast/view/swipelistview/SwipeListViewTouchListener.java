/*
 * Touch and scroll logic of SwipeListView. It keeps per-position open, side and checked flags in
 * three lists, and follows one gesture at a time in the down fields. It calls the list's notify
 * methods as rows start, move, open, close, get dismissed or change choice. The three lists are
 * sized by resetItems, which must run whenever the adapter or its count changes; touches on
 * positions past their size are ignored. A down picks the row, a move past the touch slop starts
 * the swipe and cancels the list's own handling, and the release decides the outcome from velocity
 * or distance.
 */
package cc.raltanix.backtopast.view.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides a row's front view sideways over its back view. Swipe modes: 0 none, 1 both directions,
 * 2 right only, 3 left only. Actions (per direction, or per row from getActionForPosition when it
 * is 0 or more): 0 reveal the back view, 1 dismiss the row, 2 toggle the row's choice; any other
 * value slides back. A release past half the opening distance, or a fling, performs the action.
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {
	/**
	 * ListView's -1 for no row.
	 */
	private static final int INVALID_POSITION = ListView.INVALID_POSITION;

	private static final int SWIPE_MODE_NONE = 0;
	private static final int SWIPE_MODE_BOTH = 1;
	private static final int SWIPE_MODE_RIGHT = 2;
	private static final int SWIPE_MODE_LEFT = 3;

	private static final int SWIPE_ACTION_REVEAL = 0;
	private static final int SWIPE_ACTION_DISMISS = 1;
	private static final int SWIPE_ACTION_CHOICE = 2;

	private SwipeListView swipeListView;
	private int frontViewId;
	private int backViewId;
	/**
	 * Horizontal travel in pixels a move must exceed to count as a swipe; vertical travel beyond
	 * it hands the gesture to the list.
	 */
	private int slop;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	/**
	 * Slide duration in ms; the default is the platform's short animation time.
	 */
	private long animationTime;
	/**
	 * Pixels of the front view left on screen when a row is open to that side. Example: width 1080
	 * and rightOffset 200 put an open-right row at translation 880.
	 */
	private float rightOffset = 0;
	private float leftOffset = 0;
	/**
	 * Used for rows whose getActionForPosition is negative.
	 */
	private int swipeActionLeft = SWIPE_ACTION_REVEAL;
	private int swipeActionRight = SWIPE_ACTION_REVEAL;
	private int swipeMode = SWIPE_MODE_BOTH;
	private boolean swipeClosesAllItemsWhenListMoves = true;
	private boolean swipeOpenOnLongPress = true;
	private int swipeDrawableChecked = 0;
	private int swipeDrawableUnchecked = 0;
	private boolean swipeEnabled = true;
	/**
	 * Set when a row opens. Only resetItems or setActivePosition clear it, so after the row closes
	 * it still names that row.
	 */
	private int activePosition = INVALID_POSITION;

	/** Per adapter position, rebuilt by resetItems */
	private List<Boolean> opened = new ArrayList<Boolean>();
	/**
	 * openedRight only means something where opened is true, and is true when the row opened to
	 * the right (positive translation).
	 */
	private List<Boolean> openedRight = new ArrayList<Boolean>();
	/**
	 * checked changes only through the choice action, and holds the selection that
	 * getPositionsSelected reads.
	 */
	private List<Boolean> checked = new ArrayList<Boolean>();

	// state of the current gesture
	private int downPosition = INVALID_POSITION;
	private float downX;
	private float downY;
	/**
	 * Front view translation at the down: 0 for a closed row, the open translation for an open
	 * one. Each move is added to it.
	 */
	private float startTranslation;
	private View frontView;
	private View backView;
	private boolean swiping;
	private boolean swipingRight;
	/**
	 * Action chosen when the swipe starts; the release applies it to closed rows.
	 */
	private int swipeAction;
	private VelocityTracker velocityTracker;

	/**
	 * Whether the last scroll callback saw the first or the last row, so that each arrival is
	 * reported once.
	 */
	private boolean atFirstItem;
	private boolean atLastItem;

	/** Opens the pressed row when the finger stays down without swiping */
	private Runnable longPress = new Runnable() {
		@Override
		public void run() {
			// Runs on the list's message queue after the long-press timeout; a swipe start, a
			// vertical scroll or a lift removes it first. It opens to the right only in right-only
			// mode, and to the left otherwise.
			if (!swiping && downPosition != INVALID_POSITION && !opened.get(downPosition)) {
				backView.setVisibility(View.VISIBLE);
				openItem(downPosition, swipeMode == SWIPE_MODE_RIGHT);
				// the rest of this touch neither swipes nor clicks
				downPosition = INVALID_POSITION;
			}
		}
	};

	/**
	 * The front and back ids are looked up inside each row view, and a row that lacks either
	 * cannot be swiped.
	 */
	public SwipeListViewTouchListener(SwipeListView swipeListView, int frontViewId, int backViewId) {
		this.swipeListView = swipeListView;
		this.frontViewId = frontViewId;
		this.backViewId = backViewId;
		ViewConfiguration vc = ViewConfiguration.get(swipeListView.getContext());
		slop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = swipeListView.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setRightOffset(float rightOffset) {
		this.rightOffset = rightOffset;
	}

	public void setLeftOffset(float leftOffset) {
		this.leftOffset = leftOffset;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public int getSwipeActionLeft() {
		return swipeActionLeft;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	public int getSwipeActionRight() {
		return swipeActionRight;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeClosesAllItemsWhenListMoves(boolean swipeClosesAllItemsWhenListMoves) {
		this.swipeClosesAllItemsWhenListMoves = swipeClosesAllItemsWhenListMoves;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	public void setSwipeDrawableChecked(int swipeDrawableChecked) {
		this.swipeDrawableChecked = swipeDrawableChecked;
	}

	public void setSwipeDrawableUnchecked(int swipeDrawableUnchecked) {
		this.swipeDrawableUnchecked = swipeDrawableUnchecked;
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	public boolean isSwipeEnabled() {
		return swipeEnabled;
	}

	public void setActivePosition(int activePosition) {
		this.activePosition = activePosition;
	}

	/** Position of the row opened last */
	public int getActivePosition() {
		return activePosition;
	}

	/**
	 * Forgets every row's state for the adapter's current count and puts the visible front views
	 * back in place.
	 */
	public void resetItems() {
		// No adapter counts as 0 rows, so every touch is ignored until a later reset.
		int count = swipeListView.getAdapter() == null ? 0 : swipeListView.getAdapter().getCount();
		opened.clear();
		openedRight.clear();
		checked.clear();
		for (int i = 0; i < count; i++) {
			opened.add(false);
			openedRight.add(false);
			checked.add(false);
		}
		activePosition = INVALID_POSITION;
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			View front = swipeListView.getChildAt(i).findViewById(frontViewId);
			if (front != null) {
				// Cancelling first stops running slides from overriding the zero translation.
				front.animate().cancel();
				front.setTranslationX(0);
			}
		}
	}

	/** Closes the row at position if it is open */
	public void resetItem(int position) {
		// Positions out of range and closed rows are ignored, so closeOpenedItems can call this
		// for every row.
		if (position < 0 || position >= opened.size() || !opened.get(position)) {
			return;
		}
		final boolean right = openedRight.get(position);
		final int closedPosition = position;
		// The flag clears at once. notifyClosed comes when the slide ends, or immediately when the
		// row is off screen and has no view.
		opened.set(position, false);
		Runnable closed = new Runnable() {
			@Override
			public void run() {
				swipeListView.notifyClosed(closedPosition, right);
			}
		};
		View front = frontViewAt(position);
		if (front == null) {
			closed.run();
		} else {
			moveTo(front, 0, closed);
		}
	}

	public void closeOpenedItems() {
		for (int i = 0; i < opened.size(); i++) {
			resetItem(i);
		}
	}

	public boolean hasOpenedItems() {
		return opened.contains(true);
	}

	public int getCountSelected() {
		return getPositionsSelected().size();
	}

	/**
	 * Positions come out in ascending order.
	 */
	public List<Integer> getPositionsSelected() {
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < checked.size(); i++) {
			if (checked.get(i)) {
				positions.add(i);
			}
		}
		return positions;
	}

	/**
	 * Closes the open rows when the user starts scrolling the list (if enabled) and reports
	 * reaching the first and the last item.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the start of a finger-driven scroll closes rows; a fling that continues
				// after release does not.
				if (swipeClosesAllItemsWhenListMoves && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					closeOpenedItems();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean first = firstVisibleItem == 0;
				if (first && !atFirstItem) {
					swipeListView.notifyFirstListItem();
				}
				atFirstItem = first;
				// Example: 10 rows, first visible 7 and 3 visible gives 10 >= 10, so the last row
				// is reached. An empty list counts as both first and last.
				boolean last = firstVisibleItem + visibleItemCount >= totalItemCount;
				if (last && !atLastItem) {
					swipeListView.notifyLastListItem();
				}
				atLastItem = last;
			}
		};
	}

	/**
	 * Returns true only while a row is being swiped. The list also calls this from
	 * onInterceptTouchEvent, so a down event can arrive twice.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		if (!swipeEnabled || swipeMode == SWIPE_MODE_NONE) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			swipeListView.removeCallbacks(longPress);
			swiping = false;
			// Both coordinates are relative to the list. The child index is the position minus the
			// first visible position.
			downPosition = swipeListView.pointToPosition((int) ev.getX(), (int) ev.getY());
			View child = downPosition == INVALID_POSITION ? null
					: swipeListView.getChildAt(downPosition - swipeListView.getFirstVisiblePosition());
			frontView = child == null ? null : child.findViewById(frontViewId);
			backView = child == null ? null : child.findViewById(backViewId);
			// The check against opened.size() covers rows added since the last resetItems.
			if (frontView == null || backView == null || downPosition >= opened.size()) {
				downPosition = INVALID_POSITION;
				return false;
			}
			// A closed row's back view is hidden while the finger is down, so that its buttons
			// don't take taps meant for the row; it is shown again when a swipe starts or the
			// finger lifts.
			backView.setVisibility(opened.get(downPosition) ? View.VISIBLE : View.INVISIBLE);
			downX = ev.getX();
			downY = ev.getY();
			startTranslation = frontView.getTranslationX();
			if (velocityTracker != null) {
				velocityTracker.recycle();
			}
			// A fresh tracker for each gesture; the previous one is recycled first.
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(ev);
			if (swipeOpenOnLongPress) {
				swipeListView.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			// Returns false so the list still handles the down for clicks and scrolling.
			return false;
		}
		case MotionEvent.ACTION_MOVE: {
			if (downPosition == INVALID_POSITION) {
				return false;
			}
			velocityTracker.addMovement(ev);
			float deltaX = ev.getX() - downX;
			float deltaY = ev.getY() - downY;
			if (!swiping) {
				// Once past the slop, vertical wins ties: dx 10 and dy 10 with slop 8 give up the
				// row.
				if (Math.abs(deltaY) > slop && Math.abs(deltaY) >= Math.abs(deltaX)) {
					// the list scrolls: this gesture is not a swipe
					swipeListView.removeCallbacks(longPress);
					downPosition = INVALID_POSITION;
					return false;
				}
				// Under the slop nothing moves yet, and the long press is still pending.
				if (Math.abs(deltaX) <= slop) {
					return false;
				}
				boolean right = deltaX > 0;
				boolean isOpened = opened.get(downPosition);
				// A closed row in a one-way mode ignores the wrong direction but keeps
				// downPosition, so a later move the right way can still start the swipe. Open rows
				// move either way.
				if (!isOpened && (swipeMode == SWIPE_MODE_RIGHT && !right || swipeMode == SWIPE_MODE_LEFT && right)) {
					return false;
				}
				swipeListView.removeCallbacks(longPress);
				swiping = true;
				swipingRight = right;
				int action = swipeListView.getActionForPosition(downPosition);
				// A row's own action (0 or more) takes precedence over the per-direction setting.
				swipeAction = action >= 0 ? action : (right ? swipeActionRight : swipeActionLeft);
				backView.setVisibility(View.VISIBLE);
				if (isOpened) {
					swipeListView.notifyStartClose(downPosition, openedRight.get(downPosition));
				} else {
					swipeListView.notifyStartOpen(downPosition, swipeAction, right);
				}
				// the list must not turn this gesture into a click or a scroll
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				swipeListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			// a closed row only moves in the direction it started in
			if (!opened.get(downPosition) && (deltaX > 0) != swipingRight) {
				deltaX = 0;
			}
			// Example: a row open to the left at -880 and dragged right by 300 is at -580.
			// notifyMove gets this absolute translation.
			frontView.setTranslationX(startTranslation + deltaX);
			swipeListView.notifyMove(downPosition, startTranslation + deltaX);
			// Returning true from here on consumes the move, so the list does not scroll.
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			swipeListView.resetTouchState();
			swipeListView.removeCallbacks(longPress);
			if (backView != null) {
				// Undoes the hiding done at the down, whether or not the row was swiped.
				backView.setVisibility(View.VISIBLE);
			}
			if (downPosition == INVALID_POSITION) {
				return false;
			}
			int position = downPosition;
			downPosition = INVALID_POSITION;
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (!swiping) {
				// A tap clicks the back view of an open row and the front view of a closed one. A
				// cancel without a swipe clicks nothing.
				if (up) {
					if (opened.get(position)) {
						swipeListView.notifyClickBackView(position);
					} else {
						swipeListView.notifyClickFrontView(position);
					}
				}
				return false;
			}
			swiping = false;
			velocityTracker.addMovement(ev);
			// Velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			float deltaX = ev.getX() - downX;
			boolean isOpened = opened.get(position);
			boolean direction = isOpened ? openedRight.get(position) : swipingRight;
			// A fling counts only between the platform limits and in the same direction as the
			// drag.
			boolean fling = Math.abs(velocityX) >= minFlingVelocity && Math.abs(velocityX) <= maxFlingVelocity
					&& (velocityX > 0) == (deltaX > 0);
			// A cancel never swaps. Example: width 1080 and rightOffset 200 give an open distance
			// of 880, so a drag over 440 swaps even without a fling.
			boolean swap = up && (fling || Math.abs(deltaX) > Math.abs(openedTranslation(direction)) / 2);
			// Example: a row open to the right (positive) and dragged left gives (deltaX > 0)
			// false, which differs from true, so it closes. Dragging further right only slides it
			// back open.
			if (isOpened) {
				// only a move back towards the closed place closes an open row
				if (swap && (deltaX > 0) != direction) {
					resetItem(position);
				} else {
					moveTo(frontView, openedTranslation(direction), null);
				}
			} else if (!swap) {
				moveTo(frontView, 0, null);
			} else if (swipeAction == SWIPE_ACTION_REVEAL) {
				openItem(position, swipingRight);
			} else if (swipeAction == SWIPE_ACTION_DISMISS) {
				dismissItem(position, frontView);
			} else if (swipeAction == SWIPE_ACTION_CHOICE) {
				// The row returns to its place; only the checked flag and the background change.
				moveTo(frontView, 0, null);
				toggleChoice(position, frontView);
			} else {
				moveTo(frontView, 0, null);
			}
			return true;
		}
		default:
			return false;
		}
	}

	private View frontViewAt(int position) {
		// Null for rows that are not on screen.
		View child = swipeListView.getChildAt(position - swipeListView.getFirstVisiblePosition());
		return child == null ? null : child.findViewById(frontViewId);
	}

	/** Front view translation of a row opened to the given side */
	private float openedTranslation(boolean right) {
		int width = swipeListView.getWidth();
		// Example: width 1080 and leftOffset 150 give -930.
		return right ? width - rightOffset : -(width - leftOffset);
	}

	private void moveTo(View front, float translationX, final Runnable endAction) {
		// endAction runs when the slide ends; when it is null, nothing runs.
		front.animate().translationX(translationX).setDuration(animationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (endAction != null) {
							endAction.run();
						}
					}
				});
	}

	private void openItem(final int position, final boolean right) {
		// State is set before the slide, so a touch during it already sees the row as open.
		// notifyOpened follows when the slide ends.
		opened.set(position, true);
		openedRight.set(position, right);
		activePosition = position;
		// The row must be on screen, because its front view is looked up by position.
		moveTo(frontViewAt(position), openedTranslation(right), new Runnable() {
			@Override
			public void run() {
				swipeListView.notifyOpened(position, right);
			}
		});
	}

	/** Slides the row out, then reports it dismissed and puts the front view back */
	private void dismissItem(final int position, final View front) {
		// Slides by the full list width in the direction of the swipe. The per-position flags are
		// not shifted here.
		moveTo(front, swipingRight ? swipeListView.getWidth() : -swipeListView.getWidth(), new Runnable() {
			@Override
			public void run() {
				swipeListView.notifyDismiss(new int[] { position });
				front.setTranslationX(0);
			}
		});
	}

	private void toggleChoice(int position, View front) {
		boolean selected = !checked.get(position);
		checked.set(position, selected);
		int count = getCountSelected();
		// count is taken after the toggle. The first selection makes it 1 and starts choice mode,
		// the last deselection makes it 0 and ends it, and notifyChoiceChanged comes between the
		// two.
		if (selected && count == 1) {
			swipeListView.notifyChoiceStarted();
		}
		swipeListView.notifyChoiceChanged(position, selected);
		if (!selected && count == 0) {
			swipeListView.notifyChoiceEnded();
		}
		int drawable = selected ? swipeDrawableChecked : swipeDrawableUnchecked;
		// A drawable id of 0 leaves the background unchanged.
		if (drawable != 0) {
			front.setBackgroundResource(drawable);
		}
	}
}
