/*
 * Shows one topic entry on the home page: cover image, title, optional HTML intro, view count, and
 * like and share counts under a bottom action bar. onCreate reads the item, the scroll flag and
 * the position from the arguments and registers for EventBus events. onCreateView injects the
 * views, fills them from the item and starts the image load. Like and share taps go to toggleLike
 * and the page callback. Counts change only when a matching HomePageLikeEvent or ShareEvent comes
 * back, which also keeps the item's is_zan and is_fav in step with the card.
 */
package cc.raltanix.backtopast.ui.main.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.raltanix.backtopast.Constants.MatchBoxInfos;
import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.HomePageDataBean;
import cc.raltanix.backtopast.utils.AppInfoUtils;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.utils.TopicUtils;
import cc.raltanix.backtopast.utils.imageloader.HchImageView;
import cc.raltanix.backtopast.view.MyScrollView;
import cc.raltanix.backtopast.view.event.HomePageLikeEvent;
import cc.raltanix.backtopast.view.sharepopwin.ShareEvent;

import de.greenrobot.event.EventBus;

/*
 * @description 首页话题模块fragment
 */
public class HomePageTopicFragment extends BaseHomePageFragment {

    /**
     * Each view field below is set by the view injector in onCreateView and nulled in
     * onDestroyView, so it can only be used between those two calls.
     */
    HchImageView imgTopic;

    TextView tvTopicName;

    TextView tvTopicDetails;

    TextView tvTopicSum;

    TextView btnTopicEnter;

    ImageView imgLine;

    ImageView imgLike;

    TextView tvLike;

    LinearLayout lyLike;

    TextView tvShare;

    ImageView imgShare;

    LinearLayout lyShare;

    LinearLayout lyBottomLayout;

    LinearLayout homepageTopicLiLayout;

    MyScrollView homepageTopicScrollview;

    Bitmap loadedImage;



    /**
     * Only 0 and 1 change the icon; any other value keeps the current image. The liked icon is the
     * same in both themes, while the unliked one is set only when savedNightMode is 201 or 202, so any
     * other value keeps the old image.
     */
    private void setLikeIcon(int liked){
        switch (liked){
            case 0:
                if (savedNightMode == 201){
                    imgLike.setImageResource(R.drawable.action_heart_unlike);
                }else if (savedNightMode == 202){
                    imgLike.setImageResource(R.drawable.action_heart_unlike_night);
                }
                break;
            case 1:
                imgLike.setImageResource(R.drawable.action_heart_like);
                break;

            default:
                break;
        }
    }

    /**
     * 进入话题页
     */
    void onEnterTopic(){
        AppInfoUtils.openTopicDetails(getActivity(), itemInfo.getId(), itemInfo.getTitle());
    }

