// Stand-in for TWM game cash (a billing service, not rebuilt). Every payment answers unpaid (Result.CANCEL);
// only a test's own call to setNextResult / setNextError changes the one answer that follows it.
package com.solnonia.pt.gamecashflow;

import android.app.Activity;
import android.content.Context;

import com.solnonia.pt.gamecashflow.model.BillItem;
import com.solnonia.pt.gamecashflow.model.Result;

public class TWMGameCash {

    public interface GameCashCallback {
        void onComplete(BillItem billItem, Result result);

        void onError(String msgTitle, String msgInfo);
    }

    private static TWMGameCash sGameCash;
    private static Result sNextResult = Result.CANCEL;
    private static String[] sNextError;

    private boolean mStaging;

    // the stand-in keeps nothing of the context
    public TWMGameCash(Context context) {
    }

    public static void setGameCash(TWMGameCash gameCash) {
        sGameCash = gameCash;
    }

    public static TWMGameCash getGameCash() {
        return sGameCash;
    }

    public void setStaging(boolean staging) {
        mStaging = staging;
    }

    /** For tests only: the next payment answers result (PAY_SUCCESS, UNKNOWN, ...). */
    public static void setNextResult(Result result) {
        sNextResult = result;
    }

    /** For tests only: the next payment ends in onError(msgTitle, msgInfo). */
    public static void setNextError(String msgTitle, String msgInfo) {
        sNextError = new String[] { msgTitle, msgInfo };
    }

    public void pay(Activity activity, String contentId, String extraInfo, GameCashCallback callback) {
        Result result = sNextResult;
        String[] error = sNextError;
        sNextResult = Result.CANCEL;
        sNextError = null;
        if (error != null) {
            callback.onError(error[0], error[1]);
            return;
        }
        boolean paid = result != Result.CANCEL;
        BillItem bill = new BillItem("", contentId, mStaging ? "staging" : "gamecash",
                paid ? contentId + "-" + extraInfo : "", 0, 0, result.name(), extraInfo);
        callback.onComplete(bill, result);
    }
}
