package com.peltenor.freewificonnect.model.location;

import android.location.Address;

/**
 * A place near a location: its address and the URL of a photo of it.
 */
public class Place {

    /**
     * Both fields are null until set. Nothing ties the photo URL to the address.
     */
    private Address address;
    private String placeImgUrl;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getPlaceImgUrl() {
        return placeImgUrl;
    }

    public void setPlaceImgUrl(String placeImgUrl) {
        this.placeImgUrl = placeImgUrl;
    }
}
