/*
 * Binds the six views of the inflated share-article layout to ShareArticleView's fields by id, in
 * the ButterKnife injector form. For each view, findRequiredView looks the id up in the source,
 * and a missing id fails with the quoted field name in the message. castView then converts the
 * view to the field's type. reset clears the same six fields, so the target no longer holds the
 * views.
 */
package cc.raltanix.backtopast.view.shareimage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.raltanix.backtopast.R;

public class ShareArticleView$$ViewInjector<T extends ShareArticleView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.titleView = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_author, "field 'tvAuthor'");
    target.authorView = finder.castView(view, R.id.tv_author, "field 'tvAuthor'");
    view = finder.findRequiredView(source, R.id.img_thumb, "field 'imgThumb'");
    target.thumbView = finder.castView(view, R.id.img_thumb, "field 'imgThumb'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.contentView = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.dateView = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.iv_bottom, "field 'ivBottom'");
    target.bottomView = finder.castView(view, R.id.iv_bottom, "field 'ivBottom'");
  }

  @Override public void reset(T target) {
    target.titleView = null;
    target.authorView = null;
    target.thumbView = null;
    target.contentView = null;
    target.dateView = null;
    target.bottomView = null;
  }
}
