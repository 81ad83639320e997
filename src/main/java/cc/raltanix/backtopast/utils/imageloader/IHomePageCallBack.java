/*
 * Callback reporting a page position together with a type string.
 */
package cc.raltanix.backtopast.utils.imageloader;

public interface IHomePageCallBack {
	void onPageCallback(int position, String type);
}
