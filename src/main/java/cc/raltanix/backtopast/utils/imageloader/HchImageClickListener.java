/*
 * Callback for a tap on a shown image, given its display URL and original URL.
 */
package cc.raltanix.backtopast.utils.imageloader;

public interface HchImageClickListener {
	void onImageClick(String imageUrl, String originalUrl);
}
