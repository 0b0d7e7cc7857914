/*
 * Feeds a list view with networks. Each row shows the SSID plus either a signal icon, for networks
 * found by a scan, or an approximate distance, and a blocked icon overrides both. Tapping a row
 * opens WifiDetailActivity for that network with its SSID and MAC address, and logs an analytics
 * event. setData copies the items but does not refresh the view, so callers must call
 * notifyDataSetChanged afterwards; getData returns another copy.
 */
package com.peltenor.freewificonnect.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.WifiDetailActivity;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;
import com.peltenor.freewificonnect.common.IntentExtras;

public class NewWifiListAdapter extends BaseAdapter {

    private Context mContext = null;

    private List<WifiModel> mWiFiList = null;

    public NewWifiListAdapter(Context mContext){
        this.mContext = mContext;
        this.mWiFiList = new ArrayList<>();

        // Runs with the adapter's own empty list; since setData clears before copying, that list
        // always stays empty here.
        setData(this.mWiFiList);
    }

    /**
     * This method setup data
     *
     * @param wiFiList
     */
    public void setData(List<WifiModel> wiFiList) {
        // Copies rather than keeps the given list; null leaves the adapter empty.
        this.mWiFiList.clear();
        if (wiFiList != null) {
            this.mWiFiList.addAll(wiFiList);
        }
    }

    @Override
    public int getCount() {
        return this.mWiFiList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mWiFiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflate = LayoutInflater.from(this.mContext);
            convertView = inflate.inflate(R.layout.new_wifi_list_item, parent, false);
        }

        WifiModel wiFiModel = this.mWiFiList.get(position);
        TextView textViewName = (TextView) convertView.findViewById(R.id.tv_wifi_name);
        TextView distanceTextView = (TextView) convertView.findViewById(R.id.tv_distance);
        ImageView imgWifiIcon = (ImageView) convertView.findViewById(R.id.img_wifi_icon);

        textViewName.setText(wiFiModel.getSSID());

        // Both branches set visibility because recycled rows keep the previous row's state.
        if(wiFiModel.isScanned()){
            imgWifiIcon.setVisibility(View.VISIBLE);
            distanceTextView.setVisibility(View.GONE);
        }else {
            imgWifiIcon.setVisibility(View.GONE);
            distanceTextView.setVisibility(View.VISIBLE);
        }

        double distance = wiFiModel.getDistance();
        String distanceText = null;

        // Kilometres below 1 show as metres: 0.25 gives ~250 mtr and 12.4 gives ~12 km; the text
        // is set even while hidden.
        if (distance < 1) {
            distanceText = "~" + Math.round(distance * 1000) + " mtr";
        } else {
            distanceText = "~" + Math.round(distance) + " km";
        }

        distanceTextView.setText(distanceText);

        // Only scanned networks get a signal icon; unscanned rows keep whatever image the recycled
        // view had, but it stays hidden.
        if(wiFiModel.isScanned()){
            String iconName = Utils.getNameFromResId(R.drawable.ic_wifi_lock_signal_1_light);
            // Signal level 0 to 2 plus 1 selects icons 1 to 3; open networks drop lock_ from the
            // name, and a missing drawable falls back to the full-strength icon of the same kind.
            int iconNumber = 1 + WifiManager.calculateSignalLevel(wiFiModel.getLevel(), 3);
            if(NetworkCapabilityEnum.valueOf(wiFiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE){
                iconName = iconName.replace("lock_","");
            }
            Drawable icon = Utils.getDrawableByName(iconName.replace("1", "" + iconNumber));
            if(icon != null){
                imgWifiIcon.setImageDrawable(icon);
            }else{
                if(NetworkCapabilityEnum.valueOf(wiFiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE){
                    imgWifiIcon.setImageResource(R.drawable.ic_wifi_signal_3_light);
                } else {
                    imgWifiIcon.setImageResource(R.drawable.ic_wifi_lock_signal_3_light);
                }
            }
        }

        // Runs last, so it overrides the scanned and distance choices above; a null flag counts as
        // not blocked.
        if(wiFiModel.getIsBlocked() != null && wiFiModel.getIsBlocked()) {
            distanceTextView.setVisibility(View.GONE);
            imgWifiIcon.setVisibility(View.VISIBLE);
            imgWifiIcon.setImageResource(R.drawable.ic_blocked);
        }

        convertView.setTag(wiFiModel);

        // All rows share one listener, which finds its network through the tag set just above.
        convertView.setOnClickListener(onClickListener);

        return convertView;
    }

    /**
     * Reads the tapped row's network from its tag, so it depends on getView having set that tag;
     * with no context the tap does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mContext != null){
                WifiModel wiFiModel = (WifiModel) v.getTag();
                Intent intent = new Intent(mContext, WifiDetailActivity.class);
                intent.putExtra(IntentExtras.EXTRA_WIFI_SSID, wiFiModel.getSSID());
                intent.putExtra(IntentExtras.EXTRA_MAC_ADDRESS, wiFiModel.getMacAddress());
                mContext.startActivity(intent);
                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.WIFI, AnalyticsConstants.VIEW_DETAIL, null);
            }
        }
    };

    /**
     * This method returns a copy of the data list
     *
     * @return a new list holding the current items
     */
    public List<WifiModel> getData(){
        List<WifiModel> list = new ArrayList<>();
        list.addAll(this.mWiFiList);

        return list;
    }
}
