/*
 * Supplies one row view per ShareModel for the share popup, showing each model's icon and name.
 * Views are recycled through a ViewHolder kept in the view tag. A divider line is hidden on items
 * past the sixth when the list holds more than six entries.
 */
package cc.raltanix.backtopast.view.sharepopwin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.utils.NightModeUtils;

import java.util.ArrayList;

public class ShareUIAdapter extends BaseAdapter{
	private ArrayList<ShareModel> shareModels;
	private Context context;
	/**
	 * True when more than six models were passed in. It is fixed at construction, so later changes
	 * to the list size do not update it.
	 */
	private boolean manyItems;
	
	public ShareUIAdapter(Context ctx, ArrayList<ShareModel> shareItems){
		context = ctx;
		shareModels = shareItems;
		manyItems = shareModels.size() > 6;
	}
	@Override
	public int getCount() {
		return shareModels.size();
	}

	@Override
	public Object getItem(int position) {
		return shareModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_share_item, null);
			viewHolder.shareIcon = (ImageView) convertView
					.findViewById(R.id.share_icon);
			viewHolder.shareLine = (ImageView) convertView
					.findViewById(R.id.share_line);
			viewHolder.shareText = (TextView) convertView
					.findViewById(R.id.share_text);
			// The colour is set once per inflated view from the day/night choice, so recycled
			// views keep the colour chosen when they were created.
			viewHolder.shareText.setTextColor(context.getResources().getColor(NightModeUtils.getInstance().
					choose(R.color.gray_day, R.color.app_color_text_gainsboro)));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ShareModel model = shareModels.get(position);
		if (model != null) {
			viewHolder.shareIcon.setBackgroundDrawable(context.getResources()
					.getDrawable(model.getIconRes()));
			viewHolder.shareText.setText(model.getName());
			
			// With more than six items, position 6 onward (the seventh item on) loses the divider
			// and earlier positions show it. With six or fewer, the divider keeps whatever
			// visibility the view already has.
			if(manyItems){
				if(position > 5){
					viewHolder.shareLine.setVisibility(View.GONE);
				}else{
					viewHolder.shareLine.setVisibility(View.VISIBLE);
				}
			}
		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView shareIcon;
		public ImageView shareLine; 
		public TextView shareText;
	}

}
