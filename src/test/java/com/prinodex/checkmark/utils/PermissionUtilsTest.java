/*
 * Checks PermissionUtils under Robolectric: the label given to each permission, which of the image
 * permissions still need asking for, and how grant results are judged. The second test grants
 * permissions through the application's shadow step by step, and each grant stays in effect for
 * the rest of that test, so its assertions depend on their order.
 */
package com.prinodex.checkmark.utils;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.prinodex.checkmark.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    /**
     * Listed in the order imagePermissions is expected to return them.
     */
    static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final String CAMERA = Manifest.permission.CAMERA;

    @Test
    public void labelsAreSharedWhereThePermissionsGoTogether() {
        App context = (App) App.getContext();
        // Both storage permissions are expected to share one label, as the two phone permissions
        // do below.
        assertEquals("Storage", PermissionUtils.getPermissonName(context, READ));
        assertEquals("Storage", PermissionUtils.getPermissonName(context, WRITE));
        assertEquals("Phone", PermissionUtils.getPermissonName(context, Manifest.permission.READ_PHONE_STATE));
        assertEquals("Phone", PermissionUtils.getPermissonName(context, Manifest.permission.CALL_PHONE));
        assertEquals("Location", PermissionUtils.getPermissonName(context, Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals("Microphone", PermissionUtils.getPermissonName(context, Manifest.permission.RECORD_AUDIO));
        assertEquals("SMS", PermissionUtils.getPermissonName(context, Manifest.permission.SEND_SMS));
        assertEquals("Camera", PermissionUtils.getPermissonName(context, CAMERA));
        // A permission with no group label is expected to give null.
        assertNull(PermissionUtils.getPermissonName(context, Manifest.permission.INTERNET));
    }

    @Test
    public void onlyThePermissionsNotGrantedAreAskedFor() {
        // No permission has been granted yet, so all three are expected back, in fixed order.
        assertArrayEquals(new String[] {READ, WRITE, CAMERA}, PermissionUtils.imagePermissions());
        assertFalse(PermissionUtils.havePermissions(new String[] {READ}));

        // Only WRITE is granted here; READ and CAMERA stay missing for the checks that follow.
        shadowOf((Application) App.getContext()).grantPermissions(WRITE);
        assertArrayEquals(new String[] {READ, CAMERA}, PermissionUtils.imagePermissions());
        assertTrue(PermissionUtils.havePermissions(new String[] {WRITE}));
        // One missing permission makes the whole check fail.
        assertFalse(PermissionUtils.havePermissions(new String[] {WRITE, READ}));

        shadowOf((Application) App.getContext()).grantPermissions(READ, CAMERA);
        // Once nothing is left to ask for, null is expected rather than an empty array.
        assertNull(PermissionUtils.imagePermissions());
        // A null list is expected to count as having the permissions.
        assertTrue(PermissionUtils.havePermissions(null));
    }

    @Test
    public void grantResultsAreAllGrantedOrNot() {
        assertFalse(PermissionUtils.isPermissionGranted(null));
        // An empty result array passes because no entry in it is denied, while null fails.
        assertTrue(PermissionUtils.isPermissionGranted(new int[0]));
        assertTrue(PermissionUtils.isPermissionGranted(new int[] {PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtils.isPermissionGranted(
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
    }
}