    /**
     * 点赞
     */
    void onLike(){
        // The like layout stays unclickable until onEvent(HomePageLikeEvent) turns it back on, so
        // a second tap cannot start another toggle while one is pending.
        lyLike.setClickable(false);
        toggleLike(position,"topic",itemInfo.getId(),itemInfo.getIs_zan());

    }
    /**
     * 分享
     */
    void onShare(){
        // Only reports the position and the "topic" kind to the callback; the share count changes
        // later, in onEvent(ShareEvent).
        callback.onPageCallback(position,"topic");
    }




    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_homepage_topic_layout, container, false);
        ButterKnife.inject(this,view);

        imageWidth = MatchBoxInfos.DeviceInfomation.getScreenWidth(getContext());
        // imageView is not declared in this class; it receives the same view the injector just
        // bound to imgTopic.
        imageView = (HchImageView) view.findViewById(R.id.img_topic);

        // 缺少宽高时按屏幕宽度和 15:7 的比例补齐
        if (TextUtils.isEmpty(itemInfo.getWidth()) || TextUtils.isEmpty(itemInfo.getHeight())){
            // Both sizes are replaced when either one is empty. On a 1080-pixel screen the width
            // becomes "1080" and the height 1080*7/15 = 504, since integer division drops any
            // fraction.
            itemInfo.setWidth(""+MatchBoxInfos.DeviceInfomation.getScreenWidth(getContext()));
            itemInfo.setHeight(""+MatchBoxInfos.DeviceInfomation.getScreenWidth(getContext())*7/15);
        }


        /* 访问量-----*/
        tvTopicSum.setText("已有 "+itemInfo.getView()+" 次浏览");
        tvTopicName.setText(itemInfo.getTitle());
        TopicUtils.setTopicText(tvTopicName,itemInfo.getTitle(),itemInfo.getTopic_type());
        if (!StringUtil.isBlank(itemInfo.getIntro())){
            tvTopicDetails.setVisibility(View.VISIBLE);
            // The intro is parsed as HTML; a blank intro hides the view with GONE, so it takes no
            // space.
            tvTopicDetails.setText(Html.fromHtml(itemInfo.getIntro()));
        }else{
            tvTopicDetails.setVisibility(View.GONE);
        }
        tvLike.setText(itemInfo.getHeart());
        tvShare.setText(itemInfo.getForward());

        //悬浮状态不显示
        if(!canScroll){
            lyBottomLayout.setVisibility(View.GONE);
        }
        //喜欢
        setLikeIcon(itemInfo.getIs_zan());

        saveNightMode();

        loadedImage = null;
        loadImage();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获得数据
        Bundle bundle = getArguments();
        // The arguments bundle must exist and hold the item under "homePageTopicData"; without it,
        // itemInfo is null and onCreateView fails on it.
        itemInfo = (HomePageDataBean.ItemData.Info) bundle.getSerializable("homePageTopicData");

        //是否悬浮状态
        canScroll = bundle.getBoolean("isCanScroll",true);
        // canScroll falls back to true when "isCanScroll" is absent, and position falls back to 0.
        position = bundle.getInt("position");

        //进入事件监听
        EventBus.getDefault().register(this);
    }

    /**
     * 皮肤控制
     */
    @Override
    protected void saveNightMode() {
        super.saveNightMode();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After reset the view fields stay null until onCreateView injects them again, while the
        // EventBus registration lasts until onDestroy.
        ButterKnife.reset(this);
    }



    //事件处理------------------------------------------------------------------

    /**
     * 点赞事件结果
     */
    public void onEvent(HomePageLikeEvent event){

        if (event != null){

            int likeStatus = event.getLikeState();
            String id = event.getId();
            // The id match ignores case. likeStatus 1 adds one to the shown count and 0 subtracts
            // one, so "12" becomes "13" or "11". Any other status only restores clickability.
            if (itemInfo.getId().equalsIgnoreCase(id)){
                if (likeStatus == 1){
                    tvLike.setText(""+(StringUtil.parseIntSafe(tvLike.getText().toString())+1));
                    itemInfo.setIs_zan(1);
                    setLikeIcon(1);
                }else if (likeStatus == 0){
                    tvLike.setText(""+(StringUtil.parseIntSafe(tvLike.getText().toString())-1));
                    itemInfo.setIs_zan(0);
                    setLikeIcon(0);
                }

            }
        }

        // Runs for null events and for events about other items too, so any like result makes this
        // card's like layout clickable again.
        lyLike.setClickable(true);

    }

    /**
     * 分享事件结果
     */
    public void onEvent(ShareEvent event){
        int shareType = event.getAction();
        String id = event.getId();
        if (!StringUtil.isBlank(id)){

            // Unlike the like handler, this id match is case-sensitive, and a blank id is ignored
            // before it.
            if (id.equals(itemInfo.getId())){

                try{
                    // Action 1 sets is_fav and adds one, and -1 clears it and subtracts one.
                    // Action 0 adds one without touching is_fav; other actions change nothing, and
                    // any exception from these updates is swallowed.
                    if (shareType == 1){
                        itemInfo.setIs_fav(1);
                        tvShare.setText(""+(StringUtil.parseIntSafe(tvShare.getText().toString())+1));
                    }else if (shareType == -1){
                        itemInfo.setIs_fav(0);
                        tvShare.setText(""+(StringUtil.parseIntSafe(tvShare.getText().toString())-1));
                    }else if (shareType == 0){
                        tvShare.setText(""+(StringUtil.parseIntSafe(tvShare.getText().toString())+1));
                    }
                }catch (Exception e){


                }

            }
        }

    }


    /**
     * 唤醒时刷新图片--状态改变
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isNightModeChanged()){
            saveNightMode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens once in onCreate and is removed here, as in the other cards. The
        // isRegistered check keeps a second call from unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
