/*
 * Binds the topic card's views to a HomePageTopicFragment and detaches them again. inject looks up
 * fifteen views by id under source, casts each one to its field's type and assigns it. It also
 * attaches debounced click listeners that send three of the views to the fragment's onEnterTopic,
 * onLike and onShare. reset nulls the same fifteen fields, so inject and reset pair with the
 * fragment's onCreateView and onDestroyView. Fields and handlers are set and called directly from
 * here, so they must stay visible within the package.
 */
package cc.raltanix.backtopast.ui.main.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.utils.imageloader.HchImageView;
import cc.raltanix.backtopast.view.MyScrollView;

public class HomePageTopicFragment$$ViewInjector<T extends HomePageTopicFragment> implements ButterKnife.Injector<T> {
  /**
   * If an id is missing from the inflated layout, findRequiredView throws and uses the quoted text
   * to name the field and handler in the message. castView does the same when the view's class
   * does not match, so a layout change fails here when the view is created rather than later.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_topic, "field 'imgTopic'");
    target.imgTopic = (HchImageView) finder.castView(view, R.id.img_topic, "field 'imgTopic'");
    view = finder.findRequiredView(source, R.id.tv_topic_name, "field 'tvTopicName'");
    target.tvTopicName = (TextView) finder.castView(view, R.id.tv_topic_name, "field 'tvTopicName'");
    view = finder.findRequiredView(source, R.id.tv_topic_details, "field 'tvTopicDetails'");
    target.tvTopicDetails = (TextView) finder.castView(view, R.id.tv_topic_details, "field 'tvTopicDetails'");
    view = finder.findRequiredView(source, R.id.tv_topic_sum, "field 'tvTopicSum'");
    target.tvTopicSum = (TextView) finder.castView(view, R.id.tv_topic_sum, "field 'tvTopicSum'");
    view = finder.findRequiredView(source, R.id.btn_topic_enter, "field 'btnTopicEnter' and method 'onEnterTopic'");
    target.btnTopicEnter = (TextView) finder.castView(view, R.id.btn_topic_enter, "field 'btnTopicEnter'");
    // The listener is set on the raw view and captures target. DebouncingOnClickListener drops
    // further clicks until a posted reset runs on the main thread, so a quick double tap calls
    // onEnterTopic only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onEnterTopic();
        }
      });
    view = finder.findRequiredView(source, R.id.img_line, "field 'imgLine'");
    target.imgLine = (ImageView) finder.castView(view, R.id.img_line, "field 'imgLine'");
    view = finder.findRequiredView(source, R.id.img_like, "field 'imgLike'");
    target.imgLike = (ImageView) finder.castView(view, R.id.img_like, "field 'imgLike'");
    view = finder.findRequiredView(source, R.id.tv_like, "field 'tvLike'");
    target.tvLike = (TextView) finder.castView(view, R.id.tv_like, "field 'tvLike'");
    view = finder.findRequiredView(source, R.id.ly_like, "field 'lyLike' and method 'onLike'");
    target.lyLike = (LinearLayout) finder.castView(view, R.id.ly_like, "field 'lyLike'");
    // The like layout's click goes to onLike, which keeps the layout unclickable until a like
    // result event arrives.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLike();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_share, "field 'tvShare'");
    target.tvShare = (TextView) finder.castView(view, R.id.tv_share, "field 'tvShare'");
    view = finder.findRequiredView(source, R.id.img_share, "field 'imgShare'");
    target.imgShare = (ImageView) finder.castView(view, R.id.img_share, "field 'imgShare'");
    view = finder.findRequiredView(source, R.id.ly_share, "field 'lyShare' and method 'onShare'");
    target.lyShare = (LinearLayout) finder.castView(view, R.id.ly_share, "field 'lyShare'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onShare();
        }
      });
    view = finder.findRequiredView(source, R.id.ly_bottom_layout, "field 'lyBottomLayout'");
    target.lyBottomLayout = (LinearLayout) finder.castView(view, R.id.ly_bottom_layout, "field 'lyBottomLayout'");
    view = finder.findRequiredView(source, R.id.homepage_topic_li_layout, "field 'homepageTopicLiLayout'");
    target.homepageTopicLiLayout = (LinearLayout) finder.castView(view, R.id.homepage_topic_li_layout, "field 'homepageTopicLiLayout'");
    view = finder.findRequiredView(source, R.id.homepage_topic_scrollview, "field 'homepageTopicScrollview'");
    target.homepageTopicScrollview = (MyScrollView) finder.castView(view, R.id.homepage_topic_scrollview, "field 'homepageTopicScrollview'");
  }

  /**
   * Clears only the fields. The click listeners stay on the views and still hold target, so a view
   * that outlives this call can still reach the handlers.
   */
  @Override public void reset(T target) {
    target.imgTopic = null;
    target.tvTopicName = null;
    target.tvTopicDetails = null;
    target.tvTopicSum = null;
    target.btnTopicEnter = null;
    target.imgLine = null;
    target.imgLike = null;
    target.tvLike = null;
    target.lyLike = null;
    target.tvShare = null;
    target.imgShare = null;
    target.lyShare = null;
    target.lyBottomLayout = null;
    target.homepageTopicLiLayout = null;
    target.homepageTopicScrollview = null;
  }
}
