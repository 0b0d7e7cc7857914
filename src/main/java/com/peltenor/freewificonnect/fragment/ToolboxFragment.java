/*
 * Shows a grid of six tools and opens the matching screen for the tapped cell. ToolboxAdapter
 * draws each cell from two parallel resource arrays. processClick maps the tapped position through
 * the public position constants to an activity and an analytics event. The constants, imageIds and
 * stringIds must stay in the same order, because the click handler only knows the position. The
 * router configuration entry opens only while Wi-Fi is connected; otherwise it shows a toast.
 */
package com.peltenor.freewificonnect.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.toolbox.BonjourActivity;
import com.peltenor.freewificonnect.activity.toolbox.FileTransferActivity;
import com.peltenor.freewificonnect.activity.toolbox.NetworkScannerActivity;
import com.peltenor.freewificonnect.activity.toolbox.RouterConfigurationActivity;
import com.peltenor.freewificonnect.activity.toolbox.SmartWifiActivity;
import com.peltenor.freewificonnect.activity.toolbox.WifiHotspotActivity;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;

public class ToolboxFragment extends Fragment {

    /**
     * Grid positions of the tools; each value is that tool's index in imageIds and stringIds.
     */
    public static final int WIFI_HOTSPOT = 0;
    public static final int SHARE_FILES = 1;
    public static final int SMART_WIFI = 2;
    public static final int BONJOUR_BROWSER = 3;
    public static final int NETWORK_SCANNER = 4;
    public static final int ROUTER_CONFIGURATION = 5;

    private ToolboxAdapter toolboxAdapter = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment in onCreate, so the same adapter is reused if the view is
        // recreated.
        toolboxAdapter = new ToolboxAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_toolbox, container, false);
        GridView toolboxGridview = (GridView) view.findViewById(R.id.toolbox_grid);

        toolboxGridview.setAdapter(toolboxAdapter);

        // The grid position is passed on unchanged, so reordering the cells means changing the
        // constants too.
        toolboxGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                processClick(position);
            }
        });

        return view;
    }

    private void processClick(int position) {

        // Each case starts an explicit activity and then logs a toolbox analytics event naming the
        // tool; a position with no matching case does nothing.
        switch (position) {
            case WIFI_HOTSPOT: {
                Intent intent = new Intent(getActivity(), WifiHotspotActivity.class);
                startActivity(intent);

                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.TOOLBOX, AnalyticsConstants.WIFI_HOTSPOT, null);
                break;
            }
            case SHARE_FILES: {
                Intent routerConfigurationIntent = new Intent(getActivity(), FileTransferActivity.class);
                startActivity(routerConfigurationIntent);

                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.TOOLBOX, AnalyticsConstants.SHARE_FILES, null);
                break;
            }
            case SMART_WIFI: {
                Intent smartWifiIntent = new Intent(getActivity(), SmartWifiActivity.class);
                startActivity(smartWifiIntent);

                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.TOOLBOX, AnalyticsConstants.SMART_WIFI, null);
                break;
            }
            case BONJOUR_BROWSER: {
                Intent bonjourIntent = new Intent(getActivity(), BonjourActivity.class);
                startActivity(bonjourIntent);

                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.TOOLBOX, AnalyticsConstants.BONJOUR_BROWSER, null);
                break;
            }
            case NETWORK_SCANNER: {
                Intent bonjourIntent = new Intent(getActivity(), NetworkScannerActivity.class);
                startActivity(bonjourIntent);

                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.TOOLBOX, AnalyticsConstants.NETWORK_SCANNER, null);
                break;
            }
            case ROUTER_CONFIGURATION: {
                // The router screen needs an active Wi-Fi connection; without one only a toast
                // appears and no event is tracked.
                if (WiFiUtils.isWifiConnected(getActivity())) {
                    //Router configuration activity
                    Intent routerConfigurationIntent = new Intent(getActivity(), RouterConfigurationActivity.class);
                    startActivity(routerConfigurationIntent);
                    AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.TOOLBOX, AnalyticsConstants.CONFIGURE_ROUTER, null);
                } else {
                    Toast.makeText(getActivity(), R.string.no_wifi_connected_text, Toast.LENGTH_SHORT).show();
                }
                break;
            }

        }
    }

    public static class ToolboxAdapter extends BaseAdapter {
        /**
         * Icons in position order; this array's length sets the cell count, so stringIds must have
         * at least as many entries.
         */
        private int[] imageIds = {R.drawable.ic_wifi_hotspot, R.drawable.file_transfer, R.drawable.ic_smart_wifi,
                R.drawable.ic_bonjour_browser, R.drawable.ic_network_scanner, R.drawable.ic_router_configuration};

        /**
         * Titles in the same order as imageIds.
         */
        private int[] stringIds = {R.string.tool_hotspot_title, R.string.file_sharer, R.string.smart_wifi,
                R.string.bonjour_browser, R.string.network_scanner, R.string.router_configuration_text};

        private LayoutInflater layoutInflater = null;

        /**
         * Only an inflater is kept from the context, created once and shared by all cells.
         */
        public ToolboxAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the title's string resource id, boxed as an Integer, not the text itself.
            return stringIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a cell only when there is nothing to recycle and caches its view lookups in
            // the tag; a recycled cell reuses that holder.
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.toolbox_grid_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.toolName.setText(stringIds[position]);
            viewHolder.toolImg.setImageResource(imageIds[position]);

            return convertView;
        }

        /**
         * Holds a cell's icon and title views so getView skips repeated lookups; with a null view
         * both stay null.
         */
        public static class ViewHolder {
            public ImageView toolImg = null;
            public TextView toolName = null;

            public ViewHolder(View view) {
                if (view != null) {
                    toolImg = (ImageView) view.findViewById(R.id.tool_img);
                    toolName = (TextView) view.findViewById(R.id.tool_name);
                }
            }
        }
    }
}
