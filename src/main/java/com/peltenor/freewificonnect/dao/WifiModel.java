/*
 * WifiModel is a stored record for one Wi-Fi network, keyed by MAC address, that also maps to JSON
 * through the Gson field names on its fields. Each static loader, and each of update,
 * deleteFromLocal and insert, opens a new DaoMaster and DaoSession over DaoHelper.getInstance()
 * and runs one greenDAO call. insert is the write path that avoids duplicates: it merges into a
 * record with the same MAC, or else clears nearby records with the same SSID before adding this
 * one. Callers set level, distance and connection state on loaded objects, and compareTo uses them
 * to order lists for display.
 */
package com.peltenor.freewificonnect.dao;

import android.location.Address;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.peltenor.freewificonnect.common.LocationUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Equality and hashing use only the SSID, while ordering uses connection state, signal level and
 * distance, so two models can compare as unequal in order yet be equal by equals.
 */
public class WifiModel implements Comparable<WifiModel> {
    //    Holds the flag to indentify is wifi was filtered out from wifi scan
    private boolean scanned;
    /**
     * Gson writes these fields under the upper-case keys. Fields without an annotation, such as
     * isFavorite, keep their Java names, and Gson still includes them unless they are transient.
     */
    @SerializedName("MAC_ADDRESS")
    private String macAddress;
    @SerializedName("SSID")
    private String SSID;
    @SerializedName("CAPABILITY")
    private String capability;
    @SerializedName("PASSWORD")
    private String password;
    /**
     * Wrapper types let null mean "not set". merge relies on this to skip fields the incoming
     * model never filled in.
     */
    private Boolean isFavorite;
    private Boolean isBlocked;
    private Boolean isPreConfigured;
    @SerializedName("LATITUDE")
    private Double latitude;
    @SerializedName("LONGITUDE")
    private Double longitude;
    @SerializedName("COUNTRY_NAME")
    private String countryName;
    @SerializedName("LOCALITY_NAME")
    private String localityName;
    @SerializedName("SUB_LOCALITY_NAME")
    private String subLocalityName;
    @SerializedName("ADMIN_AREA")
    private String adminArea;
    @SerializedName("SUB_ADMIN_AREA")
    private String subAdminArea;
    /**
     * Null and false behave differently in loadNonEmptyNewWifi, whose notEq(true) test in SQL does
     * not match a NULL column.
     */
    private Boolean uploadedOnServer;
    /*
    Holds the level of signal strength
     */
    private int level;
    /*
    Holds the distance from user
     */
    private double distance;
    /*
    Holds Connection state of the Wifi
     */
    private NetworkInfo.State connectionState;

    private String ojectId;

    public WifiModel() {
    }

