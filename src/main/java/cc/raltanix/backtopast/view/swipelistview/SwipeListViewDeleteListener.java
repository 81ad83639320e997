/*
 * Receives a row's position and view from SwipeListView.dismissItem once its collapse animation
 * ends.
 */
package cc.raltanix.backtopast.view.swipelistview;

import android.view.View;

public interface SwipeListViewDeleteListener {
	public void onItemDeleted(int position, View cell);
}
