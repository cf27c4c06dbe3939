/*
 * Shows each menu entry as a row with its title and an icon loaded by Glide from getIcon. A row
 * tap goes to the base class's listener with the row's position at tap time.
 */
package com.seltevik.smartims.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seltevik.smartims.R;
import com.seltevik.smartims.common.ConfigInfoResult;

import java.util.List;

public class MineItemAdapter extends CommonRecyclerAdapter<ConfigInfoResult.ConfigInfo.MyMenuBean> {

	private Context context;
	public MineItemAdapter(Context context, List<ConfigInfoResult.ConfigInfo.MyMenuBean> datas, int layoutId) {
		super(context, datas, layoutId);
		this.context = context;
	}

	@Override
	public void convert(final ViewHolder holder, final ConfigInfoResult.ConfigInfo.MyMenuBean myMenuBean) {
		// Any exception while binding is printed and swallowed, so the row keeps whatever it last
		// showed.
		try {
			holder.setText(R.id.mine_item_tv, myMenuBean.getTitle());
			// DiskCacheStrategy.ALL caches both the original download and the resized image on
			// disk.
			Glide.with(context).load(myMenuBean.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) holder.getView(R.id.mine_item_icon_iv));
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOnItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
