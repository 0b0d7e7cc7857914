/*
 * Renders scanned network devices as rows, each with an icon, IP, MAC, vendor and name. The icon
 * depends on position and address: the first row gets the router icon, a row whose IP matches this
 * phone's local IPv4 address gets the phone icon, and every other row gets the link icon. Each
 * device's own enabled flag selects either full or dimmed text colours and icon opacity. The
 * device list is held by reference, so changes the caller makes show on the next redraw.
 */
package com.peltenor.freewificonnect.adapter.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;

import java.util.List;

public class NetworkDevicesAdapter extends BaseAdapter {

    private Context context;
    private List<NetworkDeviceModel> devices;
    private LayoutInflater layoutInflater;
    private boolean enabled = false;

    public NetworkDevicesAdapter(Context context, List<NetworkDeviceModel> devices) {
        this.context = context;
        this.devices = devices;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return devices != null ? devices.size() : 0;
    }

    @Override
    public NetworkDeviceModel getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's five child views once per inflated row, so rebinding a recycled view does
     * not search the view hierarchy again.
     */
    public static class Holder {
        ImageView deviceTypeImg;
        TextView deviceIp, deviceMacAddress, deviceName, deviceBrand;

        public Holder(View convertView) {
            this.deviceTypeImg = (ImageView) convertView.findViewById(R.id.device_icon_type);
            this.deviceIp = (TextView) convertView.findViewById(R.id.ip_address);
            this.deviceMacAddress = (TextView) convertView.findViewById(R.id.mac_address);
            this.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            this.deviceBrand = (TextView) convertView.findViewById(R.id.brand_name);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.device_item_layout, parent, false);
            viewHolder = new Holder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        NetworkDeviceModel device = getItem(position);
        // Position 0 always gets the router icon whatever its address, so the order in which the
        // caller supplies the list decides which device gets it.
        if (position == 0) {
            viewHolder.deviceTypeImg.setImageResource(R.drawable.ic_wifi_router);
        } else {
            // The local address is fetched twice for each row. The null check comes first so that
            // equals is never called on null when that lookup returns null. The match is plain
            // string equality with the device's IP.
            if (WiFiUtils.getLocalIpv4Address() != null && WiFiUtils.getLocalIpv4Address().equals(device.getIpAddress())) {
                viewHolder.deviceTypeImg.setImageResource(R.drawable.ic_my_phone);
            } else {
                viewHolder.deviceTypeImg.setImageResource(R.drawable.ic_link);
            }
        }

        // Enabled rows use translucentDarkBlack with a fully opaque icon (alpha 255), and disabled
        // rows use dark_grey_color with alpha 128, about half opacity. Both branches set every
        // view because a recycled row keeps its earlier colours.
        if (device.isEnabled()) {
            viewHolder.deviceIp.setTextColor(context.getResources().getColor(R.color.translucentDarkBlack));
            viewHolder.deviceMacAddress.setTextColor(context.getResources().getColor(R.color.translucentDarkBlack));
            viewHolder.deviceName.setTextColor(context.getResources().getColor(R.color.translucentDarkBlack));
            viewHolder.deviceBrand.setTextColor(context.getResources().getColor(R.color.translucentDarkBlack));
            viewHolder.deviceTypeImg.setImageAlpha(255);
        } else {
            viewHolder.deviceIp.setTextColor(context.getResources().getColor(R.color.dark_grey_color));
            viewHolder.deviceMacAddress.setTextColor(context.getResources().getColor(R.color.dark_grey_color));
            viewHolder.deviceName.setTextColor(context.getResources().getColor(R.color.dark_grey_color));
            viewHolder.deviceBrand.setTextColor(context.getResources().getColor(R.color.dark_grey_color));
            viewHolder.deviceTypeImg.setImageAlpha(128);
        }

        viewHolder.deviceIp.setText(device.getIpAddress());
        viewHolder.deviceMacAddress.setText(device.getMacAddress());
        viewHolder.deviceBrand.setText(device.getVendorName());
        // The assigned name takes precedence, and the device's own name is shown only when the
        // assigned name is null.
        viewHolder.deviceName.setText(device.getDeviceAssignedName() != null ? device.getDeviceAssignedName() : device.getDeviceName());
        return convertView;
    }

    public void setEnabled(boolean shouldEnable) {
        this.enabled = shouldEnable;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
