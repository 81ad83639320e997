/*
 * Shows one advertisement entry as an image whose width is the screen width minus side padding.
 * onCreate reads the entry from the "homePageAdData" argument. onCreateView replaces the base
 * click listener, so a tap asks for confirmation and then opens the entry's URL with an
 * ACTION_VIEW intent. onDestroy recycles the loaded image.
 */
package cc.raltanix.backtopast.ui.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.raltanix.backtopast.Constants.MatchBoxInfos;
import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.HomePageDataBean;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.utils.imageloader.HchImageClickListener;
import cc.raltanix.backtopast.utils.imageloader.HchImageView;
import cc.raltanix.backtopast.view.dialog.DialogUtil;

/**
 * 首页的广告
 * 
 */
public class HomePageAdFragment extends BaseHomePageFragment {

	/**
	 * Given in dp; dp() converts it to pixels, and the result is subtracted once from the screen
	 * width.
	 */
	private static int sidePadding = 30; //图片的左右外边距

	private void openUrl(final String url) {
		if (!StringUtil.isBlank(url)) {
			// A blank URL shows no dialog. The intent starts only after the user confirms, and any
			// failure to start it, such as no app handling the URL, is caught and only logged.
			DialogUtil.DialogClickListener listener = new DialogUtil.DialogClickListener() {

				@Override
				public void onConfirm() {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {

				}
			};
			DialogUtil.showConfirmDialog(getActivity(), listener);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_homepage_ad_layout,
				container, false);
		imageWidth = MatchBoxInfos.DeviceInfomation
				.getScreenWidth(getContext()) - dp(sidePadding);
		imageView = (HchImageView) view
				.findViewById(R.id.homepage_ad_hchimageview);
		
		// This must be assigned before loadImage, because setImage receives whichever listener is
		// in the field at the time of that call.
		imageClickListener = new HchImageClickListener() {
			
			@Override
			public void onImageClick(String imageUrl, String originalUrl) {
				openUrl(itemInfo.getUrl());
			}
		};
		loadImage();
		
		return view;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			itemInfo = (HomePageDataBean.ItemData.Info) bundle.getSerializable("homePageAdData");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageView.getImageHolder().recycleImage();
	}
}
