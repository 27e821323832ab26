/*
 * Stand-in for the billing engine, which is not rebuilt here. It answers every purchase unpaid
 * (PURCHASE_FAILED); only a test's own call to setAnswerForTest changes that.
 */
package com.belvaren.monetize.core;

import android.app.Activity;
import android.util.Log;

public class Monetization {

    public static final String TAG = "Monetization";

    private static SystemEventType answer = SystemEventType.PURCHASE_FAILED;

    private final PurchaseListener purchaseListener;
    private final LibraryInitListener initListener;

    public Monetization(Activity activity, PurchaseListener purchaseListener,
                        LibraryInitListener initListener) {
        this.purchaseListener = purchaseListener;
        this.initListener = initListener;
    }

    /** For tests only: the code that monetizeMethod answers with. */
    public static void setAnswerForTest(SystemEventType code) {
        answer = code;
    }

    public void onStart() {
        initListener.onLibraryInitStarted();
        initListener.onLibraryInitialised();
    }

    public void onStop() {
        initListener.onLibraryReleased();
    }

    public void monetizeMethod(String tariffGroup) {
        Log.i(TAG, "monetizeMethod tariffGroup=" + tariffGroup + " answer=" + answer);
        purchaseListener.onPurchaseEventReceive(new PurchaseResponse(answer));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
