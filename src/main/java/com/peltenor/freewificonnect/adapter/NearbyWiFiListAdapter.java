/*
 * Feeds a list view with nearby networks; each row shows the SSID, the sub-locality name and an
 * approximate distance. Open networks get a white background and secured ones a grey one. setData
 * copies the given items into the adapter's own list and refreshes the view. getData hands back
 * another copy, so callers never share the list with the adapter.
 */
package com.peltenor.freewificonnect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.ArrayList;
import java.util.List;

public class NearbyWiFiListAdapter extends BaseAdapter {

    private Context mContext = null;

    private List<WifiModel> mWiFiList = null;

    public NearbyWiFiListAdapter(Context mContext){
        this.mContext = mContext;
        this.mWiFiList = new ArrayList<>();

        // Passing the adapter's own list works here only because it is empty: setData clears
        // before copying, so that list would end up empty either way.
        setData(this.mWiFiList);
    }

    /**
     * This method setup data
     *
     * @param wiFiList
     */
    public void setData(List<WifiModel> wiFiList) {
        // The items are copied, not kept, so later changes to the caller's list do not reach the
        // adapter; null leaves it empty.
        this.mWiFiList.clear();
        if (wiFiList != null) {
            this.mWiFiList.addAll(wiFiList);
        }
        notifyDataSetChanged();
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
            convertView = inflate.inflate(R.layout.nearby_wifi_list_item, parent, false);
        }

        WifiModel wiFiModel = this.mWiFiList.get(position);
        TextView textViewName = (TextView) convertView.findViewById(R.id.tv_wifi_name);
        TextView textViewState = (TextView) convertView.findViewById(R.id.tv_wifi_state);
        TextView distanceTextView = (TextView) convertView.findViewById(R.id.tv_distance);

        textViewName.setText(wiFiModel.getSSID());

        textViewState.setText(wiFiModel.getSubLocalityName());

        double distance = wiFiModel.getDistance();
        // Distance is read as kilometres: 0.4567 shows ~457 mtr and 2.6 shows ~3 km, while 0.9996
        // rounds up to ~1000 mtr.
        if(distance < 1){
            distanceTextView.setText("~" + Math.round(distance * 1000) + " mtr");
        }else{
            distanceTextView.setText("~" + Math.round(distance) + " km");
        }

        // valueOf throws for a capability string that names no constant.
        if(NetworkCapabilityEnum.valueOf(wiFiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE){
            convertView.setBackgroundResource(R.drawable.list_item_bg);
        }else {
            convertView.setBackgroundResource(R.drawable.list_item_grey_bg);
        }

        convertView.setTag(wiFiModel);

        return convertView;
    }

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
