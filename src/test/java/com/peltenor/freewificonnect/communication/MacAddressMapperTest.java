/*
 * Checks MacAddressMapper against TestPhone's local server. Of a known prefix, an unknown MAC and
 * null, only the known one comes back, keyed by the upper-case MAC.
 */
package com.peltenor.freewificonnect.communication;

import com.peltenor.freewificonnect.TestPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MacAddressMapperTest {

    @Test
    public void vendorsFromTheServiceKeyedByUpperCaseMac() throws Exception {
        // The vendor lookup goes to the local test server, so the server is started first.
        TestPhone.startServer();
        Map<String, String> vendors = MacAddressMapper.getMacAddressMap(Arrays.asList("b8:27:eb:12:34:56", "12:34:56:78:9a:bc", null));
        assertEquals(1, vendors.size());
        assertEquals("Raspberry Pi Foundation", vendors.get("B8:27:EB:12:34:56"));
    }
}
