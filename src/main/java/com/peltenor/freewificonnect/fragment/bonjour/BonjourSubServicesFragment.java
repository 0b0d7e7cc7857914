/*
 * Lists the service events handed to newInstance and, on a tap, replaces the content of
 * R.id.bonjour_frame with a ServiceDetailFragment for that event and records an analytics event.
 * The adapter and the click handler share the same subServices list, so a list position maps
 * straight to its event.
 */
package com.peltenor.freewificonnect.fragment.bonjour;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.adapter.bonjour.SubServicesAdapter;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;

import java.util.ArrayList;

import javax.jmdns.ServiceEvent;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;

public class BonjourSubServicesFragment extends Fragment {

    /**
     * Set only through newInstance and read by both the adapter and the click handler.
     */
    private ArrayList<ServiceEvent> subServices;
    private SubServicesAdapter subServicesAdapter;

    public static BonjourSubServicesFragment newInstance(ArrayList<ServiceEvent> serviceEvents) {
        BonjourSubServicesFragment fragment = new BonjourSubServicesFragment();
        fragment.subServices = serviceEvents;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before onCreateView attaches it to the list.
        subServicesAdapter = new SubServicesAdapter(getActivity(), subServices);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_bonjour_sub_services, container, false);
        ListView subServicesList = (ListView) view.findViewById(R.id.sub_service_list);
        subServicesList.setAdapter(subServicesAdapter);
        subServicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // addToBackStack lets the back button return from the detail screen to this list.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.bonjour_frame, ServiceDetailFragment
                                .newInstance(subServices.get(position)))
                        .addToBackStack(null)
                        .commit();
                //Track sub service details action
                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.BONJOUR_BROWSER,
                        AnalyticsConstants.SHOW_SUB_SERVICE_DETAILS, null);
            }
        });
        return view;
    }
}
