/*
 * Runs the whole game flow once against the stub server and prints each callback to standard
 * output. It walks the permission hand-off and restarts AppActivity with storage granted. Then it
 * does login, payment, a friend-list command and an album pick, waiting after each step for that
 * step's callback.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The example (README's start command): the engine's and the Lua scripts' part, and no more. It starts the
 * game as Android would, makes the calls the game's Lua makes and prints every callback that comes back.
 */
@Config(shadows = { ShadowPCImagePicker.class, ShadowPCImagePicker.DecodingMedia.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHostExample extends GameHost {

    // Echoes each recorded event, e.g. "callback: InitSuccess".
    @Override
    protected void print(String line) {
        System.out.println("callback: " + line);
    }

    @Test
    public void playTheGame() throws Exception {
        System.out.println("== Android launches AppActivity; storage is not granted yet");
        PermissionsDialog screen = permissionScreen();
        System.out.println("AppActivity started " + screen.getClass().getName());
        pressFirstButton(screen);
        System.out.println("the player grants " + Arrays.toString(STORAGE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The grant result is delivered to the permission screen, and the intent that screen then
        // starts is used to build the real AppActivity.
        screen.onRequestPermissionsResult(100, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
        // Stored in controller so that endGame destroys this activity.
        controller = Robolectric.buildActivity(AppActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        activity = controller.get();
        System.out.println("channel: " + AppActivity.mChannel.getClass().getName());
        // The channel's init callback must arrive before the game makes any call.
        waitFor("InitSuccess");

        System.out.println("== Login: the Facebook screen answers with user 1001");
        login("1001", "tok-1001", "Lin Mei");
        waitFor("LoginSuccess");

        System.out.println("== Pay order ORDER-1 (TWM game cash answers unpaid)");
        pay("ORDER-1");
        // The prefix Payment matches whichever payment callback comes first.
        waitFor("Payment");

        System.out.println("== Channel_Spreads FB_GetFriendList, 2 a page");
        // The command's answer arrives as a Spreads event that starts with the command name.
        channel().Channel_Spreads("FB_GetFriendList", "2");
        waitFor("Spreads FB_GetFriendList");

        System.out.println("== Image picker: the album answers with a 64x48 picture");
        // The picker's parameters are set before the pick, as the game's scripts set them.
        PCImagePicker.setPickParam(false, 1.0, true, 0.75, 1024, 1024);
        pick(64, 48);
        // The pick counts as done once the picker's engine hook reports onImageSaved.
        waitFor("onImageSaved");
    }
}
