/*
 * Callbacks that SwipeListView forwards from its touch listener for row swipes, clicks, choices,
 * dismissals, list changes and list ends. Each single-position callback is skipped for an invalid
 * position.
 */
package cc.raltanix.backtopast.view.swipelistview;

public interface SwipeListViewListener{
	
	/**
	 * Asked per row; SwipeListView returns -1 in its place when no listener is set.
	 */
	public int getActionForPosition(int position);
	public void onOpened(int position, boolean toRight);
	public void onClosed(int position, boolean fromRight);
	public void onListChanged();
	public void onMove(int position, float x);
	public void onStartOpen(int position, int action, boolean right);
	public void onStartClose(int position, boolean right);
	public void onClickFrontView(int position);
	public void onClickBackView(int position);
	
	public void onDismiss(int[] reverseSortedPositions);

	public void onChoiceChanged(int position, boolean selected);

	public void onChoiceStarted();

	public void onChoiceEnded();
	
	public void onFirstListItem();
	public void onLastListItem();
}
