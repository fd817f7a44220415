/*
 * Checks that adding a camera twice under one MAC address leaves a single stored entry carrying
 * the later password, and that deleting by that MAC makes the camera no longer matched.
 */
package com.ralvelix.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvelix.lib.devicedao.SportsCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Known cameras are kept in SQLite through greenDAO, keyed by MAC address. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    @Test
    public void cameraIsStoredUnderItsMacAndUpdatedInPlace() {
        DBHelper db = DBHelper.create(RuntimeEnvironment.getApplication());
        db.addCamera(new SportsCamera("AA:BB:CC", "cam", "pw1"));
        // Same MAC with a new password: the second add must replace the first entry, not add
        // another one.
        db.addCamera(new SportsCamera("AA:BB:CC", "cam", "pw2"));
        assertEquals(1, db.initCameraList().size());
        assertEquals("pw2", db.getSportsCameraByKey("AA:BB:CC").getPassword());
        assertTrue(db.isMatchedCamera("AA:BB:CC"));
        db.deleteCamera("AA:BB:CC");
        assertFalse(db.isMatchedCamera("AA:BB:CC"));
    }
}
