// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the request code of each Facebook screen -> its callback.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManagerImpl implements CallbackManager {

    /** The screen's answer carries this extra when it failed. */
    public static final String EXTRA_ERROR = "error";

    private final Map<Integer, BiConsumer<Integer, Intent>> mCallbacks = new HashMap<>();

    /** An "error" extra -> onError, RESULT_OK -> onSuccess(result made from the answer), anything else -> onCancel. */
    public static <T> void registerCallback(CallbackManager manager, int requestCode, FacebookCallback<T> callback,
            Function<Intent, T> result) {
        ((CallbackManagerImpl) manager).mCallbacks.put(requestCode, (resultCode, data) -> {
            Intent answer = data == null ? new Intent() : data;
            String error = answer.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(result.apply(answer));
            } else {
                callback.onCancel();
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.accept(resultCode, data);
        return true;
    }
}
