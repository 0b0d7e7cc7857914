// Stand-in for the Google Mobile Ads SDK class AdRequest: the request's targeting, kept only to be logged.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
    private final Location mLocation;

    private AdRequest(Location location) {
        mLocation = location;
    }

    public static final class Builder {
        private Location mLocation = null;

        public Builder setLocation(Location location) {
            mLocation = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mLocation);
        }
    }

    @Override
    public String toString() {
        return "AdRequest{location=" + mLocation + "}";
    }
}
