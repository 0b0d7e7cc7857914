/*
 * Entry screen that starts WifiConnectService and then shows either the intro pager or the three
 * tabs, depending on the first-time flag. In the background it also fetches the country code,
 * checks for a newer free version and logs in. Tabs are built only once the intro has been left,
 * and the skip button is the only way out of the intro. isAppInForeground follows onResume and
 * onPause. Permission results are relayed to every attached fragment.
 */
package com.peltenor.freewificonnect.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.GetVersionAsyncTask;
import com.peltenor.freewificonnect.common.AuthenticationUtils;
import com.peltenor.freewificonnect.fragment.AppIntroFragment;
import com.peltenor.freewificonnect.fragment.DiscoverAppsFragment;
import com.peltenor.freewificonnect.fragment.ToolboxFragment;
import com.peltenor.freewificonnect.fragment.WifiHomeFragment;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.helper.GetCurrentCountryCodeHelper;
import com.peltenor.freewificonnect.model.VersionModel;
import com.peltenor.freewificonnect.service.WifiConnectService;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;

/**
 * Launcher: the intro pages for a first-time user, then the home, toolbox and discover tabs.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Number of intro pages. The last index, INTRO_PAGES - 1 (2), turns the skip label into done.
     */
    private static final int INTRO_PAGES = 3;

    /**
     * Public and static, so other classes can read it. It is true between this activity's onResume
     * and onPause.
     */
    public static boolean isAppInForeground = false;

    private View mIntroContainer = null;
    private ViewPager mIntroPager = null;
    private Button mSkipBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Runs on every creation, including after a rotation. On a service that is already
        // running, startService only delivers another start request.
        startService(new Intent(this, WifiConnectService.class));

        mIntroContainer = findViewById(R.id.intro_container);
        // WifiHomeFragment clears the first-time flag when it is first made, so the intro decides
        // before any tab exists.
        if (BaseApplication.isFirstTimeUser()) {
            showIntro();
        } else {
            showTabs();
        }

        // The callback only stores the code in BaseApplication. Nothing here waits for it.
        new GetCurrentCountryCodeHelper().getCountryCode(new GetCurrentCountryCodeHelper.OnCountryCodeReceiveListener() {
            @Override
            public void onCountryCodeReceive(String countryCode) {
                BaseApplication.setCountryCode(countryCode);
            }
        });

        // Runs on the thread-pool executor so it does not queue behind other AsyncTasks on the
        // default serial one.
        new GetVersionAsyncTask() {
            @Override
            protected void onPostExecute(VersionModel versionModel) {
                super.onPostExecute(versionModel);
                // A failed request gives null and is ignored.
                if (versionModel != null && versionModel.getVersionFree() > getVersionCode()) {
                    // For example, if the server reports 12 and the installed versionCode is 11,
                    // the toast is shown.
                    Toast.makeText(HomeActivity.this, R.string.new_version_available, Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        AuthenticationUtils.getInstance().logInBackground();
    }

    /**
     * Returns the installed versionCode, to compare with the server's free-version number. If the
     * package can't be found it returns 0, so any positive server version then counts as newer.
     */
    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void showIntro() {
        mIntroContainer.setVisibility(View.VISIBLE);
        mIntroPager = (ViewPager) findViewById(R.id.intro_pager);
        mSkipBtn = (Button) findViewById(R.id.skip_btn);
        // Each page is an AppIntroFragment made from its index, 0 to 2.
        mIntroPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return AppIntroFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return INTRO_PAGES;
            }
        });
        mIntroPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On page 2 the button reads done; on pages 0 and 1 it reads skip.
                mSkipBtn.setText(position == INTRO_PAGES - 1 ? R.string.intro_done : R.string.intro_skip);
            }
        });
        // The label must be set here because onPageSelected does not fire for the page shown at
        // start.
        mSkipBtn.setText(R.string.intro_skip);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is the page the intro was left on.
                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEGORY_HOME, AnalyticsConstants.ACTION_SKIP,
                        String.valueOf(mIntroPager.getCurrentItem()));
                // Skip and done both leave the intro this same way. The intro container is only
                // hidden, not removed.
                mIntroContainer.setVisibility(View.GONE);
                showTabs();
            }
        });
    }

    /**
     * Builds the tab pager. It is called once, either at creation for a returning user or when the
     * intro is left.
     */
    private void showTabs() {
        final int[] titles = {R.string.home_tab_wifi, R.string.home_tab_toolbox, R.string.home_tab_discover_apps};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the Wi-Fi home and 1 is the toolbox. Any other position gives the
                // discover page, and getCount limits positions to 0 to 2.
                if (position == 0) {
                    return new WifiHomeFragment();
                } else if (position == 1) {
                    return new ToolboxFragment();
                }
                return new DiscoverAppsFragment();
            }

            @Override
            public int getCount() {
                // The tab count follows the titles array, so a new tab needs both a title here and
                // a branch in getItem.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    /**
     * WifiHomeFragment asks for location through ActivityCompat with this activity, so the answer
     * lands here and is handed on to the fragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every attached fragment gets the same result, intro pages included. Entries can be null,
        // so they are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A static field, so the value is whatever the instance that last resumed or paused left
        // in it.
        isAppInForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAppInForeground = false;
    }
}
