/*
 * Feeds a list view with every stored network that has a valid location, placing the networks
 * passed to setData ahead of them. setData merges the two lists and refreshes the view. getView
 * then turns each network into a row with its SSID, a security label and a signal icon chosen by
 * strength and lock state.
 */
package com.peltenor.freewificonnect.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.ArrayList;
import java.util.List;

public class AllWiFiListAdapter extends BaseAdapter {

    private Context mContext = null;

    private List<WifiModel> mWiFiList = null;

    /**
     * Starts with no given networks, so at first the adapter lists only the stored ones.
     */
    public AllWiFiListAdapter(Context mContext){
        this.mContext = mContext;

        setData(null);
    }

    /**
     * This method setup data
     *
     * @param wiFiList
     */
    public void setData(List<WifiModel> wiFiList) {
        // The passed list is kept rather than copied, and the stored networks are appended to it,
        // so the caller's list grows as well; null starts a fresh list instead.
        this.mWiFiList = wiFiList;
        if (this.mWiFiList == null) {
            this.mWiFiList = new ArrayList<>();
        }

        List<WifiModel> allWifiList = WifiModel.loadAllWithValidLocation();
        // Drops stored networks that equal given ones, so each appears once and the given entries
        // come first.
        allWifiList.removeAll(this.mWiFiList);
        this.mWiFiList.addAll(allWifiList);
        this.notifyDataSetChanged();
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
            convertView = inflate.inflate(R.layout.wifi_list_item, parent, false);
        }

        WifiModel wiFiModel = this.mWiFiList.get(position);
        TextView textViewName = (TextView) convertView.findViewById(R.id.tv_wifi_name);
        TextView textViewState = (TextView) convertView.findViewById(R.id.tv_wifi_state);
        ImageView imgWifiIcon = (ImageView) convertView.findViewById(R.id.img_wifi_icon);
        Button btnShareWiFi = (Button) convertView.findViewById(R.id.btn_share_wifi);

        // Rows are recycled, so both views are reset here: this layout always shows the icon and
        // never the share button.
        imgWifiIcon.setVisibility(View.VISIBLE);
        btnShareWiFi.setVisibility(View.GONE);

        textViewName.setText(wiFiModel.getSSID());

        // valueOf throws if the capability string names no constant; every capability other than
        // SECURITY_NONE is labelled with the WPA2 string.
        if(NetworkCapabilityEnum.valueOf(wiFiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE){
            textViewState.setText(R.string.security_type_none);
        }else{
            textViewState.setText(R.string.security_type_wpa2);
        }

        String iconName = Utils.getNameFromResId(R.drawable.ic_wifi_lock_signal_1_light);
        // calculateSignalLevel with 3 levels returns 0 to 2, so the icon number is 1 to 3; a
        // secured network at level 1 becomes ic_wifi_lock_signal_2_light, and an open one drops
        // lock_ first.
        int iconNumber = 1 + WifiManager.calculateSignalLevel(wiFiModel.getLevel(), 3);
        if(NetworkCapabilityEnum.valueOf(wiFiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE){
            iconName = iconName.replace("lock_","");
        }
        Drawable icon = Utils.getDrawableByName(iconName.replace("1", "" + iconNumber));
        // If no drawable has the built name, the full-strength icon of the same security kind is
        // used.
        if(icon != null){
            imgWifiIcon.setImageDrawable(icon);
        }else{
            if(NetworkCapabilityEnum.valueOf(wiFiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE){
                imgWifiIcon.setImageResource(R.drawable.ic_wifi_signal_3_light);
            } else {
                imgWifiIcon.setImageResource(R.drawable.ic_wifi_lock_signal_3_light);
            }
        }

        convertView.setTag(wiFiModel);

        return convertView;
    }
}
