/*
 * Builds the home screen as a swipeable pager with one fragment per home-page item, fed either
 * from the local database cache or from a network request. Data goes from loadCachedData or
 * requestHomeData into homePageData. SaveDataRunnable then calls populateFragments to turn the
 * items into fragments and a music list, setupPagerAdapter to attach them, and sends a handler
 * message that leads to showPager. homePageData, fragments, positionById and musicList are shared
 * state that populateFragments rebuilds from scratch. setupContentViews must run before any
 * loading, because the loaders use the views it looks up. The intent extras id and type name a
 * target item whose page is opened once, after the next load.
 */
package cc.raltanix.backtopast.ui.main;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.CheckVersionReturn;
import cc.raltanix.backtopast.models.HomePageDataBean;
import cc.raltanix.backtopast.models.HomePageDataInfo;
import cc.raltanix.backtopast.network.com.homepage.HomePageCom;
import cc.raltanix.backtopast.services.music.MusicInfo;
import cc.raltanix.backtopast.ui.base.BaseTitleBarActivity;
import cc.raltanix.backtopast.ui.main.db.HomePageDataInfoDao;
import cc.raltanix.backtopast.ui.main.fragment.HomePageAdFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePageEssayFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePageMusicFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePagePoetryFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePageTopicFragment;
import cc.raltanix.backtopast.ui.setting.SettingAppActivity;
import cc.raltanix.backtopast.utils.NetworkUtil;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;
import cc.raltanix.backtopast.utils.imageloader.IHomePageCallBack;
import cc.raltanix.backtopast.view.CheckVersionPopwin;
import cc.raltanix.backtopast.view.MyViewPager;
import cc.raltanix.backtopast.view.sharepopwin.SharePopwinUtil;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the pager's refresh callback through onRefresh and onRefreshTooFast, and receives
 * page callbacks through onPageCallback, where location indexes homePageData's item list.
 */
public class HomePageActivity extends BaseTitleBarActivity implements IHomePageCallBack, MyViewPager.IHomeDataRefreshCallBack{

    /** 显示首页数据的ViewPager */
    private MyViewPager viewPager;
    /** 首页数据的pageAdapter */
    private MyPagerAdapter pagerAdapter;
    /** 首页数据的fragment集合 */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    
    /** 目标文章的id */
    private String targetId;
    
    /** 目标文章的类型 */
    private String targetType;

    /** 存储ItemData对应的id和id对应的位置 */
    protected HashMap<String, Integer> positionById = new HashMap<String, Integer>();
    /** 重新加载按钮 */
    private RelativeLayout reloadLayout;

    /** 加载图片 */
    private ImageView loadingImage;
    
    /** 所有的music的id集合 */
    private ArrayList<String> musicIds = new ArrayList<String>();

    /** 和客户端交互的数据表现形式*/
    protected HomePageDataBean homePageData;
    
    /** 传递给播放service的musicList */
    public ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
    
    /** 需要跳转到的页面的位置，默认为第一页 */
    private int pendingPosition = 0;
    
    /** 首次加载 */
    private boolean firstLoad = true;

    /** 收到消息后显示Pager */
    Handler handler = new Handler(  
            new Handler.Callback() {  
              
                @Override  
                public boolean handleMessage(android.os.Message msg) {  
                   // Any message, whatever its what value, shows the pager. SaveDataRunnable sends
                   // one after attaching the adapter, so showPager runs on a later pass of the
                   // looper of the thread that constructed the activity.
                   showPager();
                    return false;  
                }  
            }  
    );  


