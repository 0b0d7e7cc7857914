/*
 * Checks AuthenticationUtils' silent sign-in at start. With no stored user, logInBackground asks
 * nothing of Play services. After a User of type 1 is inserted and the utils are set up again, it
 * does ask. The test sees this only through a log entry with the GooglePlayServicesUtil tag, and
 * it lets background work finish by sleeping and idling the main looper.
 */
package com.peltenor.freewificonnect.common;

import com.peltenor.freewificonnect.TestPhone;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.DaoMaster;
import com.peltenor.freewificonnect.dao.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * At start a stored Google user is signed in again silently through the real sign-in
 * client, which asks the phone's Play services (the host has none); with no stored user nothing
 * is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationUtilsTest {

    @Test
    public void onlyAStoredGoogleUserIsSignedInAgain() throws Exception {
        AuthenticationUtils.init(TestPhone.app());
        AuthenticationUtils.getInstance().logInBackground();
        settle();
        assertFalse(playServicesAsked());

        User user = new User();
        user.setType(1);
        // The user is stored through a fresh DAO session on DaoHelper's database, and init is
        // called again so the new user is read.
        new DaoMaster(DaoHelper.getInstance()).newSession().getUserDao().insert(user);
        AuthenticationUtils.init(TestPhone.app());
        AuthenticationUtils.getInstance().logInBackground();
        settle();
        assertTrue(playServicesAsked());
        assertEquals(Integer.valueOf(1), User.load().getType());
    }

    /**
     * Ten rounds of a 100 ms sleep plus looper idling, about one second, give background work time
     * to post its results.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Returns true as soon as any captured log entry has that tag.
     */
    private static boolean playServicesAsked() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("GooglePlayServicesUtil".equals(item.tag)) {
                return true;
            }
        }
        return false;
    }
}
