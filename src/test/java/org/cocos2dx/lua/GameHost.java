/*
 * Robolectric base for tests that play the game engine's part. Before each test it starts the stub
 * server and installs proxies for both game listeners. It also sets ShadowPCImagePicker.engine,
 * and all three feed into record, which checks for the main thread and appends one flat event
 * string. Helpers launch AppActivity with storage granted and drive login, payment and an album
 * pick by answering the screens those calls start. waitFor and waitUntil pump the main looper
 * until the expected event arrives. After each test the loading dialog, the activity, the Facebook
 * session and the stub server are torn down.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.facebook.login.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import brasaria.android.channels.dgd.Brasaria_DGD_Charging;
import brasaria.android.pay.Brasaria_CallBackListener;
import brasaria.android.pay.Brasaria_ChargeInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_SpreadsCallBack;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.view.Brasaria_Loading;
import brasaria.server.Brasaria_Stub_Server;

/** Does the engine's part: hands in listeners that record every callback, starts the server and AppActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {

    /** Every callback, e.g. "InitSuccess", "LoginFail 11 ...", "Spreads share 0". */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set by launch or by a subclass; endGame destroys the activity only when this is non-null.
     */
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void handInListeners() throws Exception {
        Brasaria_Stub_Server.start();
        // Each call becomes one line: the method name without Brasaria_, then each argument after
        // a space, e.g. Brasaria_LoginFail(11, "x") records "LoginFail 11 x".
        InvocationHandler record = (proxy, method, args) -> {
            StringBuilder event = new StringBuilder(method.getName().replace("Brasaria_", ""));
            for (Object arg : args == null ? new Object[0] : args) {
                // String[] arguments, as the varargs Brasaria_Spreads passes them, are flattened,
                // so Brasaria_Spreads("share", "0") records "Spreads share 0" rather than an
                // array's toString.
                for (Object value : arg instanceof String[] ? (String[]) arg : new Object[] { arg }) {
                    event.append(' ').append(value);
                }
            }
            record(event.toString());
            // Every listener method returns void, so null is a valid answer from the proxy.
            return null;
        };
        // Image-picker callbacks go into the same event list through the same main-thread check.
        ShadowPCImagePicker.engine = this::record;
        ClassLoader loader = getClass().getClassLoader();
        // Both listeners are installed before any activity starts, so no early result finds a null
        // listener.
        Brasaria_Statics.mCallBackListener = (Brasaria_CallBackListener) Proxy.newProxyInstance(loader,
                new Class<?>[] { Brasaria_CallBackListener.class }, record);
        Brasaria_Statics.mSpreadsCallBack = (Brasaria_SpreadsCallBack) Proxy.newProxyInstance(loader,
                new Class<?>[] { Brasaria_SpreadsCallBack.class }, record);
    }

    @After
    public void endGame() {
        // Closing the static loading dialog first keeps one test's dialog out of the next.
        Brasaria_Loading.stop_Loading();
        if (controller != null) {
            controller.destroy();
        }
        // Logging out clears the current Facebook access token, so the next test starts without a
        // session.
        LoginManager.getInstance().logOut();
        Brasaria_Stub_Server.stop();
    }

    private void record(String event) {
        // Every callback must arrive on the main looper; one from a worker thread fails the
        // assertion here.
        assertTrue(event + " off the UI thread", Looper.getMainLooper().isCurrentThread());
        events.add(event);
        print(event);
    }

    /** Prints what comes back; the example shows it, the tests keep quiet. */
    protected void print(String line) {
    }

    /** AppActivity as Android starts it once storage is granted. */
    protected AppActivity launch() {
        // Granting storage first makes onCreate take the channel path instead of the permission
        // hand-off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup runs the activity through onCreate, onStart and onResume, so the channel's Init
        // and onStart have run on return.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected Brasaria_DGD_Charging channel() {
        return (Brasaria_DGD_Charging) AppActivity.mChannel;
    }

    /** Runs the main thread until an event starting with prefix comes, and returns it. */
    protected String waitFor(String prefix) throws InterruptedException {
        // Returns the first matching event in arrival order, e.g. waitFor("Payment") accepts
        // PaymentSuccess or PaymentFail, whichever came first.
        waitUntil(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
        return events.stream().filter(e -> e.startsWith(prefix)).findFirst().get();
    }

    /** Runs the main thread, and lets the workers run, until done holds (10 s at most). */
    protected void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms give the 10-second cap; idling the main looper each round runs
        // posted UI work such as Brasaria_Statics results.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // done is checked once more here, and a failure message lists every event seen so far.
        assertTrue("timed out; events: " + events, done.getAsBoolean());
    }

    /** Answers the screen that activity started for requestCode, as the other app would. */
    protected Intent answer(Activity on, int requestCode, int resultCode, Intent data) {
        // Takes the next screen this activity started for a result and checks its request code,
        // then feeds the result back as if that screen had finished.
        ShadowActivity.IntentForResult started = shadowOf(on).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(on).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    /** The Facebook login screen answered with a user; token or name may be null. */
    protected Intent facebookUser(String userId, String token, String name) {
        // Null extras are allowed, so a test can send a user without a token or a name.
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_TOKEN, token)
                .putExtra(LoginManager.EXTRA_NAME, name);
    }

    /** The game's Login, answered by the Facebook screen with this user. */
    protected void login(String userId, String token, String name) {
        // Login is expected to start the Facebook screen for a result, and answer replies to it
        // with RESULT_OK.
        channel().Login();
        answer(activity, LoginManager.REQUEST_CODE, Activity.RESULT_OK, facebookUser(userId, token, name));
    }

    static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Points at the /notify path of the stub server on localhost, using its port.
     */
    static final String NOTIFY = "http://localhost:" + Brasaria_Stub_Server.PORT + "/notify";

    /** The game's pay call: its order in the charge info, the payment dialog shown and handed to the channel. */
    protected Brasaria_GW_ShowDialog pay(String orderId, String data) throws Exception {
        // The order goes into the shared charge-info singleton before Pay, where the game places
        // it.
        Brasaria_Entry_Model.getInstance().mChargeInfo = new Brasaria_ChargeInfo(orderId);
        Brasaria_GW_ShowDialog dialog = new Brasaria_GW_ShowDialog(activity);
        // The dialog is shown before the channel's Pay, as the game shows it.
        dialog.show();
        channel().Pay(new JSONObject(data), dialog);
        return dialog;
    }

    protected Brasaria_GW_ShowDialog pay(String orderId) throws Exception {
        // Default payload: contentId gem60 with notifyUrl set to NOTIFY.
        return pay(orderId, new JSONObject().put("contentId", "gem60").put("notifyUrl", NOTIFY).toString());
    }

    /** AppActivity without storage: it hands over to PermissionsDialog and closes. */
    protected PermissionsDialog permissionScreen() {
        // Without a grant, setup runs onCreate, which starts PermissionsDialog and finishes; the
        // checks confirm both, and that mChannel is still null.
        AppActivity first = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(PermissionsDialog.class.getName(), intent.getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertEquals(null, AppActivity.mChannel);
        // The permission screen is built from the very intent AppActivity started, so it receives
        // the permissArray extra.
        return Robolectric.buildActivity(PermissionsDialog.class, intent).setup().get();
    }

    protected AlertDialog pressFirstButton(PermissionsDialog screen) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the positive button, then idles the looper so the permission request it triggers
        // is made.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must have requested exactly the storage permission.
        assertArrayEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        return dialog;
    }

    protected File image(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Seeding Random with the width makes the pixels repeatable; OR-ing 0xff000000 sets
            // the alpha byte, so each ARGB_8888 pixel is opaque.
            int[] noise = new Random(width).ints(width * height).map(p -> p | 0xff000000).toArray();
            Bitmap.createBitmap(noise, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected Uri picture(int width, int height) throws Exception {
        // The picture is written to a temp file in the activity's cache dir and passed on as a
        // file Uri.
        return Uri.fromFile(image(File.createTempFile("pick", ".png", activity.getCacheDir()), width, height));
    }

    /** The album answers with a picture of that size. */
    protected void pick(int width, int height) throws Exception {
        // openPhotoAlbum is static and is expected to start the album for a result; answer replies
        // with a picture Uri, and the started intent must be ACTION_PICK.
        PCImagePicker.openPhotoAlbum();
        Intent album = answer(activity, PCImagePicker.ALBUM_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(picture(width, height)));
        assertEquals(Intent.ACTION_PICK, album.getAction());
    }
}
