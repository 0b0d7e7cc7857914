/*
 * Renders one page of the app intro. A factory stores the page index in the fragment arguments,
 * onCreate reads it back, and onCreateView inflates the layout and fills its image, title and
 * summary for that index. Pages 0 to 2 have content; any other index leaves the layout as
 * inflated.
 */
package com.peltenor.freewificonnect.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;

public class AppIntroFragment extends Fragment {

    public static final String POSITION = "position";

    /**
     * Page index read from the arguments; it stays -1 when none was supplied, and renderUi then
     * sets nothing.
     */
    int position = -1;

    TextView title;
    TextView summary;
    ImageView splashImg;

    /**
     * The index goes through the arguments bundle rather than a field, so the system can restore
     * it when it recreates the fragment.
     */
    public static AppIntroFragment newInstance(int position) {

        AppIntroFragment introFragment = new AppIntroFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        introFragment.setArguments(bundle);

        return introFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(POSITION))
            position = getArguments().getInt(POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_intro, container, false);

        title = (TextView) view.findViewById(R.id.title_text);
        summary = (TextView) view.findViewById(R.id.summary_text);
        splashImg = (ImageView) view.findViewById(R.id.spash_bg);
        // Must run after the three lookups above, since renderUi writes into those views.
        renderUi();

        return view;
    }

    private void renderUi() {
        if (position == 0) {
            splashImg.setImageResource(R.drawable.splash3);
            title.setText(R.string.title_splash_one);
            summary.setText(R.string.subtitle_splash_one);
        } else if (position == 1) {
            splashImg.setImageResource(R.drawable.guide_screen1);
            title.setText(R.string.title_splash_two);
            summary.setText(R.string.subtitle_splash_two);
        } else if (position == 2) {
            splashImg.setImageResource(R.drawable.guide_screen2);
            title.setText(R.string.title_splash_three);
            summary.setText(R.string.subtitle_splash_three);
        }
    }
}
