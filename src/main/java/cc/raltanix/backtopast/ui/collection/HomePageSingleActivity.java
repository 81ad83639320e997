/*
 * Shows one collected entry on its own page, chosen by the type of the PersonColletionListData
 * passed in the homePageData extra. showHomePageFragment picks a fragment for that type and gives
 * it the entry's info, with scrolling off and position 0. Music, article, poetry and topic each
 * get a page. Video, thread and any other type leave the container empty.
 */
package cc.raltanix.backtopast.ui.collection;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.PersonCollectionListDataReturn;
import cc.raltanix.backtopast.ui.base.BaseTitleBarActivity;
import cc.raltanix.backtopast.ui.main.fragment.HomePageEssayFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePageMusicFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePagePoetryFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePageTopicFragment;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.imageloader.IHomePageCallBack;

/**
 * 
 * 从收藏列表点击的单独的首页详情项
 * 
 */
public class HomePageSingleActivity extends BaseTitleBarActivity implements IHomePageCallBack {

	/**
	 * Page callbacks are ignored; this screen holds a single page.
	 */
	@Override
	public void onPageCallback(int index, String title) {

	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarContent(R.layout.homepage_single_fragment_layout);
		setTitleRes(R.string.app_name);
		setLeftIcon(NightModeUtils.getInstance().getBackgroundRes());
		// Any saved mode other than 201 applies night colors.
		if (savedNightMode != 201) {
			applyNightColors();
		}
			
		// A recreated activity gets its page back from the fragment manager.
		if (savedInstanceState == null) {
			showHomePageFragment();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onLeftClick() {
		super.onLeftClick();
		finish();
	}

	private void showHomePageFragment(){
		// Nothing is added when the homePageData extra is missing.
		PersonCollectionListDataReturn.PersonColletionListData tmpInfos = (PersonCollectionListDataReturn.PersonColletionListData)this.getIntent().getSerializableExtra("homePageData");
		if(tmpInfos!=null){
			Bundle bundle = new Bundle();
			bundle.putBoolean("isCanScroll", false);
			bundle.putInt("position", 0);
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			if("music".equals(tmpInfos.getType())){
				HomePageMusicFragment musicFragment = new HomePageMusicFragment();
				bundle.putSerializable("homePageMusicData", tmpInfos.getInfos());
				// musicUrlIndex is the entry's place in the play list broadcast by
				// CollectionActivity.sendMusicPlayList. isStartForClickThumb defaults to false
				// when the caller does not set it.
				bundle.putInt("musicUrlIndex", tmpInfos.getMusicListIndex());
				bundle.putBoolean("isStartForClickThumb",getIntent().getBooleanExtra("isStartForClickThumb", false));
				musicFragment.setArguments(bundle);
				// Each branch adds its fragment to the root view instead of replacing it, which is
				// why onCreate skips this after recreation.
				fragmentManager.beginTransaction()
					.add(R.id.homepage_single_fragment_rootview, musicFragment).commit();
			}else if("article".equals(tmpInfos.getType())){
				HomePageEssayFragment essayFragment = new HomePageEssayFragment();
				bundle.putSerializable("homePageArticleData", tmpInfos.getInfos());
				essayFragment.setArguments(bundle);
				fragmentManager.beginTransaction()
					.add(R.id.homepage_single_fragment_rootview, essayFragment).commit();
			}else if("poetry".equals(tmpInfos.getType())){
				HomePagePoetryFragment poetryFragment = new HomePagePoetryFragment();
				bundle.putSerializable("homePagePoetryData", tmpInfos.getInfos());
				poetryFragment.setArguments(bundle);
				fragmentManager.beginTransaction()
					.add(R.id.homepage_single_fragment_rootview, poetryFragment).commit();
			}else if("video".equals(tmpInfos.getType())){

			}else if("topic".equals(tmpInfos.getType())){
				HomePageTopicFragment topicFragment = new HomePageTopicFragment();
				bundle.putSerializable("homePageTopicData", tmpInfos.getInfos());
				topicFragment.setArguments(bundle);
				fragmentManager.beginTransaction()
				.add(R.id.homepage_single_fragment_rootview, topicFragment).commit();
			}else if("thread".equals(tmpInfos.getType())){

			}
		}
	}
	
}
