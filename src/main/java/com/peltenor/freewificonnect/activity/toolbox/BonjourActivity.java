/*
 * Browses mDNS service types through DiscoveryServiceListener, which fills a static shared map of
 * type to services and posts REFRESH events. Each onStart clears that map and starts a new
 * listener, and each onStop stops it. The type list reads the map through ServiceTypesAdapter. A
 * tapped type's services are copied into a BonjourSubServicesFragment pushed on the back stack
 * over the list. Every access to the map here is synchronized on the map itself.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.adapter.bonjour.ServiceTypesAdapter;
import com.peltenor.freewificonnect.communication.DiscoveryServiceListener;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;
import com.peltenor.freewificonnect.events.BonjourServiceEvents;
import com.peltenor.freewificonnect.fragment.bonjour.BonjourSubServicesFragment;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import javax.jmdns.ServiceEvent;

/**
 * Browses mDNS service types while shown; a type opens the list of its services.
 */
public class BonjourActivity extends BaseActivity {

    /**
     * Replaced on each onStart; onStop stops the listener that was started last.
     */
    private DiscoveryServiceListener mDiscoveryServiceListener;
    private ServiceTypesAdapter mServiceTypesAdapter;
    private View mBonjourFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonjour);

        mBonjourFrame = findViewById(R.id.bonjour_frame);
        ListView serviceTypesList = (ListView) findViewById(R.id.service_types_list);
        serviceTypesList.setEmptyView(findViewById(R.id.searching_progress));
        // The adapter keeps the listener's shared map and re-reads its keys on each refresh.
        mServiceTypesAdapter = new ServiceTypesAdapter(this, (HashMap<String, HashMap<String, ServiceEvent>>) DiscoveryServiceListener.getDiscoveredServices());
        serviceTypesList.setAdapter(mServiceTypesAdapter);
        serviceTypesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String serviceType = (String) mServiceTypesAdapter.getItem(position);
                ArrayList<ServiceEvent> subServices;
                // The services are copied under the map's lock. The fragment then gets a snapshot
                // that the listener thread cannot change afterwards.
                synchronized (DiscoveryServiceListener.getDiscoveredServices()) {
                    subServices = new ArrayList<>(DiscoveryServiceListener.getDiscoveredServices().get(serviceType).values());
                }
                // addToBackStack lets Back pop the fragment. The back-stack listener then hides
                // the frame again.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.bonjour_frame, BonjourSubServicesFragment.newInstance(subServices))
                        .addToBackStack(null)
                        .commit();
                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.BONJOUR_BROWSER, AnalyticsConstants.SHOW_SUB_SERVICES, null);
            }
        });

        // The frame covers the type list only while a fragment is on the back stack.
        FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                mBonjourFrame.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
            }
        };
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        // Called once by hand so the frame's visibility matches the current stack. For example, it
        // is gone with 0 entries on a fresh start and visible if a restored stack holds entries.
        backStackListener.onBackStackChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener empties the shared map when its thread starts; it is emptied here first so
        // the list never holds a type the map has lost.
        synchronized (DiscoveryServiceListener.getDiscoveredServices()) {
            DiscoveryServiceListener.getDiscoveredServices().clear();
        }
        refreshList();
        // Registered before the listener starts, so no REFRESH posted by the new thread is missed.
        EventBus.getDefault().register(this);
        // A thread runs once, so every visit starts a new listener.
        mDiscoveryServiceListener = new DiscoveryServiceListener();
        mDiscoveryServiceListener.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The map keeps what was found until the next onStart clears it.
        mDiscoveryServiceListener.stopDiscovery();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, so the adapter can be updated directly. Any other
     * event value is ignored.
     */
    public void onEventMainThread(BonjourServiceEvents event) {
        if (event == BonjourServiceEvents.REFRESH) {
            refreshList();
        }
    }

    private void refreshList() {
        mServiceTypesAdapter.refreshData();
        // Must follow refreshData so the ListView redraws with the new set of types.
        mServiceTypesAdapter.notifyDataSetChanged();
    }
}
