/*
 * Holds one app offer parsed from JSON by Gson, mapping the annotated keys onto name, id, tracking
 * link, package, icon, rating, payout, free flag and offer id. Its natural order sorts offers by
 * payout from highest to lowest. Sorting a list therefore puts the best-paying offer first.
 */
package com.peltenor.freewificonnect.model.yamobi;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class OfferData implements Comparable<OfferData>{

    /**
     * Gson fills these private fields directly under the annotated keys. Renaming a field keeps
     * parsing working, but changing an annotation value changes which JSON key is read.
     */
    @SerializedName("app_name")
    private String appname;

    @SerializedName("app_id")
    private int appId;

    @SerializedName("tracking_link")
    private String tracklink;

    @SerializedName("pkg_name")
    private String packageName;

    @SerializedName("icon")
    private String icon;

    @SerializedName("rating_average")
    private float ratings;

    @SerializedName("payout")
    private float payout;

    @SerializedName("free")
    private boolean free;

    @SerializedName("offer_id")
    private long offerId;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getTracklink() {
        return tracklink;
    }

    public void setTracklink(String tracklink) {
        this.tracklink = tracklink;
    }

    public float getRatings() {
        return ratings;
    }

    public void setRatings(float ratings) {
        this.ratings = ratings;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public float getPayout() {
        return payout;
    }

    public void setPayout(float payout) {
        this.payout = payout;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean getFree() {
        return free;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public long getOfferId() {
        return offerId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /*
    * @return 0 if lhs==rhs, >0 if lhs is less than rhs, <0 otherwise
    * */
    @Override
    public int compareTo(@NonNull OfferData another) {
        // Reverses the usual comparison so a higher payout compares as smaller. For payouts 0.5
        // and 1.2, the 0.5 offer returns 1 against the other, so Collections.sort yields 1.2 then
        // 0.5. Equal payouts return 0 even when other fields differ, as does a NaN payout, since
        // both tests fail.
        if (this.payout < another.getPayout()){
            return 1;
        } else if (this.payout> another.getPayout()){
            return -1;
        }
        return 0;
    }
}
