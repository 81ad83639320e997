/*
 * Builds a screen from the fragment_base_titlebar layout. onCreate runs initViews, which records
 * the text size and read mode preferences, applies the night-mode theme, sets the layout and looks
 * up the title bar, content frame, line and overlay views. Title bar children are created on first
 * request and found again by tag, so repeated getter calls return the same view instead of adding
 * another. Clicks on created views go to the empty onTitleClick, onRightClick and onLeftClick
 * hooks, which subclasses can override. Every getter reads titleBar, so it must run after
 * onCreate.
 */
package cc.raltanix.backtopast.ui.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;

public class BaseTitleBarActivity extends BaseActivity {

	protected RelativeLayout titleBar;

	public FrameLayout titleBarContent;
	
	public ImageView titleBarLine;
	public ImageView containerAlpha;
	
	private boolean titleVisible = false;

	
	/**
	 * Returns this so calls can be chained, as in setTitleText(t).setLeftIcon(id).
	 */
	public BaseTitleBarActivity setTitleText(String title) {
		this.getTitleView().setText(title);
		return this;
	}

	/**
	 * 标题栏下面的内容
	 */
	public void setTitleBarContent(int id) {
		// Inflated with no parent, so the layout_ attributes on the layout's root are not applied,
		// and addView gives it the frame's default parameters. If the frame is null, the view is
		// inflated but never attached.
		View rootView = LayoutInflater.from(this).inflate(id, null);
		if (titleBarContent != null) {
			titleBarContent.removeAllViews();
			titleBarContent.addView(rootView);
		}
	}

	public BaseTitleBarActivity setTitleRes(int stringId) {
		this.getTitleView().setText(stringId);
		return this;
	}
	
	public void setRightText(String text){
		this.getRightTextView().setText(text);
	}

	public void setMiddleImage(int iconId) {
		this.getMiddleView().setImageResource(iconId);
	}
	
	public void setRightImage(int iconId){
		this.getRightImageView().setImageResource(iconId);
	}
	
	public void setProgressVisibility(int visibility){
		this.getProgressBar().setVisibility(visibility);
	}

	public void setLeftIcon(int icon) {
		this.getLeftImageView().setImageResource(icon);
	}

	/**
	 * The theme is set before setContentView so the layout inflates with it. On the first call
	 * from initViews the fields are still null and nothing is cleared. On later calls they still
	 * point at the previous layout's views, whose children are removed before initViews reassigns
	 * the fields.
	 */
	protected void applyNightTheme() {
		setTheme(NightModeUtils.getInstance().getThemeRes());
		setContentView(R.layout.fragment_base_titlebar);
		if (titleBar != null) {
			titleBar.removeAllViews();
		}
		if (titleBarContent != null) {
			titleBarContent.removeAllViews();
		}
	}

	protected void initViews() {
		// Re-reading here moves the baseline that isTextSizeChanged and isNightModeChanged compare
		// against. Calling initViews again after a preference change therefore makes both report
		// false.
		savedTextSize = SharePreferenceUtil.getTextSize(getAppContext());
		savedNightMode = SharePreferenceUtil.getReadMode(getAppContext());
		applyNightTheme();
		titleBar = (RelativeLayout) findViewById(R.id.fragment_titlebar);
		titleBarContent = (FrameLayout) findViewById(R.id.fragment_titlebar_content);
		titleBarLine = (ImageView)findViewById(R.id.fragment_titlebar_line);
		containerAlpha = (ImageView)findViewById(R.id.base_container_alpha);
	}
	
	public void showTitleLine(){
		// Full width and line_height tall, placed directly under the title bar by the BELOW rule.
		RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				this.getResources().getDimensionPixelSize(R.dimen.line_height));
		rel_btn.addRule(RelativeLayout.BELOW, R.id.fragment_titlebar);
		
		titleBarLine.setLayoutParams(rel_btn);
		
