/*
 * Moves two caller-supplied views as the ScrollView scrolls. A sticky header follows a spacer in
 * the content and then pins at the top, while a background view moves up more slowly for a
 * parallax effect. initView must run once the content is in place. The sticky and scrollable views
 * must be set before scrolling, since onScrollChanged only checks the spacer.
 */
package com.peltenor.freewificonnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.common.Utils;

/**
 * @desc this is custom scrollview which have parallax background and be able to set the view header be sticky
 */
public class ObservableScrollview extends ScrollView {

    private View scrollableView = null;
    private View stickyView = null;
    private View stickySpacerView = null;
    private float scaleFactor = 0.7f;

    public ObservableScrollview(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ObservableScrollview(Context context) {
        super(context);
    }

    public void initView() {
        stickySpacerView = findViewById(R.id.sticky_spacer);
        // With no connection, or for a pro user, the spacer collapses and the background scrolls
        // at full speed; the context must be a BaseActivity.
        if (Utils.haveNetworkConnection() && !((BaseActivity) getContext()).isPro()) {
            //do nothing
        } else {
            stickySpacerView.getLayoutParams().height = 0;
            scaleFactor = 1f;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (stickySpacerView != null) {
            float scrollAmnt = Math.max(
                    stickySpacerView.getTop() - getScrollY(),
                    getTop());
            // Example: with spacer top 400 and scrollY 150, the header sits at 250; once the
            // spacer scrolls above getTop(), the header stays there.
            stickyView.setY(scrollAmnt);
            // With scaleFactor 0.7, a 100 px scroll moves the background up only 70 px.
            scrollableView.setY(-getScrollY() * scaleFactor);
        }
    }

    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    public void setStickyView(View stickyView) {
        this.stickyView = stickyView;
    }
}
