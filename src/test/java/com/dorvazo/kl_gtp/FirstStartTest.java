/*
 * Drives a buyer's first start of MainActivity with the in-memory token cleared. Agreeing to the
 * opening dialog closes it, shows a three-item bottom navigation and asks for permissions with
 * request code 111. Feeding a granted result back through onRequestPermissionsResult must save the
 * auth value "yes" and put the login token back. After that, a PaySuccess screen is expected to be
 * started.
 */
package com.dorvazo.kl_gtp;

import android.app.Dialog;
import android.content.Intent;

import com.dorvazo.kl_gtp.activity.MainActivity;
import com.dorvazo.kl_gtp.activity.PaySuccess;
import com.dorvazo.kl_utils.AuthUtils;
import com.dorvazo.kl_utils.TokenUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstStartTest extends AppTest {

    @Test
    public void agreeingAndGrantingSavesAuthAndChecksMembership() {
        String token = login(BUYER);
        TokenUtils.token = "";
        MainActivity activity = open(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(3, nav.getMenu().size());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(111, request.requestCode);

        // Granting in the shadow application makes later permission checks agree with the result
        // passed in below.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(111, request.requestedPermissions, granted);
        assertEquals("yes", AuthUtils.readAuth(activity));
        assertEquals(token, TokenUtils.token);
        // the buyer holds a paid, unbound membership code
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity(); // after the permission request's own intent
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(PaySuccess.class.getName());
        });
        noWorkerLeft();
    }
}
