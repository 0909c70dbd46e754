/*
 * Tests the start screen: PermissionsDialog asks for storage permission. Granted, it starts
 * AppActivity and finishes, and the game sets up the DGD channel and reports InitSuccess. Denied
 * with a rationale, it asks again; denied for good, it offers settings through a dialog and sends
 * no events.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import brasaria.android.channels.dgd.Brasaria_DGD_Charging;

public class StartTest extends GameHost {

    @Test
    public void storageGrantedStartsTheGameAndInitsTheChannel() throws Exception {
        PermissionsDialog screen = permissionScreen();
        pressFirstButton(screen);
        // Both the recorded permission and the result array say granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(100, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The game is built from the intent the screen started.
        controller = Robolectric.buildActivity(AppActivity.class, game).setup();
        assertTrue(AppActivity.mChannel instanceof Brasaria_DGD_Charging);
        assertEquals("InitSuccess", waitFor("Init"));
    }

    @Test
    public void storageDeniedAsksAgainThenOffersExitOrSettings() {
        PermissionsDialog screen = permissionScreen();
        AlertDialog first = pressFirstButton(screen);
        int[] denied = { PackageManager.PERMISSION_DENIED };

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE[0], true);
        screen.onRequestPermissionsResult(100, STORAGE, denied);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != first && again.isShowing());
        pressFirstButton(screen);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE[0], false);
        screen.onRequestPermissionsResult(100, STORAGE, denied);
        AlertDialog forGood = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注意", shadowOf(forGood).getTitle().toString());
        forGood.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the click's posted work before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Settings opens for this app's own package.
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());
        assertTrue(screen.isFinishing());
        assertTrue(events.isEmpty());
    }
}