    /**
     * The MAC address is the key that load passes to wifiModelDao.load, so this constructor is
     * enough to look up or delete a record.
     */
    public WifiModel(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Only stored fields are taken here. Level stays 0, distance stays 0.0, and connection state,
     * scanned and ojectId stay at their defaults until a caller sets them.
     */
    public WifiModel(String macAddress, String SSID, String capability,
                     String password, Boolean isFavorite, Boolean isBlocked, Boolean isPreConfigured, Double latitude, Double longitude,
                     String countryName, String localityName, String subLocalityName,
                     String adminArea, String subAdminArea, Boolean uploadedOnServer) {
        this.macAddress = macAddress;
        this.SSID = SSID;
        this.capability = capability;
        this.password = password;
        this.isFavorite = isFavorite;
        this.isBlocked = isBlocked;
        this.isPreConfigured = isPreConfigured;
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryName = countryName;
        this.localityName = localityName;
        this.subLocalityName = subLocalityName;
        this.adminArea = adminArea;
        this.subAdminArea = subAdminArea;
        this.uploadedOnServer = uploadedOnServer;
    }

    /**
     * greenDAO returns null when no row has this key. insert uses that null to choose between
     * merging and inserting.
     */
    public static WifiModel load(String macAddress) {
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
        DaoSession daoSession = daoMaster.newSession();
        WifiModelDao wifiModelDao = daoSession.getWifiModelDao();

        return wifiModelDao.load(macAddress);
    }

    /**
     * Conditions passed to one where call are joined with AND, so a row needs all four values to
     * be returned.
     */
    public static List<WifiModel> loadAllWithValidLocation() {
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
        DaoSession daoSession = daoMaster.newSession();
        WifiModelDao wifiModelDao = daoSession.getWifiModelDao();
        QueryBuilder<WifiModel> queryBuilder = wifiModelDao.queryBuilder();

        queryBuilder.where(WifiModelDao.Properties.Latitude.isNotNull(),
                WifiModelDao.Properties.Longitude.isNotNull(),
                WifiModelDao.Properties.LocalityName.isNotNull(),
                WifiModelDao.Properties.CountryName.isNotNull());
        List<WifiModel> wifiModels = queryBuilder.build().list();
        return wifiModels;
    }

    public static List<WifiModel> loadAll() {
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
        DaoSession daoSession = daoMaster.newSession();
        WifiModelDao wifiModelDao = daoSession.getWifiModelDao();
        QueryBuilder<WifiModel> queryBuilder = wifiModelDao.queryBuilder();

        List<WifiModel> wifiModels = queryBuilder.build().list();
        return wifiModels;
    }

    /**
     * A null or whitespace-only SSID returns an empty, mutable list without touching the database.
     * insert relies on this to skip the same-SSID cleanup for unnamed networks.
     */
    public static List<WifiModel> loadFromSSID(String SSID) {
        List<WifiModel> wifiModels;
        if (SSID == null || SSID.trim().isEmpty()) {
            wifiModels = new ArrayList<>();
        } else {
            DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
            DaoSession daoSession = daoMaster.newSession();
            WifiModelDao wifiModelDao = daoSession.getWifiModelDao();
            QueryBuilder<WifiModel> queryBuilder = wifiModelDao.queryBuilder();

            queryBuilder.where(WifiModelDao.Properties.SSID.eq(SSID));
            wifiModels = queryBuilder.build().list();
        }


        return wifiModels;
    }

    /**
     * The where and whereOr clauses are ANDed together. For example, a row with coordinates, a
     * country and only a sub-admin area matches, but a row with coordinates and a country and
     * neither area name does not.
     */
    public static List<WifiModel> loadNonEmptyWifi() {
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
        DaoSession daoSession = daoMaster.newSession();
        WifiModelDao wifiModelDao = daoSession.getWifiModelDao();
        QueryBuilder<WifiModel> queryBuilder = wifiModelDao.queryBuilder();

        queryBuilder.where(WifiModelDao.Properties.Longitude.isNotNull(),
                WifiModelDao.Properties.Latitude.isNotNull(), WifiModelDao.Properties.CountryName.isNotNull());
        queryBuilder.whereOr(WifiModelDao.Properties.SubAdminArea.isNotNull(), WifiModelDao.Properties.LocalityName.isNotNull());

        List<WifiModel> wifiModels = queryBuilder.build().list();
        return wifiModels;
    }

    /**
     * Same filter as loadNonEmptyWifi, but limited to rows whose upload flag is not true. A NULL
     * flag fails the SQL inequality, so only rows explicitly holding false come back.
     * updateLocation sets that false.
     */
    public static List<WifiModel> loadNonEmptyNewWifi() {
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
        DaoSession daoSession = daoMaster.newSession();
        WifiModelDao wifiModelDao = daoSession.getWifiModelDao();
        QueryBuilder<WifiModel> queryBuilder = wifiModelDao.queryBuilder();

        queryBuilder.where(WifiModelDao.Properties.Longitude.isNotNull(),
                WifiModelDao.Properties.Latitude.isNotNull(), WifiModelDao.Properties.CountryName.isNotNull(),
                WifiModelDao.Properties.UploadedOnServer.notEq(true));
        queryBuilder.whereOr(WifiModelDao.Properties.SubAdminArea.isNotNull(), WifiModelDao.Properties.LocalityName.isNotNull());
        List<WifiModel> wifiModels = queryBuilder.build().list();
        return wifiModels;
    }

    /**
     * Every stored row is returned, not only located ones. Rows without coordinates keep distance
     * 0.0, and compareTo ranks that value as nearer than any positive distance.
     */
    public static List<WifiModel> loadAllWifiWithDistance(double lat, double lng) {
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
        DaoSession daoSession = daoMaster.newSession();
        WifiModelDao wifiModelDao = daoSession.getWifiModelDao();
        List<WifiModel> wifiModels = wifiModelDao.loadAll();
        for (WifiModel wifiModel : wifiModels) {
            if (wifiModel.getLatitude() != null && wifiModel.getLongitude() != null) {
                // The distance comes from LocationUtils.distance, and only in memory: it is not
                // written back to the database here.
                double distance = LocationUtils.distance(lat, lng, wifiModel.getLatitude(), wifiModel.getLongitude());
                wifiModel.setDistance(distance);
            }
        }
        return wifiModels;
    }

    public static List<WifiModel> loadAllBlockedWifi() {
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
        DaoSession daoSession = daoMaster.newSession();
        WifiModelDao wifiModelDao = daoSession.getWifiModelDao();
        QueryBuilder<WifiModel> queryBuilder = wifiModelDao.queryBuilder();

        // Matches only rows explicitly true, so rows with a null blocked flag are left out.
        queryBuilder.where(WifiModelDao.Properties.IsBlocked.eq(true));
        return queryBuilder.build().list();
    }

    /**
     * Returns rows that have coordinates but neither a country nor a locality name. Conditions are
     * ANDed, so a row missing only one of the names is not returned.
     */
    public static List<WifiModel> loadWifiWithNullValues() {
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
        DaoSession daoSession = daoMaster.newSession();
        WifiModelDao wifiModelDao = daoSession.getWifiModelDao();
        QueryBuilder<WifiModel> queryBuilder = wifiModelDao.queryBuilder();

        queryBuilder.where(WifiModelDao.Properties.Latitude.isNotNull(),
                WifiModelDao.Properties.Longitude.isNotNull(), WifiModelDao.Properties.CountryName.isNull(), WifiModelDao.Properties.LocalityName.isNull());

        return queryBuilder.build().list();
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Boolean getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(Boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public Boolean getIsPreConfigured() {
        return isPreConfigured;
    }

    public void setIsPreConfigured(Boolean isPreConfigured) {
        this.isPreConfigured = isPreConfigured;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public String getSubLocalityName() {
        return subLocalityName;
    }

    public void setSubLocalityName(String subLocalityName) {
        this.subLocalityName = subLocalityName;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public String getSubAdminArea() {
        return subAdminArea;
    }

    public void setSubAdminArea(String subAdminArea) {
        this.subAdminArea = subAdminArea;
    }

    public Boolean getUploadedOnServer() {
        return uploadedOnServer;
    }

    public void setUploadedOnServer(Boolean uploadedOnServer) {
        this.uploadedOnServer = uploadedOnServer;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public NetworkInfo.State getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(NetworkInfo.State connectionState) {
        this.connectionState = connectionState;
    }

    public String getOjectId() {
        return ojectId;
    }

    public void setOjectId(String ojectId) {
        this.ojectId = ojectId;
    }

    /**
     * Writes this object's fields over the row with the same MAC key. It is used both on loaded
     * records and from insert after a merge.
     */
    public void update() {
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
        DaoSession daoSession = daoMaster.newSession();
        WifiModelDao wifiModelDao = daoSession.getWifiModelDao();
        wifiModelDao.update(this);
    }

    public void deleteFromLocal() {
        DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
        DaoSession daoSession = daoMaster.newSession();
        WifiModelDao wifiModelDao = daoSession.getWifiModelDao();
        wifiModelDao.delete(this);
    }

    /**
     * Any exception is logged and swallowed, so callers get no signal that the write failed.
     */
    public void insert() {
        try {
            DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
            DaoSession daoSession = daoMaster.newSession();
            WifiModelDao wifiModelDao = daoSession.getWifiModelDao();

            // A MAC match takes priority over every SSID-based check below.
            WifiModel existingWifi = load(macAddress);
            if (existingWifi != null) {

                // The stored copy receives this object's non-null fields, and that copy is the one
                // written back. Values the stored copy already had survive when this object's
                // fields are null.
                existingWifi.merge(this);
                Log.d("WifiModel", "Update SSID: " + existingWifi.getSSID() + " Lat: " + existingWifi.getLatitude() + " AdminArea: " + existingWifi.getAdminArea());
                existingWifi.update();
            } else {

                // With no MAC match, stored records with the same SSID are checked. Those without
                // coordinates are deleted and the loop continues. The first one with coordinates
                // closer than 5 km is deleted and replaced by this object.
                List<WifiModel> wifiModels = loadFromSSID(this.getSSID());
                if (!wifiModels.isEmpty()) {
                    for (WifiModel wifiModel : wifiModels) {
                        if (wifiModel.getLatitude() != null && wifiModel.getLongitude() != null) {

                            // This line is reached only for a stored record with coordinates. If
                            // this object itself has no coordinates, unboxing its null latitude
                            // throws, the catch below logs it, and nothing is inserted. Records
                            // without coordinates deleted earlier in the loop stay deleted.
                            double distance = LocationUtils.distance(this.getLatitude(), this.getLongitude(), wifiModel.getLatitude(), wifiModel.getLongitude());
                            // Example: a stored record at distance 3.2 is deleted and the loop
                            // stops. One at 7 is kept, and the loop moves on to the next record.
                            if (5 > distance) {
                                wifiModel.deleteFromLocal();
                                break;
                            }
                        } else {
                            wifiModel.deleteFromLocal();
                        }
                    }
                }
                Log.d("WifiModel", "Insert SSID: " + this.getSSID() + " Lat: " + this.getLatitude() + " Locality: " + this.getAdminArea());
                // No row had this MAC, so inserting under this object's key cannot collide with
                // the record loaded above.
                wifiModelDao.insert(this);
            }
        } catch (Exception ex) {
            Log.e("WifiModel", "Exception while insert " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        // With a null SSID on this object the result is false for any argument. A non-null SSID
        // compared with a model whose SSID is null also gives false.
        if (obj instanceof WifiModel && SSID != null) {
            WifiModel wiFiModel = (WifiModel) obj;
            ret = this.SSID.equals(wiFiModel.getSSID());
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Equal SSIDs give equal hashes, matching equals. Models without an SSID fall back to
        // identity hashing.
        return SSID != null ? SSID.hashCode() : super.hashCode();
    }

    /**
     * Ordering puts networks in these states first: connected or connecting, then stronger signal
     * when both have a level, then shorter distance. Only the result's sign matters.
     */
    @Override
    public int compareTo(@NonNull WifiModel another) {
        // Stays 0 when neither state nor level decides and both distances are equal.
        int comparison = 0;

        // A connected or connecting network sorts first unless the other one is too.
        boolean thisActive = NetworkInfo.State.CONNECTED == this.connectionState || NetworkInfo.State.CONNECTING == this.connectionState;
        boolean anotherActive = NetworkInfo.State.CONNECTED == another.getConnectionState()
                || NetworkInfo.State.CONNECTING == another.getConnectionState();
        if (thisActive && !anotherActive) {
            comparison = -99999;
        } else if (anotherActive && !thisActive) {
            comparison = 99999;
        } else if (this.getLevel() != 0 && another.getLevel() != 0) {
            // The arguments are passed as (another, this), so a stronger signal on this side gives
            // a negative result and sorts first. For example, this at -50 and another at -70 gives
            // a negative result.
            comparison = WifiManager.compareSignalLevel(another.getLevel(), this.level);
        } else {
            // The nearer model gets the negative value and sorts first. Models without coordinates
            // usually hold distance 0.0 and so sort ahead of located ones.
            if (this.distance > another.getDistance()) {
                comparison = 99999;
            } else if (another.getDistance() > this.distance) {
                comparison = -99999;
            }
        }

        return comparison;
    }

    /**
     * Only non-null fields of the other object overwrite this one, so a partial model cannot clear
     * stored values. MAC address, pre-configured flag, level, distance and connection state are
     * never copied.
     */
    public void merge(WifiModel another) {
        if (another.getSSID() != null) {
            this.setSSID(another.getSSID());
        }
        if (another.getLatitude() != null) {
            this.setLatitude(another.getLatitude());
        }
        if (another.getLongitude() != null) {
            this.setLongitude(another.getLongitude());
        }
        if (another.getAdminArea() != null) {
            this.setAdminArea(another.getAdminArea());
        }
        if (another.getCapability() != null) {
            this.setCapability(another.getCapability());
        }
        if (another.getSubAdminArea() != null) {
            this.setSubAdminArea(another.getSubAdminArea());
        }
        if (another.getLocalityName() != null) {
            this.setLocalityName(another.getLocalityName());
        }
        if (another.getSubLocalityName() != null) {
            this.setSubLocalityName(another.getSubLocalityName());
        }
        if (another.getCountryName() != null) {
            this.setCountryName(another.getCountryName());
        }
        if (another.getIsFavorite() != null) {
            this.setIsFavorite(another.getIsFavorite());
        }
        // An empty string is non-null, so it still replaces a stored password.
        if (another.getPassword() != null) {
            this.setPassword(another.getPassword());
        }
        if (another.getUploadedOnServer() != null) {
            this.setUploadedOnServer(another.getUploadedOnServer());
        }
        if (another.getIsBlocked() != null) {
            this.setIsBlocked(another.getIsBlocked());
        }
    }

    /**
     * Update the current object with current location data but
     * not saves to database
     */
    public void updateLocation() {
        // When no location is available, the existing coordinates are kept rather than cleared.
        Location location = LocationUtils.getCurrentLocation();
        if (location != null) {
            this.setLatitude(location.getLatitude());
            this.setLongitude(location.getLongitude());
        }
        Address address = LocationUtils.getAddress();
        if (address != null) {
            // Unlike merge, these setters copy the Address values even when they are null, so a
            // missing admin area clears the old one. Locality and sub-locality names are not
            // touched here.
            this.setCountryName(address.getCountryName());
            this.setAdminArea(address.getAdminArea());
            this.setSubAdminArea(address.getSubAdminArea());
        }
        // This is set even when neither location nor address was found, which makes the record
        // eligible for loadNonEmptyNewWifi once it has the other required fields.
        this.setUploadedOnServer(false);
    }


    // whether filtered out wifi was present in previous scan list
    public void setScanned(boolean contains) {
        // Not set by any constructor or loader shown here, so it stays false until a caller sets
        // it.
        this.scanned = contains;
    }

    // whether filtered out wifi was present in previous scan list
    public boolean isScanned() {
        return this.scanned;
    }
}
