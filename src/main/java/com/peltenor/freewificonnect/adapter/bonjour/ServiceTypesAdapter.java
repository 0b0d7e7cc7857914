/*
 * Backs a list of mDNS service types, taken as the keys of a map from each type to its JmDNS
 * service events, which are keyed again by a string. The constructor copies the keys into a list,
 * and refreshData copies them again after the map changes. Each row shows a type name and a count,
 * which is the size of that type's inner map.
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
import java.util.HashMap;

import javax.jmdns.ServiceEvent;

public class ServiceTypesAdapter extends BaseAdapter {
    /**
     * Ordered copy of the map's keys. Row positions index this list, not the map, so the row order
     * follows the key set's iteration order at the time of the last copy.
     */
    private ArrayList<String> serviceTypes = new ArrayList<>();
    private Context context;
    /**
     * Held by reference, not copied, so changes made to the inner maps show up in the row counts
     * the next time getView binds a row.
     */
    private HashMap<String, HashMap<String, ServiceEvent>> serviceEventsMap;

    public ServiceTypesAdapter(Context context, HashMap<String, HashMap<String, ServiceEvent>> serviceEventsMap) {
        this.context = context;
        this.serviceEventsMap = serviceEventsMap;
        serviceTypes.addAll(serviceEventsMap.keySet());
    }

    @Override
    public int getCount() {
        return serviceTypes != null ? serviceTypes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return serviceTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebuilds the key copy so that added or removed types appear. The key set is copied while
     * holding a lock on the map object, which keeps the copy from running while other code that
     * locks on the map changes it.
     */
    public void refreshData() {
        if (serviceEventsMap != null) {
            serviceTypes.clear();
            synchronized (serviceEventsMap) {
                serviceTypes.addAll(serviceEventsMap.keySet());
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.service_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String serviceType = (String) getItem(position);
        viewHolder.serviceTypeName.setText(serviceType);
        // The count is read from the live map. For example, an inner map with 3 entries shows "3
        // services".
        viewHolder.subServiceCount.setText(serviceEventsMap.get(serviceType).size() + " services");
        return convertView;
    }

    public static class ViewHolder {
        TextView serviceTypeName;
        TextView subServiceCount;

        public ViewHolder(View convertView) {
            this.serviceTypeName = (TextView) convertView.findViewById(R.id.service_type_name);
            this.subServiceCount = (TextView) convertView.findViewById(R.id.sub_service_count);
        }
    }
}
