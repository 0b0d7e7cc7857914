/*
 * Represents one device seen on a named wifi network and stores it through NetworkDeviceDao,
 * matching rows by the pair of MAC address and wifi name. The static lookups and insert() each
 * open a new session on the database returned by DaoHelper.getInstance(). insert() first deletes
 * other devices on the same wifi that hold the same IP. It then merges this object into the first
 * stored row with the same MAC and wifi, or inserts it as a new row.
 */
package com.peltenor.freewificonnect.dao;

import com.peltenor.freewificonnect.helper.StringUtils;
import com.peltenor.freewificonnect.model.network.Device;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Entity mapped to table NETWORK_DEVICE.
 */
public class NetworkDevice {

    private Long id;
    private String macAddress;
    private String deviceName;
    private String deviceAssignedName;
    private String ipAddress;
    private String vendorName;
    private String wifiName;

    public NetworkDevice() {
    }

    public NetworkDevice(Long id) {
        this.id = id;
    }

    public NetworkDevice(Long id, String macAddress, String deviceName, String deviceAssignedName, String ipAddress, String vendorName, String wifiName) {
        this.id = id;
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.deviceAssignedName = deviceAssignedName;
        this.ipAddress = ipAddress;
        this.vendorName = vendorName;
        this.wifiName = wifiName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAssignedName() {
        return deviceAssignedName;
    }

    public void setDeviceAssignedName(String deviceAssignedName) {
        this.deviceAssignedName = deviceAssignedName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    /**
     * Copies only the MAC, IP and device name; wifiName stays null, so insert() does nothing until
     * it is set. A null model gives an empty device.
     */
    public NetworkDevice(Device model) {
        if (model != null) {
            this.macAddress = model.getMacAddress();
            this.ipAddress = model.getIpAddress();
            this.deviceName = model.getDeviceName();
        }
    }

    /**
     * Returns null, not an empty list, when StringUtils.isNonEmpty rejects wifiName; otherwise it
     * returns every row whose wifi name equals it exactly.
     */
    public static List<NetworkDevice> getDevicesByWifiName(String wifiName) {
        List<NetworkDevice> list = null;
        if (StringUtils.isNonEmpty(wifiName)) {
            DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
            NetworkDeviceDao networkDeviceDao = daoMaster.newSession().getNetworkDeviceDao();
            QueryBuilder<NetworkDevice> qb = networkDeviceDao.queryBuilder();
            qb.where(NetworkDeviceDao.Properties.WifiName.eq(wifiName));
            list = qb.build().list();
        }
        return list;
    }

    public NetworkDevice mergeNetworkDevice(NetworkDevice networkDevice) {
        NetworkDevice finalDevice = new NetworkDevice(this.getId());
        if (networkDevice != null) {
            finalDevice.setMacAddress(this.macAddress);
            finalDevice.setDeviceName((networkDevice.getDeviceName() != null) ? networkDevice.getDeviceName() : this.deviceName);
            finalDevice.setDeviceAssignedName((networkDevice.getDeviceAssignedName() != null) ? networkDevice.getDeviceAssignedName() : this.deviceAssignedName);
            finalDevice.setVendorName((networkDevice.getVendorName() != null) ? networkDevice.getVendorName() : this.vendorName);
            finalDevice.setIpAddress((networkDevice.getIpAddress() != null) ? networkDevice.getIpAddress() : this.ipAddress);
            finalDevice.setWifiName((networkDevice.getWifiName() != null) ? networkDevice.getWifiName() : this.wifiName);
        } else {
            finalDevice = this;
        }
        return finalDevice;
    }

    /**
     * Get network device by given mac address
     *
     * @param macAddress
     */
    public static NetworkDevice loadByMacAddress(String macAddress, String wifiName) {
        // Returns null when either argument is empty or no row matches; otherwise it returns the
        // first row, and since the query has no ordering, which duplicate comes first is not
        // fixed.
        NetworkDevice deviceAny = null;
        if (StringUtils.isNonEmpty(macAddress) && StringUtils.isNonEmpty(wifiName)) {
            DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
            NetworkDeviceDao networkDeviceDao = daoMaster.newSession().getNetworkDeviceDao();
            List<NetworkDevice> list = networkDeviceDao.queryBuilder().where(NetworkDeviceDao.Properties.MacAddress.eq(macAddress), NetworkDeviceDao.Properties.WifiName.eq(wifiName)).build().list();
            if (list != null && list.size() > 0) {
                deviceAny = list.get(0);
            }
        }
        return deviceAny;
    }

    /**
     * Persist network device with given mac address
     */
    public void insert() {
        // Nothing is read or written unless both the MAC and the wifi name are non-empty.
        if (StringUtils.isNonEmpty(macAddress) && StringUtils.isNonEmpty(wifiName)) {
            DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
            NetworkDeviceDao networkDeviceDao = daoMaster.newSession().getNetworkDeviceDao();
            List<NetworkDevice> list = networkDeviceDao.queryBuilder().where(NetworkDeviceDao.Properties.MacAddress.eq(macAddress), NetworkDeviceDao.Properties.WifiName.eq(wifiName)).build().list();
            // Any other device on this wifi with the same IP but a different MAC is deleted before
            // saving, so among rows on that wifi this IP ends up under this MAC only.
            if (StringUtils.isNonEmpty(ipAddress)) {
                List<NetworkDevice> listIP = networkDeviceDao.queryBuilder().where(NetworkDeviceDao.Properties.MacAddress.notEq(macAddress), NetworkDeviceDao.Properties.WifiName.eq(wifiName), NetworkDeviceDao.Properties.IpAddress.eq(ipAddress)).build().list();
                if (listIP != null && listIP.size() > 0) {
                    for (NetworkDevice device : listIP) {
                        networkDeviceDao.delete(device);
                    }
                }
            }
            // The merged copy carries the stored row's id, so update changes that row rather than
            // adding one; this object's own fields and id are left unchanged.
            if (list != null && list.size() > 0) {
                NetworkDevice mergedDevice = list.get(0).mergeNetworkDevice(this);
                networkDeviceDao.update(mergedDevice);
            } else {
                // When no row matches the MAC and wifi, this object itself is inserted as a new
                // row.
                networkDeviceDao.insert(this);
            }
        }
    }

}
