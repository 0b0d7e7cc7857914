/*
 * A row view for one Wi-Fi network, with an icon, a name and optional state text, inflated from
 * the list item layout. Registering a click listener swaps the icon for a share button.
 * setWifiModel stores the network on that button as its tag, so the listener can read it back from
 * the clicked view with getTag.
 */
package com.peltenor.freewificonnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.dao.WifiModel;

public class WifiItemView extends RelativeLayout {
    private ImageView mImageView = null;
    private Button mBtnShare = null;
    private TextView mTvName = null;

    public WifiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private TextView mTvState = null;

    private void initView() {

        inflate(getContext(), R.layout.wifi_list_item, this);

        mImageView = (ImageView) findViewById(R.id.img_wifi_icon);
        mBtnShare = (Button) findViewById(R.id.btn_share_wifi);
        mTvName = (TextView) findViewById(R.id.tv_wifi_name);
        mTvState = (TextView) findViewById(R.id.tv_wifi_state);
    }

    public void setName(String name) {
        mTvName.setText(name);
    }

    public void setState(String state) {
        // The state text becomes visible only once a state is set.
        mTvState.setVisibility(View.VISIBLE);
        mTvState.setText(state);
    }

    public void setWifiModel(WifiModel wifiModel) {
        mBtnShare.setTag(wifiModel);
    }

    public void setOnButtonClickListener(OnClickListener onButtonClickListener) {
        mImageView.setVisibility(GONE);
        mBtnShare.setVisibility(VISIBLE);
        mBtnShare.setOnClickListener(onButtonClickListener);
    }
}
