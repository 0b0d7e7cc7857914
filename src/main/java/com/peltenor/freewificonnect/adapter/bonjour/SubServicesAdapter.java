/*
 * Shows the JmDNS service events found under one service type as rows, each with a name and an
 * IPv4 address. The list is held by reference, so changes the caller makes to it appear once the
 * view redraws. Rows reuse recycled views through a holder stored in each view's tag.
 */
package com.peltenor.freewificonnect.adapter.bonjour;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;

import java.util.ArrayList;

import javax.jmdns.ServiceEvent;

public class SubServicesAdapter extends BaseAdapter {

    LayoutInflater layoutInflater;
    ArrayList<ServiceEvent> subServices;

    public SubServicesAdapter(Context context, ArrayList<ServiceEvent> serviceEvents) {
        this.layoutInflater = LayoutInflater.from(context);
        this.subServices = serviceEvents;
    }

    @Override
    public int getCount() {
        return subServices != null ? subServices.size() : 0;
    }

    /**
     * Returns ServiceEvent instead of Object, so getView can read the name and info without a
     * cast.
     */
    @Override
    public ServiceEvent getItem(int position) {
        return subServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches both TextViews when the row is first inflated, so recycled rows skip
        // the findViewById lookups.
        SubServiceHolder viewHolder;
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.sub_service_layout, parent, false);
            viewHolder = new SubServiceHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubServiceHolder) convertView.getTag();
        }
        // The name is the service instance name carried by the event, while the address comes from
        // the event's ServiceInfo.
        viewHolder.subServiceName.setText(getItem(position).getName());
        // With no IPv4 address the row shows none, not a recycled row's earlier one.
        if (getItem(position).getInfo().getInet4Address() != null) {
            viewHolder.subServiceIp.setText(getItem(position).getInfo().getInet4Address().getHostAddress());
        } else {
            viewHolder.subServiceIp.setText("");
        }
        return convertView;
    }

    public static class SubServiceHolder {
        TextView subServiceName;
        TextView subServiceIp;

        public SubServiceHolder(View view) {
            subServiceName = (TextView) view.findViewById(R.id.sub_service_name);
            subServiceIp = (TextView) view.findViewById(R.id.sub_service_ip);
        }
    }
}
