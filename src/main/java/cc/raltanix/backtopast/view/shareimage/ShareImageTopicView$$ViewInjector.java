/*
 * Binds the seven view fields of a ShareImageTopicView to the views with matching ids found in the
 * source, and sets them back to null on reset. inject has to run after the layout holding these
 * ids has been inflated, because every lookup is a required one.
 */
package cc.raltanix.backtopast.view.shareimage;

import android.view.View;

import butterknife.ButterKnife;

import cc.raltanix.backtopast.R;

public class ShareImageTopicView$$ViewInjector<T extends ShareImageTopicView> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // Each field is first looked up as a required view and then cast to the field's type. The
        // quoted text is the description ButterKnife puts in its error when the id is absent or
        // the cast fails.
        target.titleView = finder.castView((View)finder.findRequiredView(source, R.id.tv_topicname, "field 'tvTopicname'"), R.id.tv_topicname, "field 'tvTopicname'");
        target.contentView = finder.castView((View)finder.findRequiredView(source, R.id.expandable_text, "field 'expandableText'"), R.id.expandable_text, "field 'expandableText'");
        target.avatarView = finder.castView((View)finder.findRequiredView(source, R.id.img_avatar, "field 'imgAvatar'"), R.id.img_avatar, "field 'imgAvatar'");
        target.nameView = finder.castView((View)finder.findRequiredView(source, R.id.tv_name, "field 'tvName'"), R.id.tv_name, "field 'tvName'");
        target.actionView = finder.castView((View)finder.findRequiredView(source, R.id.tv_action, "field 'tvAction'"), R.id.tv_action, "field 'tvAction'");
        target.bottomView = finder.castView((View)finder.findRequiredView(source, R.id.iv_bottom, "field 'ivBottom'"), R.id.iv_bottom, "field 'ivBottom'");
        target.rootLayout = finder.castView((View)finder.findRequiredView(source, R.id.lt_root, "field 'ltRoot'"), R.id.lt_root, "field 'ltRoot'");
    }

    @Override
    public void reset(T target) {
        target.titleView = null;
        target.contentView = null;
        target.avatarView = null;
        target.nameView = null;
        target.actionView = null;
        target.bottomView = null;
        target.rootLayout = null;
    }
}
