/*
 * Shows each KeyBean as a key card. The zone and building-gate text plus one of three styles
 * depend on gate_online. Each style sets the background, icon, label and text colour together. A
 * tap on the card's status root reports the row's current adapter position to the base class's
 * listener.
 */
package com.seltevik.smartims.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.seltevik.smartims.R;
import com.seltevik.smartims.ui.main.KeyBean;

import java.util.List;

public class KeyItemAdapter extends CommonRecyclerAdapter<KeyBean> {

    private static final String TAG = "KeyItemAdapter";
    /**
     * Read once in the constructor and used for every drawable and colour lookup in convert.
     */
    private Resources mResource;

    public KeyItemAdapter(Context context, List<KeyBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mResource = context.getResources();
    }

    @Override
    public void convert(final ViewHolder holder, KeyBean keyBean) {
        // status is compared with equals, so a null gate_online throws NullPointerException.
        String status = keyBean.getGate_online();
        String building_name = keyBean.getBuilding_name();
        // With an empty status, the name and location views are cleared, so a reused row shows
        // nothing of the key it showed before.
        if (!status.equals("")) {
            // With building "B3" and gate "East" the location reads "B3 East"; a null building
            // shows "" even when the gate name is set.
            holder.setText(R.id.community_name_tv, keyBean.getZone_name())
                    .setText(R.id.device_location_tv, building_name == null ? "" : building_name + " " + keyBean.getGate_name());
        } else {
            holder.setText(R.id.community_name_tv, "").setText(R.id.device_location_tv, "");
        }

        // "Y" = gate online, "N" = gate offline, otherwise no key yet
        if ("Y".equals(status)) {
        	holder.setBgResource(R.id.key_status_root, mResource.getDrawable(R.mipmap.key_online_bg))
                    .setImageResource(R.id.key_status_icon_iv, R.mipmap.key_online)
                    .setText(R.id.key_status_tv, "\u70b9\u51fb\u5f00\u95e8")
                    .setTextColor(R.id.key_status_tv, mResource.getColor(R.color.colorVerifyCodeTvBorder));
        } else if ("N".equals(status)) {
        	holder.setBgResource(R.id.key_status_root, mResource.getDrawable(R.mipmap.key_offline_bg))
                    .setImageResource(R.id.key_status_icon_iv, R.mipmap.key_offline)
                    .setText(R.id.key_status_tv, "\u95e8\u7981\u79bb\u7ebf")
                    .setTextColor(R.id.key_status_tv, mResource.getColor(R.color.colorDeviceOffline));
        } else {
        	// Any status other than "Y" or "N", including empty, uses the online background with
        	// the add-key icon.
        	holder.setBgResource(R.id.key_status_root, mResource.getDrawable(R.mipmap.key_online_bg))
                    .setImageResource(R.id.key_status_icon_iv, R.mipmap.add_key)
                    .setText(R.id.key_status_tv, "\u7533\u8bf7\u94a5\u5319")
                    .setTextColor(R.id.key_status_tv, mResource.getColor(R.color.colorVerifyCodeTvBorder));
        }

        final View rootView = holder.getView(R.id.key_status_root);
        // A new listener replaces the old one on every bind. It reads getAdapterPosition at tap
        // time, so the position stays right after rows move, but it is -1 (NO_POSITION) once the
        // row is gone.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(rootView, holder.getAdapterPosition());
                }
            }
        });
    }
}
