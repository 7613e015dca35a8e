/*
 * Tests the launcher's permission step once an agreement is stored. It should ask only for
 * declared permissions not yet granted, using request code 1001. A fine-location denial shown with
 * rationale is counted under the permission's name, and the next launch leaves that permission
 * out. Either after the result, or at once when nothing is missing, the launcher should start
 * ULHealthActivity and finish.
 */
package cn.calronia.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ULPermissionActivityTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    /**
     * Robolectric gives each test a fresh application, so grants and preferences made here do not
     * carry into the next test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Storing the agreement before launch skips the notice, so setup goes straight to the
     * permission step.
     */
    @Before
    public void agreed() {
        app.getSharedPreferences("ul_privacy_policy_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("isAgreePrivacyPolicy", true).apply();
    }

    /**
     * The next started intent is consumed by this call, so each hand-on is checked once.
     */
    private static void assertHandedOnToHealth(ULPermissionActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ULHealthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForTheUngrantedDeclaredPermissionsAndCountsRejections() {
        // With the phone permission granted, only the two location permissions are missing; the
        // expected array also fixes their order.
        shadowOf(app).grantPermissions(PHONE);
        ULPermissionActivity activity = ULAgreementTest.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{FINE, COARSE}, request.requestedPermissions);
        assertEquals(1001, request.requestCode);
        assertFalse(activity.isFinishing());
        // Drops intents recorded during launch, so the hand-on checked afterwards comes from the
        // permission result.
        shadowOf(activity).clearNextStartedActivities();

        // Both permissions are denied, but only FINE has rationale set. FINE's count goes from 0
        // to 1 and it is left out of the next request; COARSE is still asked for.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The count file is keyed by permission name, and an absent key reads as 0 here.
        assertEquals(1, app.getSharedPreferences("ul_rejected_permission_count_cache", Context.MODE_PRIVATE)
                .getInt(FINE, 0));
        assertHandedOnToHealth(activity);

        // A location permission rejected once is not asked for again; the other still is.
        ULPermissionActivity again = ULAgreementTest.launch();
        assertArrayEquals(new String[]{COARSE}, shadowOf(again).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void goesStraightOnWhenAllAreGranted() {
        // With every declared permission granted, no request is made and the launcher hands on at
        // once.
        shadowOf(app).grantPermissions(PHONE, FINE, COARSE);
        ULPermissionActivity activity = ULAgreementTest.launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertHandedOnToHealth(activity);
    }
}
