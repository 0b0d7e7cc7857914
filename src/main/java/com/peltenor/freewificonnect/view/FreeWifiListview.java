/*
 * Renders rows from a BaseAdapter directly into a LinearLayout container under a title, instead of
 * using a scrolling list. setAdapter and notifyDatasetChanged both clear the container and call
 * makeView. makeView asks the adapter for each row view and decides whether the View All button
 * shows. setMaxVisibleCount switches to a capped mode but only takes effect on the next rebuild,
 * so call it before setAdapter. The View All button hands the stored listType string to the
 * registered OnViewAllClickListener.
 */
package com.peltenor.freewificonnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.dao.WifiModel;

public class FreeWifiListview extends LinearLayout {
    /***UI ****/
    private TextView openWifiTitle;
    private LinearLayout openWifiListContainer;
    private TextView viewAllBtn;

    /*** Data ****/
    private BaseAdapter adapter;
    /**
     * True until setMaxVisibleCount is called; no call turns it back on.
     */
    private boolean showAll = true;
    private int maxVisibleCount = 0;
    private String listType = null;

    /***
     * callback
     ******/
    private OnViewAllClickListener viewAllOnClickListener = null;

    public FreeWifiListview(Context context) {
        super(context);

    }

    public FreeWifiListview(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.free_wifi_listview_layout, this);
        openWifiTitle = (TextView) findViewById(R.id.wifi_list_title);
        openWifiListContainer = (LinearLayout) findViewById(R.id.wifi_list);
        viewAllBtn = (TextView) findViewById(R.id.view_all_btn);
        viewAllBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewAllOnClickListener != null) {
                    viewAllOnClickListener.onClick(listType);
                }
            }
        });
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // The container is only set when initView has run, and only the attribute constructor
        // calls it.
        if (openWifiListContainer != null) {
            openWifiListContainer.removeAllViews();
            makeView();
        }
    }

    public void setTitle(String title) {
        if (openWifiTitle != null) {
            openWifiTitle.setText(title);
        }
    }

    private void makeView() {
        if (adapter != null) {
            int renderLenght = 0;
            // Example: with 10 items and maxVisibleCount 3, makeView renders 3 rows and shows View
            // All; with the default showAll, every item is rendered and the button is hidden.
            if (showAll) {
                renderLenght = adapter.getCount();
            } else {
                renderLenght = Math.min(maxVisibleCount, adapter.getCount());
            }
            int passwordSharedCount = 0;
            for (int i=0;i<renderLenght;i++) {
                // An item that is not a WifiModel gets no row but still counts toward
                // renderLenght.
                if (adapter.getItem(i) instanceof WifiModel) {
                    WifiModel wifiModel = (WifiModel)adapter.getItem(i);
                    if (wifiModel.getPassword() != null && !wifiModel.getPassword().isEmpty()) {
                        passwordSharedCount++;
                    }
                    // Passing a null convertView makes the adapter build every row view fresh;
                    // emptying the container before each pass keeps rows from piling up.
                    openWifiListContainer.addView(adapter.getView(i, null, openWifiListContainer));
                }
            }
            if (renderLenght < adapter.getCount()) {
                viewAllBtn.setVisibility(View.VISIBLE);
            } else {
                viewAllBtn.setVisibility(View.GONE);
            }
        }
    }

    public void notifyDatasetChanged() {
        if (openWifiListContainer != null) {
            openWifiListContainer.removeAllViews();
            makeView();
        }
    }

    public void setMaxVisibleCount(int maxVisibleCount) {
        this.maxVisibleCount = maxVisibleCount;
        this.showAll = false;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    /*** Callback****/

    public interface OnViewAllClickListener {
        public void onClick(String wifiType);
    }

    public void setViewAllOnClickListener(OnViewAllClickListener viewAllOnClickListener) {
        this.viewAllOnClickListener = viewAllOnClickListener;
    }
}
