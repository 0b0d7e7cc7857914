package com.peltenor.freewificonnect.communication;

import android.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddressManagerTest {

    @Test
    public void verifiedAddressShiftsTheHighestKnownPartIntoTheAdminArea() throws Exception {
        assertEquals("Ontario Pinecrest Lakemere Millbank", verified("Ontario", "Pinecrest", "Lakemere", "Millbank", "Mill Road", "4"));
        assertEquals("Pinecrest Lakemere Millbank Mill Road", verified(null, "Pinecrest", "Lakemere", "Millbank", "Mill Road", "4"));
        assertEquals("Lakemere Millbank Mill Road 4", verified(null, null, "Lakemere", "Millbank", "Mill Road", "4"));
        // With only the street and its number, the two fill the top fields and the lower two
        // become null.
        assertEquals("Mill Road 4 null null", verified(null, null, null, null, "Mill Road", "4"));
        assertEquals("Lakemere null 12 Quay Street null", verified(null, null, null, null, null, null));
    }

    private static String verified(String... parts) throws Exception {
        Address address = new Address(Locale.ENGLISH);
        address.setAdminArea(parts[0]);
        address.setSubAdminArea(parts[1]);
        address.setLocality(parts[2]);
        address.setSubLocality(parts[3]);
        address.setThoroughfare(parts[4]);
        address.setSubThoroughfare(parts[5]);
        address.setAddressLine(0, "12 Quay Street");
        address.setAddressLine(1, "Lakemere");
        Method method = AddressManager.class.getDeclaredMethod("getVerifiedAddress", Address.class);
        method.setAccessible(true);
        // A null receiver works because the method is static. The method changes the Address in
        // place, so its return value is not used.
        method.invoke(null, address);
        return address.getAdminArea() + " " + address.getSubAdminArea() + " " + address.getLocality() + " " + address.getSubLocality();
    }
}