    /**
     * 请求首页数据，并延迟显示版本提示
     */
    private void loadAndCheckVersion() {
       // The version popup is scheduled 3000 ms later on the decor view whether or not the request
       // succeeds. showVersionPopup does nothing unless the launching intent carries version_data.
       requestHomeData();
       //检查版本
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                showVersionPopup();
            }
        }, 3000);
    }

    /**
     * 加载缓存数据
     */
    private void loadCachedData() {
        // Rebuilds a HomePageDataBean from the cached rows and marks it successful with error code
        // "0". When loadAll returns null or no rows, homePageData is left unchanged, which
        // loadInitialData reads as having no cache.
        HomePageDataInfoDao mDao = new HomePageDataInfoDao(
                this.getApplicationContext());
        List<HomePageDataInfo> cachedDatas = mDao.loadAll();
        if (cachedDatas != null && cachedDatas.size() != 0) {
            homePageData = new HomePageDataBean();
            homePageData.setError_code("0");
            homePageData.setError_msg("");
            List<HomePageDataBean.ItemData> homePageBeanData = new ArrayList<HomePageDataBean.ItemData>();
            for (HomePageDataInfo mInfo : cachedDatas) {
                HomePageDataBean.ItemData mItemInfo = new HomePageDataBean.ItemData();
                mItemInfo.setType(mInfo.getTypeInfo());
                mItemInfo.setTypename(mInfo.getTypename());
                mItemInfo.setInfos(mInfo);
                homePageBeanData.add(mItemInfo);
            }
            homePageData.setData(homePageBeanData);
        }
        // The DAO is closed whether or not any rows were found.
        mDao.close();
    }

    /**
     * 从网络请求首页数据
     */
    private void requestHomeData() {
    	// The first call uses the full-screen loading animation and clears firstLoad. Later calls,
    	// from a pull refresh, a refresh intent or the reload button, show only the title-bar
    	// progress indicator.
    	viewPager.setRefreshing(true);
    	if(firstLoad){
    		loadingImage.setVisibility(View.VISIBLE);
    		firstLoad = false;
    	}else{
    		setProgressVisibility(View.VISIBLE);
    	}
		HomePageCom.getHomePage(this, new Response.Listener<HomePageDataBean>() {
			@Override
			public void onResponse(HomePageDataBean homePageDataBean) {
                // Only a successful response applies the data. Otherwise the indicators are hidden,
                // the refresh ends and the server's error code and message are shown.
                if(homePageDataBean.isSuccess()){
               	    loadingImage.setVisibility(View.GONE);
                	viewPager.setRefreshing(false);
                	setProgressVisibility(View.GONE);
                	onDataReceived(homePageDataBean);
                }else{
               	    loadingImage.setVisibility(View.GONE);
                	viewPager.setRefreshing(false);
                	setProgressVisibility(View.GONE);
                	showErrorMessage(homePageDataBean.getError_code_Int(), homePageDataBean.getError_msg());
                }
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingImage.setVisibility(View.GONE);
				viewPager.setRefreshing(false);
				setProgressVisibility(View.GONE);
			    // The reload button and the error toast appear only when nothing has been loaded
			    // yet. With cached or earlier data on screen, a failed request just ends the
			    // refresh.
			    if(homePageData == null){
				    reloadLayout.setVisibility(View.VISIBLE);
				    showToast(R.string.http_error);
			    }
			}
		});
	}
    
    /**
     * 设置Pager的数据
     */
    private void setupPagerAdapter(){
        // 设置数据
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // A fresh adapter is made on every load, so the pager rebuilds all of its pages from the
        // current fragments list.
        viewPager.setAdapter(pagerAdapter);
        // 设置显示位置
        try {
        	// pendingPosition is a pager index set by restorePosition or reloadAfterSettings, and
        	// it is applied only when in range. For example, 7 with 5 pages is ignored and the
        	// pager stays at the new adapter's start.
        	if(pagerAdapter.getCount() > pendingPosition){
            	viewPager.setCurrentItem(pendingPosition);
            }
            // The target and the pending position are cleared so that later loads, such as a pull
            // refresh, do not jump back to the same item unless a new intent sets a target again.
            pendingPosition = 0;
            targetId = null;
            targetType = null;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The pull distance that triggers a refresh is one tenth of the screen width, for
            // example 108 px on a 1080 px wide display.
            viewPager.setRefreshDistance(dm.widthPixels/10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示Pager
     */
    private void showPager() {
        // Runs after the adapter is attached: it leaves the refreshing state and hides both the
        // loading animation and the reload button.
        viewPager.setRefreshing(false);
        viewPager.setpagerCount();
        loadingImage.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.GONE);
    }

    /**
     * 清除所有的fragment
     */
    private void clearFragments() {
        // Calls onDetach directly on each held fragment and nulls its slot, but keeps the list
        // length. populateFragments clears the list afterwards.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) != null) {
                fragments.get(i).onDetach();
                fragments.set(i, null);
            }
        }
    }
    
    /**
     * 设置后重新加载数据
     */
    private void reloadAfterSettings(){
    	// The pager is rebuilt only when the text size changed and home data has loaded. The new
    	// size is stored first so the next check compares against it.
    	if(isNightModeChanged() && homePageData != null){
    	    // Storing the current mode first means the next return from settings compares against
    	    // it. A non-zero current page is kept, because restorePosition only overrides a
    	    // pendingPosition of 0, so the rebuilt pager reopens the same page.
    	    savedNightMode = SharePreferenceUtil.getReadMode(getAppContext());
            pendingPosition = viewPager.getCurrentItem();
            clearFragments();
    	    // The views and the pager are set up again from the data already in memory, with no
    	    // network request.
    	    initViews();
    		setupContentViews();
    		populateFragments(homePageData);
            setupPagerAdapter();
    		showPager();
    	}    	
    }

    /**
     * 显示版本更新
     */
    private void showVersionPopup() {
        // Shows only when the launching intent carries a version_data extra, which
        // MainActivity.start adds when it is given one.
        if (getIntent().getSerializableExtra("version_data") != null) {
            try {
                final CheckVersionReturn.VersionData versionData = (CheckVersionReturn.VersionData) getIntent()
                    .getSerializableExtra("version_data");
                final CheckVersionPopwin popup = new CheckVersionPopwin(HomePageActivity.this, versionData, true);
                popup.setOnButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.checkversion_sure:
                                popup.startUpdate();
                                popup.dismiss();
                                break;

                            // Ignore stores the offered version code together with the current
                            // time in whole seconds. Cancel stores the same code with a time of 0.
                            case R.id.checkversion_ignore:
                                popup.dismiss();
                                SharePreferenceUtil.setVersionIgnoreCode(getApplicationContext(),
                                        Integer.valueOf(versionData.getCode()));
                                SharePreferenceUtil.setVersionIgnoreTime(getApplicationContext(),
                                        System.currentTimeMillis() / 1000);
                                break;

                            case R.id.checkversion_cancel:
                                SharePreferenceUtil.setVersionIgnoreCode(getApplicationContext(),
                                        Integer.valueOf(versionData.getCode()));
                                SharePreferenceUtil.setVersionIgnoreTime(getApplicationContext(), 0L);
                                popup.dismiss();
                                break;

                            default:
                                break;
                        }
                    }
                });
                // The popup is centred on the rl_root view. Exceptions while reading the extra or
                // building and showing the popup are printed, and no popup appears.
                popup.showAtLocation((View) findViewById(R.id.rl_root), Gravity.CENTER, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 首页中显示 内容部门的data  的适配器
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter{

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from the activity's fragments list, so page count and order
            // follow what populateFragments last built.
            return fragments.get(position);
        }

		@Override
		public Object instantiateItem(View contanier, int position) {
			return super.instantiateItem(contanier, position);
		}
		
		@Override
		public int getCount() {
			return fragments.size();
		}
    }

    /**
     * 添加音乐数据
     *
     * @param itemData
     */
    private void addMusicInfo(HomePageDataBean.ItemData.Info itemData) {
        // Copies the item's id, title, thumbnail, mp3 address, author, size and date into a
        // MusicInfo. It is appended to musicList, the list broadcast to the player at the end of
        // populateFragments.
        if (itemData != null) {
        	MusicInfo musicInfo = new MusicInfo();
        	musicInfo.setId(itemData.getId());
        	musicInfo.setMusicName(itemData.getTitle());
        	musicInfo.setMusicThumb(itemData.getThumb());
        	musicInfo.setMusicUri(itemData.getMp3());
        	musicInfo.setSongerName(itemData.getAuthor());
        	musicInfo.setHeight(itemData.getHeight());
        	musicInfo.setWidth(itemData.getWidth());
        	musicInfo.setDate(itemData.getDate());
        	musicList.add(musicInfo);
        }
    }


    /**
     * 网络请求后得到数据
     *
     * @param homeData
     */
    private void onDataReceived(HomePageDataBean homeData) {
        // isSameFirstData returns false for every input, so any non-null response replaces
        // homePageData and is applied and saved through setDataAndSave.
        if (homeData != null) {
        	if(this.homePageData == null){
        		setDataAndSave(homeData);
        	}else{
        		// 已经获取到得数据和服务器端的数据一样
                if(isSameFirstData(homeData)){
                }else{
                	setDataAndSave(homeData);
                }
        	}
        }
    }

    /**
     * 记录目标文章对应的位置
     *
     * @param type
     * @param id
     * @param location
     */
    private void restorePosition(String type, String id, int location) {
        // Records only the first match, and only while no position is pending. location is the
        // pager index, fragments.size() before this item's fragment is added. It differs from the
        // data index when earlier items have an unrecognised type: with music, an unrecognised
        // type, then a target article, the data index is 2 but the pager index is 1.
        if (pendingPosition == 0 && !TextUtils.isEmpty(targetType)
                && !TextUtils.isEmpty(targetId) && targetType.equals(type)
                && targetId.equals(id)) {
            pendingPosition = location;
        }
    }

    /**
     * 和内存中的数据对比，看是否相同（目前总是返回false）
     *
     * @param homeData
     * @return
     */
    private boolean isSameFirstData(HomePageDataBean homeData) {
        // Both calls fetch the first item's info and discard it, and the result is false in every
        // case.
        homePageData.getFirstDataInfo().getInfos();
        homeData.getFirstDataInfo().getInfos();
        return false;
    }

    /**
     * 保存数据，更新UI并写入数据库
     * @param homeData
     */
    private void setDataAndSave(HomePageDataBean homeData) {
        // Thread.run is called directly, so SaveDataRunnable mode 1 runs synchronously on the
        // calling thread. The pager is rebuilt and the database rewritten before this method
        // returns.
        this.homePageData = homeData;
        new Thread(new SaveDataRunnable(this.homePageData, 1)).run();
    }

    /**
     * 解析数据转换成为fragment的集合和音乐播放的集合
     * @param mHomepageData
     */
    private void populateFragments(HomePageDataBean mHomepageData) {
    	// Every derived collection is cleared first, so positions and music indexes start from
    	// zero for the new data.
    	this.homePageData = mHomepageData;
        // 添加数据
    	positionById.clear();
        fragments.clear();
        musicIds.clear();
        musicList.clear();
        int number = this.homePageData.getData().size();
        for(int i = 0;i<number;i++){
    	    HomePageDataBean.ItemData item = this.homePageData.getData().get(i);
            // A null item or null info stops the whole loop, so every later item is dropped as
            // well, not just the bad one.
            if (item == null) {
                break;
            }
            HomePageDataBean.ItemData.Info itemData = item.getInfos(); 
    	    if (itemData == null) {
                break;
            }
    	    // positionById maps an item id to its data index i. It is filled before the type
    	    // check, so items of an unrecognised type get an entry but no page. onNewIntent and
    	    // the share event use these values as positions.
    	    positionById.put(itemData.getId(), i);
    	    restorePosition(item.getType(), item.getInfos().getId(), fragments.size());
    	    if ("music".equals(item.getType())) {
                musicIds.add(itemData.getId());
                addMusicInfo(itemData);
                HomePageMusicFragment homePageMusic = new HomePageMusicFragment();
                Bundle args = new Bundle();
                args.putInt("position", i);
                // musicUrlIndex is this song's index in musicIds and musicList. For example, the
                // third music item gets 2 however many other items come before it.
                args.putInt("musicUrlIndex", musicIds.size() - 1);
                args.putSerializable("homePageMusicData", itemData);
                homePageMusic.setArguments(args);
                fragments.add(homePageMusic);
            } else if ("article".equals(item.getType())) {
            	HomePageEssayFragment homePageEssay = new HomePageEssayFragment();
                Bundle args = new Bundle();
                args.putInt("position", i);
                args.putSerializable("homePageArticleData", itemData);
                homePageEssay.setArguments(args);
                fragments.add(homePageEssay);
            } else if ("poetry".equals(item.getType())) {
                HomePagePoetryFragment homePagePoetry = new HomePagePoetryFragment();
                Bundle args = new Bundle();
                args.putInt("position", i);
                args.putSerializable("homePagePoetryData", itemData);
                homePagePoetry.setArguments(args);
                fragments.add(homePagePoetry);
            } else if ("topic".equals(item.getType())) {
                HomePageTopicFragment homePageTopic = new HomePageTopicFragment();
                Bundle args = new Bundle();
                args.putInt("position", i);
                args.putSerializable("homePageTopicData", itemData);
                homePageTopic.setArguments(args);
                fragments.add(homePageTopic);
            } else if ("ad".equals(item.getType())) {
                HomePageAdFragment homePageAd = new HomePageAdFragment();
                Bundle args = new Bundle();
                args.putInt("position", i);
                args.putSerializable("homePageAdData", itemData);
                homePageAd.setArguments(args);
                fragments.add(homePageAd);
            } 
      }
        
      //分发加载 音乐事件
      Intent intent = new Intent("cc.raltanix.backtopast.ACTION_PLAY_ITEM");
      // The rebuilt music list is broadcast even when it is empty, tagged as coming from the home
      // page.
      intent.putExtra("musicList", musicList);
      intent.putExtra("where", "homepage");
      sendBroadcast(intent);
    }
    
    /**
     * 设置最开始的UI布局
     */
    private void setupContentViews() {
    	// setTitleBarContent installs the home layout under the title bar, so every findViewById
    	// below depends on it running first. Icons are chosen per night mode.
    	setTitleBarContent(R.layout.activity_homepage_layout);
    	setRightImage(NightModeUtils.getInstance().choose(R.drawable.icon_setting,R.drawable.icon_setting_ng));
    	setMiddleImage(NightModeUtils.getInstance().choose(R.drawable.title_logo,R.drawable.title_logo_night));
    	setProgressVisibility(View.GONE);
    	if(NightModeUtils.getInstance().isNightModeSaved(getAppContext())){
    		showTitleLine();
    	}
        // The target item for restorePosition comes from the launching intent. After a return from
        // settings, this reads the same intent again.
        targetId = getIntent().getStringExtra("id");
        targetType = getIntent().getStringExtra("type");
        
        viewPager = (MyViewPager) findViewById(R.id.homepage_fragment_viewpager);
        ImageView refreshImageView = (ImageView) findViewById(R.id.homepage_fragment_img_refresh);
        refreshImageView.setImageResource(NightModeUtils.getInstance().choose(R.drawable.left_refresh_bg,R.drawable.left_refresh_bg_night));
        viewPager.setRefreshImageView(refreshImageView);
        TextView refreshTextView= (TextView)findViewById(R.id.homepage_fragment_tv_tips);
        viewPager.setRefreshTextView(refreshTextView);
        viewPager.setHomePageRefreshCallBack(this);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        loadingImage = (ImageView) findViewById(R.id.homepage_fragment_img_loading);
        // The loading image's drawable is cast to AnimationDrawable, so the layout must give it an
        // animation list.
        AnimationDrawable loadinImageAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadinImageAnimation.start();
        reloadLayout = (RelativeLayout) findViewById(R.id.homepage_fragment_re_reload);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The reload button hides itself, restarts the loading animation and repeats the
                // full network load along with the delayed version check.
                reloadLayout.setVisibility(View.GONE);
                loadingImage.setVisibility(View.VISIBLE);
                AnimationDrawable loadinImageAnimation = (AnimationDrawable) loadingImage.getDrawable();
                loadinImageAnimation.start();
                HomePageActivity.this.loadAndCheckVersion();
            }
        });

    }
    
    /**
     * 加载初始的数据
     */
    private void loadInitialData() {
        // The cache is read only when offline or when the activity was opened from a thumbnail
        // click. On a normal online start homePageData is still null, so the network load runs.
        if(!NetworkUtil.isNetworkAvailable(getApplicationContext())
        		||getIntent().getBooleanExtra("isStartForClickThumb", false)){
        	loadCachedData();
        }
        
        if (homePageData == null || homePageData.getData().size() == 0) {
        	loadAndCheckVersion();
        } else {
        	// Cached data is shown with mode 3, which builds the pager without rewriting the
        	// database, and it runs synchronously because run is called directly. The offline
        	// toast is skipped for thumbnail launches.
        	new Thread(new SaveDataRunnable(homePageData, 3)).run();
        	if(!getIntent().getBooleanExtra("isStartForClickThumb", false)){
        		showToast("离线阅读");
        	}
        }
        
    }

    @Override
	public void onPageCallback(int location, String shareStr) {
		// location is used directly as an index into homePageData's item list.
		HomePageDataBean.ItemData item = homePageData.getData().get(location);
		HomePageDataBean.ItemData.Info itemData = item.getInfos();
		SharePopwinUtil.showSharePopwin(this, findViewById(R.id.fragment_titlebar_root_layout),itemData, shareStr,location);
	}

    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the settings screen started from onRightClick.
        if (requestCode == 100 && 
        		resultCode == SettingAppActivity.RESULT_OK) {
        	reloadAfterSettings();
        }
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised before the views. setupContentViews must come before
        // loadInitialData, because loading touches viewPager, loadingImage and reloadLayout.
        ShareSDK.initSDK(this.getAppContext());
        // 初始化View
        setupContentViews();
        loadInitialData();
    }
    
    public class SaveDataRunnable implements Runnable {

        private HomePageDataBean data;
        /**
         * 1 rebuilds the pager and then writes the database, 2 only writes, and 3 only rebuilds.
         */
        private int mode; // 区分数据库的处理方式

        public SaveDataRunnable(HomePageDataBean data, int mode) {
            this.data = data;
            this.mode = mode;
        }

        @Override
        public void run() {
            switch (mode) {
                // Mode 1 has no break, so after rebuilding the UI it continues into mode 2 and
                // writes the same data to the database.
                case 1:
                    //更新UI，然后继续写入数据库
                	populateFragments(data);
                    setupPagerAdapter();    
                    // The message is queued, so showPager runs after this runnable finishes rather
                    // than right away.
                    handler.sendEmptyMessage(1);
                case 2:
                    // 将新的数据写入数据库，覆盖旧的数据
                    List<HomePageDataInfo> infoList = new ArrayList<HomePageDataInfo>();
                    for (HomePageDataBean.ItemData itemData : data.getData()) {
                        HomePageDataInfo info = new HomePageDataInfo(itemData);
                        info.setTypeInfo(itemData.getType());
                        info.setTypename(itemData.getTypename());
                        infoList.add(info);
                    }
                    HomePageDataInfoDao mDao = new HomePageDataInfoDao(getApplicationContext());
                    // The table is emptied before the insert, so the cache holds only the latest
                    // data set.
                    mDao.clearAll();
                    mDao.insertAll(infoList);
                    mDao.close();
                   
                    break;
                case 3:
                    //更新UI
                	populateFragments(data);
                    setupPagerAdapter();    
                    handler.sendEmptyMessage(1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	if(intent != null){
    		// A refresh intent sets a new target. Unless a refresh is already running, it also
    		// scrolls to the first page after 200 ms and requests fresh data. While refreshing,
    		// only the target changes, and the running request's result uses it.
    		if(intent.getBooleanExtra("isStartForRefresh", false)){
    			targetId = intent.getStringExtra("id");
        		targetType = intent.getStringExtra("type");
        		if(viewPager != null && !viewPager.getRefreshing()){
    		    	viewPager.postDelayed(new Runnable() {
						@Override
						public void run() {
							viewPager.setCurrentItem(0, true);
						}
					}, 200);
    	    		requestHomeData();
    	    	}
    		}else if(intent.getBooleanExtra("isStartForClickThumb", false)){
    			// A thumbnail intent jumps to the position stored for the id in positionById, and
    			// only when that position is within the adapter's page count.
    			if(positionById.get(intent.getStringExtra("id")) != null){
    				int position = positionById.get(intent.getStringExtra("id"));
    				if(viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > position
    				     && position > -1 ){
    				   viewPager.setCurrentItem(position, true);
    				}
    		    }
    		}
    	}
	}

	@Override
	protected void onRightClick() {
        // Request code 100 is the one onActivityResult checks in order to reload after settings.
        startActivityForResult(new Intent(HomePageActivity.this,SettingAppActivity.class), 100);
    }

	@Override
	public void onRefresh() {
		// Invoked through IHomeDataRefreshCallBack when the pager's pull gesture asks for new
		// data.
		requestHomeData();
	}

	@Override
	public void onRefreshTooFast() {
		// Invoked when the pager reports that refreshes were requested too close together.
		showToast("刷新太频繁啦，等一会再刷哦!");
	}
		
	
}
