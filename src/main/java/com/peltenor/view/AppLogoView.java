/*
 * Shows the app logo as two text views inflated from the logo layout into a LinearLayout, with
 * setTextColor applying one color to both.
 */
package com.peltenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.R;

public class AppLogoView extends LinearLayout {

    private TextView mTvFirstLetter = null;
    private TextView mTvAllLetter = null;

    public AppLogoView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    public AppLogoView(Context context) {
        // Delegates with null attributes so instances created in code inflate the same layout as
        // ones created from XML.
        this(context, null);
    }

    private void initView() {
        inflate(getContext(), R.layout.app_logo_view, this);
        setGravity(Gravity.NO_GRAVITY);
        mTvFirstLetter = (TextView) findViewById(R.id.tv_first_letter);
        mTvAllLetter = (TextView) findViewById(R.id.tv_all_letter);
    }

    public void setTextColor(int color) {
        mTvFirstLetter.setTextColor(color);
        mTvAllLetter.setTextColor(color);
    }
}