		titleBarLine.setVisibility(View.VISIBLE);
	}

	/**
	 * Views are looked up by id on each call.
	 */
	protected void applyNightColors() {
		// Paints the layout root and the divider line with their night colors. Nothing here
		// restores the day colors.
		RelativeLayout root = (RelativeLayout) this.findViewById(R.id.fragment_titlebar_root_layout);
		root.setBackgroundColor(this.getResources().getColor(R.color.app_bg_night));

		ImageView lineView = (ImageView) this.findViewById(R.id.fragment_titlebar_line);
		lineView.setBackgroundColor(this.getResources().getColor(R.color.gray_line_night));
	}

	protected void onTitleClick() {

	}

	public TextView getTitleView() {
		// The middle slot is shared with getMiddleView through the "view_middle" tag. An existing
		// TextView there is reused and made visible, while an ImageView is removed and replaced by
		// a new title.
		View view = titleBar.findViewWithTag("view_middle");
		if (view != null && view instanceof TextView) {
			view.setVisibility(View.VISIBLE);
			return (TextView) view;
		} else {
			if (view != null) {
				titleBar.removeView(view);
			}
			TextView tvTitle = new TextView(this.getAppContext());
			RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The horizontal margins keep a long centred title clear of the left and right items.
			rel.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			rel.setMargins(getResources().getDimensionPixelSize(R.dimen.homepage_titlebar_margin_hor_big), 0,
					getResources().getDimensionPixelSize(R.dimen.homepage_titlebar_margin_hor_big), 0);
			tvTitle.setTag("view_middle");
			tvTitle.setTextColor(NightModeUtils.getInstance().getGrayColor(this.getAppContext()));
			// getDimension already returns pixels, so the size is passed as COMPLEX_UNIT_PX to
			// avoid scaling it a second time.
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.homepage_music_title_size));
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setSingleLine(true);
			tvTitle.setEllipsize(TextUtils.TruncateAt.END);
			tvTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onTitleClick();
				}
			});
			titleBar.addView(tvTitle, rel);
			return tvTitle;
		}
	}
	
	public ImageView getMiddleView() {
		View view = titleBar.findViewWithTag("view_middle");
		// Does the same swap as getTitleView in the other direction, removing a title TextView for
		// a centred ImageView. Unlike the title, an existing view is returned without being made
		// visible.
		if (view != null && view instanceof ImageView) {
			return (ImageView) view;
		} else {
			if (view != null) {
				titleBar.removeView(view);
			}
			ImageView mImage = new ImageView(this.getAppContext());
			RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rel.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mImage.setTag("view_middle");
			titleBar.addView(mImage, rel);
			return mImage;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initViews();
	}

	protected void onRightClick() {

	}

	public ImageView getRightImageView() {
		// Created once and found by its tag afterwards. Visibility is set to VISIBLE on every
		// call, so a hidden icon reappears when fetched.
		ImageView ivRight = (ImageView) titleBar.findViewWithTag("view_img_right");
		if (ivRight == null) {
			ivRight = new ImageView(getAppContext());
			RelativeLayout.LayoutParams relRight = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			relRight.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			relRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			relRight.setMargins(
					0,
					0,
					getResources().getDimensionPixelSize(R.dimen.homepage_titlebar_margin_hor),
					0);
			ivRight.setAdjustViewBounds(true);
			ivRight.setTag("view_img_right");
			ivRight.setId(R.id.id_right_imageview);
			ivRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onRightClick();
				}
			});
			titleBar.addView(ivRight, relRight);
		}
		ivRight.setVisibility(View.VISIBLE);
		return ivRight;
	}

	public TextView getRightTextView() {
		// Kept under its own tag, separate from the right image, with the same right-aligned and
		// vertically centred rules. The padding on all four sides enlarges the view's clickable
		// area around the text.
		TextView tvRight = (TextView) titleBar.findViewWithTag("view_text_right");
		if (tvRight == null) {
			tvRight = new TextView(getAppContext());
			RelativeLayout.LayoutParams relRight = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			relRight.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			relRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			relRight.setMargins(
					0,
					0,
					getResources().getDimensionPixelOffset(R.dimen.homepage_titlebar_margin_hor_middle),
					0);
			tvRight.setTag("view_text_right");
			int iMargin = getResources().getDimensionPixelSize(R.dimen.homepage_titlebar_margin_hor);
			tvRight.setPadding(iMargin, iMargin, iMargin, iMargin);
			// The color is picked once, through NightModeUtils.choose, when the view is created.
			// An existing view keeps that color on later calls.
			tvRight.setTextColor(this.getResources().getColor(NightModeUtils.getInstance().choose(R.color.gray_day, R.color.app_color_text_bluegrey)));
			tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources()
					.getDimensionPixelSize(R.dimen.app_textsize_middle));
			tvRight.setGravity(Gravity.CENTER_HORIZONTAL);
			
			tvRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onRightClick();
				}
			});
			titleBar.addView(tvRight, relRight);
		}
		tvRight.setVisibility(View.VISIBLE);
		return tvRight;
	}

	public ProgressBar getProgressBar() {
		// Unlike the other getters, this one never changes visibility, so setProgressVisibility
		// alone decides whether the small spinner shows. It has no ALIGN_PARENT_LEFT rule, so it
		// sits at the bar's left edge by default, offset by the left margin.
		ProgressBar pb = (ProgressBar) titleBar.findViewWithTag("view_progressbar_left");
		if (pb == null) {
			pb = new ProgressBar(getAppContext(), null, android.R.attr.progressBarStyleSmall);

			RelativeLayout.LayoutParams relLeft = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			relLeft.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			relLeft.setMargins(getResources().getDimensionPixelSize(R.dimen.homepage_titlebar_margin_hor), 0, 0, 0);
			pb.setTag("view_progressbar_left");
			titleBar.addView(pb, relLeft);
		}
		return pb;
	}

	protected void onLeftClick() {

	}

	public ImageView getLeftImageView() {
		// The left icon is found by its "view_left" tag and made visible on each call. Clicks on
		// it go to onLeftClick.
		ImageView ivLeft = (ImageView) titleBar.findViewWithTag("view_left");
		if (ivLeft == null) {
			ivLeft = new ImageView(getAppContext());
			RelativeLayout.LayoutParams relLeft = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			relLeft.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			relLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			relLeft.setMargins(getResources().getDimensionPixelSize(R.dimen.homepage_titlebar_margin_hor), 0, 0, 0);
			ivLeft.setAdjustViewBounds(true);
			ivLeft.setTag("view_left");
			ivLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onLeftClick();
				}
			});
			titleBar.addView(ivLeft, relLeft);
		}
		ivLeft.setVisibility(View.VISIBLE);
		return ivLeft;
	}

}
