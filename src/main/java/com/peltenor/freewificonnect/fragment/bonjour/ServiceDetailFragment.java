/*
 * Shows one service event as a title, a domain and a column of name/value rows: the IPv4 and IPv6
 * addresses with the port, then one row for each property. onCreateView binds the views and calls
 * renderView, which reads the event passed to newInstance and adds a row for each item it finds.
 * The action bar is hidden from onCreate until onDestroy, when it is shown again.
 */
package com.peltenor.freewificonnect.fragment.bonjour;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;

import java.util.Collections;

import javax.jmdns.ServiceEvent;

public class ServiceDetailFragment extends Fragment {

    /**
     * Set only by newInstance; renderView draws nothing when it is null.
     */
    private ServiceEvent serviceEvent;
    TextView domainName;
    TextView subServiceName;
    LinearLayout propertiesLayout;

    public static ServiceDetailFragment newInstance(ServiceEvent serviceEvent) {
        ServiceDetailFragment fragment = new ServiceDetailFragment();
        fragment.serviceEvent = serviceEvent;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is an AppCompatActivity, and hides the bar only if one exists.
        if(((AppCompatActivity) getActivity()).getSupportActionBar() == null){
            return;
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_bonjour_service_detail,
                container, false);

        subServiceName = (TextView)view.findViewById(R.id.sub_service_name);
        domainName = (TextView) view.findViewById(R.id.domain_name);
        propertiesLayout = (LinearLayout) view.findViewById(R.id.service_properties);
        renderView();
        return view;
    }

    private void renderView(){
        // Returns early when there is no event or the layout has no properties container, leaving
        // the views empty.
        if(serviceEvent == null || propertiesLayout == null)
            return;

        subServiceName.setText(serviceEvent.getName());
        // The domain is set to null when the event carries no info.
        domainName.setText(serviceEvent.getInfo() != null ? serviceEvent.getInfo().getDomain() : null);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Address and property rows are added only when service info is present, in a fixed order:
        // IPv4, then IPv6, then the properties.
        if(serviceEvent.getInfo() != null){

            if(serviceEvent.getInfo().getInet4Address() != null) {
                View serviceView = layoutInflater
                        .inflate(R.layout.service_detail_item_layout, propertiesLayout, false);
                ItemHolder holder = new ItemHolder(serviceView);
                holder.propertyName.setText(R.string.ip4_address_text);
                holder.propertyValue.setText(serviceEvent.getInfo().getInet4Address().getHostAddress()
                        + ":" + serviceEvent.getInfo().getPort());
                propertiesLayout.addView(serviceView);
            }

            if(serviceEvent.getInfo().getInet6Address() != null) {
                View serviceView = layoutInflater
                        .inflate(R.layout.service_detail_item_layout, propertiesLayout, false);
                ItemHolder holder = new ItemHolder(serviceView);
                holder.propertyName.setText(R.string.ip6_address_text);
                holder.propertyValue.setText(serviceEvent.getInfo().getInet6Address().getHostAddress()
                        + ":" + serviceEvent.getInfo().getPort());
                propertiesLayout.addView(serviceView);
            }

            // Collections.list turns the property-name Enumeration into a list so it can be looped
            // over; each name gets its own row with the value read as a string.
            for (String key : Collections.list(serviceEvent.getInfo().getPropertyNames())) {
                View serviceView = layoutInflater
                        .inflate(R.layout.service_detail_item_layout, propertiesLayout, false);
                ItemHolder holder = new ItemHolder(serviceView);
                holder.propertyName.setText(key);
                holder.propertyValue.setText(serviceEvent.getInfo().getPropertyString(key));
                propertiesLayout.addView(serviceView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shows the bar again only when one exists, undoing the hide done in onCreate.
        if(((AppCompatActivity) getActivity()).getSupportActionBar() == null){
            return;
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Holds the name and value views of one inflated row so that each branch of renderView can
     * fill them the same way.
     */
    static class ItemHolder{
        TextView propertyValue;
        TextView propertyName;

        public ItemHolder(View itemView) {
            this.propertyName = (TextView) itemView.findViewById(R.id.property_name);
            this.propertyValue = (TextView) itemView.findViewById(R.id.property_value);
        }
    }
}
