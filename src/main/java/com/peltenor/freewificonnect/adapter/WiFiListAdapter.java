/*
 * Feeds a list view with cluster items; each row shows the wrapped network's SSID and either its
 * signal icon or its approximate distance. The adapter keeps the list it was given rather than
 * copying it, so changes made by the caller show once the view is refreshed. A null list yields no
 * rows. Each row's tag holds the wrapped network, while getItem returns the cluster item itself.
 */
package com.peltenor.freewificonnect.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.model.WifiClusterItem;

import java.util.ArrayList;
import java.util.List;

public class WiFiListAdapter extends BaseAdapter {

    private Context mContext = null;

    /**
     * Replaced by the constructor argument, which may be null.
     */
    private List<WifiClusterItem> mWiFiList = new ArrayList<>();

    public WiFiListAdapter(Context mContext, List<WifiClusterItem> items){
        this.mContext = mContext;
        // Kept by reference; nothing here calls notifyDataSetChanged.
        this.mWiFiList = items;

    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return this.mWiFiList != null ? this.mWiFiList.size() : 0;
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

        WifiClusterItem item = this.mWiFiList.get(position);
        WifiModel wiFiModel = item.getWifiModel();
        TextView textViewName = (TextView) convertView.findViewById(R.id.tv_wifi_name);
        TextView distanceTextView = (TextView) convertView.findViewById(R.id.tv_distance);
        ImageView imgWifiIcon = (ImageView) convertView.findViewById(R.id.img_wifi_icon);

        textViewName.setText(wiFiModel.getSSID());
        // A scanned network shows its signal, any other its distance.
        if(wiFiModel.isScanned()){
            imgWifiIcon.setVisibility(View.VISIBLE);
            distanceTextView.setVisibility(View.GONE);
        } else {
            imgWifiIcon.setVisibility(View.GONE);
            distanceTextView.setVisibility(View.VISIBLE);
        }

        // Distance is read as kilometres and always formatted: 0.08 gives ~80 mtr and 3.5 gives ~4
        // km, since Math.round rounds halves up.
        double distance = wiFiModel.getDistance();
        String distanceText = null;

        if (distance < 1) {
            distanceText = "~" + Math.round(distance * 1000) + " mtr";
        } else {
            distanceText = "~" + Math.round(distance) + " km";
        }

        distanceTextView.setText(distanceText);

        // Unlike the scan check above, the icon is built for every row, hidden or not; level 0 to
        // 2 plus 1 picks icons 1 to 3, an open network drops lock_, and a missing drawable falls
        // back to full strength.
        String iconName = Utils.getNameFromResId(R.drawable.ic_wifi_lock_signal_1_light);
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

        // The tag holds the WifiModel, not the cluster item that getItem returns.
        convertView.setTag(wiFiModel);

        return convertView;
    }
}
