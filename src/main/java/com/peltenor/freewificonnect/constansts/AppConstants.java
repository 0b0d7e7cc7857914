/*
 * Gathers app-wide constants: a cached image file name, location-update thresholds, an analytics
 * tracking id read from resources, and integer user-type codes.
 */
package com.peltenor.freewificonnect.constansts;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;

public class AppConstants {
	public static final String CACHED_IMG_NAME = "location_img.PNG";

    //AppConstants
    public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;
    /**
     * 1000 ms × 60 × 60 × 1 = 3,600,000 ms.
     */
    public static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 60 * 1; // 1 hour

    /**
     * Set once when the class initialises, so this class can only load once
     * BaseApplication.getAppContext() returns a usable context.
     */
    public static final String GA_TRACKING_ID = BaseApplication.getAppContext().getString(R.string.analytics_tracking_id);

    //User type
    public static final int USER_TYPE_GOOGLE=1;
    public static final int USER_TYPE_FB=2;

}
